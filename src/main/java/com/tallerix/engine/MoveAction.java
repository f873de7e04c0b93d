/*
 * Moves an actor from where it stands at start toward a target over a fixed number of steps, at
 * constant speed or with constant acceleration, with an optional sine wobble. Builders such as
 * moveLinear set the target, the kind and the mode, and return this so calls can chain. start
 * captures the origin and works out the direction and the speed. step then sets the actor's
 * position on each call. After the step that snaps the actor to the end point, one more step
 * notifies any listener and hands off to the next action or reports stopped. That step also marks
 * the action done.
 */
package com.tallerix.engine;

import java.applet.AudioClip;

public class MoveAction implements Action {
    int mode;
    int frames;
    int kind;
    int targetX;
    int targetY;
    float angle;
    float radius;
    float angleOffset;
    float waveFrequency;
    float waveAmplitude;
    Action next;
    IdResolver listener;
    String event;
    AudioClip sound;
    boolean detached;
    int elapsed;
    boolean complete;
    boolean finished;
    boolean aborted;
    float cosAngle;
    float sinAngle;
    float startX;
    float startY;
    int endX;
    int endY;
    float accelX;
    float accelY;
    float distance;
    boolean wavy = false;
    float waveCos;
    float waveSin;
    float waveBase;

    public MoveAction moveLinear(int x, int y, int frames) {
        this.kind = 1;
        this.mode = 0;
        this.targetX = x;
        this.targetY = y;
        this.frames = frames;
        return this;
    }

    public MoveAction moveEaseIn(int x, int y, int frames) {
        this.kind = 1;
        this.mode = 1;
        this.targetX = x;
        this.targetY = y;
        this.frames = frames;
        return this;
    }

    public MoveAction moveEaseOut(int x, int y, int frames) {
        this.kind = 1;
        this.mode = 2;
        this.targetX = x;
        this.targetY = y;
        this.frames = frames;
        return this;
    }

    public MoveAction setSound(AudioClip sound) {
        this.sound = sound;
        return this;
    }

    public MoveAction detach() {
        this.next = null;
        this.detached = true;
        return this;
    }

    public void start(Actor actor) {
        startX = actor.x;
        startY = actor.y;
        finished = false;
        complete = false;
        // Counting from 1 means the first step already moves the actor one frame's worth instead
        // of repeating the start position.
        elapsed = 1;
        switch (kind) {
            // Kind 0 moves radius units along the stored angle from wherever the actor starts.
            case 0:
                cosAngle = (float) Math.cos(angle);
                sinAngle = (float) Math.sin(angle);
                endX = (int) (startX + cosAngle * radius);
                endY = (int) (startY + sinAngle * radius);
                break;
            case 1:
                float dx = targetX - startX;
                float dy = targetY - startY;
                endX = targetX;
                endY = targetY;
                // The angle is rebuilt from atan quadrant by quadrant so it lands in [0, 2π). From
                // (0,0) toward (-3,4), atan(-4/3) ≈ -0.93, and adding π gives ≈ 2.21.
                if (dx == 0f) {
                    if (dy == 0f) {
                        angle = 0f;
                    } else if (dy > 0f) {
                        angle = (float) (Math.PI / 2);
                    } else {
                        angle = (float) (3f * Math.PI / 2f);
                    }
                } else if (dy == 0f) {
                    if (dx > 0f) {
                        angle = 0f;
                    } else {
                        angle = (float) Math.PI;
                    }
                } else if (dx < 0f) {
                    angle = (float) (Math.atan(dy / dx) + Math.PI);
                } else if (dy < 0f) {
                    angle = (float) (Math.atan(dy / dx) + 2 * Math.PI);
                } else {
                    angle = (float) Math.atan(dy / dx);
                }
                // Moves along an axis use exact zeros, so float error in cos or sin does not drift
                // the actor sideways.
                if (dx == 0f) {
                    cosAngle = 0;
                } else {
                    cosAngle = (float) Math.cos(angle);
                }
                if (dy == 0f) {
                    sinAngle = 0;
                } else {
                    sinAngle = (float) Math.sin(angle);
                }
                break;
        }
        distance = GameApplet.distance(startX, startY, endX, endY);
        switch (mode) {
            case 0:
                // Turns the unit direction into a velocity per step: 100 units over 10 frames
                // gives 10 units per step.
                cosAngle *= distance / frames;
                sinAngle *= distance / frames;
                break;
            case 1:
            case 2:
                // Chosen so that half of accel times frames squared equals the distance; both
                // eased curves then meet the start and end points exactly at frame 0 and at the
                // last frame.
                accelX = (float) (cosAngle * ((2f * distance) / Math.pow(frames, 2f)));
                accelY = (float) (sinAngle * ((2f * distance) / Math.pow(frames, 2f)));
                break;
        }
        if (wavy) {
            waveBase = angle + angleOffset;
            waveCos = (float) Math.cos(waveBase);
            waveSin = (float) Math.sin(waveBase);
        }
        GameApplet.queueClip(sound);
    }

    public void step(Actor actor) {
        // Handing off one step after the snap lets the end position stand for one step before the
        // listener fires and the next action begins.
        if (complete) {
            if (next != null) {
                actor.setAction(next);
            } else if (detached) {
                aborted = true;
            }
            if (listener != null) {
                listener.handleCommand(event);
            }
            finished = true;
            return;
        }
        if (elapsed >= frames) {
            actor.x = endX;
            actor.y = endY;
            complete = true;
            return;
        }
        switch (mode) {
            case 0:
                actor.x = startX + cosAngle * elapsed;
                actor.y = startY + sinAngle * elapsed;
                break;
            case 1:
                // Decelerates into the target: the gap to the end shrinks with the square of the
                // steps remaining, so the early steps move farthest.
                actor.x = (float) endX - (float) (0.5 * accelX * Math.pow((frames - elapsed), 2));
                actor.y = (float) endY - (float) (0.5 * accelY * Math.pow((frames - elapsed), 2));
                break;
            case 2:
                // Accelerates away from the start, so the late steps move farthest.
                actor.x = startX + (float) (0.5 * accelX * Math.pow(elapsed, 2));
                actor.y = startY + (float) (0.5 * accelY * Math.pow(elapsed, 2));
                break;
        }
        if (wavy) {
            // The offset is applied along angle plus angleOffset and follows the sine of
            // elapsed/frames times waveFrequency, scaled by waveAmplitude, on top of the eased
            // position.
            float offset = (float) (Math.sin(((float) elapsed) / frames * waveFrequency) * waveAmplitude);
            actor.x = actor.x + waveCos * offset;
            actor.y = actor.y + waveSin * offset;
        }
        elapsed++;
    }

    public com.tallerix.engine.Action append(Action action) {
        getLast().setNext(action);
        return action;
    }

    public Action setNext(Action action) {
        this.next = action;
        this.detached = false;
        return this;
    }

    public Action getNext() {
        return next;
    }

    public Action getLast() {
        Action current;
        for (current = this; current.getNext() != null; current = current.getNext()) ;
        return current;
    }

    public boolean isDone() {
        return finished;
    }

    public boolean isStopped() {
        return aborted;
    }
}
