package com.tallerix.game.rom;

import com.tallerix.engine.Effect;
import com.tallerix.engine.PixelSprite;
import java.applet.AudioClip;

public class LogoScreen implements Effect {
  String imageBlock, audioName;
  int durationFrames, fade, frames;
  Effect nextScreen;
  PixelSprite image;

  public LogoScreen(String name, String sfx, int val, Effect redirect) {
    imageBlock = name;
    audioName = sfx;
    durationFrames = getSteps() * val;
    nextScreen = redirect;
  }

  public String getName() {
    return "Logo";
  }

  public int getSteps() {
    return 20;
  }

  public String getLabel() {
    String label = "image.block." + imageBlock + ",audio." + audioName;
    if (nextScreen.getLabel() != null)
      label += "," + nextScreen.getLabel();
    return label;
  }

  public Effect getNext() {
    return null;
  }

  public void init() {
    RageOfMagicApplet.playMusicResource(null);
    RageOfMagicApplet.stopMusic();
    frames = 0;
    fade = -255;
    RageOfMagicApplet.setMusic((AudioClip) null);
    image = (PixelSprite) RageOfMagicApplet.getStoredValue("image.block."
        + imageBlock);
    RageOfMagicApplet.playAudioResource(audioName);
  }

  public void step() {
    image.blit(RageOfMagicApplet.backBuffer, 0, 0);
    if (fade < 0) {
      RageOfMagicApplet.backBuffer.shiftColors(fade, fade, fade);
      fade += 20;
      if (fade >= 0)
        fade = 0;
    }
    frames++;
    if (RageOfMagicApplet.firstActiveInput() != null) {
      RageOfMagicApplet.showScreen(nextScreen);
      RageOfMagicApplet.resetInput();
    }
    else if (RageOfMagicApplet.prevKeyCode == 27) {
      RageOfMagicApplet.showScreen(nextScreen);
      RageOfMagicApplet.resetInput();
    }
    if (frames > durationFrames)
      RageOfMagicApplet.showScreen(nextScreen);
  }

  public void reset() {
    image = null;
  }
}
