/*
 * Holds a box's position and size, and builds a rectangle whose far edges are inclusive.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Rect;

class HitBox {
  int left, top, width, height;
  Rect bounds;

  HitBox(int left, int top, int width, int height) {
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
    // Subtracting one gives the last covered coordinate: left 10 with width 4 gives 13.
    bounds = new Rect(left, top, (left + width) - 1, (top + height) - 1);
  }
}
