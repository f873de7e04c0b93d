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
        posterData=(IniFile)GameState.getStoredValue("data.poster");
        GameState.stopMusic();
        frameCounter=0; slideOffset=-255; fadeAlpha=0f;
        background=GameState.loadTile("resource/images/bg-"+posterData.getValue(key,"bg")+".jpg");
        String s1=posterData.getValue(key,"music");
        if(s1!=null) {
            GameState.setMusic(GameState.loadClip("resource/audio/"+s1+".au"));
            GameState.playMusic();
        }
        GameState.setStoredValue(subtitleText);
        GameState.clearStored();
        unused=0;
    }
    public void step() {
        if(finished==true) {GameState.popScreen(); return;}
        background.blit(GameState.backBuffer,0,0);
        int[] pos=posterData.getIntArray(key,"pos-xy");
        int x=pos[0],y=pos[1];
        String s1=posterData.getValue(key,"title").toUpperCase();
        GameState.fonts[3].drawTextScaledCentered(GameState.backBuffer,x-GameState.fonts[2].measure(s1)/2,y,s1,fadeAlpha);
        y+=GameState.fonts[3].charHeight+5;
        s1=posterData.getValue(key,"subtitle");
        if(s1!=null) {
            s1=s1.toUpperCase();
            GameState.fonts[0].drawTextScaledCentered(GameState.backBuffer,x-GameState.fonts[0].measure(s1)/2,y,s1,fadeAlpha);
            y+=GameState.fonts[0].charHeight+15;
        }
        int i=1;
        for(; ; i++) {
            s1=posterData.getValue(key,""+i);
            if(s1==null) break;
            GameState.fonts[1].drawTextScaledCentered(GameState.backBuffer,x-GameState.fonts[0].measure(s1)/2,y,s1,fadeAlpha);
            y+=GameState.fonts[1].charHeight+5;
        }
        if(i>1) y+=GameState.fonts[0].charHeight*3;
        if(GameState.gameMode!=3 &&
           GameState.gameMode!=10) {
            int storageLevel=(int)(GameState.getStorageProgress()*100f);
            if(storageLevel<100) {
                s1="Loading "+storageLevel+"% ...";
                GameState.fonts[0].drawTextScaledCentered(GameState.backBuffer,x-GameState.fonts[0].measure(s1)/2,
                    y,s1,fadeAlpha);
            }
            else {
                s1="... Press Any Button ...";
                GameState.fonts[0].drawTextScaledCentered(GameState.backBuffer,x-GameState.fonts[0].measure(s1)/2,
                    y,s1,fadeAlpha);
            }
        }
        if(slideOffset<0) {
            GameState.backBuffer.shiftColors(slideOffset,slideOffset,slideOffset);
            slideOffset+=15; if(slideOffset>0) slideOffset=0;
        }
        if(fadeAlpha<1f) fadeAlpha+=0.025; else fadeAlpha=1f;
        if(GameState.gameMode==3) {
            if(GameState.isStorageReady()==true) {
                frameCounter++;
                if(frameCounter>totalFrames) {
                    if(nextScreen==null) {
                        GameState.closeWindow(); finished=true;
                    }
                    else GameState.showScreen(nextScreen);
                }
                else if(GameState.firstActiveInput()!=null || GameState.prevKeyCode==KeyEvent.VK_ESCAPE) {
                    GameState.attractStep=0;
                    GameState.fadeToWhite();
                    GameState.resetInput();
                }
            }
        }
        else if(GameState.gameMode==9) {
            if(GameState.firstActiveInput()!=null || GameState.prevKeyCode==KeyEvent.VK_ESCAPE) {
                GameState.showScreen(nextScreen);
                GameState.resetInput();
            }
        }
        else {
            frameCounter++;
            if(frameCounter>totalFrames) {
                if(nextScreen==null) {
                    GameState.closeWindow(); finished=true;
                }
                else GameState.showScreen(nextScreen);
            }
            else if(GameState.firstActiveInput()!=null || GameState.prevKeyCode==KeyEvent.VK_ESCAPE) {
                if(nextScreen==null) {
                    GameState.closeWindow(); finished=true;
                }
                else {
                    GameState.showScreen(nextScreen);
                    GameState.resetInput();
                }
            }
        }
    }
    public void reset() {
        GameState.stopMusic();
        posterData=null; background=null;
    }
}
