/*
 * Pauses the game while the window is unfocused by showing a grayscale copy of the last frame with
 * a centered panel at 10 fps. With no parent it pops itself as soon as focus returns. With a
 * parent, a mouse press replaces the stack with a HueGradient transition that leads to that
 * parent.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Effect;
import com.tallerix.engine.HueGradient;
import com.tallerix.engine.PixelBuffer;

class FocusLostScreen
        implements Effect {
    FocusLostScreen(Effect parent) {
        this.parent = parent;
    }

    public String getName() {
        return "Unfocused";
    }

    public int getFps() {
        return 10;
    }

    public String getResources() {
        return null;
    }

    public Effect getPauseScreen() {
        return null;
    }

    public void init() {
        // The snapshot is taken once, half-grayscaled, and restored each step so the panel never
        // smears.
        overlay = new PixelBuffer(GameState.backBuffer);
        overlay.grayscale(0.5F);
    }

    public void step() {
        GameState.backBuffer.copyFrom(overlay);
        GameState.guiForms[9].drawRunsClipped(GameState.backBuffer, (GameState.canvasWidth / 2) - (GameState.guiForms[9].width / 2), (GameState.canvasHeight / 2) - (GameState.guiForms[9].height / 2));
        // Focus alone resumes only a parentless screen; a screen with a parent waits for a mouse
        // press and ignores inFocus.
        if (parent == null && GameState.inFocus) {
            GameState.popScreen();
        } else if (parent != null && GameState.mouseDown > 0) {
            GameState.resetToScreen(new HueGradient(15, 0, 0, 0, -255, -255, -255, parent));
        }
    }

    public void reset() {
        overlay = null;
    }

    PixelBuffer overlay;
    Effect parent;
}
