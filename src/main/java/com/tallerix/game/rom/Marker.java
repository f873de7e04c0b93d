package com.tallerix.game.rom;

import com.tallerix.engine.RleSprite;

/**
 * A sprite reference together with a frame index and a size.
 */
class Marker {
    RleSprite sprite; int frame,width,height;
    Marker(RleSprite si,int fi,int wi,int hi) {
        sprite=si; frame=fi; width=wi; height=hi;
    }
}
