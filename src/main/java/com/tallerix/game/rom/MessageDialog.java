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
    public int getSteps() {return 30;}
    public String getLabel() {return null;}
    public Effect getNext() {return null;}
    public void init() {
        overlay=new PixelBuffer(RageOfMagicApplet.backBuffer);
        overlay.scaleBrightness(0.75f);
    }
    public void step() {
        RageOfMagicApplet.backBuffer.copyFrom(overlay);
        int x=RageOfMagicApplet.canvasWidth/2-RageOfMagicApplet.guiForms[10].width/2,
            y=RageOfMagicApplet.canvasHeight/2-RageOfMagicApplet.guiForms[10].height/2;
        RageOfMagicApplet.guiForms[10].blit(RageOfMagicApplet.backBuffer,x,y);
        x+=13; y+=18;
        RageOfMagicApplet.guiIconA.drawCell(RageOfMagicApplet.backBuffer,iconIndex,x,y);
        int x2=x+RageOfMagicApplet.guiIconA.cellWidth+6;
        RageOfMagicApplet.fonts[2].drawString(RageOfMagicApplet.backBuffer,x2,y,title);
        RageOfMagicApplet.fonts[1].drawString(RageOfMagicApplet.backBuffer,x2,y+RageOfMagicApplet.fonts[2].lineHeight+4,body);
        if(RageOfMagicApplet.prevKeyCode!=KeyEvent.VK_ESCAPE) {
            if((--timeLeft)>=0) {
                Slot ka=RageOfMagicApplet.takeNextPress();
                if(ka!=null && ka.hasAnyFlag()==true) {
                    if(callback!=null) callback.lookupId(callbackArg);
                    else if(nextScreen!=null) {RageOfMagicApplet.stopMusic(); RageOfMagicApplet.resetToScreen(nextScreen);}
                    else RageOfMagicApplet.popScreen();
                    RageOfMagicApplet.resetInput();
                }
            }
            else {
                if(callback!=null) callback.lookupId(callbackArg);
                else if(nextScreen!=null) {RageOfMagicApplet.stopMusic(); RageOfMagicApplet.resetToScreen(nextScreen);}
                else RageOfMagicApplet.popScreen();
                RageOfMagicApplet.resetInput();
            }
        }
        else {
            if(callback!=null) callback.lookupId(callbackArg);
            else if(nextScreen!=null) {RageOfMagicApplet.stopMusic(); RageOfMagicApplet.resetToScreen(nextScreen);}
            else RageOfMagicApplet.popScreen();
            RageOfMagicApplet.resetInput();
        }
    }
    public void reset() {
        overlay=null;
    }
}
