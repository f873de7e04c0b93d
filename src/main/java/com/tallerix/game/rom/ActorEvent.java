package com.tallerix.game.rom;

import com.tallerix.engine.Point2;

class ActorEvent {
  Fighter owner;
  ActorFrameDef target;
  Point2 effect;
  int delay;

  ActorEvent(Fighter owner, ActorFrameDef target, Point2 origin) {
    this.owner = owner;
    this.target = target;
    this.effect = origin;
  }

  ActorEvent(Fighter owner, int delay) {
    this.owner = owner;
    this.delay = delay;
  }
}
