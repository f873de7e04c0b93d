/*
 * Turns an animation or a grid image into an array of run-length sprites, one per frame, plus a
 * bounds rectangle per frame. From a decoder it makes two passes: the first records each frame's
 * bounds and their union, and the second converts every frame, optionally cropped to that union so
 * all frames share one size. applyStyle and drawWith delegate to the frame chosen by the style's
 * frameIndex, while the drawFrame methods take a frame number and call one sprite drawing variant
 * directly.
 */
package com.tallerix.engine;

public class SpriteSheet implements Renderer {

    public RleSprite[] frames;
    public Rect[] bounds;
    public int minX, minY, maxX, maxY;
    public int fullWidth, fullHeight;
    public int index = 0, count;

    public SpriteSheet(AnimationDecoder _dec, boolean _crop) {

        // Starts as an inverted rectangle so real frame bounds define it; if no frame yields
        // bounds it stays unchanged.
        Rect found = new Rect(99999, 99999, -99999, -99999);

        // calculate bounds
        bounds = new Rect[_dec.frameCount];
        for(int b = 0; b < _dec.frameCount; ++b) {
            // The decoder already holds frame 0 from its constructor, so each frame is measured
            // before decodeFrame moves on to the next.
            bounds[b] = _dec.buffer.findBounds(0);
            if(bounds[b] != null)
                found = found.union(bounds[b]);
            _dec.decodeFrame();
        }

        minX = found.x1;
        minY = found.y1;
        // maxX and maxY hold the union's width and height, not its right and bottom coordinates.
        maxX = found.width();
        maxY = found.height();

        fullWidth = _dec.buffer.width;
        fullHeight = _dec.buffer.height;

        count = 0;

        // extract frames
        _dec.reset();
        frames = new RleSprite[_dec.frameCount];

        // The first pass leaves the decoder with no frames left, so without the reset above every
        // extracted frame would repeat the last picture.
        for(int c = 0; c < _dec.frameCount; ++c) {
            IntBitmap cache = null;

            if (_crop) {
                cache = (_dec.buffer.cropToBounds(found)).toIntBitmap();
            } else {
                cache = _dec.buffer.toIntBitmap();
            }

            frames[c] = new RleSprite(cache, 0);
            _dec.decodeFrame();

            count++;
        }
    }

    public SpriteSheet(IntBitmap _bmp, int _numCols, int _numRows, int _margin, int _frameWidth, int _frameHeight) {

        IntBitmap[] result = _bmp.split(_numCols, _numRows, _margin, _frameWidth, _frameHeight);

        minX = 0;
        minY = 0;
        maxX = _frameWidth;
        maxY = _frameHeight;

        count = result.length;

        bounds = new Rect[count];

        // calculate bounds
        for(int b = 0; b < count; ++b) {
            // Grid frames always cover their whole cell; the end coordinates are inclusive, hence
            // the minus 1. fullWidth and fullHeight stay 0 in this constructor.
            bounds[b] = new Rect(0, 0, maxX - 1, maxY - 1);
        }

        frames = new RleSprite[count];
        for(int c = 0; c < count; ++c) {

            frames[c] = new RleSprite(result[c], 0);
        }
    }

    public void finalize() {
        for(int s = 0; s < frames.length; ++s) {
            frames[s] = null;
        }

        frames = null;
    }

    public int handleCommand(String _path) {
        return -1;
    }

    public void applyStyle(Style _style) {
        // A negative frameIndex leaves the style untouched; an index past the last frame throws.
        if(_style.frameIndex >= 0) {
            frames[_style.frameIndex].applyStyle(_style);
        }
    }

    public void drawWith(PixelBuffer _dest, Style _style) {
        if(_style.frameIndex >= 0) {
            frames[_style.frameIndex].drawWith(_dest, _style);
        }
    }

    public void drawFrame(PixelBuffer _dest, int _frame, int _dx, int _dy) {
        frames[_frame].drawRuns(_dest, _dx, _dy);
    }

    public void drawFrameReversed(PixelBuffer _dest, int _frame, int _dx, int _dy) {
        frames[_frame].drawRunsReversed(_dest, _dx, _dy);
    }

    public void drawFrameClipped(PixelBuffer _dest, int _frame, int _dx, int _dy) {
        frames[_frame].drawRunsClipped(_dest, _dx, _dy);
    }

    public void drawFrameClippedReversed(PixelBuffer _dest, int _frame, int _dx, int _dy) {
        frames[_frame].drawRunsClippedReversed(_dest, _dx, _dy);
    }

    public void drawFrameBlended(PixelBuffer _dest, int _frame, int _dx, int _dy) {
        frames[_frame].blendRunsClipped(_dest, _dx, _dy);
    }

    public void drawFrameBlendedReversed(PixelBuffer _dest, int _frame, int _dx, int _dy) {
        frames[_frame].blendRunsClippedReversed(_dest, _dx, _dy);
    }

    public void drawFrameFaded(PixelBuffer _dest, int _frame, int _dx, int _dy, float _amount) {
        frames[_frame].fadeRunsClipped(_dest, _dx, _dy, _amount);
    }

    public void drawFrameFilled(PixelBuffer _dest, int _frame, int _dx, int _dy, int _rgb) {
        frames[_frame].fillRunsClipped(_dest, _dx, _dy, _rgb);
    }

    public void drawFrameFilledReversed(PixelBuffer _dest, int _frame, int _dx, int _dy, int _rgb) {
        frames[_frame].fillRunsClippedReversed(_dest, _dx, _dy, _rgb);
    }

    public void drawFrameColorBlended(PixelBuffer _dest, int _frame, int _dx, int _dy, int _rgb) {
        frames[_frame].blendColorRunsClipped(_dest, _dx, _dy, _rgb);
    }

    public void drawFrameColorBlendedReversed(PixelBuffer _dest, int _frame, int _dx, int _dy, int _rgb) {
        frames[_frame].blendColorRunsClippedReversed(_dest, _dx, _dy, _rgb);
    }

}
