/*
 * An action that plays a named sound through its IdResolver on its first step rather than on
 * start, then passes the actor to the next action and reports done. Linking follows the same chain
 * rules as the other actions.
 */
package com.tallerix.engine;

public class SoundAction implements Action {

    private Action next;
    private IdResolver sound;
    private String soundName;
    private boolean looping;
    private boolean done;
    private boolean stopped;

    public SoundAction(IdResolver _sound, String _name) {
        sound = _sound;
        soundName = _name;

        next = null;
        looping = false;
    }

    public Action append(Action action) {
        getLast().setNext(action);
        return action;


    }

    public Action setNext(Action action) {
        // Giving this action a successor turns looping off.
        next = action; looping = false; return this;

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
        return done;


    }

    public boolean isStopped() {
        return stopped;


    }

    public void start(Actor actor) {
        done = false;
    }

    public void step(Actor actor) {
        // Runs on every step call, so _sound must be non-null.
        sound.handleCommand(soundName);
        if(next != null) {
            actor.setAction(next);
        } else {
            if(looping) {
                // stopped is set only on the last action of a chain while looping is on.
                stopped = true;
            }
        }

        done = true;
    }
}
