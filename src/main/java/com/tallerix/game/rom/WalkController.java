/*
 * Acts as a scripted controller for a Fighter. Callers set one goal (a single action, a string of
 * key characters or a target position), and getState is polled to return the next entry of
 * player.action.keyActions, or -1 for none. Each setter switches mode and clears finished.
 * getState sets finished again when the goal is reached and drops back to idle mode, where it
 * returns entry 0. setDataSource must come first, because getState and the relative moves read
 * player.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.GameApplet;

class WalkController implements GameScreen {

    /**
     * Binding a fighter clears any goal and leaves the controller finished, with one pending
     * start.
     */
    public void setDataSource(Fighter fighter) {
        player = fighter;
        resume();
    }

    /**
     * start and stop both only arm startPending, so the next getState returns keyActions[0] once.
     */
    public void start() {
        startPending = true;
    }

    public void stop() {
        startPending = true;
    }

    public void resume() {
        mode = MODE_IDLE;
        targetEntity = null;
        startPending = true;
        finished = true;
    }

    /**
     * getState returns value once and then waits until the fighter is back at its stand action or
     * dead.
     */
    public void setAction(int value) {
        mode = MODE_ACTION;
        queuedAction = value;
        finished = false;
    }

    public void setKeyQueue(String s) {
        // Lowercasing lets "A"–"H" match the same entries as "a"–"h".
        path = s.toLowerCase();
        mode = MODE_PATH;
        finished = false;
    }

    public void moveTo(int facing, int x, int y) {
        mode = MODE_GOTO;
        this.facing = facing;
        targetX = x;
        targetY = y;
        finished = false;
    }

    /**
     * The goal is the player's current position truncated to int plus the offsets; for example, x
     * 40.7 with dx 10 gives targetX 50.
     */
    public void moveRelativeTo(int facing, int dx, int dy) {
        mode = MODE_GOTO;
        this.facing = facing;
        targetX = (int) player.x + dx;
        targetY = (int) player.y + dy;
        finished = false;
    }

    /**
     * An unknown name leaves the current goal untouched; x and y are stored as absolute goal
     * coordinates.
     */
    public void moveRelativeToActor(String actorName, int facing, int x, int y) {
        Fighter actor = player.stage.findActor(actorName);
        if (actor == null) {
            return;
        }
        mode = MODE_GOTO;
        targetEntity = actor;
        this.facing = facing;
        targetX = x;
        targetY = y;
        finished = false;
    }

    /**
     * The goal comes from GameApplet.movePoint applied to the actor's position, the player's
     * position and distance; facing 0 leaves the player's facing unchanged on arrival.
     */
    public void moveNearActor(String actorName, int distance) {
        Fighter target = player.stage.findActor(actorName);
        if (target == null) {
            return;
        }
        mode = MODE_GOTO;
        targetEntity = target;
        facing = 0;
        float[] point = GameApplet.movePoint(target.x, target.y,
                player.x, player.y, distance);
        targetX = (int) point[0];
        targetY = (int) point[1];
        finished = false;
    }

    public boolean isFinished() {
        return finished;
    }

    public void update() {
    }

    /**
     * The checks run in a fixed order: queued action, end of wait, missing key table, pending
     * start, then the current mode.
     */
    public int getState() {
        if (mode == MODE_ACTION) {
            mode = MODE_WAIT;
            return queuedAction;
        }
        // The wait ends when the fighter reaches its stand action or dies, and that call returns
        // -1.
        if (mode == MODE_WAIT
                && (player.actionIndex == player.transition.onStand || player.dead)) {
            finished = true;
            mode = MODE_IDLE;
            return -1;
        }
        if (player.action.keyActions == null) {
            return -1;
        }
        // The pending start takes priority over path and goto handling, so the first poll after
        // start always yields entry 0.
        if (startPending) {
            startPending = false;
            return player.action.keyActions[0];
        }
        int result = -1;

        if (mode == MODE_IDLE) {
            result = player.action.keyActions[0];
        } else {
            int choice = -1;

            if (mode == MODE_PATH) {
                if (path.length() == 0) {
                    finished = true;
                    mode = MODE_IDLE;
                    return -1;
                }
                // Characters 0-9 and a-h select entries of the key code table
                String s = path.substring(0, 1);
                int key = -1;

                if (s.equals("0")) {
                    key = 0;
                } else if (s.equals("1")) {
                    key = 1;
                } else if (s.equals("2")) {
                    key = 2;
                } else if (s.equals("3")) {
                    key = 3;
                } else if (s.equals("4")) {
                    key = 4;
                } else if (s.equals("5")) {
                    key = 5;
                } else if (s.equals("6")) {
                    key = 6;
                } else if (s.equals("7")) {
                    key = 7;
                } else if (s.equals("8")) {
                    key = 8;
                } else if (s.equals("9")) {
                    key = 9;
                } else if (s.equals("a")) {
                    key = 10;
                } else if (s.equals("b")) {
                    key = 11;
                } else if (s.equals("c")) {
                    key = 12;
                } else if (s.equals("d")) {
                    key = 13;
                } else if (s.equals("e")) {
                    key = 14;
                } else if (s.equals("f")) {
                    key = 15;
                } else if (s.equals("g")) {
                    key = 16;
                } else if (s.equals("h")) {
                    key = 17;
                }
                // "0" is always consumed and gives entry 0.
                if (key == 0) {
                    trimPath();
                    result = player.action.keyActions[0];
                } else if (key <= 12) {
                    if (key != -1) {
                        result = player.action.keyActions[key];
                        trimPath();
                    }
                } else {
                    if (key != -1) {
                        choice = player.action.keyActions[key];
                    }
                    if (choice != -1) {
                        trimPath();
                        result = choice;
                    }
                }
            } else if (mode == MODE_GOTO) {
                int goalX = targetX;
                int goalY = targetY;
                int currentX = (int) player.x;
                int currentY = (int) player.y;
                // The dead zone is 9 pixels in x and 3 in y. From (100,50) toward (105,60), x
                // counts as reached, 60 > 50, and entry 5 is chosen.
                if (Math.abs(goalX - currentX) <= 9) {
                    goalX = currentX;
                }
                if (Math.abs(goalY - currentY) <= 3) {
                    goalY = currentY;
                }
                // Pick the direction code that moves the player toward the goal
                choice = -1;
                // Diagonals use 8, 6, 2 and 4, straight moves use 7, 3, 1 and 5, and 0 means the
                // goal has been reached.
                if (currentX > goalX && currentY > goalY) {
                    choice = 8;
                } else if (currentX > goalX && currentY < goalY) {
                    choice = 6;
                } else if (currentX < goalX && currentY > goalY) {
                    choice = 2;
                } else if (currentX < goalX && currentY < goalY) {
                    choice = 4;
                } else if (currentX > goalX) {
                    choice = 7;
                } else if (currentX < goalX) {
                    choice = 3;
                } else if (currentY > goalY) {
                    choice = 1;
                } else if (currentY < goalY) {
                    choice = 5;
                } else {
                    // On arrival a nonzero facing is applied, and entry 0 is returned while the
                    // mode switches to idle.
                    choice = 0;
                    if (facing != 0) {
                        player.facing = facing;
                    }
                    finished = true;
                    mode = MODE_IDLE;
                }
                if (choice != -1) {
                    result = player.action.keyActions[choice];
                }
            }
        }
        return result;
    }

    /**
     * Drops the character that was just used from the head of the path.
     */
    private void trimPath() {
        if (path.length() == 1) {
            path = "";
        } else {
            path = path.substring(1);
        }
    }

    final int MODE_MOVE = 3;
    /**
     * Values held in mode; MODE_MOVE has the same value as MODE_GOTO.
     */
    final int MODE_IDLE = 0;
    final int MODE_ACTION = 1;
    final int MODE_WAIT = 2;
    final int MODE_GOTO = 3;
    final int MODE_PATH = 4;
    Fighter player;
    int mode;
    int facing;
    int targetX;
    int targetY;
    Fighter targetEntity;
    boolean finished;
    /**
     * A one-shot flag that getState clears after returning keyActions[0].
     */
    boolean startPending;
    String path;
    int queuedAction;

}
