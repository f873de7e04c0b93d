/*
 * Shows a full-screen poster from the data.poster IniFile section named by key: a background,
 * optional music, a title, a subtitle and numbered text lines. The next screen's resources load in
 * the background while it is up. Each step redraws the poster, fading it up from black and the
 * text in from transparent. GameState.gameMode then decides when to leave: after the allotted
 * frames, on a button or Escape, or, in mode 3, only once loading has finished. With no next
 * screen it closes the window and pops itself on the following step.
 */
package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.IniFile;
import com.tallerix.engine.PixelSprite;

public class PosterScreen implements Effect {
    Effect nextScreen; IniFile posterData; String key,nextLabel;
    PixelSprite background;
    int totalFrames,slideOffset,frameCounter,unused; float fadeAlpha; boolean finished;
    final int maxFrames=5;
    public PosterScreen(Effect nextScreen,String key,int allotedTime) {
        this.nextScreen=nextScreen;
        // Frame budget at 15 steps per second; e.g. allotedTime 10 gives 150, and the poster
        // leaves once frameCounter reaches 151.
        totalFrames=getFps()*allotedTime;
        this.key=key; finished=false;
        nextLabel="";
        // Copies the next screen's resource list: "a,b" becomes "a,b," and then "a,b" again once
        // the trailing comma is removed. With no next screen or no resources it stays empty.
        if(nextScreen!=null && nextScreen.getResources()!=null)
            nextLabel=nextLabel+nextScreen.getResources()+","; //extract screen label strings
        if(nextLabel.endsWith(",")) nextLabel=nextLabel.substring(0,nextLabel.length()-1);
    }
    public String getName() {return "Poster";}
    public String getResources() {return "data.poster";}
    public Effect getPauseScreen() {return null;}
    public int getFps() {return 15;}
    public void init() {
        posterData=(IniFile)GameState.getStoredValue("data.poster");
        GameState.stopMusic();
        frameCounter=0; slideOffset=-255; fadeAlpha=0f;
        background=GameState.loadTile("resource/images/bg-"+posterData.getValue(key,"bg")+".jpg");
        String music=posterData.getValue(key,"music");
        if(music!=null) {
            GameState.setMusic(GameState.loadClip("resource/audio/"+music+".au"));
            GameState.playMusic();
        }
        // Starts loading the next screen's resources now, so getStorageProgress below can report
        // them while the poster is shown.
        GameState.queueStored(nextLabel);
        GameState.startLoadingStored();
        unused=0;
    }
    public void step() {
        if(finished==true) {GameState.popScreen(); return;}
        background.blit(GameState.backBuffer,0,0);
        int[] pos=posterData.getIntArray(key,"pos-xy");
        int x=pos[0],y=pos[1];
        String text=posterData.getValue(key,"title").toUpperCase();
        GameState.fonts[3].drawTextFadedClipped(GameState.backBuffer,x-GameState.fonts[2].measure(text)/2,y,text,fadeAlpha);
        y+=GameState.fonts[3].charHeight+5;
        text=posterData.getValue(key,"subtitle");
        if(text!=null) {
            text=text.toUpperCase();
            GameState.fonts[0].drawTextFadedClipped(GameState.backBuffer,x-GameState.fonts[0].measure(text)/2,y,text,fadeAlpha);
            y+=GameState.fonts[0].charHeight+15;
        }
        int i=1;
        // Draws keys "1", "2", ... of the section until the first missing one; i ends one past the
        // last drawn line.
        for(; ; i++) {
            text=posterData.getValue(key,""+i);
            if(text==null) break;
            GameState.fonts[1].drawTextFadedClipped(GameState.backBuffer,x-GameState.fonts[0].measure(text)/2,y,text,fadeAlpha);
            y+=GameState.fonts[1].charHeight+5;
        }
        if(i>1) y+=GameState.fonts[0].charHeight*3;
        if(GameState.gameMode!=3 &&
           GameState.gameMode!=10) {
            int storageLevel=(int)(GameState.getStorageProgress()*100f);
            if(storageLevel<100) {
                text="Loading "+storageLevel+"% ...";
                GameState.fonts[0].drawTextFadedClipped(GameState.backBuffer,x-GameState.fonts[0].measure(text)/2,
                    y,text,fadeAlpha);
            }
            else {
                text="... Press Any Button ...";
                GameState.fonts[0].drawTextFadedClipped(GameState.backBuffer,x-GameState.fonts[0].measure(text)/2,
                    y,text,fadeAlpha);
            }
        }
        // slideOffset darkens the whole frame, rising from -255 by 15 each step, so the fade from
        // black takes 17 steps; fadeAlpha reaches 1 after about 40 steps.
        if(slideOffset<0) {
            GameState.backBuffer.shiftColors(slideOffset,slideOffset,slideOffset);
            slideOffset+=15; if(slideOffset>0) slideOffset=0;
        }
        if(fadeAlpha<1f) fadeAlpha+=0.025; else fadeAlpha=1f;
        // In mode 3, frames are counted only once loading is ready, and a press fades to white and
        // sets attractStep to 0 instead of showing nextScreen.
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
