/*
 * Builds a bitmap font from a grid image and draws strings by drawing one RleSprite per character.
 * Glyphs are indexed directly by char code, so a character is drawn only if its code is below 384
 * and a glyph was stored for it; other characters are skipped without moving the pen. applyStyle
 * measures the style's label to place it by anchor, and drawWith then picks a draw variant by
 * colour mode, each walking the string and advancing by glyph width plus spacing.
 */
package com.tallerix.engine;

public class BitmapFont implements Renderer {

    RleSprite[] glyphs = new RleSprite[384];

    final int firstChar = 32;
    final int lastChar = 127;

    public int charWidth, charHeight;
    public int spacing;

    /**
     * Cells are read left to right, top to bottom, and stored from _firstChar upward until
     * _numChars glyphs exist, so _firstChar plus _numChars must not exceed 384.
     */
    public BitmapFont(IntBitmap _bmp, int _firstChar, int _numChars, int _spacing, int _numCols, int _numRows, int _cellWidth, int _cellHeight, int _margin, boolean _crop) {
        IntBitmap temp;
        int letterCount = 0;
        int totalWidth = 0;

        charWidth = _cellWidth;
        charHeight = _cellHeight;

        for (int row = 0; row < _numRows; row++) {
            if (letterCount >= _numChars) {
                break;
            }
            for (int col = 0; col < _numCols; col++) {
                if (letterCount >= _numChars) {
                    break;
                }

                // Cells start after one margin and are separated by one; with margin 1 and cell
                // width 8, column 2 spans x 19 to 26 inclusive.
                temp = _bmp.copy().crop(_margin + col * (_margin+_cellWidth), _margin + row * (_margin+_cellHeight), col * (_margin+_cellWidth) + _margin + _cellWidth-1, row * (_margin+_cellHeight) + _margin + _cellHeight-1);

                // Cropping to content gives each glyph its own width, which measure and the draw
                // loops use as its advance.
                if (_crop) {
                    temp.cropToContent();
                }
                glyphs[letterCount + _firstChar] = new RleSprite(temp, 0);

                totalWidth += glyphs[letterCount + _firstChar].width;
                letterCount++;
            }
        }

        // The space always gets a blank glyph a third of the cell width rounded up, e.g. 3 pixels
        // for 8-wide cells, replacing any glyph the grid gave code 32.
        glyphs[32] = new RleSprite(new IntBitmap((int) Math.ceil(_cellWidth / 3.0f), charHeight), 0);

        spacing = _spacing;
    }

    public int handleCommand(String _path) {
        return -1;
    }

    /**
     * The result includes the spacing after the last glyph: widths 5 and 6 with spacing 1 give 13.
     */
    public int measure(String s) {
        if(s == null) {
            return 0;
        }

        int length = 0;

        for(int c = 0; c < s.length(); ++c) {
            if(s.charAt(c) < glyphs.length && glyphs[s.charAt(c)] != null) {
                length += glyphs[s.charAt(c)].width + spacing;
            }
        }

        return length;
    }

    public void finalize() {
        for(int i = 0; i < glyphs.length; ++i) {
            glyphs[i] = null;
        }

        glyphs = null;
    }

    public void applyStyle(Style _style) {
        _style.left = _style.originX;
        _style.top = _style.originY;

        // charWidth is overwritten with the whole label's width, so after this call it no longer
        // holds the cell width from the constructor.
        charWidth = measure(_style.label);

        // The anchor picks which point of the text box lands on the origin: 0 centre, 1 bottom
        // centre, 2 bottom left, 3 middle left, 5 top centre, 6 top right, 7 middle right, 8
        // bottom right, any other value top left; a 40 by 10 label at origin (100, 50) with anchor
        // 0 gets left 80, top 45.
        switch (_style.anchor) {
            case 3:
                _style.top -= charHeight / 2;
                break;
            case 5:
                _style.left -= charWidth / 2;
                break;
            case 7:
                _style.left -= charWidth;
                _style.top -= charHeight / 2;
                break;
            case 8:
                _style.left -= charWidth;
                _style.top -= charHeight;
                break;
            case 2:
                _style.top -= charHeight;
                break;
            case 1:
                _style.left -= charWidth / 2;
                _style.top -= charHeight;
                break;
            case 0:
                _style.left -= charWidth / 2;
                _style.top -= charHeight / 2;
                break;
            case 6:
                _style.left -= charWidth;

                break;
        }

        // right and bottom are one past the box, left plus width and top plus height.
        _style.right = _style.left + charWidth;
        _style.bottom = _style.top + charHeight;

    }

    public void drawWith(PixelBuffer _dest, Style _style) {
        // Mode 2 blends, mode 1 fills glyph pixels with the value held in red, mode 3 tints with
        // red, green and blue, and every other mode draws glyphs clipped to the destination.
        switch (_style.colorMode) {
            case 2:
                drawTextBlended(_dest, _style.left, _style.top, _style.label);
                break;
            case 1:
                drawTextFilled(_dest, _style.left, _style.top, _style.label, _style.red);
                break;

            case 3:
                drawTextTinted(_dest, _style.left, _style.top, _style.label, _style.red, _style.green, _style.blue);
                break;
            default:
                drawTextClipped(_dest, _style.left, _style.top, _style.label);
                break;
        }
    }

    /**
     * Uses the unclipped sprite draw, so the whole string must lie inside the destination.
     */
    public void drawText(PixelBuffer _dest, int _dx, int _dy, String _text) {
        if(_text == null) {
            return;
        }

        for(int c = 0; c < _text.length(); ++c) {
            if(_text.charAt(c) < glyphs.length && glyphs[_text.charAt(c)] != null) {
                glyphs[_text.charAt(c)].drawRuns(_dest, _dx, _dy);
                _dx += glyphs[_text.charAt(c)].width + spacing;
            }
        }
    }

    public void drawTextClipped(PixelBuffer _dest, int _dx, int _dy, String _text) {
        if(_text == null) {
            return;
        }

        for(int c = 0; c < _text.length(); ++c) {
            if(_text.charAt(c) < glyphs.length && glyphs[_text.charAt(c)] != null) {
                glyphs[_text.charAt(c)].drawRunsClipped(_dest, _dx, _dy);
                _dx += glyphs[_text.charAt(c)].width + spacing;
            }
        }
    }

    public void drawTextFilled(PixelBuffer _dest, int _dx, int _dy, String _text, int _argb) {
        if(_text == null) {
            return;
        }

        for(int c = 0; c < _text.length(); ++c) {
            if(_text.charAt(c) < glyphs.length && glyphs[_text.charAt(c)] != null) {
                glyphs[_text.charAt(c)].fillRunsClipped(_dest, _dx, _dy, _argb);
                _dx += glyphs[_text.charAt(c)].width + spacing;
            }
        }
    }

    public void drawTextBlended(PixelBuffer _dest, int _dx, int _dy, String _text) {
        if(_text == null) {
            return;
        }

        for(int c = 0; c < _text.length(); ++c) {
            if(_text.charAt(c) < glyphs.length && glyphs[_text.charAt(c)] != null) {
                glyphs[_text.charAt(c)].blendRunsClipped(_dest, _dx, _dy);
                _dx += glyphs[_text.charAt(c)].width + spacing;
            }
        }
    }

    /**
     * Also unclipped, unlike drawTextFadedClipped.
     */
    public void drawTextFaded(PixelBuffer _dest, int _dx, int _dy, String _text, float _amount) {
        if(_text == null) {
            return;
        }

        for(int c = 0; c < _text.length(); ++c) {
            if(_text.charAt(c) < glyphs.length && glyphs[_text.charAt(c)] != null) {
                glyphs[_text.charAt(c)].fadeRuns(_dest, _dx, _dy, _amount);
                _dx += glyphs[_text.charAt(c)].width + spacing;
            }
        }
    }

    public void drawTextFadedClipped(PixelBuffer _dest, int _dx, int _dy, String _text, float _amount) {
        if(_text == null) {
            return;
        }

        for(int c = 0; c < _text.length(); ++c) {
            if(_text.charAt(c) < glyphs.length && glyphs[_text.charAt(c)] != null) {
                glyphs[_text.charAt(c)].fadeRunsClipped(_dest, _dx, _dy, _amount);
                _dx += glyphs[_text.charAt(c)].width + spacing;
            }
        }
    }

    public void drawTextTinted(PixelBuffer _dest, int _dx, int _dy, String _text, int _r, int _g, int _b) {
        if(_text == null) {
            return;
        }

        for(int c = 0; c < _text.length(); ++c) {
            if(_text.charAt(c) < glyphs.length && glyphs[_text.charAt(c)] != null) {
                glyphs[_text.charAt(c)].tintRunsClipped(_dest, _dx, _dy, _r, _g, _b);
                _dx += glyphs[_text.charAt(c)].width + spacing;
            }
        }
    }

}
