/*
 * Holds an ARGB-style int pixel array in row-major order and supports copying, cutting into a grid
 * of tiles, and cropping to content. crop rewrites this bitmap in place, which is why split crops
 * a fresh copy for each tile.
 */
package com.tallerix.engine;

public class IntBitmap {

	public int[] pixels;
	public int width;
	public int height;
	
	public IntBitmap()
	{
	
	}
	
	public IntBitmap(int w, int h)
	{
		width = w; height = h;
		pixels = new int[width*height];
		for(int i = 0; i < pixels.length; i++)
			pixels[i] = 0;
	}
	
	public IntBitmap(int[] p, int w, int h)
	{
		width = w;
		height = h;
		pixels = p;
	}
	
	public IntBitmap copy()
	{
		IntBitmap b = new IntBitmap(width, height);
		System.arraycopy(pixels, 0, b.pixels, 0, pixels.length);
		return b;
	}
	
	public void finalize()
	{
		pixels = null;
	}
	
	public IntBitmap[] split(int cols, int rows, int margin, int w, int h)
	{
		IntBitmap[] sps = new IntBitmap[rows*cols];

		int s;
		for(int j = 0; j < rows; j++)
		{
			s = 0;
			for(int i = 0; i < cols; i++)
			{
				int x1, y1, x2, y2;
				// With margin 1 and w 8, the tile in column 1 spans x 10 to 17, leaving a
				// one-pixel gap before it and a margin at the left edge.
				x1 = (i*(w+margin))+margin;
				y1 = (j*(h+margin))+margin;
				x2 = x1+w-1;
				y2 = y1+h-1;
                // s counts columns within the row, so the index is row*cols plus column.
                sps[s+++(j*cols)] = copy().crop(x1, y1, x2, y2);
			}
		}
		return sps;
	}
	
	public IntBitmap crop(int x1, int y1, int x2, int y2)
	{
		// Works on this bitmap, not a copy: width, height and pixels are replaced and this is
		// returned. Coordinates are inclusive, so x1 2 and x2 5 give width 4, and each row copy
		// starts at x1 plus y1 times the old width.
		IntBitmap b = this;
		int w = x2-x1+1;
		int h = y2-y1+1;
		int[] np = new int[w*h];
		for(int i = 0, s = x1+(y1*b.width), n = 0; i < h; i++, s+=b.width, n = i*w)
			System.arraycopy(b.pixels, s, np, n, w);
		b.width = w;
		b.height = h;
		b.pixels = np;
		return b;
	}
	
	public IntBitmap crop(Rect r)
	{
		return crop(r.x1, r.y1, r.x2, r.y2);
	}
	
	public IntBitmap cropToContent()
	{
		return crop(getBounds());
	}
	
	//Columns start at 0 and end at width-1, rows start at 0 and end at height-1
	//Returns the first row in column x whose pixel differs from ignore, or -1
	private int firstMismatch(int x, int ignore)
	{
		for(int i = 0; i < height; i++)
			if(pixels[x+(i*width)] != ignore)
				return i;
		return -1;
	}
	
	public Rect getBounds()
	{
		return getBoundsIgnoring(0);
	}
	
	public Rect getBoundsIgnoring(int ignore)
	{
		int y1 = 0, y2 = height-1, x1 = 0, x2 = width-1;
		
		// Scans columns inward from both sides until one holds a pixel that differs from ignore.
		while(!(x1 >= width) && firstMismatch(x1, ignore) < 0)
			x1++;
		
		while(!(x2 < 0) && firstMismatch(x2, ignore) < 0)
			x2--;
			
		// A blank bitmap keeps its full width
		if(x1 == width && x2 == -1)
		{
			x1 = 0;
			x2 = width - 1;
		}

		return new Rect(x1, y1, x2, y2);
	}
}
