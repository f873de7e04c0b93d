/*
 * Holds the mutable drawing settings for one sprite: origin, anchor, frame index, label, tint and
 * transform values. The setters change a value and return this so calls can chain. The constructor
 * without arguments uses anchor 4 at the origin.
 */
package com.tallerix.engine;

public class Style {
    public int frame;
    public int index;
    public int originX;
    public int originY;
    public int originZ;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int colorMode;
    public int anchor;
    public int frameIndex;
    public String label;
    public int red;
    public int green;
    public int blue;
    public boolean mirrored;
    public boolean dirty;
    public boolean looping;
    public double scale;
    public double scaleY;
    public double rotation;

    public Style() {
        this(4, 0, 0, 0);
    }

    public Style(int anchor, int x, int y, int z) {
        reset();
        originX = x;
        originY = y;
        originZ = z;
        this.anchor = anchor;
    }


    /**
     * Clears everything except left, top, right and bottom, which keep their previous values.
     */
    public void reset() {
        colorMode = 0;
        originZ = 0;
        originY = 0;
        originX = 0;
        anchor = 4;
        label = null;
        frameIndex = 0;
        frame = 0;
        index = 0;
        blue = 0;
        green = 0;
        red = 0;
        rotation = 0;
        scaleY = 0;
        scale = 0;
        looping = false;
        dirty = false;
        mirrored = false;
    }

    public Style setColor(int r, int g, int b) {
        // Pure black counts as no tint: colorMode goes to 0 and the old red, green and blue stay
        // as they were; any other color switches to mode 3.
        if (r == 0 && g == 0 && b == 0) {
            colorMode = 0;
            return this;
        }
        colorMode = 3;
        red = r;
        green = g;
        blue = b;
        return this;
    }

    public Style setLabel(String label) {
        this.label = label;
        return this;
    }

    public Style setFrameIndex(int i) {
        this.frameIndex = i;
        return this;
    }
}
