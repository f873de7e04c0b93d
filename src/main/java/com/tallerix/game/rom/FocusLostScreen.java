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

    public int getSteps() {
        return 10;
    }

    public String getLabel() {
        return null;
    }

    public Effect getNext() {
        return null;
    }

    public void init() {
        overlay = new PixelBuffer(app.backBuffer);
        overlay.fadeBrightness(0.5F);
    }

    public void step() {
        app.backBuffer.copyFrom(overlay);
        app.guiForms[9].draw(app.backBuffer, (app.canvasWidth / 2) - (app.guiForms[9].width / 2), (app.canvasHeight / 2) - (app.guiForms[9].height / 2));
        if (parent == null && app.needsRedraw) {
            app.popScreen();
        } else if (parent != null && app.mouseDown > 0) {
            app.resetToScreen(new HueGradient(15, 0, 0, 0, -255, -255, -255, parent));
        }
    }

    public void reset() {
        overlay = null;
    }

    PixelBuffer overlay;
    Effect parent;
}
