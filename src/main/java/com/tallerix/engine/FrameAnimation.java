/*
 * Plays a list of sprite frame indices on an actor by adding frameSpeed to a fractional position
 * on each step, and loops a set number of times. start resets the counters and shows the first
 * frame. step is then called once per tick. When the last loop ends, step holds the final frame
 * and marks the animation done. It then passes the actor to the chained next action, or, if
 * detached, reports itself stopped.
 */
package com.tallerix.engine;

import java.applet.AudioClip;

public class FrameAnimation implements Action {

    private double frameSpeed;
    private int repeat;
    private int loopsLeft;
    private int[] frames;
    private com.tallerix.engine.Action next;
    private AudioClip sound;
    private boolean detached;
    private double framePos = 0;
    private int startFrame = 0;
    private boolean finished;
    private boolean aborted;

    public FrameAnimation(int repeat, double frameSpeed, String animSpec) {
        this.repeat = repeat;
        // A repeat of 1 gives 0, which means play once; a repeat of 0 gives -1, which step treats
        // as looping forever.
        this.loopsLeft = repeat - 1;
        this.frameSpeed = frameSpeed;
        this.next = null;
        this.frames = GameApplet.parseIntArray(animSpec);
        detached = false;
    }

    public FrameAnimation detach() {
        next = null;
        detached = true;
        return this;
    }

    public void start(Actor actor) {
        framePos = 0;
        loopsLeft = repeat - 1;
        finished = false;
        aborted = false;
        actor.style.setFrameIndex(frames[0]);
        GameApplet.queueClip(sound);
    }

    public void step(Actor actor) {
        framePos += frameSpeed;
        // With frameSpeed 0.5 and four frames, each frame shows for two steps and the wrap comes
        // on the eighth step; resetting framePos to zero drops any fractional overshoot.
        if (framePos >= frames.length) {
            if (loopsLeft == -1) {
                framePos = 0;
                GameApplet.queueClip(sound);
            } else if (loopsLeft == 0) {
                framePos = frames.length - 1;
                if (next != null) {
                    actor.setAction(next);
                } else if (detached) {
                    aborted = true;
                }
                finished = true;
            } else {
                loopsLeft -= 1;
                framePos = 0;
                GameApplet.queueClip(sound);
            }
        }
        actor.style.setFrameIndex(frames[(int) framePos]);
    }

    public com.tallerix.engine.Action append(Action action) {
        getLast().setNext(action);
        return action;
    }

    public com.tallerix.engine.Action setNext(com.tallerix.engine.Action action) {
        this.next = action;
        this.detached = false;
        return this;
    }

    public com.tallerix.engine.Action getNext() {
        return next;
    }

    public com.tallerix.engine.Action getLast() {
        com.tallerix.engine.Action current;
        // Follows getNext links from this action until it reaches one with no successor.
        for (current = this; current.getNext() != null; current = current.getNext())
            ;
        return current;
    }

    public boolean isDone() {
        return finished;
    }

    public boolean isStopped() {
        return aborted;
    }
}
