/*
 * Shows a progress screen while stored resources load, then hands control to another Effect. The
 * constructor merges the next screen's resource list with extra resources, and init loads the logo
 * sprites and starts background loading of that list. Each step redraws a bar, a percentage and
 * either the upper logo or a message and tip. Once storage reports ready, the screen waits one
 * more step before switching, and the finished flag then stops any further drawing.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Effect;
import com.tallerix.engine.IntBitmap;
import com.tallerix.engine.RleSprite;
import java.awt.Color;

class LoadScreen implements Effect {
  Effect nextScreen;
  int delayCounter;
  /**
   * Number of steps to skip before anything is drawn; delayCounter counts up to it.
   */
  int delayFrames;
  RleSprite logoFirst;
  RleSprite logoSecond;
  boolean ready;
  final int barWidth = 200;

  final int barHeight = 10;
  int brightColor;
  int mainColor;
  int darkColor;
  String tip;
  String message;
  String resourceList;
  boolean finished;

  /**
   * nextScreen must be non-null, since its getResources is called here.
   */
  LoadScreen(Effect nextScreen, int delayFrames, String tip, String message, String resources)
  {
    this.nextScreen = nextScreen;
    if (tip != null) {
      this.tip = GameState.expandTextTokens(tip);
    }
    else
      this.tip = null;
    this.message = message;
    this.delayFrames = delayFrames;
    this.delayCounter = 0;
    Color color = new Color(190, 20, 20);
    this.brightColor = color.brighter().getRGB();
    this.mainColor = color.getRGB();
    this.darkColor = color.darker().getRGB();
    // Builds a comma-separated list: next-screen resources "a,b" plus extra "c" give "a,b,c"; with
    // extra null, "a,b," is trimmed to "a,b"; with both null the list stays empty.
    this.resourceList = "";
    if (nextScreen.getResources() != null) {
      this.resourceList = (this.resourceList + nextScreen.getResources() + ",");
    }
    if (resources != null) {
      this.resourceList += resources;
    }
    if (this.resourceList.endsWith(","))
      this.resourceList = this.resourceList.substring(0, this.resourceList.length() - 1);
  }

  public String getName() {
    return "Load";
  }

  public String getResources() {
    return null;
  }

  public int getFps() {
    return 10;
  }

  public Effect getPauseScreen() {
    return null;
  }

  public void init()
  {
    IntBitmap[] frames = GameState.loadFrames("resource/images/logo.spr");
    this.logoFirst = new RleSprite(frames[0]);
    this.logoSecond = new RleSprite(frames[1]);
    frames = null;
    // Loading starts here, so init must run before step, which also needs the logo sprites set
    // above.
    GameState.queueStored(this.resourceList);
    GameState.startLoadingStored();
    this.ready = false;
    this.finished = false;
  }

  public void step() {
    if (this.finished) return;
    if (this.delayCounter < this.delayFrames) {
      this.delayCounter += 1;
      return;
    }
    GameState.backBuffer.clear(0);
    int x = GameState.canvasWidth / 2 - this.logoSecond.width / 2;
    int y = GameState.canvasHeight / 2 - this.logoSecond.height / 2 - 4;
    // The bar is drawn before the logo sprite so the sprite's runs paint over it; its width scales
    // the 200-pixel maximum by progress, e.g. 0.5 gives 100 and the text "50%".
    GameState.backBuffer.drawBox(this.brightColor, this.mainColor, this.darkColor, x + 2, y + 2, (int)(barWidth * GameState.getStorageProgress()), barHeight);

    this.logoSecond.drawRuns(GameState.backBuffer, x, y);

    String percentage = (int)(GameState.getStorageProgress() * 100.0F) + "%";
    GameState.fonts[0].drawTextClipped(GameState.backBuffer, GameState.canvasWidth / 2 - GameState.fonts[0].measure(percentage) / 2, y + this.logoSecond.height + 6, percentage);
    // The tip is drawn only together with a message; without a message the upper logo takes that
    // space.
    if (this.message == null) {
      this.logoFirst.drawRuns(GameState.backBuffer, GameState.canvasWidth / 2 - this.logoFirst.width / 2, y - 5 - this.logoFirst.height);
    }
    else {
      // The message sits 5 pixels plus one line height above the lower logo, and the tip one line
      // higher again, less one pixel.
      y = y - 5 - GameState.fonts[0].charHeight;
      GameState.fonts[0].drawTextClipped(GameState.backBuffer, GameState.canvasWidth / 2 - GameState.fonts[0].measure(this.message) / 2, y, this.message);
      if (this.tip != null) {
        y -= GameState.fonts[2].charHeight - 1;
        GameState.fonts[2].drawTextClipped(GameState.backBuffer, GameState.canvasWidth / 2 - GameState.fonts[2].measure(this.tip) / 2, y, this.tip);
      }
    }
    // switch one frame after loading completes so the full bar is shown
    if (this.ready) {
      this.finished = true;
      GameState.sleepFor(50L);
      GameState.showScreen(this.nextScreen);
    }
    else if (GameState.isStorageReady()) {
      this.ready = true;
    }
  }

  /**
   * Releases only the sprites; init must run again to reload them before another step.
   */
  public void reset()
  {
    this.logoFirst = null;
    this.logoSecond = null;
  }
}
