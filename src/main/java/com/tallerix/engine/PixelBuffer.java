/*
 * Software frame buffer whose int pixel array is the backing store of an RGB BufferedImage, so
 * writes to pixels show up directly when draw blits the image. Plain drawing methods assume the
 * shape lies inside the buffer; the Clipped variants first reject shapes wholly outside, take the
 * plain path when the shape is strictly inside, and otherwise clamp to the edges. rowBuffer holds
 * one row of a solid colour so fills can use arraycopy per row.
 */
package com.tallerix.engine;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class PixelBuffer 
{
	public int[] pixels;
	public Color background;
	public int width, height;
	private int[] rowBuffer;
	private BufferedImage image;
	
	/**
	 * Builds a buffer of the same size and background, then copies the source pixels over the
	 * fill.
	 */
	public PixelBuffer(PixelBuffer s)
	{
		this(s.background, s.width, s.height);
		copyFrom(s);
	}
	
	public PixelBuffer(Color bg, int w, int h)
	{
		background = bg;
		width = w;
		height = h;
		rowBuffer = new int[width];
		image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// pixels aliases the image's data, so no conversion step is needed before drawing.
		pixels = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
		int c = bg.getRGB();
		for(int i = 0; i < pixels.length; i++)
			pixels[i] = c;
	}
	
	public void flush()
	{
	}
	
	public void draw(Graphics g)
	{
		g.drawImage(image, 0, 0, null);
	}
	
	public void drawAt(Graphics g, int x, int y)
	{
		g.drawImage(image, x, y, null);
	}
	
	public void drawScaled(Graphics g, int x, int y, int w, int h)
	{
		g.drawImage(image, x, y, w, h, null);
	}
	
	public void setPixel(int c, int x, int y)
	{
		// Out-of-range coordinates are ignored instead of wrapping onto another row.
		if(x < 0 || x >= width || y < 0 || y >= height)
			return;
		pixels[x+(y*width)] = c;
	}
	
	public void fillRect(int c, int x, int y, int w, int h)
	{
		// No clipping here: w must not exceed width, since rowBuffer holds only width entries, and
		// every row must lie inside the buffer.
		for(int i = 0; i < w; i++)
			rowBuffer[i] = c;
		for(int i = y; i < y+h; i++)
			System.arraycopy(rowBuffer, 0, pixels, (i*width)+x, w);
	}
	
	public void fillRectClipped(int c, int x, int y, int w, int h)
	{
		// The fast path uses strict comparisons, so a rectangle at x 0 or y 0 still goes through
		// clamping, which fills the same pixels.
		if(x > width || y > height || x+w < 0 || y+h < 0)
			return;
		else if(x+w < width && x > 0 && y > 0 && y+h < height)
			fillRect(c, x, y, w, h);
		else
		{
			// tx and ty start as the exclusive right and bottom edges and become the clamped width
			// and height. For width 100, x -5 and w 20, x becomes 0 and tx 15; for height 100, y
			// 95 and h 10, ty becomes 5 rows.
			int tx = x+w, ty = y+h;
			if(x < 0) 
				x = 0;
			if(tx > width)
				tx = width;
			tx -= x;
			if(tx <= 0) return;
			if(y < 0)
				y = 0;
			if(ty > height)
				ty = height;
			ty -= y;
			if(ty <= 0) return;
			int s = x+(y*width);
			
			for(int i = 0; i < tx; i++)
				rowBuffer[i] = c;
			for(int i = 0; i < ty; i++)
				System.arraycopy(rowBuffer, 0, pixels, s+(i*width), tx);
		}
	}
	
	/**
	 * Top row lit, rows between medium, bottom row dark; with h of 1 the dark row overwrites the
	 * lit one.
	 */
	public void drawBox(int lit, int medium, int dark, int x, int y, int w, int h)
	{
		for(int i = x; i < x+w; i++)
			pixels[i+(y*width)] = lit;
		for(int i = 0; i < w; i++)
			rowBuffer[i] = medium;
		for(int i = y+1; i < y+h-1; i++)
			System.arraycopy(rowBuffer, 0, pixels, (i*width)+x, w);
		for(int i = x; i < x+w; i++)
			pixels[i+((h+y-1)*width)] = dark;
	}
	
	public void drawBoxClipped(int lit, int medium, int dark, int x, int y, int w, int h)
	{
		if(x > width || y > height || x+w < 0 || y+h < 0)
			return;
		else if(x+w < width && x > 0 && y > 0 && y+h < height)
			drawBox(lit, medium, dark, x, y, w, h);
		else
			fillRectClipped(medium, x, y, w, h);
	}
	
	/**
	 * Each pixel in the area is passed through GameApplet.darkenHalf; there is no bounds check.
	 */
	public void filterRect(int x, int y, int w, int h)
	{
		for(int i = y; i < y+h; i++)
			for(int j = x; j < x+w; j++)
				pixels[j+(i*width)] = GameApplet.darkenHalf(pixels[j+(i*width)]);
	}
	
	public void filterRectClipped(int x, int y, int w, int h)
	{
		if(x > width || y > height || x+w < 0 || y+h < 0)
			return;
		else if(x+w < width && x > 0 && y > 0 && y+h < height)
			filterRect(x, y, w, h);
		else
		{
			int tx = x+w, ty = y+h;
			if(x < 0)
				x = 0;
			if(tx > width)
				tx = width;
			tx -= x;
			if(tx <= 0) return;
			if(y < 0)
				y = 0;
			if(ty > height)
				ty = height;
			ty -= y;
			if(ty <= 0) return;
			int s = x+(y*width);
			
			// s is the clamped top-left index, so each row offset adds i times width.
			for(int i = 0; i < ty; i++)
				for(int j = 0; j < tx; j++)
					pixels[s+j+(i*width)] = GameApplet.darkenHalf(pixels[s+j+(i*width)]);
		}
	}
	
	public void altFilterRect(int x, int y, int w, int h)
	{
		for(int i = y; i < y+h; i++)
			for(int j = x; j < x+w; j++)
				pixels[j+(i*width)] = GameApplet.darkenQuarter(pixels[j+(i*width)]);
		
	}
	
	//Is the clipped version faster or can using for loops ever be faster then arraycopy? Probably depends on length of lines
	public void drawRectOutline(int c, int x, int y, int w, int h)
	{
		for(int i = x; i < x+w; i++)
		{
			pixels[i+(y*width)] = c;
			pixels[i+((y+h-1)*width)] = c;
		}
		for(int i = y; i < y+h; i++)
		{
			pixels[x+(i*width)] = c;
			pixels[(x+w-1)+(i*width)] = c;
		}
	}
	
	public void drawRectOutlineClipped(int c, int x, int y, int w, int h)
	{
		if(x > width || y > height || x+w < 0 || y+h < 0)
			return;
		else if(x+w < width && x > 0 && y > 0 && y+h < height)
			drawRectOutline(c, x, y, w, h);
		else
		{
			// Each edge pixel is checked on its own, so only the visible parts of the four sides
			// are drawn.
			for(int i = x; i < x+w; i++)
			{
				if(i >= 0 && i < width && y >= 0 && y < height)
					pixels[i+(y*width)] = c;
				if(y+h-1 >= 0 && y+h-1 < height && i >= 0 && i < width)
					pixels[i+((y+h-1)*width)] = c;
			}
			for(int i = y; i < y+h; i++)
			{
				if(i >= 0 && i < height && x >= 0 && x < width)
					pixels[x+(i*width)] = c;
				if(x+w-1 >= 0 && x+w-1 < width && i >= 0 && i < height)
					pixels[(x+w-1)+(i*width)] = c;
			}
		}
	}
	
	public void drawHLine(int c, int x, int y, int w)
	{
		for(int i = x; i < x+w; i++)
			pixels[i+(y*width)] = c;
	}
	
	public void drawVLine(int c, int x, int y, int h)
	{
		for(int i = y; i < y+h; i++)
			pixels[x+(i*width)] = c;
	}
	
	/**
	 * Copies this buffer's full length from the source, so the source must be at least as large.
	 */
	public void copyFrom(PixelBuffer c)
	{
		System.arraycopy(c.pixels, 0, pixels, 0, pixels.length);
	}
	
	public void clear(int c)
	{
		for(int i = 0; i < width; i++)
			rowBuffer[i] = c;
		for(int i = 0; i < height; i++)
			System.arraycopy(rowBuffer, 0, pixels, i*width, width);
	}
	
	public void shiftColors(int r, int g, int b)
	{
		// A zero shift changes nothing, so the pass over every pixel is skipped.
		if(r == 0 && g == 0 && b == 0) return;

		for(int i = 0; i < pixels.length; i++)
			pixels[i] = GameApplet.addColor(pixels[i], r, g, b);
	}
	
	public void scaleBrightness(float scale)
	{		
		// A scale of exactly 1 is skipped for the same reason.
		if(scale == 1.0f) return;
		
		for(int i = 0; i < pixels.length; i++)
			pixels[i] = GameApplet.scaleBrightness(pixels[i], scale);
	}
	
	/**
	 * Every pixel is converted with GameApplet.grayscaleColor using b; no value of b is skipped.
	 */
	public void grayscale(float b)
	{		
		for(int i = 0; i < pixels.length; i++)
			pixels[i] = GameApplet.grayscaleColor(pixels[i], b);
	}
}
