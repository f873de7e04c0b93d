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
        if(enteredText!=null) this.enteredText=enteredText.toUpperCase(); else this.enteredText=new String();
        this.headerIndex=headerIndex;
        this.maxLength=maxLength;
        this.callback=callback;
        this.letters=letters;
    }
    public int getSteps() {return 30;}
    public String getName() {return "Input";}
    public String getLabel() {return null;}
    public Effect getNext() {return new FocusLostScreen(null);}
    public void init() {
        overlay=new PixelBuffer(RageOfMagicApplet.backBuffer);
        overlay.scaleBrightness(0.75f);
        blinkCounter=0; cursorCol=8; cursorRow=4;
        RageOfMagicApplet.playAudioResource("click");
    }
    public void step()  {
        RageOfMagicApplet.backBuffer.copyFrom(overlay);
        int x=RageOfMagicApplet.canvasWidth/2-RageOfMagicApplet.guiForms[13].width/2,
            y=RageOfMagicApplet.canvasHeight/2-RageOfMagicApplet.guiForms[13].height/2;
        RageOfMagicApplet.guiForms[13].blit(RageOfMagicApplet.backBuffer,x,y);
        x+=10; y+=12;
        RageOfMagicApplet.guiIconA.sprites[headerIndex].blit(RageOfMagicApplet.backBuffer,x,y);
        int x2=x+RageOfMagicApplet.guiIconA.sprites[headerIndex].width+6,
            y2=y+3;
        RageOfMagicApplet.fonts[2].drawString(RageOfMagicApplet.backBuffer,x2,y2,prompt);
        y2+=RageOfMagicApplet.fonts[2].lineHeight+4;
        RageOfMagicApplet.guiForms[14].blit(RageOfMagicApplet.backBuffer,x2-3,y2-2);
        String bt="";
        for(int i=enteredText.length()-1;i>=0;i--) {
            bt=enteredText.substring(i,enteredText.length());
            if(RageOfMagicApplet.fonts[3].measure(bt+"_")>=RageOfMagicApplet.guiForms[14].width-20) break;
        }
        RageOfMagicApplet.fonts[3].drawString(RageOfMagicApplet.backBuffer,x2,y2,bt+
            (blinkCounter>10 ? "_" : ""));
        if(blinkCounter++>50) blinkCounter=0;
        y2+=RageOfMagicApplet.fonts[3].lineHeight+4;
        String s1=null;
        for(int i=0,j=0;i<5;i++) {
            for(int k=0;k<9;k++) {
                int tx=x2+(k*(RageOfMagicApplet.guiIconB.cellWidth+1))-4;
                RageOfMagicApplet.guiIconB.drawCell(RageOfMagicApplet.backBuffer,0,tx,y2);
                char s2=letters.charAt(j);
                String s3=""+(char)RageOfMagicApplet.keyMap[s2];
                int fontIdx=4;
                if(cursorCol==k && cursorRow==i) {
                    if(blinkCounter>10)
                        RageOfMagicApplet.guiIconB.drawCell(RageOfMagicApplet.backBuffer,1,tx,y2);
                    else RageOfMagicApplet.guiIconB.drawCell(RageOfMagicApplet.backBuffer,2,tx,y2);
                    fontIdx=3; s1=""+letters.charAt(j);
                }
                if(s2!='\0')
                    RageOfMagicApplet.fonts[fontIdx].drawString(RageOfMagicApplet.backBuffer,
                        tx+(RageOfMagicApplet.guiIconB.cellWidth/2-RageOfMagicApplet.fonts[fontIdx].measure(s3)/2)-1,y2+4,s3);
                else RageOfMagicApplet.guiIconB.drawCell(RageOfMagicApplet.backBuffer,3,tx,y2);
                j++;
            }
            y2+=RageOfMagicApplet.guiIconB.rowHeight;
        }
        y2+=6;
        RageOfMagicApplet.fonts[1].drawLine(RageOfMagicApplet.backBuffer,x2,y2,"Use your controller to move to a letter and select it.");
        y2+=RageOfMagicApplet.fonts[1].lineHeight+1;
        RageOfMagicApplet.fonts[1].drawLine(RageOfMagicApplet.backBuffer,x2,y2,"When you are done, click the last return arrow button.");
        if(RageOfMagicApplet.prevKeyCode==KeyEvent.VK_ESCAPE) {
            RageOfMagicApplet.popScreen();
            return;
        }
        if(RageOfMagicApplet.prevKeyCode==KeyEvent.VK_F1) {
            RageOfMagicApplet.playAudioResource("blip");
            RageOfMagicApplet.pushScreen(new HelpScreen("Input Controls",
                "You can't use the normal|keyboard for this entry|screen.  Move the cursor to|the letter you want and|press button 1 to select it,|press button 4 to do a|backspace.  When finished,|click on the return arrow."
                ,"Select","Erase"));
        }
        else {
            Slot ka=RageOfMagicApplet.takeNextPress();
            int hf=0;
            if(ka!=null) {
                if(ka.progress>0) {
                    cursorCol++; if(cursorCol>8) cursorCol=0;
                    RageOfMagicApplet.playAudioResource("click");
                }
                else if(ka.progress<0) {
                    cursorCol--; if(cursorCol<0) cursorCol=8;
                    RageOfMagicApplet.playAudioResource("click");
                }
                else if(ka.bonus>0) {
                    cursorRow++; if(cursorRow>4) cursorRow=0;
                    RageOfMagicApplet.playAudioResource("click");
                }
                else if(ka.bonus<0) {
                    cursorRow--; if(cursorRow<0) cursorRow=4;
                    RageOfMagicApplet.playAudioResource("click");
                }
                else if(ka.hasAnyFlag()==true) {
                    if(cursorCol==8 && cursorRow==4) {
                        RageOfMagicApplet.playAudioResource("gling");
                        callback.lookupId(prompt+"|"+enteredText);
                        if(nextScreen!=null) RageOfMagicApplet.resetToScreen(nextScreen);
                        else RageOfMagicApplet.popScreen();
                    }
                    else if((cursorCol==7 && cursorRow==4) || ka.getHighestFlag()==3) {
                        if(enteredText.length()==0) RageOfMagicApplet.playAudioResource("error");
                        else {
                            enteredText=enteredText.substring(0,enteredText.length()-1);
                            RageOfMagicApplet.playAudioResource("blip");
                        }
                    }
                    else if(enteredText.length()<=maxLength && s1.charAt(0)!='\0') {
                        enteredText=enteredText+s1;
                        RageOfMagicApplet.playAudioResource("gling");
                    }
                    else RageOfMagicApplet.playAudioResource("error");
                    RageOfMagicApplet.resetInput();
                }
            }
        }
    }
    public void reset() {overlay=null;}
}
