package com.tallerix.game.rom;

import com.tallerix.engine.Effect;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Slot;

class ConfirmDialog
        implements Effect {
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

    public int getSteps() {
        return 30;
    }

    public String getLabel() {
        return null;
    }

    public Effect getNext() {
        return new FocusLostScreen(null);
    }

    public void init() {
        overlay = new PixelBuffer(app.backBuffer);
        overlay.scaleBrightness(0.75F);
        blinkCounter = 0;
        app.playAudioResource("click");
    }

    public void step() {
        app.backBuffer.copyFrom(overlay);
        int x = (app.canvasWidth / 2) - (app.guiForms[11].width / 2);
        int y = (app.canvasHeight / 2) - (app.guiForms[11].height / 2);
        app.guiForms[11].draw(app.backBuffer, x, y);
        int centerX = x + (app.guiForms[11].width / 2);
        int offsetY = y + app.guiForms[11].height - app.guiForms[12].height - 14;
        app.guiForms[12].draw(app.backBuffer, centerX - (app.guiForms[12].width / 2), offsetY);
        app.guiIconA.drawFrame(app.backBuffer, 1, (centerX + (blinkCounter++ / 10 & 1) - app.guiIconA.frameWidth) - 8,
                offsetY + (app.guiForms[12].height / 2) - (app.guiIconA.frameHeight / 2));
        app.fonts[3].drawString(app.backBuffer, centerX, offsetY + 6, "OK");
        x += 16;
        y += 15;
        app.guiIconA.drawFrame(app.backBuffer, iconIndex, x, y);
        x += app.guiIconA.frameWidth + 10;
        app.fonts[2].drawString(app.backBuffer, x, y, title);
        y += app.fonts[2].lineHeight + 3;
        app.fonts[1].drawString(app.backBuffer, x, y, message);
        y += app.fonts[1].lineHeight + 2;
        if (detail != null) {
            app.fonts[1].drawString(app.backBuffer, x, y, detail);
            y += app.fonts[1].lineHeight + 2;
        }
        if (footer != null) {
            app.fonts[1].drawString(app.backBuffer, x, y, footer);
        }
        if (app.prevKeyCode == 27) {
            if (parent == null) {
                app.popScreen();
            } else {
                app.resetToScreen(parent);
            }
            app.resetInput();
            return;
        }
        Slot slot = app.takeNextPress();
        if (slot != null && slot.hasAnyFlag()) {
            if (parent == null) {
                app.popScreen();
            } else {
                app.resetToScreen(parent);
            }
            app.playAudioResource("gling");
            app.resetInput();
        }
    }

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
