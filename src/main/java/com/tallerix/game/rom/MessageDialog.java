/*
 * Shows a centered pop-up with an icon, a title and a body over a dimmed copy of the screen it
 * covers. It closes on Escape, on any button press, or when its step budget runs out. Closing runs
 * the callback if one was given, else stops the music and resets to nextScreen, else pops itself,
 * and always clears input afterward. The three constructors only choose which of these applies.
 */
package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.IdResolver;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Slot;

class MessageDialog implements Effect {
	Effect nextScreen;
	IdResolver callback;
	String callbackArg;
    PixelBuffer overlay;
    String title,body;
    int timeLeft,iconIndex;
    MessageDialog(String title,String body,int time,int iconIndex,Effect nextScreen) {
        this.title=title; this.body=body; this.timeLeft=time; this.iconIndex=iconIndex;
        this.nextScreen=nextScreen; callback=null;
    }
    MessageDialog(String title,String body,int time,int iconIndex) {
        this.title=title; this.body=body; this.timeLeft=time; this.iconIndex=iconIndex;
        this.nextScreen=null; callback=null;
    }
    MessageDialog(String title,String body,int time,int iconIndex,IdResolver callback,String arg) {
        this.title=title; this.body=body; this.timeLeft=time; this.iconIndex=iconIndex;
        this.nextScreen=null; this.callback=callback; this.callbackArg=arg;
    }
    public String getName() {return "Popup";}
    public int getFps() {return 30;}
    public String getResources() {return null;}
    public Effect getPauseScreen() {return null;}
    public void init() {
        // init snapshots the current back buffer at 75% brightness; step redraws from this copy
        // every frame, so init must run first.
        overlay=new PixelBuffer(GameState.backBuffer);
        overlay.scaleBrightness(0.75f);
    }
    public void step() {
        GameState.backBuffer.copyFrom(overlay);
        int x=GameState.canvasWidth/2-GameState.guiForms[10].width/2,
            y=GameState.canvasHeight/2-GameState.guiForms[10].height/2;
        GameState.guiForms[10].drawRunsClipped(GameState.backBuffer,x,y);
        // Moves inside the form's border to where the icon starts; the text column then begins 6
        // pixels right of the widest icon frame.
        x+=13; y+=18;
        GameState.guiIconA.drawFrame(GameState.backBuffer,iconIndex,x,y);
        int x2=x+GameState.guiIconA.maxX+6;
        GameState.fonts[2].drawTextClipped(GameState.backBuffer,x2,y,title);
        GameState.fonts[1].drawTextClipped(GameState.backBuffer,x2,y+GameState.fonts[2].charHeight+4,body);
        if(GameState.prevKeyCode!=KeyEvent.VK_ESCAPE) {
            // timeLeft counts steps. A time of 90 keeps the dialog open for 90 steps, three
            // seconds at the 30 returned by getFps, and a time of 0 closes it on the first step.
            if((--timeLeft)>=0) {
                Slot slot=GameState.takeNextPress();
                if(slot!=null && slot.hasAnyFlag()==true) {
                    if(callback!=null) callback.handleCommand(callbackArg);
                    else if(nextScreen!=null) {GameState.stopMusic(); GameState.resetToScreen(nextScreen);}
                    else GameState.popScreen();
                    GameState.resetInput();
                }
            }
            else {
                if(callback!=null) callback.handleCommand(callbackArg);
                else if(nextScreen!=null) {GameState.stopMusic(); GameState.resetToScreen(nextScreen);}
                else GameState.popScreen();
                GameState.resetInput();
            }
        }
        else {
            if(callback!=null) callback.handleCommand(callbackArg);
            else if(nextScreen!=null) {GameState.stopMusic(); GameState.resetToScreen(nextScreen);}
            else GameState.popScreen();
            GameState.resetInput();
        }
    }
    public void reset() {
        overlay=null;
    }
}
