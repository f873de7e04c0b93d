/*
 * Fades an actor's style colour linearly to a target over a fixed number of steps, then hands the
 * actor to the next action in the chain. start picks the starting colour and computes the per-step
 * increments. Each step call adds the increments and writes the colour, and the call after the
 * last increment writes the exact target and marks the action finished.
 */
package com.tallerix.engine;

import java.applet.AudioClip;

public class TweenAction implements Action {

    private int steps;
    private double startR, startG, startB;
    private double endR, endG, endB;
    private double stepR, stepG, stepB;
    private double currR, currG, currB;

    private int elapsed;
    private boolean finished;

    private Action next;
    private AudioClip clip;

    private boolean looping;
    private boolean stopped;

    public TweenAction(int _steps, int _toR, int _toG, int _toB) {
        steps = _steps;
        // A start of -1 in all three channels makes the fade begin from the actor's own colour
        // when start runs.
        this.startR= -1;
        this.startG = -1;
        this.startB = -1;
        this.endR = _toR;
        this.endG = _toG;
        this.endB = _toB;
        next = null;
        looping = false;
    }

    public TweenAction(int _steps, int _frR, int _frG, int _frB, int _toR, int _toG, int _toB) {
        steps = _steps;
        this.startR= _frR;
        this.startG = _frG;
        this.startB = _frB;
        this.endR = _toR;
        this.endG = _toG;
        this.endB = _toB;
        next = null;
        looping = false;

        // Integer division here, so a _steps of 0 throws; start recomputes these values anyway.
        stepR = (_toR - _frR) / _steps;
        stepG = (_toG - _frG) / _steps;
        stepB = (_toB - _frB) / _steps;
    }

    public void start(Actor actor) {
        elapsed = 0;
        if(startR == -1 && startG == -1 && startB == -1) {
            currR = actor.style.red;
            currG = actor.style.green;
            currB = actor.style.blue;
        } else {
            currR = startR;
            currG = startG;
            currB = startB;
        }

        finished = false;

        GameApplet.queueClip(clip);

        // Recomputed in doubles on every start. With steps 0 the increments are infinite or NaN,
        // but the first step then goes straight to the target.
        stepR = (endR - currR) / steps;
        stepG = (endG - currG) / steps;
        stepB = (endB - currB) / steps;
    }

    public void step(Actor actor) {
        elapsed++;

        // Steps 4 from red 0 to 10 add 2.5 each time, giving 2, 5, 7, 10 after truncation on steps
        // 1 to 4; step 5 writes exactly 10 and finishes.
        if(elapsed > steps) {
            if(next != null) {
                actor.setAction(next);
            } else {
                if(looping) {
                    stopped = true;
                }
            }
            actor.style.setColor((int)endR, (int)endG, (int)endB);
            finished = true;
        } else {
            currR += stepR;
            currG += stepG;
            currB += stepB;
            // The cast truncates toward zero, so in-between colours can fall a fraction short; the
            // final branch writes the target exactly.
            actor.style.setColor((int)currR, (int)currG, (int)currB);
        }
    }

    public Action append(Action action) {
        getLast().setNext(action);

        return action;
    }

    public Action setNext(Action action) {
        next = action;
        looping = false;

        return this;
    }

    public Action getNext() {
        return next;
    }

    public Action getLast() {
        Action lastAction = this;
        while(lastAction.getNext() != null) {
            lastAction = lastAction.getNext();
        }

        return lastAction;
    }

    public boolean isDone() {
        return finished;
    }

    public boolean isStopped() {
        return stopped;
    }
}
