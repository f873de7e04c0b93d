/*
 * Renders a strip of key legends for up to two players onto a given pixel buffer. applyStyle turns
 * an anchor point into the strip's bounding rect. drawWith then draws a faded "F1 = Toggle Help"
 * caption plus one key group per active character: player 1 from the left and player 2 against the
 * right edge of the canvas. Each group shows a button pad and a move pad. Keyboard selections 0
 * and 1 take these from keymaps, and any other selection shows digits and the arrow keys.
 */
package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Renderer;
import com.tallerix.engine.Style;

class KeyLegendLayer implements Renderer {

	/**
	 * Counts drawn key groups rather than frames: it grows once per active player in each drawWith
	 * call.
	 */
	int frameCount;
	/**
	 * Shared by drawCaption and the labels; drawKeyGroup sets it for each group before drawing
	 * anything.
	 */
	float alpha;
	
	// dimensions for the panel itself
	int panelWidth = GameState.canvasWidth;
	/**
	 * Two key rows, one fonts[0] line for the labels below them, and 5 px of spacing.
	 */
	int panelHeight = 
		GameState.guiIconB.maxY*2+
		GameState.fonts[0].charHeight+
		2+3;
	
	public KeyLegendLayer() {
		frameCount = 0;
	}
	
	public void applyStyle(Style style) {
		// Starts from the anchor point, and each case shifts left and top from there. Anchor 4,
		// and any value not listed, leaves the origin as the top-left corner.
		style.left = style.originX;
		style.top = style.originY;
		switch(style.anchor) {
		case 0:
			// center on x,y location
			style.left -= panelWidth/2;
			style.top -= panelHeight/2;
			break;
		case 1:
			// align bottom center on x,y
			style.left -= panelWidth/2;
			style.top -= panelHeight;
			break;
		case 2:
			// align bottom left on x,y
			style.top -= panelHeight;
			break;
		case 3:
			// align middle left on x,y
			style.top -= panelHeight/2;
			break;
		case 5:
			// align top center on x,y
			style.left -= panelWidth/2;
			break;
		case 6:
			// align top right on x,y
			style.left -= panelWidth;
			break;
		case 7:
			// align middle right on x,y
			style.left -= panelWidth;
			style.top -= panelHeight/2;
			break;
		case 8:
			// align bottom right on x,y
			style.left -= panelWidth;
			style.top -= panelHeight;
			break;
		}
		// this is the panel's bounding rect
		style.right = style.left + panelWidth; 
		style.bottom = style.top + panelHeight; 
	}

	/**
	 * Accepts no commands; every key returns -1.
	 */
	public int handleCommand(String key) { return -1; }
    
    /**
     * Uses the same centering as a help-screen key cell, but is faded by the current alpha and
     * sits 1 px further left.
     */
    private void drawCaption( PixelBuffer buf, String ch, int x, int y ) {
	   	GameState.guiIconB.drawFrameFaded(buf,0,x,y,alpha);
		GameState.fonts[4].drawTextFadedClipped(buf,x+GameState.guiIconB.maxX/2-1
			-GameState.fonts[4].measure(ch)/2,
			y+GameState.guiIconB.maxY/2-GameState.fonts[4].charHeight/2+1,
			ch,
			alpha);
    }
    
    private void drawKeyGroup( PixelBuffer buf, int id, int x, int y ) {
		// Inactive characters draw nothing and leave frameCount unchanged.
		if( !GameState.characters[id].active ) return;
		int kbm = GameState.characters[id].selected;
		// flash at start
		if( frameCount<100 ) {
			alpha = ((frameCount/10)&1)==1 ? 1.0f : 0.75f;
		} else {
			alpha = 0.75f;
		}
		frameCount++;
		// draw the player id between the two key groups
		String lbl = "Player "+(id+1);
		// Centers the label on x plus three cells plus 2 px, which is the gap between the two
		// pads, and places it 10 px below the top.
		GameState.fonts[0].drawTextFadedClipped(buf,x+(GameState.guiIconB.maxX*3+2)
			-GameState.fonts[0].measure(lbl)/2, 
			y+10, lbl, alpha);
		
		// draw the keys
		if( kbm<=1 ) {
			// north
			String ch = new StringBuffer().append((char)GameState.keyMap[
				GameState.keymaps[kbm][7]]).toString(); 
			// The button pad is a T: slot 7 above the middle, with slots 4, 5 and 6 from left to
			// right on the second row.
			drawCaption(buf,ch,x+GameState.guiIconB.maxX,y);
			// west
			ch = new StringBuffer().append((char)GameState.keyMap[
				GameState.keymaps[kbm][4]]).toString(); 
			drawCaption(buf,ch,x,y+GameState.guiIconB.maxY);
			// south
			ch = new StringBuffer().append((char)GameState.keyMap[
				GameState.keymaps[kbm][5]]).toString(); 
			drawCaption(buf,ch,x+GameState.guiIconB.maxX,
				y+GameState.guiIconB.maxY);
			// east
			ch = new StringBuffer().append((char)GameState.keyMap[
				GameState.keymaps[kbm][6]]).toString();
			drawCaption(buf,ch,x+GameState.guiIconB.maxX*2,
				y+GameState.guiIconB.maxY);

			String buttonsLabel = "Key Buttons";
			GameState.fonts[1].drawTextFadedClipped(buf,x+(int)(GameState.guiIconB.maxX*1.5f)
				-GameState.fonts[0].measure(buttonsLabel)/2,
				y+GameState.guiIconB.maxY*2+2,buttonsLabel,alpha);
			// second set of keys
			int dx = x + (GameState.guiIconB.maxX*3+4);
			// north
			ch = new StringBuffer().append((char)GameState.keyMap[
				GameState.keymaps[kbm][0]]).toString(); 
			// The move pad uses the same T: slot 0 on top, with slots 3, 2 and 1 from left to
			// right below.
			drawCaption(buf,ch,dx+GameState.guiIconB.maxX,y);
			// west
			ch = new StringBuffer().append((char)GameState.keyMap[
				GameState.keymaps[kbm][3]]).toString(); 
			drawCaption(buf,ch,dx,y+GameState.guiIconB.maxY);
			// south
			ch = new StringBuffer().append((char)GameState.keyMap[
				GameState.keymaps[kbm][2]]).toString(); 
			drawCaption(buf,ch,dx+GameState.guiIconB.maxX,
				y+GameState.guiIconB.maxY);
			// east
			ch = new StringBuffer().append((char)GameState.keyMap[
				GameState.keymaps[kbm][1]]).toString();
			drawCaption(buf,ch,dx+GameState.guiIconB.maxX*2,
				y+GameState.guiIconB.maxY);

			String movesLabel = "Key Moves";
			GameState.fonts[1].drawTextFadedClipped(buf,dx+(int)(GameState.guiIconB.maxX*1.5f)
				-GameState.fonts[0].measure(movesLabel)/2,
				y+GameState.guiIconB.maxY*2+2,movesLabel,alpha);
		} else {
			// it's a joystick
			drawCaption(buf,new StringBuffer().append('4').toString(),
				x+GameState.guiIconB.maxX,y);
			drawCaption(buf,new StringBuffer().append('1').toString(),
				x,y+GameState.guiIconB.maxY);
			drawCaption(buf,new StringBuffer().append('2').toString(),
				x+GameState.guiIconB.maxX,y+GameState.guiIconB.maxY);
			drawCaption(buf,new StringBuffer().append('3').toString(),
				x+GameState.guiIconB.maxX*2,y+GameState.guiIconB.maxY);

			String buttonsLabel = "Joy Buttons";
			GameState.fonts[1].drawTextFadedClipped(buf,x+(int)(GameState.guiIconB.maxX*1.5f)
				-GameState.fonts[0].measure(buttonsLabel)/2,
				y+GameState.guiIconB.maxY*2+2,buttonsLabel,alpha);

			int dx = x + (GameState.guiIconB.maxX*3+4);
			// north
			String ch = new StringBuffer().append((char)GameState.keyMap[
				KeyEvent.VK_UP]).toString(); 
			drawCaption(buf,ch,dx+GameState.guiIconB.maxX,y);
			// west
			ch = new StringBuffer().append((char)GameState.keyMap[
				KeyEvent.VK_LEFT]).toString(); 
			drawCaption(buf,ch,dx,y+GameState.guiIconB.maxY);
			// south
			ch = new StringBuffer().append((char)GameState.keyMap[
				KeyEvent.VK_DOWN]).toString(); 
			drawCaption(buf,ch,dx+GameState.guiIconB.maxX,
				y+GameState.guiIconB.maxY);
			// east
			ch = new StringBuffer().append((char)GameState.keyMap[
				KeyEvent.VK_RIGHT]).toString();
			drawCaption(buf,ch,dx+GameState.guiIconB.maxX*2,
				y+GameState.guiIconB.maxY);

			String movesLabel = "Joy Moves";
			GameState.fonts[1].drawTextFadedClipped(buf,dx+(int)(GameState.guiIconB.maxX*1.5f)
				-GameState.fonts[0].measure(movesLabel)/2,
				y+GameState.guiIconB.maxY*2+2,movesLabel,alpha);
		}
    }

	public void drawWith(PixelBuffer buf, Style style) {
		int dx = style.left;
		int dy = style.top;

		String helpLabel = "F1 = Toggle Help";
		// The help caption sits under the pads at a fixed 0.75 alpha and is centered on the panel
		// width.
		GameState.fonts[0].drawTextFadedClipped(buf,dx+panelWidth/2-GameState.fonts[0].measure(helpLabel)/2,
			dy+GameState.guiIconB.maxY*2+2,helpLabel,0.75f); 
		drawKeyGroup(buf,0,dx+3,dy);
		// Player 2's x comes from canvasWidth, not from style.left. Six cells plus the 4 px gap is
		// the width of one group, which leaves a 3 px margin on the right to match player 1's
		// margin on the left.
		drawKeyGroup(buf,1,GameState.canvasWidth-3-(GameState.guiIconB.maxX*6+4),dy);
	}
	
}
