/*
 * An action that moves the actor to a fixed position as soon as it starts and, on its first step,
 * hands the actor to the next action in its chain and reports done. append returns the appended
 * action, so a.append(b).append(c) builds the chain a, b, c.
 */
package com.tallerix.engine;

public class SetPositionAction implements Action {

    private int posX, posY, posZ;

    private Action next;
    private IdResolver sound;
    private String soundName;
    private boolean looping;
    private boolean done;
    private boolean stopped;

    public SetPositionAction(int _posX, int _posY, int _posZ) {
        posX = _posX;
        posY = _posY;
        posZ = _posZ;
        next = null;
        sound = null;
    }

    public Action append(Action action) {
        getLast().setNext(action);

        return action;
    }

    public Action setNext(Action action) {
        next = action;

        return this;
    }

    public Action getNext() {
        return next;
    }

    /**
     * Follows next links to the end of the chain; a chain that links back to an earlier action
     * never ends here.
     */
    public Action getLast() {
        Action lastAction = this;
        while(lastAction.getNext() != null) {
            lastAction = lastAction.getNext();
        }

        return lastAction;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Always false, so this action never reports a stop.
     */
    public boolean isStopped() {
        return false;
    }

    public void start(Actor actor) {
        done = false;

        actor.x = posX;
        actor.y = posY;
        actor.z = posZ;

        if(sound != null) {
            sound.handleCommand(soundName);
        }
    }

    public void step(Actor actor) {
        if(next != null) {
            actor.setAction(next);
        }
        else if(looping) {
            stopped = true;
        }

        done = true;
    }
}
