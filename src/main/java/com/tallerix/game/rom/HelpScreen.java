package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Slot;

class HelpScreen implements Effect {

	PixelBuffer surface;
	
	String title;
	String okLabel;
	String subtitle;
	String[] helpLines;
	
	int blinkFrame;
	
	HelpScreen(String title, String helpText,
		String okLabel, String subtitle) {
		
		this.title = title;
		this.helpLines = GameApplet.splitTokens(helpText,"|");
		this.okLabel = okLabel;
		this.subtitle = subtitle;
	}
	
	public String getName() {
		return "HelpMenu";
	}
	
	public int getSteps() {
		return 30;
	}
	
	public String getLabel() {
		return null;
	}

	public Effect getNext() {
		return new FocusLostScreen(null);
	}
	
	public void init() {
		// capture a screenshot as background
		surface = new PixelBuffer(RageOfMagicApplet.backBuffer);
		// make it a bit darker than normal
		surface.scaleBrightness(0.75f);
		
		blinkFrame = 0;
	}
    
    private void drawKeyCell( String ch, int x, int y ) {
		RageOfMagicApplet.guiIconB.drawTile(RageOfMagicApplet.backBuffer,0,x,y);
		RageOfMagicApplet.fonts[4].drawString(RageOfMagicApplet.backBuffer,x+RageOfMagicApplet.guiIconB.tileWidth/2
			-RageOfMagicApplet.fonts[4].stringWidth(ch)/2-1,
			y+RageOfMagicApplet.guiIconB.tileHeight/2-RageOfMagicApplet.fonts[4].lineHeight/2+1,ch);
    }
    
    private void drawKeyPad(int x, int y) {
		String ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
			RageOfMagicApplet.keymaps[0][0]]).toString(); // north
		drawKeyCell(ch,x+RageOfMagicApplet.guiIconB.tileWidth,y);
		ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
			RageOfMagicApplet.keymaps[0][2]]).toString(); // south
		drawKeyCell(ch,x+RageOfMagicApplet.guiIconB.tileWidth,y+RageOfMagicApplet.guiIconB.tileHeight);
		ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
			RageOfMagicApplet.keymaps[0][3]]).toString(); // west
		drawKeyCell(ch,x,y+RageOfMagicApplet.guiIconB.tileHeight/2);
		ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
			RageOfMagicApplet.keymaps[0][1]]).toString(); // east
		drawKeyCell(ch,x+RageOfMagicApplet.guiIconB.tileWidth*2,y+RageOfMagicApplet.guiIconB.tileHeight/2);

		ch = "Up";
		RageOfMagicApplet.fonts[0].drawString(RageOfMagicApplet.backBuffer,
			x+(int)(RageOfMagicApplet.guiIconB.tileWidth*1.5)-RageOfMagicApplet.fonts[0].stringWidth(ch)/2,
			y-RageOfMagicApplet.fonts[0].lineHeight-2,ch);
		ch = "Down";
		RageOfMagicApplet.fonts[0].drawString(RageOfMagicApplet.backBuffer,
			x+(int)(RageOfMagicApplet.guiIconB.tileWidth*1.5)-RageOfMagicApplet.fonts[0].stringWidth(ch)/2,
			y+RageOfMagicApplet.guiIconB.tileHeight*2+2,ch);
		ch = "Left";
		RageOfMagicApplet.fonts[0].drawString(RageOfMagicApplet.backBuffer,
			x-RageOfMagicApplet.fonts[0].stringWidth(ch)-2,
			y+RageOfMagicApplet.guiIconB.tileHeight-RageOfMagicApplet.fonts[0].lineHeight/2,ch);
		RageOfMagicApplet.fonts[0].drawString(RageOfMagicApplet.backBuffer,
			x+2+RageOfMagicApplet.guiIconB.tileWidth*3,
			y+RageOfMagicApplet.guiIconB.tileHeight-RageOfMagicApplet.fonts[0].lineHeight/2,"Right");
    }
    
    private void drawDirectionLabels(int x, int y) {
		if( subtitle != null ) {
			RageOfMagicApplet.fonts[0].drawString(RageOfMagicApplet.backBuffer,
				x+(int)(RageOfMagicApplet.guiIconB.tileWidth*1.5)-RageOfMagicApplet.fonts[0].stringWidth(subtitle)/2,
				y-RageOfMagicApplet.fonts[0].lineHeight-2,subtitle);
		}
		
		
		String ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
			RageOfMagicApplet.keymaps[0][7]]).toString(); 
		drawKeyCell(ch,x+RageOfMagicApplet.guiIconB.tileWidth,y);
		ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
			RageOfMagicApplet.keymaps[0][5]]).toString(); 
		drawKeyCell(ch,x+RageOfMagicApplet.guiIconB.tileWidth,y+RageOfMagicApplet.guiIconB.tileHeight);
		ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
			RageOfMagicApplet.keymaps[0][4]]).toString(); 
		drawKeyCell(ch,x,y+RageOfMagicApplet.guiIconB.tileHeight);
		ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
			RageOfMagicApplet.keymaps[0][6]]).toString();
		drawKeyCell(ch,x+RageOfMagicApplet.guiIconB.tileWidth*2,y+RageOfMagicApplet.guiIconB.tileHeight);

		RageOfMagicApplet.fonts[0].drawString(RageOfMagicApplet.backBuffer,
			x+(int)(RageOfMagicApplet.guiIconB.tileWidth*1.5)-RageOfMagicApplet.fonts[0].stringWidth(okLabel)/2,
			y+RageOfMagicApplet.guiIconB.tileHeight*2+2,okLabel);
    }
    
    private void drawOkButton(String label, int x, int y) {
    	RageOfMagicApplet.guiForms[12].drawMasked(RageOfMagicApplet.backBuffer,x,y);
    	x += 14;
    	RageOfMagicApplet.guiIconA.drawTile(RageOfMagicApplet.backBuffer,1,x+((blinkFrame++/10)&1),
    		y+RageOfMagicApplet.guiForms[12].height/2-RageOfMagicApplet.guiIconA.tileHeight/2);
    	RageOfMagicApplet.fonts[3].drawString(RageOfMagicApplet.backBuffer,x+RageOfMagicApplet.guiIconA.tileWidth+4,
    		y+RageOfMagicApplet.guiForms[12].height/2-RageOfMagicApplet.fonts[3].lineHeight/2+1,label);
    }
    
    private void drawFrame(int x, int y, int h) {
    	// draw the top part
    	RageOfMagicApplet.guiIconA.drawTile(RageOfMagicApplet.backBuffer,8,x,y);
    	y += RageOfMagicApplet.guiIconA.tileHeight;
    	// draw the middle spans
    	for( int idx=0;idx<h;idx++) {
    		RageOfMagicApplet.guiIconA.drawTile(RageOfMagicApplet.backBuffer,9,x,y);
    		y += RageOfMagicApplet.guiIconA.tileHeight;
    	}
    	// draw the bottom part
    	RageOfMagicApplet.guiIconA.drawTile(RageOfMagicApplet.backBuffer,10,x,y); 	
    }
	
	public void step() {
		RageOfMagicApplet.backBuffer.copyFrom(surface);
		int formWidth = RageOfMagicApplet.guiForms[16].width;
		int formHeight = RageOfMagicApplet.guiForms[16].height;
		int baseX = RageOfMagicApplet.canvasWidth/2-formWidth/2;
		int baseY = RageOfMagicApplet.canvasHeight/2-formHeight/2;
		RageOfMagicApplet.guiForms[16].draw(RageOfMagicApplet.backBuffer,baseX,baseY);
		baseX += 14;
		baseY += 12;
		RageOfMagicApplet.guiIconA.drawTile(RageOfMagicApplet.backBuffer,2,baseX,baseY);
		RageOfMagicApplet.fonts[3].drawString(RageOfMagicApplet.backBuffer,
			baseX+RageOfMagicApplet.guiIconA.tileWidth+5,baseY
			+RageOfMagicApplet.guiIconA.tileHeight/2-RageOfMagicApplet.fonts[3].lineHeight/2+1,title);
		baseY += RageOfMagicApplet.fonts[2].lineHeight+10;
		// draw the key pad and other direction labels
		drawKeyPad(baseX+RageOfMagicApplet.fonts[0].lineHeight+12,baseY+14);
		drawDirectionLabels(baseX+RageOfMagicApplet.fonts[0].lineHeight+12,baseY+110);
		baseX += 150;
		// draw the body of the window
		drawFrame(baseX,baseY,4);
		baseX += 36;
		baseY += 20;
		for(int idx=0;idx<helpLines.length;idx++) {
			RageOfMagicApplet.fonts[1].drawString(RageOfMagicApplet.backBuffer,
				baseX,	baseY,helpLines[idx]);
			baseY += RageOfMagicApplet.fonts[1].lineHeight+1;
		}
		baseY += 8;
		RageOfMagicApplet.fonts[1].drawString(RageOfMagicApplet.backBuffer,
			baseX,	baseY,"[F1] Shows help anytime.");
		baseY += RageOfMagicApplet.fonts[1].lineHeight+4;
		// draw the final OK button
		drawOkButton("OK",baseX,baseY);
		
		if( RageOfMagicApplet.prevKeyCode==KeyEvent.VK_ESCAPE
			|| RageOfMagicApplet.prevKeyCode == KeyEvent.VK_F1 ) {
			RageOfMagicApplet.popScreen();
			RageOfMagicApplet.resetInput();
		} else {
			// OK button can be clicked on
			Slot slot = RageOfMagicApplet.takeNextPress();
			if( slot != null && slot.hasAnyFlag() ) {
				RageOfMagicApplet.playAudioResource("gling");
				RageOfMagicApplet.popScreen();
				RageOfMagicApplet.resetInput();
			}
		}
	}
	
	public void reset() {
		surface = null;
	}	
}
