/*
 * Drives a computer-controlled fighter as a state machine that getState advances once per call,
 * returning the index of a key action to press, or -1. Idle starts a timed wander, which leads to
 * chasing; pursue picks a target point, faceTarget walks toward it, and the attack state looks for
 * a wounded ally before returning to idle. start and stop only raise the blocked and hit flags,
 * which the next getState consumes. Every handler shares targetX, targetY and action, so a target
 * computed in one tick is walked toward in later ticks.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.GameApplet;
import java.util.Vector;

class EnemyBrain implements GameScreen {
  /**
   * Several state codes share values: resetState equals idleState (10), and approachState equals
   * moveState (15), so exiting to resetState starts a new wander on the next call.
   */
  final int probeDistance = 3, randomSpread = 35, minWanderRadius = 25,
      idleState = 10, approachState = 15, wanderRange = 150, resetState = 10, wanderState = 11,
      blockedState = 12, aimState = 13, chaseState = 14, moveState = 15, attackState = 30;
  int state, action;
  Fighter owner;
  int wanderTimer, targetX, targetY;
  /**
   * blocked and hit are set by start and stop and cleared by getState once handled; evading swaps
   * the plain horizontal walk actions for alternate ones in faceTarget.
   */
  boolean blocked, hit, evading;

  /**
   * owner must be assigned before resume runs, because resume writes to owner.opponent.
   */
  public void setDataSource(Fighter source) {
    this.owner = source;
    resume();
  }

  public void start() {
    blocked = true;
  }

  public void stop() {
    hit = true;
  }

  public void resume() {
    state = idleState;
    owner.opponent = null;
    blocked = false;
    hit = false;
    evading = false;
  }

  public void update() {
  }

  /**
   * Clamps the target coordinates within the stage bounds.
   */
  private void clampTarget() {
    // Keeps X one unit inside the camera bounds and Y between 1 and floorHeight - 2; for example,
    // with floorHeight 100, a targetY of 120 becomes 98.
    if (targetX < owner.stage.minCameraX)
      targetX = (int) owner.stage.minCameraX + 1;
    else if (targetX > owner.stage.maxCameraX)
      targetX = (int) owner.stage.maxCameraX - 1;
    if (targetY < 0)
      targetY = 1;
    else if (targetY > owner.stage.floorHeight - 1)
      targetY = owner.stage.floorHeight - 2;
  }

  /**
   * Finds the wounded allied fighter with the lowest health.
   */
  Fighter findWoundedAlly() {
    // Starts far above any expected health, so the first living, wounded ally always qualifies.
    float lowestHealth = 99999.0f;
    Vector candidates = new Vector();
    int i;
    for (i = 0; i < owner.stage.actors.size(); i++) {
      Fighter ally = (Fighter) owner.stage.actors.elementAt(i);
      // Only living allies below full health are considered, and only when they are strictly
      // weaker than the best found so far.
      if (ally != owner && ally != owner.root && ally != owner.root
          && owner.isAlly(ally) && ally.health < lowestHealth
          && ally.health > 0 && ally.health < ally.maxHealth) {
        candidates.addElement(ally);
        lowestHealth = ally.health;
      }
    }
    // The last fighter added holds the minimum, and ties are not added, so the first fighter to
    // reach the lowest health is the one returned.
    for (i = 0; i < candidates.size(); i++) {
      Fighter ally = (Fighter) candidates.elementAt(i);
      if (ally.health == lowestHealth)
        return ally;
    }
    return null;
  }

  /**
   * Picks the next movement goal: retreats a random distance from a recent attacker,
   * otherwise moves toward the chosen target.
   */
  private void pursue() {
    // A recorded hitter takes priority: the owner retreats along the direction from the hitter by
    // 25 plus randomInt(150) units.
    if (owner.hitter != null) {
      float[] direction = GameApplet.angleBetween(owner.hitter.x, owner.hitter.y, owner.x,
          owner.y);
      int leash = minWanderRadius + GameApplet.randomInt(wanderRange);
      targetX = (int) owner.x + (int) (direction[0] * leash);
      targetY = (int) owner.y + (int) (direction[1] * leash);
      clampTarget();
      // Clearing hitter and opponent makes the retreat happen once per hit; the next chase tick
      // picks a target again.
      owner.tracking = false;
      owner.opponent = null;
      owner.hitter = null;
      state = moveState;
    }
    else {
      // A wounded ally is preferred over linkedEnemy; with neither, the brain falls back to idle.
      owner.opponent = findWoundedAlly();
      if (owner.opponent == null)
        owner.opponent = owner.linkedEnemy;
      if (owner.opponent == null)
        state = idleState;
      else if (GameApplet.distance(owner.opponent.x, owner.opponent.y, owner.x, owner.y) <= 200) {
        owner.tracking = true;
        state = attackState;
      }
      else if (!owner.canMoveTo(owner.x, owner.y)) {
        float[] position = GameApplet.movePoint(owner.opponent.x, owner.opponent.y, owner.x,
            owner.y, 200);
        owner.tracking = true;
        targetX = (int) position[0];
        targetY = (int) position[1];
        state = moveState;
      }
      else {
        // Probes 3 units toward the opponent; a failed probe sends the next tick to seekSafeSpot
        // through blockedState.
        float[] probe = GameApplet.movePoint(owner.x, owner.y, owner.opponent.x,
            owner.opponent.y, probeDistance);
        if (!owner.canMoveTo(probe[0], probe[1]))
          state = blockedState;
        else {
          float[] goal = GameApplet.movePoint(owner.opponent.x, owner.opponent.y, owner.x, owner.y,
              200);
          owner.tracking = true;
          targetX = (int) goal[0];
          targetY = (int) goal[1];
          state = moveState;
        }
      }
      clampTarget();
    }
  }

  /**
   * Picks a reachable point nearby, skipping points behind the facing direction.
   */
  private void seekSafeSpot(int nextState, int exitState) {
    // The do-while runs maxChain + 1 random attempts, and a point rejected by the facing check
    // still uses up one attempt, because continue jumps to the loop condition.
    int chance = owner.maxChain;
    do {
      float[] position = GameApplet
          .pointAtAngle(GameApplet.randomInt(23) * 15, owner.x, owner.y, minWanderRadius
              + GameApplet.randomInt(randomSpread));
      targetX = (int) position[0];
      targetY = (int) position[1];
      if (owner.facing == 1 && targetX < owner.x)
        continue;
      if (owner.facing == -1 && targetX > owner.x)
        continue;
      clampTarget();
      if (owner.canPathTo(targetX, targetY)) {
        state = nextState;
        return;
      }
    } while (chance-- > 0);
    // The fallback sweeps 24 angles at the minimum radius 25 and does not apply the facing filter.
    for (int angle = 0; angle < 360; angle += 15) {
      float[] position = GameApplet.pointAtAngle(angle, owner.x, owner.y, minWanderRadius);
      targetX = (int) position[0];
      targetY = (int) position[1];
      clampTarget();
      if (owner.canPathTo(targetX, targetY)) {
        state = nextState;
        return;
      }
    }
    // When no point can be reached, the owner presses key action 0 and leaves through exitState.
    action = owner.action.keyActions[0];
    state = exitState;
  }

  private void startWander(int nextState) {
    int tier = owner.level;
    // Capping the level at 10 keeps 15 * (10 - tier) from going negative; for example, level 4
    // gives 15 + randomInt(90) ticks.
    if (tier > 10)
      tier = 10;
    wanderTimer = 15 + GameApplet.randomInt(15 * (10 - tier));
    action = owner.action.keyActions[0];
    state = nextState;
  }

  /**
   * Selects the walk action toward the target, or switches state once it is reached.
   */
  private void faceTarget(int nextState) {
    // Dead zones of 9 horizontally and 3 vertically count nearly reached axes as reached; for
    // example, owner (100,50) and target (105,60) give dx 100, so selected is 5.
    int dx = targetX, dy = targetY;
    int x = (int) owner.x, y = (int) owner.y;
    if (Math.abs(dx - x) <= 9)
      dx = x;
    if (Math.abs(dy - y) <= 3)
      dy = y;
    int selected = -1;
    if (x > dx && y > dy)
      selected = 8;
    else if (x > dx && y < dy)
      selected = 6;
    else if (x < dx && y > dy)
      selected = 2;
    else if (x < dx && y < dy)
      selected = 4;
    else if (x > dx)
      selected = evading ? 12 : 7;
    else if (x < dx)
      selected = evading ? 11 : 3;
    else if (y > dy)
      selected = 1;
    else if (y < dy)
      selected = 5;
    else
      state = nextState;
    // When both axes are within their dead zones, no key is chosen, so getState returns the -1 it
    // set earlier while the state moves on.
    if (selected != -1)
      action = owner.action.keyActions[selected];
  }

  public int getState() {
    // Returns -1 without changing any state when the owner is dead or has no key actions.
    if (owner.health <= 0 || owner.action.keyActions == null)
      return -1;
    action = -1;
    if (owner.opponent != null && owner.opponent.health == 0) {
      evading = false;
      owner.opponent = null;
      owner.tracking = false;
      state = idleState;
    }
    // hit takes precedence over blocked, and both flags are cleared, so a hit forces an immediate
    // chase in evading mode.
    if (hit) {
      state = chaseState;
      blocked = false;
      hit = false;
      evading = true;
    }
    else if (blocked) {
      // Being blocked twice in a row toggles the state: the first time it enters blockedState, and
      // the second time it drops back to idle.
      action = owner.action.keyActions[0];
      if (state != blockedState)
        state = blockedState;
      else
        state = idleState;
      blocked = false;
      evading = false;
    }
    // Only one state handler runs per call; for example, a wanderTimer of 15 stays in wanderState
    // for 16 calls before switching to chase.
    if (state == idleState)
      startWander(wanderState);
    else if (state == wanderState && wanderTimer-- <= 0)
      state = chaseState;
    else if (state == blockedState)
      seekSafeSpot(aimState, resetState);
    else if (state == aimState)
      faceTarget(chaseState);
    else if (state == chaseState)
      pursue();
    else if (state == moveState)
      faceTarget(attackState);
    else if (state == attackState) {
      // The attack state presses key action 14 only when the owner can afford it and a wounded
      // ally exists, then always returns to idle.
      evading = false;
      owner.opponent = findWoundedAlly();
      if (owner.opponent != null && owner.opponent.health < owner.opponent.maxHealth
          && owner.hasEnoughResourcesFor(14))
        action = owner.action.keyActions[14];
      state = idleState;
    }
    return action;
  }

  /**
   * The scripted-movement methods do nothing for this brain, and isFinished always reports true.
   */
  public void setAction(int action) {
  }

  public boolean isFinished() {
    return true;
  }

  public void setKeyQueue(String keys) {
  }

  public void moveTo(int facing, int x, int y) {
  }

  public void moveRelativeTo(int facing, int dx, int dy) {
  }

  public void moveRelativeToActor(String actorName, int facing, int x, int y) {
  }

  public void moveNearActor(String actorName, int distance) {
  }
}
