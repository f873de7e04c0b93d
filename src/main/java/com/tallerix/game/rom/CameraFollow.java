/*
 * Steers a fighter toward a point beside its linkedEnemy using per-axis acceleration, and reports
 * a one-shot action once that enemy's health reaches zero. setDataSource binds the actor and calls
 * resume, which seeds the target from the actor's own position. Each update re-syncs the target
 * from the enemy every resetFrames frames and then integrates the velocities. getState first
 * returns any action queued by setAction, then returns keyActions[17] once on the enemy's defeat,
 * after which both getState and update stop acting.
 */
package com.tallerix.game.rom;

class CameraFollow implements GameScreen {

    final float speedX = 0.15F;
    final float speedY = 0.05F;
    final float speedZ = 0.025F;
    final float damping = 0.95F;
    final float lookAhead = 4F;
    final int stateFollowing = 1;
    final int stateDone = 2;
    final int resetFrames = 10;
    Fighter actor;
    int mode;
    float targetX;
    float targetY;
    float targetZ;
    float velocityX;
    float velocityY;
    float velocityZ;
    int frameCounter;
    int pendingCommand;

    public void setDataSource(Fighter fighter) {
        actor = fighter;
        resume();
    }

    public void start() {
    }

    public void stop() {
    }

    public void setAction(int action) {
        pendingCommand = action;
    }

    public void setKeyQueue(String keys) {
    }

    public boolean isFinished() {
        return true;
    }

    /**
     * Sets only x and y; the next periodic re-sync in update overwrites them.
     */
    public void moveTo(int facing, int x, int y) {
        targetX = x;
        targetY = y;
    }

    public void moveRelativeTo(int facing, int dx, int dy) {
    }

    public void moveRelativeToActor(String actorName, int facing, int x, int y) {
    }

    public void moveNearActor(String actorName, int distance) {
    }

    /**
     * Requires a non-null actor. Starting the counter at 4 means the first re-sync comes on the
     * seventh update after this call.
     */
    public void resume() {
        actor.tracking = false;
        velocityZ = velocityY = velocityX = 0.0F;
        targetX = actor.x;
        targetY = actor.y;
        targetZ = actor.z;
        pendingCommand = -1;
        mode = stateFollowing;
        frameCounter = 4;
    }

    /**
     * A queued action takes priority and is cleared once it is read; the defeat action is returned
     * at most once, because mode moves to stateDone at the same time.
     */
    public int getState() {
        if (pendingCommand != -1) {
            int cmd = pendingCommand;
            pendingCommand = -1;
            return cmd;
        }
        if (mode == stateDone || actor.linkedEnemy == null) {
            return -1;
        }
        if (actor.linkedEnemy.health <= 0.0F) {
            if (mode == stateFollowing && actor.action.keyActions != null) {
                mode = stateDone;
                return actor.action.keyActions[17];
            }
        }
        return -1;
    }

    public void update() {
        if (mode == stateDone || actor.linkedEnemy == null) {
            return;
        }
        Fighter enemy = actor.linkedEnemy;
        // Re-sync the follow target periodically
        if (frameCounter >= resetFrames) {
            actor.team = enemy.team;
            actor.superLevel = actor.baseSuperLevel = enemy.tintIndex;
            actor.facing = enemy.facing;
            targetX = enemy.x + actor.facing * actor.kind.startPosition[0];
            targetY = enemy.y + 1.0F;
            targetZ = enemy.z + enemy.kind.solidSize[2] + actor.kind.startPosition[2];
            frameCounter = 0;
        }
        frameCounter++;

        // Each axis accelerates toward its target; velocity still pointing away is first damped by
        // 0.95. For example, at x 10 with target 0 and velocity 2, the new velocity is 2 x 0.95 -
        // 0.15 = 1.75.
        if (actor.x > targetX) {
            if (velocityX > 0.0F) {
                velocityX *= damping;
            }
            velocityX -= speedX;
        } else if (actor.x < targetX) {
            if (velocityX < 0.0F) {
                velocityX *= damping;
            }
            velocityX += speedX;
        }

        if (actor.y > targetY) {
            if (velocityY > 0.0F) {
                velocityY *= damping;
            }
            velocityY -= speedY;
        } else if (actor.y < targetY) {
            if (velocityY < 0.0F) {
                velocityY *= damping;
            }
            velocityY += speedY;
        }

        if (actor.z > targetZ) {
            if (velocityZ > 0.0F) {
                velocityZ *= damping;
            }
            velocityZ -= speedZ;
        } else if (actor.z < targetZ) {
            if (velocityZ < 0.0F) {
                velocityZ *= damping;
            }
            velocityZ += speedZ;
        }
        actor.x += velocityX;
        actor.y += velocityY;
        actor.z += velocityZ;
    }
}
