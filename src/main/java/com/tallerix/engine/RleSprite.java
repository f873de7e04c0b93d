/*
 * Encodes a bitmap row by row as alternating runs of transparent and opaque pixels and keeps only
 * the opaque colours, so drawing skips transparent areas without testing each pixel. The
 * constructor scans the source twice: first to size each row's arrays, then to fill them.
 * applyStyle turns a Style's origin and anchor into bounds written back to that Style. drawWith
 * reads left, top, mirrored and colorMode from the same Style to pick a routine. Each drawing mode
 * comes in plain, mirrored, clipped and clipped mirrored forms, and the clipped forms pass work to
 * their unclipped partner when the drawn area lies strictly inside the buffer.
 */
package com.tallerix.engine;

/**
 * Run Length Encoding Sprite.  Compresses transparent pixels.
 */
public class RleSprite implements Renderer {

	/**
	 * Number of source rows per shadow row: shadow routines read rows 0, 4, 8 and so on, and
	 * applyStyle divides the height by it when colorMode is 4, so a 48-row sprite yields a 12-row
	 * shadow.
	 */
	private final int shadowRowStep = 4;
	/**
	 * Size of the encoded bitmap; every routine uses these for bounds, mirroring offsets and
	 * clipping, so they must stay equal to what the run arrays describe.
	 */
	public int width, height;
	/**
	 * runs[row] holds pairs of counts, transparent length then opaque length, from left to right.
	 * Each row has at least one pair, its entries sum to width, and the last pair has an opaque
	 * length of zero when the row ends transparent. pixels[row] holds that row's opaque colours in
	 * order, so its length equals the sum of the odd-indexed run entries.
	 */
	int[][] runs, pixels;


	/**
	 * Encodes the whole bitmap with 0 as the colour value treated as transparent.
	 */
	public RleSprite(IntBitmap b) { this(b, 0); }

	/**
	 * Encodes the first bitmap returned by sheet.split(1, 1, margin, w, h), again with 0 as the
	 * transparent value.
	 */
	public RleSprite(IntBitmap sheet, int margin, int w, int h) {
		this(sheet.split(1, 1, margin, w, h)[0], 0);
	}

	/**
	 * Only pixels exactly equal to transparent are dropped. Example: a row T T A B T C is measured
	 * as two pairs and three opaque pixels, then encoded as runs {2, 2, 1, 1} and pixels {A, B,
	 * C}. A row A T T gives {0, 1, 2, 0}, because each pair starts with a transparent length even
	 * when it is zero, and a row of width zero gives {0, 0}.
	 */
	public RleSprite(IntBitmap b, int transparent) {
		width = b.width;
		height = b.height;

		runs = new int[height][];
		pixels = new int[height][];

		// Measure
		for (int py = 0; py < b.height; py++) {
			// opaq counts opaque pixels and oc counts run entries, two per pass; both must match
			// exactly what the encoding pass below writes, or it indexes past the arrays.
			int opaq = 0, oc = 0;
			for (int px = 0; ; ) {
				while (px < b.width && b.pixels[px + py * b.width] == transparent) px++;
				// Counted even when no transparent pixel was skipped, so every pair keeps its
				// transparent slot.
				oc++;

				while (px < b.width && b.pixels[px + py * b.width] != transparent) {
					opaq++;
					px++;
				}
				oc++;

				// The test sits after both runs, so a row ending in transparent pixels still gets
				// a last pair whose opaque length is zero.
				if (px >= b.width) break;
			}

			runs[py] = new int[oc];
			pixels[py] = new int[opaq];
		}

		// Encode
		int pixelIdx = 0, runIdx = 0;
		for (int py = 0; py < b.height; py++) {
			int idx, px;
			// pixelIdx restarts for each row because pixels is indexed per row. idx advances twice
			// per pass, once in the body after the transparent count and once by the loop header,
			// which leaves it on the next pair.
			for (px = 0, idx = 0, pixelIdx = 0; true; idx++) {
				int tc = 0, oc = 0;
				while (px < b.width && b.pixels[px + py * b.width] == transparent) { tc++; px++; }
				// Stores the transparent length in the even slot, then moves idx to the odd slot
				// that receives the opaque length below.
				runs[py][idx++] = tc;
				while (px < b.width && b.pixels[px + py * b.width] != transparent) {
					pixels[py][pixelIdx++] = b.pixels[px + py * b.width];
					oc++;
					px++;
				}
				runs[py][idx] = oc;
				if (px >= b.width) break;
			}
		}

	}


	/**
	 * Accepts no commands: any text returns -1.
	 */
	public int handleCommand(String text) { return -1; }

	/**
	 * Example with width 32, height 48, colorMode 4, anchor 1 and origin (100, 200): h becomes 12,
	 * left becomes 84 and top 188, then right is 116 and bottom 200. Integer division floors the
	 * centre offsets, so an odd width of 31 moves left by 15.
	 */
	public void applyStyle(Style state) {
		state.left = state.originX;
		state.top = state.originY;

		// Shadows only use every fourth row
		int h = state.colorMode == 4 ? height / shadowRowStep : height;

		// Anchor 4 and any value not listed leave left and top at the origin, which makes the
		// origin the top-left corner.
		switch (state.anchor) {
			case 0: // Anchor at centre
				state.left -= width / 2;
				state.top -= h / 2;
				break;
			case 1: // Anchor at bottom centre
				state.left -= width / 2;
				state.top -= h;
				break;
			case 2: // Anchor at bottom left
				state.top -= h;
				break;
			case 3: // Anchor at left centre
				state.top -= h / 2;
				break;
			case 5: // Anchor at top centre
				state.left -= width / 2;
				break;
			case 6: // Anchor at top right
				state.left -= width;
				break;
			case 7: // Anchor at right centre
				state.left -= width;
				state.top -= h / 2;
				break;
			case 8: // Anchor at bottom right
				state.left -= width;
				state.top -= h;
				break;
		}

		// Right and bottom are built from the full width and the possibly reduced height h.
		state.right = state.left + width;
		state.bottom = state.top + h;
	}

	/**
	 * Draws at the left and top held in the Style, and always through a clipped routine, so partly
	 * off-screen sprites are handled. mirrored selects the reversed family; colorMode picks fill,
	 * blend or tint, and any other value draws the plain sprite.
	 */
	public void drawWith(PixelBuffer buf, Style state) {

		if (state.mirrored == false)
			switch (state.colorMode) {
				// The red field is passed as the whole fill colour, not as one channel.
				case 1: fillRunsClipped(buf, state.left, state.top, state.red); break;
				case 2: blendRunsClipped(buf, state.left, state.top); break;
				// Red, green and blue go as three separate amounts to GameApplet.addColor for each
				// pixel.
				case 3: tintRunsClipped(buf, state.left, state.top, state.red, state.green, state.blue); break;
				default: drawRunsClipped(buf, state.left, state.top); break;
			}
		else
			switch (state.colorMode) {
				case 1: fillRunsClippedReversed(buf, state.left, state.top, state.red); break;
				case 2: blendRunsClippedReversed(buf, state.left, state.top); break;
				case 3: tintRunsClippedReversed(buf, state.left, state.top, state.red, state.green, state.blue); break;
				default: drawRunsClippedReversed(buf, state.left, state.top); break;
			}

	}




	/**
	 * Copies each opaque run straight into dest with no bounds checks, so the whole width by
	 * height rectangle at (x, y) must lie inside the buffer; the clipped forms call it only when
	 * that holds.
	 */
	public void drawRuns(PixelBuffer dest, int x, int y) {
		int[] destpixels = dest.pixels;
		int destw = dest.width;
		// y is reused as the buffer offset of the sprite's top-left pixel.
		y = x + y * destw;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			// ip walks the row's pixel array and advances only by opaque lengths, while lastOfs
			// advances by both kinds of run.
			for (int ir = 0, ip = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs += runs[row][ir];
				int nop = runs[row][ir + 1];
				// A whole opaque run moves in one copy here; the blending modes below work pixel
				// by pixel because each output depends on the existing pixel.
				System.arraycopy(pixels[row], ip, destpixels, lastOfs, nop);
				lastOfs += nop;
				ip += nop;
			}
		}
	}

	/**
	 * Mirrors horizontally by writing each row right to left: the offset starts at column x +
	 * width and decreases, so source column c lands at buffer column x + width - c, and
	 * transparent runs are skipped by subtracting.
	 */
	public void drawRunsReversed(PixelBuffer dest, int x, int y) {
		int[] destpixels = dest.pixels;
		int destw = dest.width;
		y = x + y * destw + width;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			for (int ir = 0, ip = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs -= runs[row][ir];
				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++)
					destpixels[(lastOfs--)] = pixels[row][ip++];
			}
		}
	}

	/**
	 * The sprite may overhang any edge. Rows outside the buffer are cut by narrowing the source
	 * row range, while columns are checked pixel by pixel because a run can straddle an edge.
	 */
	public void drawRunsClipped(PixelBuffer bitmap, int x, int y) {
		int bw = bitmap.width;
		int bh = bitmap.height;
		// The comparisons are strict, so a sprite touching row 0, column 0 or the far edges takes
		// the slower path below, which writes the same pixels.
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			drawRuns(bitmap, x, y);
			return;
		}

		// Returns when the sprite lies wholly beyond an edge. Cases exactly at an edge, such as x
		// equal to bw, pass this test but write nothing, because every row or column check then
		// fails.
		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		// endY uses the unclamped y because buffer row = source row + y. Example: height 10, y 95
		// and a buffer 100 rows high give endY 5, so source rows 0 to 4 land on rows 95 to 99.
		if (y + height >= bh) endY = bh - y;
		// Example: y = -3 gives startY 3 with y clamped to 0, so source row 3 lands on buffer row
		// 0; dy counts buffer rows from that clamped y.
		if (y < 0) { startY = -y; y = 0; }
		int lastOfs, startX;
		try {
			int[] bitmappixels = bitmap.pixels;
			// With x negative this offset points left of the row, but pixels are written only
			// where startX is within 0 to bw - 1, and at those the offset is back inside the row.
			int rowBase = x + y * bw;
			for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
				lastOfs = rowBase + dy * bw;
				startX = x;
				for (int ri = 0, pi = 0, rend = runs[sy].length; ri < rend; ri += 2) {
					lastOfs += runs[sy][ri];
					startX += runs[sy][ri];
					// startX tracks the buffer column beside lastOfs, so out-of-range pixels are
					// skipped while pi and lastOfs still advance past them, keeping source and
					// destination aligned.
					for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs++, pi++, startX++)
						if (startX >= 0 && startX < bw)
							bitmappixels[lastOfs] = pixels[sy][pi];
				}
			}
		} catch (Exception e) {
			// Any exception during the copy is caught here, and the position, size and row range
			// are printed to standard error; pixels already written stay, and the method returns
			// normally.
			System.err.println(x + "," + y +
				" (" + width + "," + height + ")" +
				" (" + startY + " to " + endY + ")");
		}
	}

	/**
	 * Mirrored form of drawRunsClipped with the same row clipping; columns start at x + width,
	 * move left, and are each checked before writing.
	 */
	public void drawRunsClippedReversed(PixelBuffer bitmap, int x, int y) {
		int bw = bitmap.width, bh = bitmap.height;
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			drawRunsReversed(bitmap, x, y);
			return;
		}

		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		if (y + height >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }
		// rightEdge is the buffer column that receives source column 0, matching the start used by
		// drawRunsReversed.
		int lastOfs, rightEdge = x + width, startX;
		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw + width;
		for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
			lastOfs = rowBase + dy * bw;
			startX = rightEdge;
			for (int ri = 0, pi = 0, rend = runs[sy].length; ri < rend; ri += 2) {
				lastOfs -= runs[sy][ri];
				startX -= runs[sy][ri];
				for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs--, pi++, startX--)
					if (startX >= 0 && startX < bw)
						bitmappixels[lastOfs] = pixels[sy][pi];
			}
		}
	}





	/**
	 * Each opaque position receives GameApplet.averageColor of the sprite pixel and the pixel
	 * already in dest, so the result depends on what was drawn before. There are no bounds checks.
	 */
	public void blendRuns(PixelBuffer dest, int x, int y) {
		int[] destpixels = dest.pixels;
		int destw = dest.width;
		y = x + y * destw;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			for (int ir = 0, ip = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs += runs[row][ir];
				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++, ip++, lastOfs++)
					destpixels[lastOfs] = GameApplet.averageColor(pixels[row][ip], destpixels[lastOfs]);
			}
		}
	}

	/**
	 * Mirrored blendRuns: offsets start at column x + width and decrease, pairing each sprite
	 * pixel with the buffer pixel it lands on.
	 */
	public void blendRunsReversed(PixelBuffer dest, int x, int y) {
		int[] destpixels = dest.pixels;
		int destw = dest.width;
		y = x + y * destw + width;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			for (int ir = 0, ip = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs -= runs[row][ir];
				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++, ip++, lastOfs--)
					destpixels[lastOfs] = GameApplet.averageColor(pixels[row][ip], destpixels[lastOfs]);
			}
		}
	}

	/**
	 * Clipped blend: rows are trimmed to the buffer height, and each column is tested before its
	 * destination pixel is read and written.
	 */
	public void blendRunsClipped(PixelBuffer bitmap, int x, int y) {
		int bw = bitmap.width, bh = bitmap.height;
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			blendRuns(bitmap, x, y);
			return;
		}

		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		if (y + height >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }
		int lastOfs, startX;
		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw;
		for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
			lastOfs = rowBase + dy * bw;
			startX = x;
			for (int ri = 0, pi = 0, rend = runs[sy].length; ri < rend; ri += 2) {
				lastOfs += runs[sy][ri];
				startX += runs[sy][ri];
				for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs++, pi++, startX++)
					if (startX >= 0 && startX < bw)
						bitmappixels[lastOfs] = GameApplet.averageColor(pixels[sy][pi], bitmappixels[lastOfs]);
			}
		}
	}

	/**
	 * Mirrored clipped blend; the sprite pixel index still advances past columns that fall outside
	 * the buffer.
	 */
	public void blendRunsClippedReversed(PixelBuffer bitmap, int x, int y) {
		int bw = bitmap.width, bh = bitmap.height;
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			blendRunsReversed(bitmap, x, y);
			return;
		}

		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		if (y + height >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }
		int lastOfs, rightEdge = x + width, startX;
		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw + width;
		for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
			lastOfs = rowBase + dy * bw;
			startX = rightEdge;
			for (int ri = 0, pi = 0, rend = runs[sy].length; ri < rend; ri += 2) {
				lastOfs -= runs[sy][ri];
				startX -= runs[sy][ri];
				for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs--, pi++, startX--)
					if (startX >= 0 && startX < bw)
						bitmappixels[lastOfs] = GameApplet.averageColor(pixels[sy][pi], bitmappixels[lastOfs]);
			}
		}
	}






	/**
	 * Uses the sprite only as a mask: each opaque position becomes GameApplet.averageColor of
	 * tintColor and the existing pixel, and the sprite's own colours are never read. There are no
	 * bounds checks.
	 */
	public void blendColorRuns(PixelBuffer dest, int x, int y, int tintColor) {
		int[] destpixels = dest.pixels;
		int destw = dest.width;
		y = x + y * destw;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			for (int ir = 0, ip = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs += runs[row][ir];
				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++, ip++, lastOfs++)
					destpixels[lastOfs] = GameApplet.averageColor(tintColor, destpixels[lastOfs]);
			}
		}
	}

	/**
	 * Mirrored mask blend with tintColor, using the same offsets as blendRunsReversed.
	 */
	public void blendColorRunsReversed(PixelBuffer dest, int x, int y, int tintColor) {
		int[] destpixels = dest.pixels;
		int destw = dest.width;
		y = x + y * destw + width;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			for (int ir = 0, ip = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs -= runs[row][ir];
				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++, ip++, lastOfs--)
					destpixels[lastOfs] = GameApplet.averageColor(tintColor, destpixels[lastOfs]);
			}
		}
	}

	/**
	 * Clipped mask blend; the clipping matches drawRunsClipped, with tintColor in place of the
	 * sprite colour.
	 */
	public void blendColorRunsClipped(PixelBuffer bitmap, int x, int y, int tintColor) {
		int bw = bitmap.width, bh = bitmap.height;
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			blendColorRuns(bitmap, x, y, tintColor);
			return;
		}

		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		if (y + height >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }
		int lastOfs, startX;
		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw;
		for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
			lastOfs = rowBase + dy * bw;
			startX = x;
			for (int ri = 0, pi = 0, rend = runs[sy].length; ri < rend; ri += 2) {
				lastOfs += runs[sy][ri];
				startX += runs[sy][ri];
				for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs++, pi++, startX++)
					if (startX >= 0 && startX < bw)
						bitmappixels[lastOfs] = GameApplet.averageColor(tintColor, bitmappixels[lastOfs]);
			}
		}
	}

	/**
	 * Mirrored clipped mask blend with tintColor.
	 */
	public void blendColorRunsClippedReversed(PixelBuffer bitmap, int x, int y, int tintColor) {
		int bw = bitmap.width, bh = bitmap.height;
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			blendColorRunsReversed(bitmap, x, y, tintColor);
			return;
		}

		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		if (y + height >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }
		int lastOfs, rightEdge = x + width, startX;
		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw + width;
		for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
			lastOfs = rowBase + dy * bw;
			startX = rightEdge;
			for (int ri = 0, pi = 0, rend = runs[sy].length; ri < rend; ri += 2) {
				lastOfs -= runs[sy][ri];
				startX -= runs[sy][ri];
				for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs--, pi++, startX--)
					if (startX >= 0 && startX < bw)
						bitmappixels[lastOfs] = GameApplet.averageColor(tintColor, bitmappixels[lastOfs]);
			}
		}
	}






	/**
	 * Mixes each sprite pixel with the existing pixel through GameApplet.lerpColor using amount;
	 * an amount of zero or below draws nothing. There are no bounds checks.
	 */
	public void fadeRuns(PixelBuffer dest, int x, int y, float amount) {
		if (amount <= 0f) return;
		if (amount >= 1.0f) drawRuns(dest, x, y);

		int[] destpixels = dest.pixels;
		int destw = dest.width;
		y = x + y * destw;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			for (int ir = 0, ip = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs += runs[row][ir];
				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++, ip++, lastOfs++)
					destpixels[lastOfs] = GameApplet.lerpColor(pixels[row][ip], amount, destpixels[lastOfs]);
			}
		}
	}

	/**
	 * Mirrored fade, writing right to left from column x + width.
	 */
	public void fadeRunsReversed(PixelBuffer dest, int x, int y, float amount) {
		if (amount <= 0f) return;
		if (amount >= 1.0f) drawRunsReversed(dest, x, y);

		int[] destpixels = dest.pixels;
		int destw = dest.width;
		y = x + y * destw + width;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			for (int ir = 0, ip = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs -= runs[row][ir];
				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++, ip++, lastOfs--)
					destpixels[lastOfs] = GameApplet.lerpColor(pixels[row][ip], amount, destpixels[lastOfs]);
			}
		}
	}

	/**
	 * The amount checks run before the position tests, so a non-positive amount draws nothing even
	 * for a sprite that is partly on-screen.
	 */
	public void fadeRunsClipped(PixelBuffer bitmap, int x, int y, float amount) {
		if (amount <= 0f) return;
		if (amount >= 1.0f) drawRunsClipped(bitmap, x, y);

		int bw = bitmap.width, bh = bitmap.height;
		// A sprite fully inside goes to fadeRuns with the same amount.
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			fadeRuns(bitmap, x, y, amount);
			return;
		}

		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		if (y + height >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }
		int lastOfs, startX;
		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw;
		for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
			lastOfs = rowBase + dy * bw;
			startX = x;
			for (int ri = 0, pi = 0, rend = runs[sy].length; ri < rend; ri += 2) {
				lastOfs += runs[sy][ri];
				startX += runs[sy][ri];
				for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs++, pi++, startX++)
					if (startX >= 0 && startX < bw)
						bitmappixels[lastOfs] = GameApplet.lerpColor(pixels[sy][pi], amount, bitmappixels[lastOfs]);
			}
		}
	}

	/**
	 * Mirrored clipped fade, with the same amount checks and row range as the other clipped forms.
	 */
	public void fadeRunsClippedReversed(PixelBuffer bitmap, int x, int y, float amount) {
		if (amount <= 0f) return;
		if (amount >= 1.0f) drawRunsClippedReversed(bitmap, x, y);

		int bw = bitmap.width, bh = bitmap.height;
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			fadeRunsReversed(bitmap, x, y, amount);
			return;
		}

		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		if (y + height >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }
		int lastOfs, rightEdge = x + width, startX;
		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw + width;
		for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
			lastOfs = rowBase + dy * bw;
			startX = rightEdge;
			for (int ri = 0, pi = 0, rend = runs[sy].length; ri < rend; ri += 2) {
				lastOfs -= runs[sy][ri];
				startX -= runs[sy][ri];
				for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs--, pi++, startX--)
					if (startX >= 0 && startX < bw)
						bitmappixels[lastOfs] = GameApplet.lerpColor(pixels[sy][pi], amount, bitmappixels[lastOfs]);
			}
		}
	}






	/**
	 * Paints tintColor at every opaque position, giving a solid silhouette of the sprite;
	 * transparent runs leave the buffer untouched.
	 */
	public void fillRuns(PixelBuffer dest, int x, int y, int tintColor) {
		int[] destpixels = dest.pixels;
		int destw = dest.width;
		y = x + y * destw;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			for (int ir = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs += runs[row][ir];
				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++)
					destpixels[lastOfs++] = tintColor;
			}
		}
	}

	/**
	 * Mirrored silhouette fill, writing right to left from column x + width.
	 */
	public void fillRunsReversed(PixelBuffer dest, int x, int y, int tintColor) {
		int[] destpixels = dest.pixels;
		int destw = dest.width;
		y = x + y * destw + width;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			for (int ir = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs -= runs[row][ir];
				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++)
					destpixels[lastOfs--] = tintColor;
			}
		}
	}

	/**
	 * Clipped silhouette fill; no sprite pixel index is kept because the colour is constant.
	 */
	public void fillRunsClipped(PixelBuffer bitmap, int x, int y, int tintColor) {
		int bw = bitmap.width, bh = bitmap.height;
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			fillRuns(bitmap, x, y, tintColor);
			return;
		}

		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		if (y + height >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }
		int lastOfs, startX;
		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw;
		for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
			lastOfs = rowBase + dy * bw;
			startX = x;
			for (int ri = 0, rend = runs[sy].length; ri < rend; ri += 2) {
				lastOfs += runs[sy][ri];
				startX += runs[sy][ri];
				for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs++, startX++)
					if (startX >= 0 && startX < bw)
						bitmappixels[lastOfs] = tintColor;
			}
		}
	}

	/**
	 * Mirrored clipped silhouette fill.
	 */
	public void fillRunsClippedReversed(PixelBuffer bitmap, int x, int y, int tintColor) {
		int bw = bitmap.width, bh = bitmap.height;
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			fillRunsReversed(bitmap, x, y, tintColor);
			return;
		}

		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		if (y + height >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }
		int lastOfs, rightEdge = x + width, startX;
		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw + width;
		for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
			lastOfs = rowBase + dy * bw;
			startX = rightEdge;
			for (int ri = 0, rend = runs[sy].length; ri < rend; ri += 2) {
				lastOfs -= runs[sy][ri];
				startX -= runs[sy][ri];
				for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs--, startX--)
					if (startX >= 0 && startX < bw)
						bitmappixels[lastOfs] = tintColor;
			}
		}
	}






	/**
	 * Passes each sprite pixel through GameApplet.addColor with the three channel amounts.
	 */
	public void tintRuns(PixelBuffer dest, int x, int y, int addR, int addG, int addB) {
		// With all three amounts zero, whole runs are copied by drawRuns instead of being
		// processed pixel by pixel.
		if (addR == 0 && addG == 0 && addB == 0) { drawRuns(dest, x, y); return; }
		int[] destpixels = dest.pixels;
		int destw = dest.width;
		y = x + y * destw;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			for (int ir = 0, ip = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs += runs[row][ir];
				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++, ip++)
					destpixels[lastOfs++] = GameApplet.addColor(pixels[row][ip], addR, addG, addB);
			}
		}
	}

	/**
	 * Mirrored tint; zero amounts fall back to drawRunsReversed.
	 */
	public void tintRunsReversed(PixelBuffer dest, int x, int y, int addR, int addG, int addB) {
		if (addR == 0 && addG == 0 && addB == 0) { drawRunsReversed(dest, x, y); return; }
		int[] destpixels = dest.pixels;
		int destw = dest.width;
		y = x + y * destw + width;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			for (int ir = 0, ip = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs -= runs[row][ir];
				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++, ip++)
					destpixels[lastOfs--] = GameApplet.addColor(pixels[row][ip], addR, addG, addB);
			}
		}
	}

	/**
	 * Clipped tint, which drawWith uses for colorMode 3.
	 */
	public void tintRunsClipped(PixelBuffer bitmap, int x, int y, int addR, int addG, int addB) {
		int bw = bitmap.width, bh = bitmap.height;
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			tintRuns(bitmap, x, y, addR, addG, addB);
			return;
		}
		// Comes after the inside test because tintRuns makes the same shortcut for a sprite fully
		// inside; here the zero case goes to the clipped plain copy.
		if (addR == 0 && addG == 0 && addB == 0) { drawRunsClipped(bitmap, x, y); return; }

		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		if (y + height >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }
		int lastOfs, startX;
		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw;
		for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
			lastOfs = rowBase + dy * bw;
			startX = x;
			for (int ri = 0, pi = 0, rend = runs[sy].length; ri < rend; ri += 2) {
				lastOfs += runs[sy][ri];
				startX += runs[sy][ri];
				for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs++, pi++, startX++)
					if (startX >= 0 && startX < bw)
						bitmappixels[lastOfs] = GameApplet.addColor(pixels[sy][pi], addR, addG, addB);
			}
		}
	}

	/**
	 * Mirrored clipped tint, with its checks in the same order.
	 */
	public void tintRunsClippedReversed(PixelBuffer bitmap, int x, int y, int addR, int addG, int addB) {
		int bw = bitmap.width, bh = bitmap.height;
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			tintRunsReversed(bitmap, x, y, addR, addG, addB);
			return;
		}
		if (addR == 0 && addG == 0 && addB == 0) { drawRunsClippedReversed(bitmap, x, y); return; }

		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		if (y + height >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }
		int lastOfs, rightEdge = x + width, startX;
		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw + width;
		for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
			lastOfs = rowBase + dy * bw;
			startX = rightEdge;
			for (int ri = 0, pi = 0, rend = runs[sy].length; ri < rend; ri += 2) {
				lastOfs -= runs[sy][ri];
				startX -= runs[sy][ri];
				for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs--, pi++, startX--)
					if (startX >= 0 && startX < bw)
						bitmappixels[lastOfs] = GameApplet.addColor(pixels[sy][pi], addR, addG, addB);
			}
		}
	}






	/**
	 * Passes each sprite pixel, the three channel amounts, amount and the existing pixel to
	 * GameApplet.blendColor. With all channel amounts zero, an amount of zero or below gives a
	 * plain drawRuns copy, and any other amount goes to fadeRuns.
	 */
	public void fadeTintRuns(PixelBuffer dest, int x, int y, int addR, int addG, int addB, float amount) {
		if (addR == 0 && addG == 0 && addB == 0) { if (amount <= 0f) drawRuns(dest, x, y); else fadeRuns(dest, x, y, amount); return; }

		int[] destpixels = dest.pixels;
		int destw = dest.width;
		y = x + y * destw;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			for (int ir = 0, ip = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs += runs[row][ir];
				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++, ip++, lastOfs++)
					destpixels[lastOfs] = GameApplet.blendColor(pixels[row][ip], addR, addG, addB, amount, destpixels[lastOfs]);
			}
		}
	}

	/**
	 * Mirrored form; with no tint it chooses between drawRunsReversed and fadeRunsReversed by the
	 * same amount test.
	 */
	public void fadeTintRunsReversed(PixelBuffer dest, int x, int y, int addR, int addG, int addB, float amount) {
		if (addR == 0 && addG == 0 && addB == 0) { if (amount <= 0f) drawRunsReversed(dest, x, y); else fadeRunsReversed(dest, x, y, amount); return; }

		int[] destpixels = dest.pixels;
		int destw = dest.width;
		y = x + y * destw + width;

		for (int row = 0; row < height; row++) {
			int lastOfs = y + row * destw;

			for (int ir = 0, ip = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs -= runs[row][ir];
				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++, ip++, lastOfs--)
					destpixels[lastOfs] = GameApplet.blendColor(pixels[row][ip], addR, addG, addB, amount, destpixels[lastOfs]);
			}
		}
	}

	/**
	 * A sprite fully inside goes to fadeTintRuns, which makes the no-tint choice itself.
	 */
	public void fadeTintRunsClipped(PixelBuffer bitmap, int x, int y, int addR, int addG, int addB, float amount) {
		int bw = bitmap.width, bh = bitmap.height;
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			fadeTintRuns(bitmap, x, y, addR, addG, addB, amount);
			return;
		}
		// Reached only for sprites touching or crossing an edge, so the no-tint choice goes to the
		// clipped plain or fade routine.
		if (addR == 0 && addG == 0 && addB == 0) { if (amount <= 0f) drawRunsClipped(bitmap, x, y); else fadeRunsClipped(bitmap, x, y, amount); return; }

		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		if (y + height >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }
		int lastOfs, startX;
		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw;
		for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
			lastOfs = rowBase + dy * bw;
			startX = x;
			for (int ri = 0, pi = 0, rend = runs[sy].length; ri < rend; ri += 2) {
				lastOfs += runs[sy][ri];
				startX += runs[sy][ri];
				for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs++, pi++, startX++)
					if (startX >= 0 && startX < bw)
						bitmappixels[lastOfs] = GameApplet.blendColor(pixels[sy][pi], addR, addG, addB, amount, bitmappixels[lastOfs]);
			}
		}
	}

	/**
	 * Mirrored clipped form, with its checks in the same order as fadeTintRunsClipped.
	 */
	public void fadeTintRunsClippedReversed(PixelBuffer bitmap, int x, int y, int addR, int addG, int addB, float amount) {
		int bw = bitmap.width, bh = bitmap.height;
		if (x > 0 && x + width < bw && y > 0 && y + height < bh) {
			fadeTintRunsReversed(bitmap, x, y, addR, addG, addB, amount);
			return;
		}
		if (addR == 0 && addG == 0 && addB == 0) { if (amount <= 0f) drawRunsClippedReversed(bitmap, x, y); else fadeRunsClippedReversed(bitmap, x, y, amount); return; }

		if (x > bw || y > bh || x + width < 0 || y + height < 0) return;

		int startY = 0, endY = height;
		if (y + height >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }
		int lastOfs, rightEdge = x + width, startX;
		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw + width;
		for (int sy = startY, dy = 0; sy < endY; sy++, dy++) {
			lastOfs = rowBase + dy * bw;
			startX = rightEdge;
			for (int ri = 0, pi = 0, rend = runs[sy].length; ri < rend; ri += 2) {
				lastOfs -= runs[sy][ri];
				startX -= runs[sy][ri];
				for (int sop = 0, nop = runs[sy][ri + 1]; sop < nop; sop++, lastOfs--, pi++, startX--)
					if (startX >= 0 && startX < bw)
						bitmappixels[lastOfs] = GameApplet.blendColor(pixels[sy][pi], addR, addG, addB, amount, bitmappixels[lastOfs]);
			}
		}
	}






	// Shadows use every fourth sprite row and are drawn flipped vertically.
	public void shadowRuns(PixelBuffer dest, int x, int y, PixelSprite shadow, int dx, int dy, float amount) {
		// The sprite supplies only the shape: each opaque position of a sampled row receives
		// GameApplet.scaleBrightness of the shadow pixel at the same buffer position shifted by
		// (dx, dy), with amount. Neither buffer is bounds-checked.
		int[] destpixels = dest.pixels;
		int destw = dest.width;
		// destBase starts the shadow's lowest row. Example: height 48 gives 12 shadow rows, so
		// source row 0 lands on row y + 11 and source row 44 on row y.
		final int destBase = x + (y + height / shadowRowStep - 1) * destw;

		int[] spritePixels = shadow.pixels;
		final int stride = shadow.width;
		// The shadow buffer is indexed with its own width as stride and the same bottom-up row
		// order, so the pixel read sits at the written column + dx and row + dy.
		final int alphaBase = x + dx + (y + dy + height / shadowRowStep - 1) * stride;

		// Rows step by shadowRowStep, and each step moves one buffer row up, which flips the
		// shadow vertically.
		for (int row = 0; row < height; row += shadowRowStep) {
			int lastOfs = destBase - row / shadowRowStep * destw;
			int shadOfs = alphaBase - row / shadowRowStep * stride;

			for (int ir = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs += runs[row][ir];
				shadOfs += runs[row][ir];

				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++) {
					destpixels[lastOfs++] = GameApplet.scaleBrightness(spritePixels[shadOfs++], amount);
				}
			}
		}
	}

	/**
	 * Mirrored shadow: both offsets start at column x + width and move left together, so the
	 * shadow pixel read stays at the written position shifted by (dx, dy).
	 */
	public void shadowRunsReversed(PixelBuffer dest, int x, int y, PixelSprite shadow, int dx, int dy, float amount) {
		int[] destpixels = dest.pixels;
		int destw = dest.width;
		final int destBase = x + (y + height / shadowRowStep - 1) * destw + width;

		int[] spritePixels = shadow.pixels;
		final int stride = shadow.width;
		final int alphaBase = x + dx + (y + dy + height / shadowRowStep - 1) * stride + width;

		for (int row = 0; row < height; row += shadowRowStep) {
			int lastOfs = destBase - row / shadowRowStep * destw;
			int shadOfs = alphaBase - row / shadowRowStep * stride;

			for (int ir = 0, nord = runs[row].length; ir < nord; ir += 2) {
				lastOfs -= runs[row][ir];
				shadOfs -= runs[row][ir];

				for (int sop = 0, nop = runs[row][ir + 1]; sop < nop; sop++) {
					destpixels[lastOfs--] = GameApplet.scaleBrightness(spritePixels[shadOfs--], amount);
				}
			}
		}
	}

	/**
	 * sh is the shadow's height in buffer rows and replaces the sprite height in the inside test,
	 * the reject test and the row range.
	 */
	public void shadowRunsClipped(PixelBuffer bitmap, int x, int y, PixelSprite shadow, int dx, int dy, float amount) {
		int bw = bitmap.width, bh = bitmap.height, sh = height / shadowRowStep;
		if (x > 0 && x + width < bw && y > 0 && y + sh < bh) {
			shadowRuns(bitmap, x, y, shadow, dx, dy, amount);
			return;
		}

		if (x > bw || y > bh || x + width < 0 || y + sh < 0) return;

		// startY and endY count shadow rows, not sprite rows; y is clamped as in the other clipped
		// forms.
		int startY = 0, endY = sh;
		if (y + sh >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }

		int[] bitmappixels = bitmap.pixels;
		int rowBase = x + y * bw;

		int[] spritePixels = shadow.pixels;
		final int stride = shadow.width;
		// Built from the clamped y, matching rowBase, so the shadow read stays at the written
		// position shifted by (dx, dy).
		final int alphaBase = x + dx + (y + dy) * stride;

		int shadOfs, lastOfs;
		int ir, rend;
		// row is the shadow row index, reading source row row * 4, and bx is its buffer row
		// counted from the clamped y; bx falls as row rises, which keeps the vertical flip.
		// Example: height 40 gives sh 10; with y 95 and a buffer 100 rows high, endY is 5, so row
		// runs 5 to 9 and bx 4 down to 0, putting source row 20 on buffer row 99 and source row 36
		// on row 95.
		for (int row = sh - endY, bx = endY - 1 - startY; row < sh - startY; row++, bx--) {
			lastOfs = rowBase + bx * bw;
			shadOfs = alphaBase + bx * stride;

			// Runs exactly once per row, because sy passes row * shadowRowStep after the first
			// pass; destX tracks the buffer column for the per-pixel edge test.
			for (int sy = row * shadowRowStep, destX = x; sy == row * shadowRowStep; sy += shadowRowStep) {
				for (ir = 0, rend = runs[sy].length; ir < rend; ir += 2) {
					lastOfs += runs[sy][ir];
					shadOfs += runs[sy][ir];
					destX += runs[sy][ir];

					for (int sop = 0, nop = runs[sy][ir + 1]; sop < nop; sop++, shadOfs++, lastOfs++, destX++)
						if (destX >= 0 && destX < bw)
							bitmappixels[lastOfs] = GameApplet.scaleBrightness(spritePixels[shadOfs], amount);
				}
			}
		}
	}

	/**
	 * Mirrored clipped shadow, with the row mapping of shadowRunsClipped and columns moving left
	 * from x + width.
	 */
	public void shadowRunsClippedReversed(PixelBuffer bitmap, int x, int y, PixelSprite shadow, int dx, int dy, float amount) {
		int bw = bitmap.width, bh = bitmap.height, h = height / shadowRowStep;
		if (x > 0 && x + width < bw && y > 0 && y + h < bh) {
			shadowRunsReversed(bitmap, x, y, shadow, dx, dy, amount);
			return;
		}

		if (x > bw || y > bh || x + width < 0 || y + h < 0) return;

		int startY = 0, endY = h;
		if (y + h >= bh) endY = bh - y;
		if (y < 0) { startY = -y; y = 0; }

		int[] bitmappixels = bitmap.pixels;
		// Both starting offsets add width, so each row is walked right to left as in
		// shadowRunsReversed.
		int rowBase = x + y * bw + width;

		int[] spritePixels = shadow.pixels;
		final int stride = shadow.width;
		final int alphaBase = x + dx + (y + dy) * stride + width;

		int shadOfs, lastOfs;
		int ir, rend;
		for (int row = h - endY, bx = endY - 1 - startY; row < h - startY; row++, bx--) {
			lastOfs = rowBase + bx * bw;
			shadOfs = alphaBase + bx * stride;

			// destX starts at x + width and falls with each pixel; only columns inside the buffer
			// are written, while both offsets keep moving.
			for (int sy = row * shadowRowStep, destX = x + width; sy == row * shadowRowStep; sy += shadowRowStep) {
				for (ir = 0, rend = runs[sy].length; ir < rend; ir += 2) {
					lastOfs -= runs[sy][ir];
					shadOfs -= runs[sy][ir];
					destX -= runs[sy][ir];

					for (int sop = 0, nop = runs[sy][ir + 1]; sop < nop; sop++, shadOfs--, lastOfs--, destX--)
						if (destX >= 0 && destX < bw)
							bitmappixels[lastOfs] = GameApplet.scaleBrightness(spritePixels[shadOfs], amount);
				}
			}
		}
	}

}
