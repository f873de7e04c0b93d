/*
 * Declares the operations of an object tied to a Fighter data source: state and per-frame update,
 * lifecycle, actions and key queues, movement, and a completion check.
 */
package com.tallerix.game.rom;

interface GameScreen {

    int getState();

    void update();

    void setDataSource(Fighter fighter);

    void start();

    void stop();

    void resume();

    void setAction(int action);

    void setKeyQueue(String keys);

    void moveTo(int facing, int x, int y);

    void moveRelativeTo(int facing, int dx, int dy);

    void moveRelativeToActor(String actorName, int facing, int x, int y);

    void moveNearActor(String actorName, int distance);

    boolean isFinished();

}
