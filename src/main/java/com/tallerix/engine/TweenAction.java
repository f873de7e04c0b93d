package com.tallerix.engine;

import java.applet.AudioClip;

public class TweenAction implements Action {

    private int steps;
    private double startX, startY, startZ;
    private double endX, endY, endZ;
    private double stepX, stepY, stepZ;
    private double currX, currY, currZ;

    private int elapsed;
    private boolean finished;

    private Action next;
    private AudioClip clip;

    private boolean looping;
    private boolean stopped;

    public TweenAction(int _steps, int _toX, int _toY, int _toZ) {
        steps = _steps;
        this.startX= -1;
        this.startY = -1;
        this.startZ = -1;
        this.endX = _toX;
        this.endY = _toY;
        this.endZ = _toZ;
        next = null;
        looping = false;
    }

    public TweenAction(int _steps, int _frX, int _frY, int _frZ, int _toX, int _toY, int _toZ) {
        steps = _steps;
        this.startX= _frX;
        this.startY = _frY;
        this.startZ = _frZ;
        this.endX = _toX;
        this.endY = _toY;
        this.endZ = _toZ;
        next = null;
        looping = false;

        stepX = (_toX - _frX) / _steps;
        stepY = (_toY - _frY) / _steps;
        stepZ = (_toZ - _frZ) / _steps;
    }

    public void start(Actor actor) {
        elapsed = 0;
        if(startX == -1 && startY == -1 && startZ == -1) {
            currX = actor.style.red;
            currY = actor.style.green;
            currZ = actor.style.blue;
        } else {
            currX = startX;
            currY = startY;
            currZ = startZ;
        }

        finished = false;

        GameApplet.queueClip(clip);

        stepX = (endX - currX) / steps;
        stepY = (endY - currY) / steps;
        stepZ = (endZ - currZ) / steps;
    }

    public void step(Actor actor) {
        elapsed++;

        if(elapsed > steps) {
            if(next != null) {
                actor.setAction(next);
            } else {
                if(looping) {
                    stopped = true;
                }
            }
            actor.style.setColor((int)endX, (int)endY, (int)endZ);
            finished = true;
        } else {
            currX += stepX;
            currY += stepY;
            currZ += stepZ;
            actor.style.setColor((int)currX, (int)currY, (int)currZ);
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
