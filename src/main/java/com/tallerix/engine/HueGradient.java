/*
 * Fades the back buffer's colours linearly from one RGB shift to another over a fixed number of
 * frames, then switches to the next effect or pops the current screen. init snapshots the back
 * buffer and computes per-channel increments, and step redraws from that snapshot each frame so
 * shifts never build on one another.
 */
package com.tallerix.engine;

public class HueGradient implements Effect 
{
	PixelBuffer target;
	Effect next;
	int steps;
	double startR, startG, startB;
	double endR, endG, endB;
	int index;
	
	double curR, curG, curB;
	double stepR, stepG, stepB;
	
	public HueGradient(int s, int startR, int startG, int startB, int endR, int endG, int endB, Effect next)
	{
		steps = s;
		this.startR = startR;
		this.startG = startG;
		this.startB = startB;
		this.endR = endR;
		this.endG = endG;
		this.endB = endB;
		this.next = next;
	}
	
	public String getName()
	{
		return "Hue";
	}
	
	public int getFps()
	{
		return GameApplet.targetFps;
	}
	
	public String getResources() {
		return null;
	}

	
	public Effect getPauseScreen() {
		return null;
	}
	
	public void init()
	{
		target = new PixelBuffer(GameApplet.backBuffer);
		index = 0;
		curR = startR;
		curG = startG;
		curB = startB;
		// For example, steps 4 with startR 0 and endR 40 gives stepR 10, so five frames shift red
		// by 0, 10, 20, 30 and 40 before the screen changes.
		stepR = (endR-startR)/steps;
		stepG = (endG-startG)/steps;
		stepB = (endB-startB)/steps;
	}
	
	public void step()
	{
		if(index > steps) return;

		// After reset clears the snapshot, frames shift whatever the back buffer already holds.
		if(target != null)
			GameApplet.backBuffer.copyFrom(target);
		GameApplet.backBuffer.shiftColors((int)curR, (int)curG, (int)curB);
		
		index++;
		if(index > steps)
		{
			
			if(next != null)
				GameApplet.resetToScreen(next);
			else
				GameApplet.popScreen();
		}
		else
		{
			curR += stepR;
			curG += stepG;
			curB += stepB;
		}
	}

	public void reset() {
		target = null;
		
	}
}
