/*
 * Integer rectangle stored as inclusive corners (x1,y1) to (x2,y2), with size, center,
 * intersection, overlap and bounding-union helpers. Each operation returns a new Rect, except set
 * and the null case of intersect.
 */
package com.tallerix.engine;

public class Rect {
	
	public int x1, y1, x2, y2;
	
	public Rect()
	{
		set(0, 0, 0, 0);
	}
	
	public Rect(int x, int y, int r, int b)
	{
		set(x, y, r, b);
	}
	
	public Rect(Rect r)
	{
		set(r.x1, r.y1, r.x2, r.y2);
	}

	public void set(int x, int y, int r, int b)
	{
		x1 = x;
		y1 = y;
		x2 = r;
		y2 = b;
	}
	
	public int width()
	{
		// Edges are inclusive, so x1=2 and x2=5 give a width of 4.
		return (x2-x1)+1;
	}
	
	public int height()
	{
		return (y2-y1)+1;
	}
	
	public Point2 getCenter()
	{
		// Integer division rounds the half-span down, so x1=0 and x2=3 give a center x of 1.
		return new Point2(x1+((x2-x1)/2), y1+((y2-y1)/2));
	}
	
	
	public Rect intersect(Rect r)
	{
		// A null argument returns this same instance, not a copy.
		if(r == null)
			return this;
		
		int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

        // On each axis, takes the larger of the two starts and the smaller of the two ends.
        if(this.x1 < r.x1)
			x1 = r.x1;
		else
			x1 = this.x1;
		if(this.y1 < r.y1)
			y1 = r.y1;
		else
			y1 = this.y1;
		if(this.x2 < r.x2)
			x2 = this.x2;
		else
			x2 = r.x2;
		if(this.y2 < r.y2)
			y2 = this.y2;
		else
			y2 = r.y2;
		
		return new Rect(x1, y1, x2, y2);
	}
	
	public boolean intersects(Rect r)
	{
		// Comparisons are inclusive, so touching edges count as overlap; the third clause on each
		// axis covers this lying wholly inside r.
		if((this.y1 <= r.y1 && this.y2 >= r.y1 ||
				this.y1 <= r.y2 && this.y2 >= r.y2 ||
				this.y1 >= r.y1 && this.y2 <= r.y2) && 
				(this.x1 <= r.x1 && this.x2 >= r.x1 ||
				this.x1 <= r.x2 && this.x2 >= r.x2 ||
				this.x1 >= r.x1 && this.x2 <= r.x2))
			return true;
		return false;
	}
	
	public boolean overlapsY(Rect r)
	{
		if(this.y1 <= r.y1 && this.y2 >= r.y1 ||
				this.y1 <= r.y2 && this.y2 >= r.y2 ||
				this.y1 >= r.y1 && this.y2 <= r.y2)
			return true;
		return false;
	}
	
	public Rect union(Rect r)
	{
		// Starts from a copy so this stays unchanged, then widens each edge to cover r.
		Rect l = new Rect(this);
		if(r.x1 < this.x1)
			l.x1 = r.x1;
		if(r.y1 < this.y1)
			l.y1 = r.y1;
		if(r.x2 > this.x2)
			l.x2 = r.x2;
		if(r.y2 > this.y2)
			l.y2 = r.y2;
		return l;
	}
	
	public String toString()
	{
		return ""+x1+","+y1+","+x2+","+y2;
	}
}
