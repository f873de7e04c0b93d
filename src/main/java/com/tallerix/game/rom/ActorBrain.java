/*
 * Steers a Fighter toward a wounded ally through a small state machine: search for the most
 * wounded living ally in range, chase it by accelerating along x, y and z on each update, and stop
 * once the fighter reports contact. setDataSource binds the fighter and calls resume, which clears
 * the hit list, velocities and the fighter's targeting flags, so it must run before update. When
 * update reaches the wait state, getState hands back one entry of the fighter's key action table
 * and moves to finished, after which neither method acts again. The other GameScreen methods are
 * empty, and isFinished always returns true.
 */
package com.tallerix.game.rom;

import java.util.Vector;

class ActorBrain implements GameScreen {
   /**
    * Amount added to the velocity on an axis per update, toward the target; z moves in the finest
    * steps.
    */
   final float stepX = 0.1F;
   final float stepY = 0.05F;
   final float stepZ = 0.025F;
   /**
    * Multiplies a velocity that still points away from the target, so the actor turns around
    * faster.
    */
   final float damping = 0.95F;
   final int lockLevel = 1;
   final float chaseRange = 4.0F;
   /**
    * States advance search, chase, wait, finished; chase can fall back to search when the target
    * dies or is lost.
    */
   final int stateSearch = 0;
   final int stateChase = 1;
   final int stateWait = 2;
   final int stateFinished = 3;
   int state;
   int searchRange;
   Fighter actor;
   /**
    * Allies already reached; findTarget skips them until resume empties the list.
    */
   Vector hitList = new Vector();
   float velX;
   float velY;
   float velZ;

   public void setDataSource(Fighter actor) {
      this.actor = actor;
      this.resume();
   }

   public void resume() {
      this.hitList.removeAllElements();
      this.state = stateSearch;
      // Range grows by 10 per level, capped at level 10: level 3 gives 230, and level 15 gives
      // 300.
      this.searchRange = 200 + Math.min(this.actor.level, 10) * 10;
      this.actor.connected = false;
      this.actor.lockedTarget = null;
      this.actor.tracking = false;
      this.velZ = this.velY = this.velX = 0.0F;
   }

   // Picks the wounded ally in range with the lowest health
   private Fighter findTarget() {
      float lowestHealth = 99999.0F;
      Vector candidates = new Vector();
      boolean found = false;

      for(int index = 0; index < this.actor.stage.actors.size(); ++index) {
         Fighter other = (Fighter)this.actor.stage.actors.elementAt(index);
         // Because of the strict running minimum, each candidate added has lower health than every
         // earlier one. Self, root, allies already hit, dead allies and allies at full health
         // never qualify.
         if(other != this.actor && other != this.actor.root && !this.hitList.contains(other) && other != this.actor.root && this.actor.isAlly(other) && other.health < lowestHealth && this.actor.distanceTo(other) < this.searchRange && other.health > 0.0F && other.health < other.maxHealth) {
            candidates.addElement(other);
            lowestHealth = other.health;
         }
      }

      if(found) {
         return null;
      } else {
         // Returns the first candidate whose health equals the final minimum. For example, allies
         // at 40 and then 25 are both added, and the one at 25 is returned.
         for(int index = 0; index < candidates.size(); ++index) {
            Fighter candidate = (Fighter)candidates.elementAt(index);
            if(candidate.health == lowestHealth) {
               return candidate;
            }
         }

         return null;
      }
   }

   public int getState() {
      if(this.state == stateFinished) {
         return -1;
      }

      // Entry 17 is returned only once; the switch to finished makes every later call return -1.
      if(this.state == stateWait && this.actor.action.keyActions != null) {
         this.state = stateFinished;
         return this.actor.action.keyActions[17];
      }

      return -1;
   }

   public void update() {
      if(this.state != stateWait && this.state != stateFinished) {
         // A dead actor skips searching and parks in wait.
         if(this.actor.health <= 0.0F) {
            this.state = stateWait;
         } else {
            Fighter target;
            if(this.state == stateSearch) {
               // Search and movement happen on separate updates: finding a target only switches to
               // chase, and the actor first moves on the next call.
               this.actor.lockedTarget = this.findTarget();
               if(this.actor.lockedTarget == null) {
                  this.actor.tracking = false;
                  this.state = stateWait;
                  return;
               }

               this.actor.tracking = true;
               this.actor.connected = false;
               this.state = stateChase;
            } else {
               if(this.actor.lockedTarget != null) {
                  // A dead target sends the brain back to search, which can then pick another ally
                  // that is not in hitList.
                  if(this.actor.lockedTarget.health <= 0.0F) {
                     this.actor.tracking = false;
                     this.state = stateSearch;
                     return;
                  }
               } else if(this.actor.lockedTarget == null) {
                  this.actor.tracking = false;
                  this.state = stateSearch;
                  return;
               }

               // This class only clears connected. Once it reads true, the target is recorded and
               // the actor is snapped to one unit past the target's y.
               if(this.actor.connected) {
                  this.hitList.addElement(this.actor.lockedTarget);
                  this.actor.y = this.actor.lockedTarget.y + 1.0F;
                  if(this.hitList.size() >= 1) {
                     this.state = stateWait;
                  } else {
                     this.state = stateSearch;
                  }

                  return;
               }

               target = this.actor.lockedTarget;
               // Each axis is handled the same way. For example, with velX 0.3 and the target to
               // the left, velX is damped to 0.285 and then reduced to 0.185. An equal coordinate
               // leaves the velocity unchanged.
               if(this.actor.x > target.x) {
                  if(this.velX > 0.0F) {
                     this.velX *= damping;
                  }

                  this.velX -= stepX;
               } else if(this.actor.x < target.x) {
                  if(this.velX < 0.0F) {
                     this.velX *= damping;
                  }

                  this.velX += stepX;
               }

               if(this.actor.y > target.y) {
                  if(this.velY > 0.0F) {
                     this.velY *= damping;
                  }

                  this.velY -= stepY;
               } else if(this.actor.y < target.y) {
                  if(this.velY < 0.0F) {
                     this.velY *= damping;
                  }

                  this.velY += stepY;
               }

               // The z aim point is raised by three quarters of the body box top offset when a box
               // exists, so z 0 with an offset of 40 aims at 30.
               float targetZ = target.z;
               if(target.frame.bodyBox != null) {
                  targetZ += target.frame.bodyBox.topOffset * 0.75F;
               }

               if(this.actor.z > targetZ) {
                  if(this.velZ > 0.0F) {
                     this.velZ *= damping;
                  }

                  this.velZ -= stepZ;
               } else if(this.actor.z < targetZ) {
                  if(this.velZ < 0.0F) {
                     this.velZ *= damping;
                  }

                  this.velZ += stepZ;
               }

               // Position changes only after all three velocities have been updated.
               this.actor.x += this.velX;
               this.actor.y += this.velY;
               this.actor.z += this.velZ;
            }
         }
      }
   }

   public void moveNearActor(String actorName, int distance) {
   }

   public boolean isFinished() {
      return true;
   }

   public void start() {
   }

   public void stop() {
   }

   public void moveTo(int facing, int x, int y) {
   }

   public void moveRelativeToActor(String actorName, int facing, int x, int y) {
   }

   public void moveRelativeTo(int facing, int dx, int dy) {
   }

   public void setAction(int action) {
   }

   public void setKeyQueue(String keys) {
   }
}
