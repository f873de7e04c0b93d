/*
 * Lays out and draws a horizontal band as wide as the canvas and as tall as the chosen font's
 * character height plus 10 pixels. applyStyle turns the style's origin and anchor into left, top,
 * right and bottom, and drawWith reads left and top, so applyStyle must run on a style before it
 * is drawn. The band has a white outer line and a dark grey inner line along both its top and
 * bottom edges, and a filtered interior between them.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Renderer;
import com.tallerix.engine.Style;

class BorderRenderer implements Renderer {

    int fontIndex;
    int width;
    int height;

    public BorderRenderer(int fontIndex) {
        this.fontIndex = fontIndex;
        this.width = GameState.canvasWidth;
        this.height = GameState.fonts[fontIndex].charHeight + 10;
    }

    public void applyStyle(Style s) {
        s.left = s.originX;
        s.top = s.originY;

        // Shift the box so the anchor point lands on the requested edge or corner.
        switch (s.anchor) {
            // Anchor 0 centres the band on the origin, and the others pin an edge or corner;
            // anchor 4 and unknown values leave the origin as the top-left corner. For example,
            // with width 320, height 20 and anchor 8, left is originX - 320 and top is originY -
            // 20.
            case 0:
                s.left -= this.width / 2;
                s.top -= this.height / 2;
                break;
            case 1:
                s.left -= this.width / 2;
                s.top -= this.height;
                break;
            case 2:
                s.top -= this.height;
                break;
            case 3:
                s.top -= this.height / 2;
                break;
            case 5:
                s.left -= this.width / 2;
                break;
            case 6:
                s.left -= this.width;
                break;
            case 7:
                s.left -= this.width;
                s.top -= this.height / 2;
                break;
            case 8:
                s.left -= this.width;
                s.top -= this.height;
                break;
            default:
                break;
        }


        s.right = s.left + this.width;
        s.bottom = s.top + this.height;
    }

    public int handleCommand(String name) {
        // Accepts no commands and answers -1 for every name.
        return -1;
    }

    public void drawWith(PixelBuffer buffer, Style s) {
        int x = s.left;
        int y = s.top;


        buffer.drawHLine(GameState.whiteRgb, x, y, this.width);

        buffer.drawHLine(GameState.darkGreyRgb, x, y + 1, this.width);
        // The filter covers only the height - 4 rows left between the two 2-pixel edge pairs.
        buffer.filterRect(x, y + 2, this.width, this.height - 4);

        buffer.drawHLine(GameState.darkGreyRgb, x, y + this.height - 2, this.width);
        buffer.drawHLine(GameState.whiteRgb, x, y + this.height - 1, this.width);
    }
}
