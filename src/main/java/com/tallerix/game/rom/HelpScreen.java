/*
 * Shows a help panel drawn over a darkened snapshot of the game screen. init copies the back
 * buffer into surface and dims it to 75%. Each step restores that snapshot and redraws the
 * centered form, the title, a key pad and a button pad built from player one's bindings, a framed
 * column of help lines and a blinking OK button. step also polls input and leaves the screen on
 * Escape, F1 or any press with a flag set. reset drops the snapshot, so init has to run again
 * before the next step.
 */
package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Slot;

class HelpScreen implements Effect {

	/**
	 * Darkened copy of the back buffer taken in init; step copies it back first each frame, so
	 * nothing drawn in the previous frame survives.
	 */
	PixelBuffer surface;
	
	String title;
	String okLabel;
	String button4Label;
	/**
	 * Help text split on "|", with one entry per drawn line; "A|B" gives two lines.
	 */
	String[] helpLines;
	
	/**
	 * Counts drawOkButton calls; dividing by ten and taking the low bit drives the blink.
	 */
	int blinkFrame;
	
	HelpScreen(String title, String helpText,
		String okLabel, String button4Label) {
		
		this.title = title;
		this.helpLines = GameApplet.splitTokens(helpText,"|");
		this.okLabel = okLabel;
		this.button4Label = button4Label;
	}
	
	public String getName() {
		return "HelpMenu";
	}
	
	public int getFps() {
		return 30;
	}
	
	public String getResources() {
		return null;
	}

	public Effect getPauseScreen() {
		// Pausing this screen hands control to a FocusLostScreen built with no argument.
		return new FocusLostScreen(null);
	}
	
	public void init() {
		// capture a screenshot as background
		surface = new PixelBuffer(GameState.backBuffer);
		// make it a bit darker than normal
		surface.scaleBrightness(0.75f);
		
		blinkFrame = 0;
	}
    
    /**
     * Centers ch in one guiIconB cell: half the cell size minus half the text size, nudged 1 px
     * left and 1 px down.
     */
    private void drawKeyCell( String ch, int x, int y ) {
		GameState.guiIconB.drawFrame(GameState.backBuffer,0,x,y);
		GameState.fonts[4].drawTextClipped(GameState.backBuffer,x+GameState.guiIconB.maxX/2
			-GameState.fonts[4].measure(ch)/2-1,
			y+GameState.guiIconB.maxY/2-GameState.fonts[4].charHeight/2+1,ch);
    }
    
    /**
     * Lays out player one's movement keys, keymaps[0] slots 0 to 3, as a cross three cells wide.
     * Up and down share the middle column one row apart, and left and right sit half a row lower
     * than up, level between the two. Word captions go above, below and at both sides.
     */
    private void drawKeyPad(int x, int y) {
		String ch = new StringBuffer().append((char)GameState.keyMap[
			GameState.keymaps[0][0]]).toString(); // north
		drawKeyCell(ch,x+GameState.guiIconB.maxX,y);
		ch = new StringBuffer().append((char)GameState.keyMap[
			GameState.keymaps[0][2]]).toString(); // south
		drawKeyCell(ch,x+GameState.guiIconB.maxX,y+GameState.guiIconB.maxY);
		ch = new StringBuffer().append((char)GameState.keyMap[
			GameState.keymaps[0][3]]).toString(); // west
		drawKeyCell(ch,x,y+GameState.guiIconB.maxY/2);
		ch = new StringBuffer().append((char)GameState.keyMap[
			GameState.keymaps[0][1]]).toString(); // east
		drawKeyCell(ch,x+GameState.guiIconB.maxX*2,y+GameState.guiIconB.maxY/2);

		ch = "Up";
		// x centers on the middle column at 1.5 cell widths; y is one font height plus 2 px above
		// the pad.
		GameState.fonts[0].drawTextClipped(GameState.backBuffer,
			x+(int)(GameState.guiIconB.maxX*1.5)-GameState.fonts[0].measure(ch)/2,
			y-GameState.fonts[0].charHeight-2,ch);
		ch = "Down";
		GameState.fonts[0].drawTextClipped(GameState.backBuffer,
			x+(int)(GameState.guiIconB.maxX*1.5)-GameState.fonts[0].measure(ch)/2,
			y+GameState.guiIconB.maxY*2+2,ch);
		ch = "Left";
		// Measured so the word ends 2 px left of the pad; y centers it on the pad's two-row
		// height.
		GameState.fonts[0].drawTextClipped(GameState.backBuffer,
			x-GameState.fonts[0].measure(ch)-2,
			y+GameState.guiIconB.maxY-GameState.fonts[0].charHeight/2,ch);
		GameState.fonts[0].drawTextClipped(GameState.backBuffer,
			x+2+GameState.guiIconB.maxX*3,
			y+GameState.guiIconB.maxY-GameState.fonts[0].charHeight/2,"Right");
    }
    
    /**
     * Draws keymaps[0] slots 4 to 7 as a T: slot 7 on top and slots 4, 5 and 6 from left to right
     * on the row below. button4Label goes above the pad and is skipped when null; okLabel goes
     * below it.
     */
    private void drawButtonPad(int x, int y) {
		if( button4Label != null ) {
			GameState.fonts[0].drawTextClipped(GameState.backBuffer,
				x+(int)(GameState.guiIconB.maxX*1.5)-GameState.fonts[0].measure(button4Label)/2,
				y-GameState.fonts[0].charHeight-2,button4Label);
		}
		
		
		String ch = new StringBuffer().append((char)GameState.keyMap[
			GameState.keymaps[0][7]]).toString(); 
		drawKeyCell(ch,x+GameState.guiIconB.maxX,y);
		ch = new StringBuffer().append((char)GameState.keyMap[
			GameState.keymaps[0][5]]).toString(); 
		drawKeyCell(ch,x+GameState.guiIconB.maxX,y+GameState.guiIconB.maxY);
		ch = new StringBuffer().append((char)GameState.keyMap[
			GameState.keymaps[0][4]]).toString(); 
		drawKeyCell(ch,x,y+GameState.guiIconB.maxY);
		ch = new StringBuffer().append((char)GameState.keyMap[
			GameState.keymaps[0][6]]).toString();
		drawKeyCell(ch,x+GameState.guiIconB.maxX*2,y+GameState.guiIconB.maxY);

		GameState.fonts[0].drawTextClipped(GameState.backBuffer,
			x+(int)(GameState.guiIconB.maxX*1.5)-GameState.fonts[0].measure(okLabel)/2,
			y+GameState.guiIconB.maxY*2+2,okLabel);
    }
    
    private void drawOkButton(String label, int x, int y) {
    	GameState.guiForms[12].drawRunsClipped(GameState.backBuffer,x,y);
    	x += 14;
    	// Shifts the icon 1 px right on alternate runs of ten calls. If step runs once per frame
    	// at the 30 fps reported here, each position lasts a third of a second.
    	GameState.guiIconA.drawFrame(GameState.backBuffer,1,x+((blinkFrame++/10)&1),
    		y+GameState.guiForms[12].height/2-GameState.guiIconA.maxY/2);
    	GameState.fonts[3].drawTextClipped(GameState.backBuffer,x+GameState.guiIconA.maxX+4,
    		y+GameState.guiForms[12].height/2-GameState.fonts[3].charHeight/2+1,label);
    }
    
    /**
     * Stacks guiIconA frame 8, then h copies of frame 9, then frame 10, each one icon height below
     * the last; an h of 4 gives six pieces in a column.
     */
    private void drawFrame(int x, int y, int h) {
    	// draw the top part
    	GameState.guiIconA.drawFrame(GameState.backBuffer,8,x,y);
    	y += GameState.guiIconA.maxY;
    	// draw the middle spans
    	for( int idx=0;idx<h;idx++) {
    		GameState.guiIconA.drawFrame(GameState.backBuffer,9,x,y);
    		y += GameState.guiIconA.maxY;
    	}
    	// draw the bottom part
    	GameState.guiIconA.drawFrame(GameState.backBuffer,10,x,y); 	
    }
	
	public void step() {
		GameState.backBuffer.copyFrom(surface);
		int formWidth = GameState.guiForms[16].width;
		int formHeight = GameState.guiForms[16].height;
		// Centers the form on the canvas; everything after this is placed from these base
		// coordinates.
		int baseX = GameState.canvasWidth/2-formWidth/2;
		int baseY = GameState.canvasHeight/2-formHeight/2;
		GameState.guiForms[16].drawRunsClipped(GameState.backBuffer,baseX,baseY);
		baseX += 14;
		baseY += 12;
		GameState.guiIconA.drawFrame(GameState.backBuffer,2,baseX,baseY);
		GameState.fonts[3].drawTextClipped(GameState.backBuffer,
			baseX+GameState.guiIconA.maxX+5,baseY
			+GameState.guiIconA.maxY/2-GameState.fonts[3].charHeight/2+1,title);
		// Moves down by the fonts[2] height plus 10 px to start the row that holds the pads and
		// the frame.
		baseY += GameState.fonts[2].charHeight+10;
		// draw the key pad and the button pad
		drawKeyPad(baseX+GameState.fonts[0].charHeight+12,baseY+14);
		drawButtonPad(baseX+GameState.fonts[0].charHeight+12,baseY+110);
		// The help frame and its text start 150 px to the right of the pads.
		baseX += 150;
		// draw the body of the window
		drawFrame(baseX,baseY,4);
		baseX += 36;
		baseY += 20;
		// Each line moves down by one fonts[1] height plus 1 px; no wrapping is done here.
		for(int idx=0;idx<helpLines.length;idx++) {
			GameState.fonts[1].drawTextClipped(GameState.backBuffer,
				baseX,	baseY,helpLines[idx]);
			baseY += GameState.fonts[1].charHeight+1;
		}
		baseY += 8;
		GameState.fonts[1].drawTextClipped(GameState.backBuffer,
			baseX,	baseY,"[F1] Shows help anytime.");
		baseY += GameState.fonts[1].charHeight+4;
		// draw the final OK button
		drawOkButton("OK",baseX,baseY);
		
		// prevKeyCode is checked before takeNextPress, so Escape or F1 closes the screen without
		// the sound and without taking a press.
		if( GameState.prevKeyCode==KeyEvent.VK_ESCAPE
			|| GameState.prevKeyCode == KeyEvent.VK_F1 ) {
			GameState.popScreen();
			GameState.resetInput();
		} else {
			// OK button can be clicked on
			Slot slot = GameState.takeNextPress();
			// Any press whose slot reports a flag closes the screen with the "gling" sound. A null
			// slot, or one with no flags, keeps the screen open for the next frame.
			if( slot != null && slot.hasAnyFlag() ) {
				GameState.playAudioResource("gling");
				GameState.popScreen();
				GameState.resetInput();
			}
		}
	}
	
	public void reset() {
		surface = null;
	}	
}
