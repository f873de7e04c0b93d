/*
 * Contract for a screen effect that is initialised, stepped once per frame, and reset.
 */
package com.tallerix.engine;

public interface Effect 
{
	public void init();
	public void step();
	public void reset();
	public int getFps();
	public String getName();
	public String getResources();
	public Effect getPauseScreen();
}
