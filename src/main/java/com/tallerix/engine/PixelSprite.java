/*
 * Holds an uncompressed ARGB image copied from a bitmap or pixel buffer, and draws it into a
 * PixelBuffer either as a straight copy or with a colour adjustment per pixel. applyStyle turns
 * the style's origin and anchor into an edge box of the sprite's size, and drawWith draws at that
 * box's top-left corner. Rows are stored one after another, width pixels each.
 */
package com.tallerix.engine;

public class PixelSprite implements Renderer {

    public int width;
    public int height;
    public int[] pixels;

    /**
     * Copies exactly width times height values, so the source array must hold at least that many.
     */
    public PixelSprite(IntBitmap _bmp) {
        width = _bmp.width;
        height = _bmp.height;
        pixels = new int[(width * height)];

        System.arraycopy(_bmp.pixels, 0, pixels, 0, pixels.length);
    }

    // copy pixels from a buffer
    public PixelSprite(PixelBuffer _copy) {
        width = _copy.width;
        height = _copy.height;
        pixels = new int[width * height];

        System.arraycopy(_copy.pixels, 0, pixels, 0, pixels.length);
    }

    public void finalize() {
        pixels = null;
    }

    public int handleCommand(String _path) {
        return -1;
    }

    public void applyStyle(Style _style) {
        _style.left = _style.originX;
        _style.top = _style.originY;

        // Same anchor layout as the font: the number picks which point of the sprite's box lands
        // on the origin, and any other value leaves the origin at the top left.
        switch (_style.anchor) {
            case 3:
                _style.top -= height / 2;
                break;
            case 5:
                _style.left -= width / 2;
                break;
            case 7:
                _style.left -= width;
                _style.top -= height / 2;
                break;
            case 8:
                _style.left -= width;
                _style.top -= height;
                break;
            case 2:
                _style.top -= height;
                break;
            case 1:
                _style.left -= width / 2;
                _style.top -= height;
                break;
            case 0:
                _style.left -= width / 2;
                _style.top -= height / 2;
                break;
            case 6:
                _style.left -= width;
                break;
        }

        _style.right = _style.left + width;
        _style.bottom = _style.top + height;
    }

    public void drawWith(PixelBuffer _dest, Style _style) {

        // Only mode 3 adjusts colours; every other mode is a plain clipped copy.
        switch (_style.colorMode) {
            case 3:
                blitColored(_dest, _style.left, _style.top, _style.red, _style.green, _style.blue);
                break;
            default:
                blitClipped(_dest, _style.left, _style.top);
                break;
        }
    }

    /**
     * Only the right and bottom edges are clamped, so _sx and _sy must be non-negative; pixels are
     * copied as they are, alpha included, with no blending.
     */
    public void blit(PixelBuffer _dest, int _sx, int _sy) {
        int origDy = _dest.width * _sy + _sx;
        int origDs = 0;

        for(int y = 0; y < Math.min(height, _dest.height - _sy); ++y) {
            System.arraycopy(pixels, origDs, _dest.pixels, origDy, Math.min(width, _dest.width - _sx));
            origDs += width;
            origDy += _dest.width;
        }
    }

    public void blitClipped(PixelBuffer _dest, int _dx, int _dy) {
        int ds = 0;
        int dx = _dx + width;

        // Moving the start column into ds skips the part left of the destination: at _dx -3 with
        // width 10, copying starts at source column 3 and covers 7 columns.
        if (_dx < 0) {
            ds = -_dx;
            _dx = 0;
        }

        if (dx > _dest.width) {
            dx = _dest.width;
        }

        dx -= _dx;
        // Nothing is drawn when the sprite lies entirely left or right of the destination.
        if (dx <= 0) {
            return;
        }
        int dy = _dy + height;

        if (_dy < 0) {
            // Rows above the top edge are skipped by advancing ds whole source rows.
            ds -= _dy * width;
            _dy = 0;
        }

        if (dy > _dest.height) {
            dy = _dest.height;
        }

        dy -= _dy;
        if (dy <= 0) {
            return;
        }
        // dst and ds now point at the first visible pixel, and each row advances them by their own
        // widths.
        int dst = _dest.width * _dy + _dx;

        for(int y = 0; y < dy; ++y) {

            System.arraycopy(pixels, ds, _dest.pixels, dst, dx);
            ds += width;
            dst += _dest.width;

        }
    }

    public void blitColored(PixelBuffer _dest, int _dx, int _dy, int _r, int _g, int _b) {

        int ds = 0;
        int dx = _dx + width;

        if (_dx < 0) {
            ds = -_dx;
            _dx = 0;
        }

        if (dx > _dest.width) {
            dx = _dest.width;
        }

        dx -= _dx;
        if (dx <= 0) {
            return;
        }
        int dy = _dy + height;

        if (_dy < 0) {
            ds -= _dy * width;
            _dy = 0;
        }

        if (dy > _dest.height) {
            dy = _dest.height;
        }

        dy -= _dy;
        if (dy <= 0) {
            return;
        }
        int dst = _dest.width * _dy +_dx;

        for(int y = 0; y < dy; ++y) {
            for(int x = 0; x < dx; ++x) {
                // Each visible pixel is replaced by GameApplet.addColor of the source pixel and
                // the given components instead of a plain copy.
                _dest.pixels[dst + x] = GameApplet.addColor(pixels[ds + x], _r, _g, _b);
            }

            dst += _dest.width;
            ds += width;
        }
    }
}
