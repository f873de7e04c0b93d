/*
 * Holds an image as palette indices plus a palette, and can cut it down to the region that differs
 * from a background index. findBounds scans rows from the top and the bottom, and columns from the
 * left and the right, for the first pixel not equal to the given index. trim uses index 0 and
 * crops to that box. toIntBitmap expands the indices into palette colors.
 */
package com.tallerix.engine;

public class IndexedImage {
    public int[] pixels;
    public int[] palette;
    public int width;
    public int height;

    public IndexedImage() {
    }

    public IndexedImage(int[] palette, int width, int height) {
        this.palette = palette;
        this.width = width;
        this.height = height;
        // Pixels are row-major, so (x, y) is at x + y * width; the new array already holds zeros,
        // so the loop below only restates that.
        pixels = new int[this.width * this.height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0;
        }
    }

    public void finalize() {
        pixels = null;
        palette = null;
    }

    /**
     * Both corners are inclusive: crop(2, 1, 4, 3) copies a 3x3 block row by row, starting at
     * index 2 + 1 * width. The result uses the same palette array, and the bounds must lie inside
     * the image.
     */
    public IndexedImage crop(int x1, int y1, int x2, int y2) {
        int cropWidth = x2 - x1 + 1;
        int rows = y2 - y1 + 1;
        IndexedImage cropped = new IndexedImage(palette, cropWidth, rows);
        int source = x1 + y1 * width; // index into pixels
        int dest = 0;                 // index into cropped.pixels

        int r = rows;
        while (r-- > 0) {
            System.arraycopy(pixels, source, cropped.pixels, dest, cropWidth);
            source = source + width;
            dest = dest + cropWidth;
        }
        return cropped;
    }

    public IndexedImage cropToBounds(Rect r) {
        return crop(r.x1, r.y1, r.x2, r.y2);
    }

    public IndexedImage trim() {
        Rect r = getBounds();
        if (r == null) {
            // A uniform image has no bounds, so trim falls back to a full-size copy.
            r = new Rect(0, 0, width - 1, height - 1);
        }
        return cropToBounds(r);
    }

    private int firstMismatchInRow(int row, int color) {
        int base = row * width;
        for (int col = 0; col < width; col++) {
            if (pixels[col + base] == color) {
                continue;
            } else {
                return col;
            }
        }
        return -1; // no mismatch
    }

    private int firstMismatchInColumn(int col, int color) {
        int offset = col;
        for (int row = 0; row < height; row++) {
            if (pixels[offset] == color) {
                offset = offset + width;
                continue;
            } else {
                return row;
            }
        }
        return -1; // no mismatch
    }

    public Rect getBounds() {
        return findBounds(0);
    }

    public Rect findBounds(int color) {
        int col;
        int row;

        // These start past the opposite edges so the final check can tell that no mismatch was
        // found; if any pixel differs, all four scans succeed together.
        int x1 = width, y1 = height;
        int x2 = -1, y2 = -1;

        row = 0;
        while (row < height) {
            col = firstMismatchInRow(row, color);
            if (col < 0) {
                row++;
            } else {
                y1 = row;
                row = height;
            }
        }

        row = height - 1;
        while (row >= 0) {
            col = firstMismatchInRow(row, color);
            if (col < 0) {

                row--;
            } else {
                y2 = row;
                row = -1;
            }
        }

        col = 0;
        while (col < width) {
            row = firstMismatchInColumn(col, color);
            if (row < 0) {
                col++;
            } else {
                x1 = col;
                col = width;
            }
        }

        col = width - 1;
        while (col >= 0) {
            row = firstMismatchInColumn(col, color);
            if (row < 0) {
                col--;
            } else {
                x2 = col;
                col = -1;
            }
        }

        // For a 4x3 image whose only non-matching pixels are (1,1) and (2,1), the scans give
        // Rect(1, 1, 2, 1).
        if (!(x1 == width && y1 == height && x2 == -1 && y2 == -1)) {
            return new Rect(x1, y1, x2, y2);
        } else {
            return null;
        }
    }

    public IntBitmap toIntBitmap() {
        IntBitmap buf = new IntBitmap(width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Each stored index must be a valid position in palette.
            buf.pixels[i] = palette[pixels[i]];
        }
        return buf;
    }

}
