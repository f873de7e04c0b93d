/*
 * Shows a full-screen image with a sound, fading in from dark over the first frames, then switches
 * to the next screen after a set duration, or earlier on any active input or Escape. getResources
 * appends the next screen's resources, so both are loaded together.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Effect;
import com.tallerix.engine.PixelSprite;
import java.applet.AudioClip;
import java.awt.event.KeyEvent;

public class LogoScreen implements Effect {
  String imageBlock, audioName;
  int durationFrames, fade, frames;
  Effect nextScreen;
  PixelSprite image;

  public LogoScreen(String name, String sfx, int seconds, Effect redirect) {
    imageBlock = name;
    audioName = sfx;
    // At 20 fps, 3 seconds gives 60 frames; the switch happens on frame 61, because step compares
    // with >.
    durationFrames = getFps() * seconds;
    nextScreen = redirect;
  }

  public String getName() {
    return "Logo";
  }

  public int getFps() {
    return 20;
  }

  public String getResources() {
    String label = "image.block." + imageBlock + ",audio." + audioName;
    // nextScreen must be non-null, since its resources are queried here.
    if (nextScreen.getResources() != null)
      label += "," + nextScreen.getResources();
    return label;
  }

  public Effect getPauseScreen() {
    return null;
  }

  public void init() {
    GameState.playMusicResource(null);
    GameState.stopMusic();
    frames = 0;
    // The fade rises by 20 per step from -255 and is clamped to 0, so the first 13 frames are
    // darkened.
    fade = -255;
    GameState.setMusic((AudioClip) null);
    image = (PixelSprite) GameState.getStoredValue("image.block."
        + imageBlock);
    GameState.playAudioResource(audioName);
  }

  public void step() {
    image.blit(GameState.backBuffer, 0, 0);
    if (fade < 0) {
      GameState.backBuffer.shiftColors(fade, fade, fade);
      fade += 20;
      if (fade >= 0)
        fade = 0;
    }
    frames++;
    // Input is cleared after switching early.
    if (GameState.firstActiveInput() != null) {
      GameState.showScreen(nextScreen);
      GameState.resetInput();
    }
    else if (GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {
      GameState.showScreen(nextScreen);
      GameState.resetInput();
    }
    if (frames > durationFrames)
      GameState.showScreen(nextScreen);
  }

  public void reset() {
    image = null;
  }
}
