/*
 * Waits a fixed number of steps, then marks itself done and moves the actor to the next action in
 * its chain. Chains are built with setNext, append or detach, and start must run before step to
 * reset the counter and queue the sound clip.
 */
package com.tallerix.engine;

import java.applet.AudioClip;

public class TimedAction implements Action {
    /**
     * The action finishes on the step after the counter passes this value; threshold 2 finishes on
     * the third step.
     */
    private int threshold;

    private AudioClip clip;

    private boolean terminal;

    private Action next;
    private IdResolver chained;
    private String message;

    //// Runtime state
    private int counter;
    private boolean done;
    private boolean stopped;

    //// Constructor
    public TimedAction(int threshold) {
        this.threshold = threshold;
        next = null;
        terminal = false;
    }

    //// Action assembly
    public TimedAction setClip(AudioClip _clip) {
        clip = _clip;
        return this;
    }

    /**
     * With no next action, finishing sets stopped.
     */
    public TimedAction detach() {
        next = null;
        terminal = true;
        return this;
    }

    /**
     * The appended action is returned, so appends can be chained.
     */
    public Action append(Action _next) {
        getLast().setNext(_next);
        return _next;
    }

    /**
     * A successor overrides any earlier detach.
     */
    public Action setNext(Action _next) {
        next = _next;
        terminal = false;
        return this;
    }

    public Action getNext() {
        return next;
    }

    public Action getLast() {
        Action last = this;
        while (last.getNext() != null) last = last.getNext();
        return last;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isStopped() {
        return stopped;
    }

    //// Logic
    public void start(Actor entity) {
        counter = 0;
        done = false;
        stopped = false;

        GameApplet.queueClip(clip);
    }

    public void step(Actor entity) {
        ++counter;
        if (counter > threshold) {

            if (next != null) {
                entity.setAction(next);
            } else if (terminal) {
                stopped = true;
            }

            // The chained resolver, if set, receives the message each time the action finishes.
            if (chained != null) chained.handleCommand(message);

            done = true;
        }
    }
}
