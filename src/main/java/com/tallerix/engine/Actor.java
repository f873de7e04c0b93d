/*
 * Holds one drawable object's position, look and chain of actions. update steps the current action
 * each tick, and draw copies the float position into the style before the renderer paints it.
 * Commands go straight to the renderer.
 */
package com.tallerix.engine;

public class Actor implements IdResolver {
    public String name;
    public Renderer renderer;
    public Style style;
    public float x, y, z;
    private Action current;

    public Actor(String name, Renderer renderer, int align, int x, int y, int z) {
        this.name = name;
        this.renderer = renderer;
        style = new Style(align, x, y, z);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Actor(Renderer renderer, int align, int x, int y, int z) {
        this(null, renderer, align, x, y, z);
    }

    public void setAction(Action a) {
        current = a;
        a.start(this);
    }

    public void addAction(Action a) {
        // With no action running, the new one starts at once. Otherwise it is linked after the
        // last action of the chain and is not started here.
        if (current == null)
            setAction(a);
        else
            current.getLast().setNext(a);
    }

    public void setText(String s) {
        style.label = s;
    }

    public int handleCommand(String s) {
        return renderer.handleCommand(s);
    }

    public boolean isDone() {
        // True when there is no action, or when the current action is done and nothing is linked
        // after it.
        return current == null || (current.isDone() && current.getNext() == null);
    }

    public boolean isStopped() {
        return current != null && current.isStopped();
    }

    public void update() {
        if (current != null)
            current.step(this);
    }

    public void draw(PixelBuffer dest) {
        // The cast truncates toward zero, so x = 10.7 draws at 10 and x = -0.5 draws at 0.
        style.originX = (int) x;
        style.originY = (int) y;
        style.originZ = (int) z;
        renderer.applyStyle(style);
        renderer.drawWith(dest, style);
    }
}
