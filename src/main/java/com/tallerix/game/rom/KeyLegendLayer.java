package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Renderer;
import com.tallerix.engine.Style;

class KeyLegendLayer implements Renderer {

	int frameCount;
	float alpha;
	
	// dimensions for the panel itself
	int panelWidth = RageOfMagicApplet.canvasWidth;
	int panelHeight = 
		RageOfMagicApplet.guiIconB.tileHeight*2+
		RageOfMagicApplet.fonts[0].lineHeight+
		2+3;
	
	public KeyLegendLayer() {
		frameCount = 0;
	}
	
	public void applyStyle(Style style) {
		style.count = style.originX;
		style.speed = style.originY;
		switch(style.width) {
		case 0:
			// center on x,y location
			style.count -= panelWidth/2;
			style.speed -= panelHeight/2;
			break;
		case 1:
			// align bottom center on x,y
			style.count -= panelWidth/2;
			style.speed -= panelHeight;
			break;
		case 2:
			// align bottom left on x,y
			style.speed -= panelHeight;
			break;
		case 3:
			// align middle left on x,y
			style.speed -= panelHeight/2;
			break;
		case 5:
			// align top center on x,y
			style.count -= panelWidth/2;
			break;
		case 6:
			// align top right on x,y
			style.count -= panelWidth;
			break;
		case 7:
			// align middle right on x,y
			style.count -= panelWidth;
			style.speed -= panelHeight/2;
			break;
		case 8:
			// align bottom right on x,y
			style.count -= panelWidth;
			style.speed -= panelHeight;
			break;
		}
		// this is the panel's bounding rect
		style.delay = style.count + panelWidth; 
		style.priority = style.speed + panelHeight; 
	}

	public int lookupId(String key) { return -1; }
    
    private void drawCaption( PixelBuffer buf, String ch, int x, int y ) {
	   	RageOfMagicApplet.guiIconB.drawTileAlpha(buf,0,x,y,alpha);
		RageOfMagicApplet.fonts[4].drawStringAlpha(buf,x+RageOfMagicApplet.guiIconB.tileWidth/2-1
			-RageOfMagicApplet.fonts[4].stringWidth(ch)/2,
			y+RageOfMagicApplet.guiIconB.tileHeight/2-RageOfMagicApplet.fonts[4].lineHeight/2+1,
			ch,
			alpha);
    }
    
    private void drawKeyGroup( PixelBuffer buf, int id, int x, int y ) {
		if( !RageOfMagicApplet.characters[id].active ) return;
		int kbm = RageOfMagicApplet.characters[id].inputDevice;
		// flash at start
		if( frameCount<100 ) {
			alpha = ((frameCount/10)&1)==1 ? 1.0f : 0.75f;
		} else {
			alpha = 0.75f;
		}
		frameCount++;
		// draw the player id between the two key groups
		String lbl = "Player "+(id+1);
		RageOfMagicApplet.fonts[0].drawStringAlpha(buf,x+(RageOfMagicApplet.guiIconB.tileWidth*3+2)
			-RageOfMagicApplet.fonts[0].stringWidth(lbl)/2, 
			y+10, lbl, alpha);
		
		// draw the keys
		if( kbm<=1 ) {
			// north
			String ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
				RageOfMagicApplet.keymaps[kbm][7]]).toString(); 
			drawCaption(buf,ch,x+RageOfMagicApplet.guiIconB.tileWidth,y);
			// west
			ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
				RageOfMagicApplet.keymaps[kbm][4]]).toString(); 
			drawCaption(buf,ch,x,y+RageOfMagicApplet.guiIconB.tileHeight);
			// south
			ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
				RageOfMagicApplet.keymaps[kbm][5]]).toString(); 
			drawCaption(buf,ch,x+RageOfMagicApplet.guiIconB.tileWidth,
				y+RageOfMagicApplet.guiIconB.tileHeight);
			// east
			ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
				RageOfMagicApplet.keymaps[kbm][6]]).toString();
			drawCaption(buf,ch,x+RageOfMagicApplet.guiIconB.tileWidth*2,
				y+RageOfMagicApplet.guiIconB.tileHeight);

			String kbls = "Key Buttons";
			RageOfMagicApplet.fonts[1].drawStringAlpha(buf,x+(int)(RageOfMagicApplet.guiIconB.tileWidth*1.5f)
				-RageOfMagicApplet.fonts[0].stringWidth(kbls)/2,
				y+RageOfMagicApplet.guiIconB.tileHeight*2+2,kbls,alpha);
			// second set of keys
			int dx = x + (RageOfMagicApplet.guiIconB.tileWidth*3+4);
			// north
			ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
				RageOfMagicApplet.keymaps[kbm][0]]).toString(); 
			drawCaption(buf,ch,dx+RageOfMagicApplet.guiIconB.tileWidth,y);
			// west
			ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
				RageOfMagicApplet.keymaps[kbm][3]]).toString(); 
			drawCaption(buf,ch,dx,y+RageOfMagicApplet.guiIconB.tileHeight);
			// south
			ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
				RageOfMagicApplet.keymaps[kbm][2]]).toString(); 
			drawCaption(buf,ch,dx+RageOfMagicApplet.guiIconB.tileWidth,
				y+RageOfMagicApplet.guiIconB.tileHeight);
			// east
			ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
				RageOfMagicApplet.keymaps[kbm][1]]).toString();
			drawCaption(buf,ch,dx+RageOfMagicApplet.guiIconB.tileWidth*2,
				y+RageOfMagicApplet.guiIconB.tileHeight);

			String kmls = "Key Moves";
			RageOfMagicApplet.fonts[1].drawStringAlpha(buf,dx+(int)(RageOfMagicApplet.guiIconB.tileWidth*1.5f)
				-RageOfMagicApplet.fonts[0].stringWidth(kmls)/2,
				y+RageOfMagicApplet.guiIconB.tileHeight*2+2,kmls,alpha);
		} else {
			// it's a joystick
			drawCaption(buf,new StringBuffer().append((char)'4').toString(),
				x+RageOfMagicApplet.guiIconB.tileWidth,y);
			drawCaption(buf,new StringBuffer().append((char)'1').toString(),
				x,y+RageOfMagicApplet.guiIconB.tileHeight);
			drawCaption(buf,new StringBuffer().append((char)'2').toString(),
				x+RageOfMagicApplet.guiIconB.tileWidth,y+RageOfMagicApplet.guiIconB.tileHeight);
			drawCaption(buf,new StringBuffer().append((char)'3').toString(),
				x+RageOfMagicApplet.guiIconB.tileWidth*2,y+RageOfMagicApplet.guiIconB.tileHeight);

			String jbls = "Joy Buttons";
			RageOfMagicApplet.fonts[1].drawStringAlpha(buf,x+(int)(RageOfMagicApplet.guiIconB.tileWidth*1.5f)
				-RageOfMagicApplet.fonts[0].stringWidth(jbls)/2,
				y+RageOfMagicApplet.guiIconB.tileHeight*2+2,jbls,alpha);

			int dx = x + (RageOfMagicApplet.guiIconB.tileWidth*3+4);
			// north
			String ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
				KeyEvent.VK_UP]).toString(); 
			drawCaption(buf,ch,dx+RageOfMagicApplet.guiIconB.tileWidth,y);
			// west
			ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
				KeyEvent.VK_LEFT]).toString(); 
			drawCaption(buf,ch,dx,y+RageOfMagicApplet.guiIconB.tileHeight);
			// south
			ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
				KeyEvent.VK_DOWN]).toString(); 
			drawCaption(buf,ch,dx+RageOfMagicApplet.guiIconB.tileWidth,
				y+RageOfMagicApplet.guiIconB.tileHeight);
			// east
			ch = new StringBuffer().append((char)RageOfMagicApplet.keyMap[
				KeyEvent.VK_RIGHT]).toString();
			drawCaption(buf,ch,dx+RageOfMagicApplet.guiIconB.tileWidth*2,
				y+RageOfMagicApplet.guiIconB.tileHeight);

			String jmls = "Joy Moves";
			RageOfMagicApplet.fonts[1].drawStringAlpha(buf,dx+(int)(RageOfMagicApplet.guiIconB.tileWidth*1.5f)
				-RageOfMagicApplet.fonts[0].stringWidth(jmls)/2,
				y+RageOfMagicApplet.guiIconB.tileHeight*2+2,jmls,alpha);
		}
    }

	public void drawWith(PixelBuffer buf, Style style) {
		int dx = style.count;
		int dy = style.speed;

		String helpLabel = "F1 = Toggle Help";
		RageOfMagicApplet.fonts[0].drawStringAlpha(buf,dx+panelWidth/2-RageOfMagicApplet.fonts[0].stringWidth(helpLabel)/2,
			dy+RageOfMagicApplet.guiIconB.tileHeight*2+2,helpLabel,0.75f); 
		drawKeyGroup(buf,0,dx+3,dy);
		drawKeyGroup(buf,1,RageOfMagicApplet.canvasWidth-3-(RageOfMagicApplet.guiIconB.tileWidth*6+4),dy);
	}
	
}
