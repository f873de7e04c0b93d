package com.tallerix.game.rom;

import com.tallerix.engine.Point2;

class ActorEvent {
  Fighter owner;
  ActorFrameDef frame;
  Point2 effect;
  int delay;

  ActorEvent(Fighter owner, ActorFrameDef frame, Point2 origin) {
    this.owner = owner;
    this.frame = frame;
    this.effect = origin;
  }

  ActorEvent(Fighter owner, int delay) {
    this.owner = owner;
    this.delay = delay;
  }
}
