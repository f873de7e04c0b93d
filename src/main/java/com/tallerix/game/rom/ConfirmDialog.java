/*
 * Shows a modal message box on top of a frozen, darkened copy of the previous frame and closes it
 * on Escape or a key press. init snapshots the back buffer once, and each step first repaints that
 * snapshot, then draws the panel, a blinking OK button, an icon and up to four text lines. On
 * closing, the dialog either pops itself off the screen stack or, when a parent was given, resets
 * the stack to that parent. step must not run before init, because it reads overlay.
 */
package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Slot;

class ConfirmDialog
        implements Effect {
    /**
     * detail and footer may be null, and step then skips their lines; iconIndex is the frame of
     * guiIconA drawn beside the title.
     */
    ConfirmDialog(Effect parent, String title, String message, String detail, String footer, int iconIndex) {
        this.parent = parent;
        this.title = title;
        this.message = message;
        this.detail = detail;
        this.footer = footer;
        this.iconIndex = iconIndex;
    }

    public String getName() {
        return "Ok";
    }

    public int getFps() {
        return 30;
    }

    public String getResources() {
        return null;
    }

    /**
     * The pause screen has no parent, so it pops itself once focus returns and this dialog
     * resumes.
     */
    public Effect getPauseScreen() {
        return new FocusLostScreen(null);
    }

    /**
     * Captures whatever was on screen when the dialog opened, dimmed to 75% brightness, so every
     * step can restore the same background before drawing.
     */
    public void init() {
        overlay = new PixelBuffer(GameState.backBuffer);
        overlay.scaleBrightness(0.75F);
        blinkCounter = 0;
        GameState.playAudioResource("click");
    }

    public void step() {
        GameState.backBuffer.copyFrom(overlay);
        int x = (GameState.canvasWidth / 2) - (GameState.guiForms[11].width / 2);
        int y = (GameState.canvasHeight / 2) - (GameState.guiForms[11].height / 2);
        GameState.guiForms[11].drawRunsClipped(GameState.backBuffer, x, y);
        int centerX = x + (GameState.guiForms[11].width / 2);
        // The button sits 14 pixels above the bottom edge of the panel.
        int buttonY = y + GameState.guiForms[11].height - GameState.guiForms[12].height - 14;
        GameState.guiForms[12].drawRunsClipped(GameState.backBuffer, centerX - (GameState.guiForms[12].width / 2), buttonY);
        // The arrow shifts right by 1 pixel every 10 frames: blinkCounter/10 & 1 is 0 for counts
        // 0–9 and 1 for counts 10–19, which at 30 fps toggles about three times a second.
        GameState.guiIconA.drawFrame(GameState.backBuffer, 1, (centerX + (blinkCounter++ / 10 & 1) - GameState.guiIconA.maxX) - 8,
                buttonY + (GameState.guiForms[12].height / 2) - (GameState.guiIconA.maxY / 2));
        GameState.fonts[3].drawTextClipped(GameState.backBuffer, centerX, buttonY + 6, "OK");
        // Content starts 16 pixels right of and 15 pixels below the panel's top-left corner, and
        // text follows the icon after a 10-pixel gap.
        x += 16;
        y += 15;
        GameState.guiIconA.drawFrame(GameState.backBuffer, iconIndex, x, y);
        x += GameState.guiIconA.maxX + 10;
        GameState.fonts[2].drawTextClipped(GameState.backBuffer, x, y, title);
        y += GameState.fonts[2].charHeight + 3;
        GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, message);
        y += GameState.fonts[1].charHeight + 2;
        if (detail != null) {
            GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, detail);
            y += GameState.fonts[1].charHeight + 2;
        }
        if (footer != null) {
            GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, footer);
        }
        // Escape is checked first and returns at once, so it closes without the "gling" sound and
        // without taking a queued press.
        if (GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {
            if (parent == null) {
                GameState.popScreen();
            } else {
                GameState.resetToScreen(parent);
            }
            GameState.resetInput();
            return;
        }
        Slot slot = GameState.takeNextPress();
        // Only a press with at least one flag set closes the dialog; a null or flagless press
        // leaves it open for the next frame.
        if (slot != null && slot.hasAnyFlag()) {
            if (parent == null) {
                GameState.popScreen();
            } else {
                GameState.resetToScreen(parent);
            }
            GameState.playAudioResource("gling");
            GameState.resetInput();
        }
    }

    /**
     * Drops the snapshot, so init has to run again before the next step.
     */
    public void reset() {
        overlay = null;
    }

    PixelBuffer overlay;
    Effect parent;
    String title;
    String message;
    String detail;
    String footer;
    int iconIndex;
    int blinkCounter;
}
