/*
 * Keeps a target fighter pinned to an owner fighter each frame and, through getState, reports the
 * follow-up action the target should take when that binding ends or is cancelled. The target
 * arrives through setDataSource; after that, update moves the state from following to ending or
 * cancelled, and getState turns that state into an index taken from the target's current
 * keyActions.
 */
package com.tallerix.game.rom;

/**
 * Behavior that keeps an attached actor at its owner's position until it ends
 *
 */
class ActorController implements GameScreen {

    final int DIR_UP = 0;
    final int DIR_DOWN = 1;
    final int DIR_LEFT = 2;
    final int DIR_RIGHT = 3;
    final int BTN_A = 0;
    final int BTN_B = 2;
    final int BTN_C = 3;
    final int BTN_D = 4;
    Fighter target;
    Fighter owner;
    /**
     * #0: following the owner
     * #2: ending, owner dead or its timer ran out
     * #3: cancel requested by the owner
     * #4: done
     */
    int state;
    /**
     * #1: bound to the owner's protect timer
     * #2: bound to the owner's refractor timer
     * #3: placed at half the owner's height
     */
    int mode;

    ActorController(Fighter owner, int mode) {
        this.owner = owner;
        state = 0;
        this.mode = mode;
    }

    /**
     * Must be called before update reaches its positioning code or getState handles state 2 or 3,
     * since both read target without a null check.
     */
    public void setDataSource(Fighter target) {
        this.target = target;
        resume();
    }

    public void start() {
    }

    public void stop() {
    }

    public void setAction(int action) {
    }

    public void setKeyQueue(String keys) {
    }

    public boolean isFinished() {
        return true;
    }

    public void moveTo(int facing, int x, int y) {
    }

    public void moveRelativeTo(int facing, int dx, int dy) {
    }

    public void moveRelativeToActor(String actorName, int facing, int x, int y) {
    }

    public void moveNearActor(String actorName, int distance) {
    }

    public void resume() {
    }

    /**
     * Returns -1 when there is nothing to report. State 2 yields keyActions[17] and becomes 4, so
     * it is reported once; if keyActions is null the state stays 2 and every call returns -1.
     * State 3 yields keyActions[14] and returns to 0, so following resumes. With the three on_key
     * settings holding 9, 4 and 5 values, 14 and 17 are the second and fifth values of
     * on_key_a_b_c_ab_abc.
     */
    public int getState() {
        if (state == 4) {
            // already done
            return -1;
        } else {
            if (state == 2) {
                if (target.action.keyActions != null) {
                    state = 4;
                    return target.action.keyActions[17];
                } else {
                    // No follow-up
                    return -1;
                }
            } else if (state == 3) {
                state = 0;
                if (target.action.keyActions != null) {
                    return target.action.keyActions[14];
                } else {
                    // No follow-up
                    return -1;
                }
            } else {
                // Nothing to change
                return -1;
            }
        }
    }

    public void update() {
        // Only state 0 moves the target; in any other state it stays where it was until getState
        // puts state 3 back to 0.
        if (state != 0) {
            return;
        } else if (owner.health <= 0.0F) {
            // dead
            state = 2;
            return;
        } else if (mode == 1) {
            // A queued request becomes a cancel, and the owner's flag is cleared so the request is
            // handled only once.
            if (owner.protectTimer <= 0) {
                // No longer active
                state = 2;
                return;
            } else if (owner.protectQueued) {
                // Cancel requested
                state = 3;
                owner.protectQueued = false;
                return;
            }
        } else if (mode == 2) {
            if (owner.refractorTimer <= 0) {
                // No longer active
                state = 2;
                return;
            } else if (owner.refractorQueued) {
                // Cancel requested
                state = 3;
                owner.refractorQueued = false;
                return;
            }
        }
        target.superLevel = target.baseSuperLevel = owner.tintIndex;
        // The horizontal offset from startPosition[0] is multiplied by owner.facing, so it follows
        // the way the owner faces.
        target.x = owner.x + target.kind.startPosition[DIR_UP] * owner.facing;
        target.y = owner.y + target.kind.startPosition[1];
        // Height comes from startPosition[2]. Example with owner.z 10, offset 5 and owner
        // solidSize[2] 40: mode 1 gives 5 (not relative to the owner), mode 2 gives 55, mode 3
        // gives 35, and any other mode gives 15.
        if (mode == 1) {
            target.z = target.kind.startPosition[BTN_B];
        } else if (mode == 2) {
            target.z = owner.z + target.kind.startPosition[BTN_B] + owner.kind.solidSize[BTN_B];
        } else if (mode == 3) {
            target.z = owner.z + target.kind.startPosition[BTN_B] + (owner.kind.solidSize[BTN_B] / 2);
        } else {
            target.z = owner.z + target.kind.startPosition[BTN_B];
        }
    }
}
