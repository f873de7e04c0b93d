/*
 * Mutable integer point with public coordinates that default to the origin; toString prints them
 * as "x,y".
 */
package com.tallerix.engine;

public class Point2 
{
	public int x, y;
	
	public Point2()
	{	
		x = 0;
		y = 0;
	}
		
	public Point2(int ax, int ay)
	{	
		x = ax;
		y = ay;
	}
		
	public String toString()
	{
		return ""+x+","+y;
	}
}
