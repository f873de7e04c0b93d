/*
 * Shows a modal yes/no dialog over a dimmed snapshot of the previous frame. Left and right toggle
 * the highlighted choice, and any flagged button press pops the dialog and sends the matching
 * command to the listener. Escape, or 600 frames without a press, pops the dialog without sending
 * a command.
 */
package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.IdResolver;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Slot;

class QuestionDialog implements Effect {
  Effect nextScreen;
  PixelBuffer overlay;
  IdResolver listener;
  String prompt, detail, yesLabel, noLabel, yesAction, noAction;
  int selected, blinkTick, idleFrames;

  QuestionDialog(String title, String message, String yesText, String noText,
      IdResolver eventHandler, String yesAction, String noAction, Effect redirect) {
    this.prompt = title;
    this.detail = message;
    this.yesLabel = yesText;
    this.noLabel = noText;
    this.listener = eventHandler;
    this.yesAction = yesAction;
    this.noAction = noAction;
    this.nextScreen = redirect;
  }

  public String getName() {
    return "Question";
  }

  public int getFps() {
    return 30;
  }

  public String getResources() {
    return null;
  }

  public Effect getPauseScreen() {
    return new FocusLostScreen(null);
  }

  public void init() {
    // The snapshot is taken once in init and copied back each step, so the dialog redraws on top
    // of a stable, darkened background.
    overlay = new PixelBuffer(GameState.backBuffer);
    overlay.scaleBrightness(0.75f);
    blinkTick = 0;
    idleFrames = 0;
    GameState.playAudioResource("click");
    // A choice with no action is preselected; when both actions are set, selected keeps its
    // previous value, which is 0 on first use.
    if (yesAction == null)
      selected = 0;
    else if (noAction == null)
      selected = 1;
  }

  public void step() {
    GameState.backBuffer.copyFrom(overlay);
    int x = (GameState.canvasWidth / 2)
        - (GameState.guiForms[15].width / 2);
    int y = (GameState.canvasHeight / 2)
        - (GameState.guiForms[15].height / 2);
    GameState.guiForms[15].drawRunsClipped(GameState.backBuffer, x, y);
    x += 17;
    y += 17;
    GameState.guiIconA.drawFrame(GameState.backBuffer, 0, x, y);
    GameState.fonts[2].drawTextClipped(GameState.backBuffer,
        x + GameState.guiIconA.maxX + 10, y, prompt);
    GameState.fonts[1].drawTextClipped(GameState.backBuffer,
        x + GameState.guiIconA.maxX + 10,
        y + GameState.fonts[2].charHeight + 2, detail);
    x -= 4;
    y += 54;
    // The cursor shifts by one pixel every 10 frames to blink, and moves 116 pixels right for the
    // second choice.
    GameState.guiIconA.drawFrame(GameState.backBuffer, 1,
        x + (((blinkTick++) / 10) & 1) + (selected == 0 ? 0 : 116), y - 4);
    GameState.fonts[3].drawTextClipped(GameState.backBuffer,
        x + GameState.guiIconA.maxX + 8, y, yesLabel);
    GameState.fonts[3].drawTextClipped(GameState.backBuffer,
        x + GameState.guiIconA.maxX + 8 + 116, y, noLabel);
    idleFrames++;
    // At 30 fps, 600 idle frames is 20 seconds; idleFrames restarts at 0 after any press.
    if (GameState.prevKeyCode == KeyEvent.VK_ESCAPE || idleFrames > 600) {
      GameState.popScreen();
      return;
    }
    Slot slot = GameState.takeNextPress();
    if (slot == null)
      return;
    idleFrames = 0;
    // selected only takes the values 0 and 1, so stepping past either end wraps to the other.
    if (slot.xAxis > 0) {
      selected++;
      if (selected > 1)
        selected = 0;
      GameState.playAudioResource("click");
    }
    else if (slot.xAxis < 0) {
      selected--;
      if (selected < 0)
        selected = 1;
      GameState.playAudioResource("click");
    }
    else if (slot.hasAnyFlag()) {
      // The dialog pops itself before the commands run; only the yes choice then resets to
      // nextScreen, if one is set.
      GameState.popScreen();
      if (selected == 0) {
        GameState.playAudioResource("gling");
        if (listener != null && yesAction != null)
          listener.handleCommand(yesAction);
        if (nextScreen != null)
          GameState.resetToScreen(nextScreen);
      }
      else if (selected == 1) {
        GameState.playAudioResource("gling");
        if (listener != null && noAction != null)
          listener.handleCommand(noAction);
      }
      GameState.resetInput();
    }
  }

  public void reset() {
    overlay = null;
  }
}
