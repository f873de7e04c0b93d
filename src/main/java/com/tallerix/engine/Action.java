package com.tallerix.engine;

/**
 * An action is one link in a chain. Implementations hand the actor over to getNext() once their
 * own work is finished.
 */
public interface Action {

    // called when the action is started
    public abstract void start(Actor actor);

    // called on each update until the action is done
    public abstract void step(Actor actor);

    // sequence specific
    public abstract Action append(Action action);

    /**
     * setNext returns the receiver, while append returns the appended action; getLast follows
     * getNext until it reaches null.
     */
    public abstract Action setNext(Action action);
    public abstract Action getNext();
    public abstract Action getLast();

    // true once the action has completed
    public abstract boolean isDone();

    // true when the action completed with looping enabled and no next action
    public abstract boolean isStopped();
}
