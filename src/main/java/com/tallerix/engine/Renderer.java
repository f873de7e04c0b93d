/*
 * Lets an object answer string commands, take a Style and draw itself into a PixelBuffer.
 */
package com.tallerix.engine;

public interface Renderer {
    public int handleCommand(String id);

    public void applyStyle(Style s);

    public void drawWith(PixelBuffer buffer, Style s);
}
