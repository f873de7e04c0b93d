/*
 * Lets the player type text with a controller on an on-screen 9-by-5 letter grid drawn over a
 * dimmed copy of the previous screen. step draws the grid and the entered text, then reads one
 * press. The axes move a wrapping cursor, and a button appends the cell's letter or erases. On the
 * bottom-right cell a button submits: it passes prompt, a '|' and the text to callback, then
 * resets to nextScreen or pops. Escape pops without calling callback, and F1 pushes a help screen.
 */
package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.IdResolver;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Slot;

class TextEntryScreen implements Effect {
	IdResolver callback;
    Effect nextScreen;
    PixelBuffer overlay;
    String prompt,letters,enteredText;
    int maxLength,cursorCol,cursorRow,blinkCounter,headerIndex;
    TextEntryScreen(Effect nextScreen,IdResolver callback,String prompt,String enteredText,int maxLength,int headerIndex,String letters) {
        this.nextScreen=nextScreen;
        this.prompt=prompt;
        // The text is held in upper case; null starts an empty entry.
        if(enteredText!=null) this.enteredText=enteredText.toUpperCase(); else this.enteredText=new String();
        this.headerIndex=headerIndex;
        this.maxLength=maxLength;
        this.callback=callback;
        this.letters=letters;
    }
    public int getFps() {return 30;}
    public String getName() {return "Input";}
    public String getResources() {return null;}
    public Effect getPauseScreen() {return new FocusLostScreen(null);}
    public void init() {
        overlay=new PixelBuffer(GameState.backBuffer);
        overlay.scaleBrightness(0.75f);
        // The cursor starts on the bottom-right cell, the submit cell, so an immediate press
        // submits.
        blinkCounter=0; cursorCol=8; cursorRow=4;
        GameState.playAudioResource("click");
    }
    public void step()  {
        GameState.backBuffer.copyFrom(overlay);
        int x=GameState.canvasWidth/2-GameState.guiForms[13].width/2,
            y=GameState.canvasHeight/2-GameState.guiForms[13].height/2;
        GameState.guiForms[13].drawRunsClipped(GameState.backBuffer,x,y);
        x+=10; y+=12;
        GameState.guiIconA.frames[headerIndex].drawRunsClipped(GameState.backBuffer,x,y);
        int x2=x+GameState.guiIconA.frames[headerIndex].width+6,
            y2=y+3;
        GameState.fonts[2].drawTextClipped(GameState.backBuffer,x2,y2,prompt);
        y2+=GameState.fonts[2].charHeight+4;
        GameState.guiForms[14].drawRunsClipped(GameState.backBuffer,x2-3,y2-2);
        String visibleText="";
        // Grows a suffix from the end while the suffix plus the cursor '_' still measures under
        // the field width minus 20, so the newest characters stay visible. An empty entry draws
        // only the cursor.
        for(int i=enteredText.length()-1;i>=0;i--) {
            if(GameState.fonts[3].measure(enteredText.substring(i,enteredText.length())+"_")>=GameState.guiForms[14].width-20) break;
            visibleText=enteredText.substring(i,enteredText.length());
        }
        GameState.fonts[3].drawTextClipped(GameState.backBuffer,x2,y2,visibleText+
            (blinkCounter>10 ? "_" : ""));
        // blinkCounter cycles from 0 to 51, so the '_' shows in 41 of every 52 frames.
        if(blinkCounter++>50) blinkCounter=0;
        y2+=GameState.fonts[3].charHeight+4;
        // selectedLetter is filled while the cursor's cell is drawn and read by the input handling
        // below, so drawing must come first.
        String selectedLetter=null;
        // j walks letters row by row, so cell (column k, row i) shows letters.charAt(i*9+k) and
        // letters must hold at least 45 characters. A '\0' cell is drawn as blank frame 3 and
        // can't be typed.
        for(int i=0,j=0;i<5;i++) {
            for(int k=0;k<9;k++) {
                int tx=x2+(k*(GameState.guiIconB.maxX+1))-4;
                GameState.guiIconB.drawFrameClipped(GameState.backBuffer,0,tx,y2);
                char letter=letters.charAt(j);
                // The displayed glyph goes through GameState.keyMap, but the raw letters character
                // is what gets appended.
                String glyph=""+(char)GameState.keyMap[letter];
                int fontIdx=4;
                if(cursorCol==k && cursorRow==i) {
                    if(blinkCounter>10)
                        GameState.guiIconB.drawFrameClipped(GameState.backBuffer,1,tx,y2);
                    else GameState.guiIconB.drawFrameClipped(GameState.backBuffer,2,tx,y2);
                    fontIdx=3; selectedLetter=""+letters.charAt(j);
                }
                if(letter!='\0')
                    GameState.fonts[fontIdx].drawTextClipped(GameState.backBuffer,
                        tx+(GameState.guiIconB.maxX/2-GameState.fonts[fontIdx].measure(glyph)/2)-1,y2+4,glyph);
                else GameState.guiIconB.drawFrameClipped(GameState.backBuffer,3,tx,y2);
                j++;
            }
            y2+=GameState.guiIconB.maxY;
        }
        y2+=6;
        GameState.fonts[1].drawTextClipped(GameState.backBuffer,x2,y2,"Use your controller to move to a letter and select it.");
        y2+=GameState.fonts[1].charHeight+1;
        GameState.fonts[1].drawTextClipped(GameState.backBuffer,x2,y2,"When you are done, click the last return arrow button.");
        if(GameState.prevKeyCode==KeyEvent.VK_ESCAPE) {
            GameState.popScreen();
            return;
        }
        if(GameState.prevKeyCode==KeyEvent.VK_F1) {
            GameState.playAudioResource("blip");
            GameState.pushScreen(new HelpScreen("Input Controls",
                "You can't use the normal|keyboard for this entry|screen.  Move the cursor to|the letter you want and|press button 1 to select it,|press button 4 to do a|backspace.  When finished,|click on the return arrow."
                ,"Select","Erase"));
        }
        else {
            Slot slot=GameState.takeNextPress();
            if(slot!=null) {
                // Only one branch runs per press: horizontal movement is checked before vertical,
                // and a move never also selects.
                if(slot.xAxis>0) {
                    cursorCol++; if(cursorCol>8) cursorCol=0;
                    GameState.playAudioResource("click");
                }
                else if(slot.xAxis<0) {
                    cursorCol--; if(cursorCol<0) cursorCol=8;
                    GameState.playAudioResource("click");
                }
                else if(slot.yAxis>0) {
                    cursorRow++; if(cursorRow>4) cursorRow=0;
                    GameState.playAudioResource("click");
                }
                else if(slot.yAxis<0) {
                    cursorRow--; if(cursorRow<0) cursorRow=4;
                    GameState.playAudioResource("click");
                }
                else if(slot.hasAnyFlag()==true) {
                    // On the bottom row, column 8 submits and column 7 erases. Button flag 3 also
                    // erases from any cell, and erasing an empty entry only plays the error sound.
                    if(cursorCol==8 && cursorRow==4) {
                        GameState.playAudioResource("gling");
                        callback.handleCommand(prompt+"|"+enteredText);
                        if(nextScreen!=null) GameState.resetToScreen(nextScreen);
                        else GameState.popScreen();
                    }
                    else if((cursorCol==7 && cursorRow==4) || slot.getHighestFlag()==3) {
                        if(enteredText.length()==0) GameState.playAudioResource("error");
                        else {
                            enteredText=enteredText.substring(0,enteredText.length()-1);
                            GameState.playAudioResource("blip");
                        }
                    }
                    else if(enteredText.length()<maxLength && selectedLetter.charAt(0)!='\0') {
                        enteredText=enteredText+selectedLetter;
                        GameState.playAudioResource("gling");
                    }
                    else GameState.playAudioResource("error");
                    GameState.resetInput();
                }
            }
        }
    }
    public void reset() {overlay=null;}
}
