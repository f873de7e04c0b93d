package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.IniFile;
import com.tallerix.engine.PixelSprite;

public class PosterScreen implements Effect {
    Effect nextScreen; IniFile posterData; String key,subtitleText;
    PixelSprite background;
    int totalFrames,slideOffset,frameCounter,unused; float fadeAlpha; boolean finished;
    final int maxFrames=5;
    public PosterScreen(Effect nextScreen,String key,int allotedTime) {
        this.nextScreen=nextScreen;
        totalFrames=getSteps()*allotedTime;
        this.key=key; finished=false;
        subtitleText="";
        if(nextScreen!=null && nextScreen.getLabel()!=null)
            subtitleText=subtitleText+nextScreen.getLabel()+","; //extract screen label strings
        if(subtitleText.endsWith(",")) subtitleText=subtitleText.substring(0,subtitleText.length()-1);
    }
    public String getName() {return "Poster";}
    public String getLabel() {return "data.poster";}
    public Effect getNext() {return null;}
    public int getSteps() {return 15;}
    public void init() {
        posterData=(IniFile)RageOfMagicApplet.getStoredValue("data.poster");
        RageOfMagicApplet.stopMusic();
        frameCounter=0; slideOffset=-255; fadeAlpha=0f;
        background=RageOfMagicApplet.loadTile("resource/images/bg-"+posterData.getValue(key,"bg")+".jpg");
        String s1=posterData.getValue(key,"music");
        if(s1!=null) {
            RageOfMagicApplet.setMusic(RageOfMagicApplet.loadClip("resource/audio/"+s1+".au"));
            RageOfMagicApplet.playMusic();
        }
        RageOfMagicApplet.setStoredValue(subtitleText);
        RageOfMagicApplet.clearStored();
        unused=0;
    }
    public void step() {
        if(finished==true) {RageOfMagicApplet.popScreen(); return;}
        background.blit(RageOfMagicApplet.backBuffer,0,0);
        int[] pos=posterData.getIntArray(key,"pos-xy");
        int x=pos[0],y=pos[1];
        String s1=posterData.getValue(key,"title").toUpperCase();
        RageOfMagicApplet.fonts[3].drawStringFaded(RageOfMagicApplet.backBuffer,x-RageOfMagicApplet.fonts[2].measure(s1)/2,y,s1,fadeAlpha);
        y+=RageOfMagicApplet.fonts[3].lineHeight+5;
        s1=posterData.getValue(key,"subtitle");
        if(s1!=null) {
            s1=s1.toUpperCase();
            RageOfMagicApplet.fonts[0].drawStringFaded(RageOfMagicApplet.backBuffer,x-RageOfMagicApplet.fonts[0].measure(s1)/2,y,s1,fadeAlpha);
            y+=RageOfMagicApplet.fonts[0].lineHeight+15;
        }
        int i=1;
        for(; ; i++) {
            s1=posterData.getValue(key,""+i);
            if(s1==null) break;
            RageOfMagicApplet.fonts[1].drawStringFaded(RageOfMagicApplet.backBuffer,x-RageOfMagicApplet.fonts[0].measure(s1)/2,y,s1,fadeAlpha);
            y+=RageOfMagicApplet.fonts[1].lineHeight+5;
        }
        if(i>1) y+=RageOfMagicApplet.fonts[0].lineHeight*3;
        if(RageOfMagicApplet.gameMode!=3 &&
           RageOfMagicApplet.gameMode!=10) {
            int storageLevel=(int)(RageOfMagicApplet.getStorageProgress()*100f);
            if(storageLevel<100) {
                s1="Loading "+storageLevel+"% ...";
                RageOfMagicApplet.fonts[0].drawStringFaded(RageOfMagicApplet.backBuffer,x-RageOfMagicApplet.fonts[0].measure(s1)/2,
                    y,s1,fadeAlpha);
            }
            else {
                s1="... Press Any Button ...";
                RageOfMagicApplet.fonts[0].drawStringFaded(RageOfMagicApplet.backBuffer,x-RageOfMagicApplet.fonts[0].measure(s1)/2,
                    y,s1,fadeAlpha);
            }
        }
        if(slideOffset<0) {
            RageOfMagicApplet.backBuffer.shiftColors(slideOffset,slideOffset,slideOffset);
            slideOffset+=15; if(slideOffset>0) slideOffset=0;
        }
        if(fadeAlpha<1f) fadeAlpha+=0.025; else fadeAlpha=1f;
        if(RageOfMagicApplet.gameMode==3) {
            if(RageOfMagicApplet.isStorageReady()==true) {
                frameCounter++;
                if(frameCounter>totalFrames) {
                    if(nextScreen==null) {
                        RageOfMagicApplet.closeWindow(); finished=true;
                    }
                    else RageOfMagicApplet.showScreen(nextScreen);
                }
                else if(RageOfMagicApplet.firstActiveInput()!=null || RageOfMagicApplet.prevKeyCode==KeyEvent.VK_ESCAPE) {
                    RageOfMagicApplet.frameCount=0;
                    RageOfMagicApplet.getEngineName();
                    RageOfMagicApplet.resetInput();
                }
            }
        }
        else if(RageOfMagicApplet.gameMode==9) {
            if(RageOfMagicApplet.firstActiveInput()!=null || RageOfMagicApplet.prevKeyCode==KeyEvent.VK_ESCAPE) {
                RageOfMagicApplet.showScreen(nextScreen);
                RageOfMagicApplet.resetInput();
            }
        }
        else {
            frameCounter++;
            if(frameCounter>totalFrames) {
                if(nextScreen==null) {
                    RageOfMagicApplet.closeWindow(); finished=true;
                }
                else RageOfMagicApplet.showScreen(nextScreen);
            }
            else if(RageOfMagicApplet.firstActiveInput()!=null || RageOfMagicApplet.prevKeyCode==KeyEvent.VK_ESCAPE) {
                if(nextScreen==null) {
                    RageOfMagicApplet.closeWindow(); finished=true;
                }
                else {
                    RageOfMagicApplet.showScreen(nextScreen);
                    RageOfMagicApplet.resetInput();
                }
            }
        }
    }
    public void reset() {
        RageOfMagicApplet.stopMusic();
        posterData=null; background=null;
    }
}
