package com.tallerix.engine;

public class HueGradient implements Effect 
{
	PixelBuffer target;
	Effect next;
	int steps;
	double startA, startB, startC;
	double endA, endB, endC;
	int index;
	
	double curA, curB, curC;
	double stepA, stepB, stepC;
	
	public HueGradient(int s, int startA, int startB, int startC, int endA, int endB, int endC, Effect next)
	{
		steps = s;
		this.startA = startA;
		this.startB = startB;
		this.startC = startC;
		this.endA = endA;
		this.endB = endB;
		this.endC = endC;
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
		curA = startA;
		curB = startB;
		curC = startC;
		stepA = (endA-startA)/steps;
		stepB = (endB-startB)/steps;
		stepC = (endC-startC)/steps;
	}
	
	public void step()
	{
		if(index > steps) return;

		if(target != null)
			GameApplet.backBuffer.copyFrom(target);
		GameApplet.backBuffer.shiftColors((int)curA, (int)curB, (int)curC);
		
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
			curA += stepA;
			curB += stepB;
			curC += stepC;
		}
	}

	public void reset() {
		target = null;
		
	}
}
