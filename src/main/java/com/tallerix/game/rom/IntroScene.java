package com.tallerix.game.rom;

import java.applet.AudioClip;
import java.awt.event.KeyEvent;
import com.tallerix.engine.Action;
import com.tallerix.engine.Effect;
import com.tallerix.engine.ActorGroup;
import com.tallerix.engine.Actor;
import com.tallerix.engine.MoveAction;
import com.tallerix.engine.PixelSprite;
import com.tallerix.engine.SpriteSheet;
import com.tallerix.engine.TimedAction;
import com.tallerix.engine.TweenAction;

/**
 * Phase (Intro): show cover art + flash sprite zapping, goto [Splash] or user cancel.
 * 
 */
  
/*package*/ class IntroScene implements Effect {

  final int startPhase = 0;
  final int runPhase = 1;

  ActorGroup stage; //draw scene with mini FX queue
  AudioClip music; //playing clip
  Actor coverSprite;
  PixelSprite coverImage; //cover art (full screen)
  SpriteSheet flashImage;
  
  int phase; //current phase
  int frame; //at frame #
      
  public IntroScene() { //constructor
  }
  
  public String getName() { //used to phase transition
    return "Intro"; //[intro]
  }
  
  public int getFps() { //fade in over
    return 37;
  }
  
  public String getResources() { //data files we use
    return "image.block.cover,image.rles.flash,audio.006b";
  }
  
  public Effect getPauseScreen() { //none
    return null;
  }
  
  public void init() { //phase start
    stage = new ActorGroup();
    phase = startPhase;
    
    //load art and sprites
    coverImage = (PixelSprite) GameState.getStoredValue("image.block.cover");
    flashImage = (SpriteSheet) GameState.getStoredValue("image.rles.flash");
  }
  
  public void step() {
    //run this phase
    
    if (phase == startPhase) {
      //make cover image sprite (always present behind FX after this)
      coverSprite = new Actor(coverImage, 4, 0, 0, 0); //art at layer 0
      // The sprite starts at full negative tint so its first drawn frame matches the start of the
      // fade tween.
      coverSprite.style.setColor(-255, -255, -255); //fade from black
      //add scroller
      coverSprite.addAction(new MoveAction().moveLinear(0, -(coverImage.height - GameState.canvasHeight - 100), 1050));
      //last 100 pixels might be out of canvas
      
      //fade in from black, hold, then fade out
      Action fade = new TweenAction(150, -255, -255, -255, 0, 0, 0);
      fade.append(new TimedAction(825)); //hold for a bit
      fade.append(new TweenAction(40, 0, 0, 0, 255, 255, 255));
      coverSprite.addAction(fade);

      stage.clear();
      stage.add(coverSprite);
      
      //play music
      music = GameState.playAudioResource("006b");
      
      phase = runPhase; //next phase
      frame = 0;
    }

    else
    if (phase == runPhase) {
      //animate images and check for user-cancel
      
      switch (frame) {
        case 303: playStrike(1, 1, 60, 30); break;
        case 383: playStrike(2, -1, 60, 210); break;
        case 463: playStrike(3, 1, 60, 30); break;
        case 543: playStrike(4, -1, 60, 210); break;
        case 623: playStrike(5, 1, 60, 30); break;
        case 703: playStrike(6, -1, 60, 210); break;
        case 783: playStrike(7, 1, 60, 30); break;
        case 883: playStrike(8, -1, 0, 120); break;
      }
      
      frame++; //next frame
      
      //step updates and draws
      stage.update();
      
      //canceled/done?
      if (stage.isDone()) {
        GameState.resetToScreen(new SplashScene());
      }

      else
      if (GameState.firstActiveInput() != null || GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {
        //user-cancel: skip to [Splash]
        if (!stage.isDone()) {
          GameState.stopClip(music); //immediate stop
        }
        GameState.resetToScreen(new SplashScene());
        GameState.resetInput(); //restore input devices
        GameState.attractStep = 0; //restart count
      }
    }
  }
  
  /**
   * Uses flashImage frames 0 and 1 to 8, so the sheet needs at least 9 frames.
   */
  private void playStrike(int form, int dir, int v, int y) {
    //start offscreen on the side given by dir
    int x = (dir == 1) ? 512 : -512;

    GameState.playAudioResource("zap");

    //quick flash dims whole screen
    Action flash = new TweenAction(2, -255, -255, -255); //tween in
    flash.setNext(new TweenAction(20, 255, 255, 255, 0, 0, 0)); //slow tween out
    coverSprite.addAction(flash);
          
	 Actor strike = new Actor(flashImage.frames[form], 4, x, y, 1); //mid layer
		// For dir 1 and v 60 the path runs x 512, then -60, then -75, then -256, ending on the
		// side opposite the start.
		Action moves = new MoveAction().moveEaseIn(-dir * v, y, 10); //ease in
		moves.append(new MoveAction().moveEaseOut(-dir * (v+15), y, 30)); //slow move
    moves.append(new MoveAction().moveEaseOut(-x / 2, y, 10)); //ease out
    // The zero-length detach runs only after all three moves, removing the strike.
    moves.append(new TimedAction(0).detach()); //ends
    strike.addAction(moves); //animate sprite
    strike.addAction(new TweenAction(10, 255, 255, 255, 0, 0, 0)); //tween at end of anim
    stage.add(strike);

    //hold frame 0 for a while
    Actor hold = new Actor(flashImage.frames[0], 4, 0, y, 0); //hold at effects layer
    // The hold sprite is removed after 52, independent of the strike.
    hold.addAction(new TimedAction(52).detach()); //ends
    stage.add(hold);
  }
    
  /**
   * Phase -1 matches neither branch, so step does nothing after reset.
   */
  public void reset() {
    //cleanup phase
    phase = -1;
    GameState.stopClip(music); //immediate stop
    
    //free old scene resources for gc
    coverSprite = null;
    flashImage = null;
    coverImage = null;
    stage = null;
  }
}
