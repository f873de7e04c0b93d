/*
 * Stores a sprite's box as offsets from its draw point, so the box can be placed again at any
 * position and mirrored by facing. The constructor measures those offsets from a Rect and a draw
 * point. The project methods rebuild a Rect at a new point, optionally lifted by z or padded
 * vertically.
 */
package com.tallerix.game.rom;

import java.awt.Color;

import com.tallerix.engine.Rect;

class SpriteBounds {
	int leftOffset;
	int rightOffset;
	int topOffset;
	int width;
	int height;
	int color;
	
	SpriteBounds() {}
	
	SpriteBounds(Rect r,int drawX,int drawY, Color color) {
		// For example, r.x1 10, r.x2 29 and drawX 15 give a leftOffset of 5 and a rightOffset of
		// 14.
		leftOffset = drawX - r.x1;
		rightOffset = r.x2 - drawX;
		topOffset = drawY - r.y1;
		width = r.width();
		height = r.height();
		this.color = color.getRGB();
	}
	
	Rect projectRect(int facing, double drawX, double drawY) {
		// Facing 1 subtracts leftOffset and any other facing subtracts rightOffset, which mirrors
		// the box; with the offsets above and a drawX of 100, the left edge is 95 or 86.
		int drawLeft = (int)drawX - (facing==1?leftOffset:rightOffset);
		int drawTop = (int)drawY - topOffset;
		return new Rect(drawLeft,drawTop,
			drawLeft+width-1,drawTop+height-1);
	}
	
	Rect projectRectOffset(int facing, double drawX, double drawY, double drawZ) {
		int drawLeft = (int)drawX - (facing==1?leftOffset:rightOffset);
		int drawTop = (int)drawY - topOffset - (int)drawZ;
		return new Rect(drawLeft,drawTop,
			drawLeft+width-1,drawTop+height-1);
	}

	Rect projectRectPadded(int facing, double drawX, double drawY, int padding) {
		int drawLeft = (int)drawX - (facing==1?leftOffset:rightOffset);
		// A padding of 2 moves the top up 3 px and pushes the bottom down 3 px, so the box grows
		// by 3 px at each end.
		int drawTop = (int)drawY - topOffset - (1+padding);
		return new Rect(drawLeft,drawTop,
			drawLeft+width-1,drawTop+height-1+(1+padding)*2);
	}
	
	public String toString() {
		return "x1:"+leftOffset+",x2:"+rightOffset+",y:"+topOffset+",w:"+width+",h:"+height;
	}
	
}
