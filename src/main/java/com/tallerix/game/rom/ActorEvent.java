/*
 * Holds an event for the owning fighter: either a frame definition placed at an origin point, or
 * an animation index, depending on the constructor used.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Point2;

class ActorEvent {
  Fighter owner;
  ActorFrameDef frame;
  Point2 origin;
  int animIndex;

  ActorEvent(Fighter owner, ActorFrameDef frame, Point2 origin) {
    this.owner = owner;
    this.frame = frame;
    this.origin = origin;
  }

  ActorEvent(Fighter owner, int animIndex) {
    this.owner = owner;
    this.animIndex = animIndex;
  }
}
