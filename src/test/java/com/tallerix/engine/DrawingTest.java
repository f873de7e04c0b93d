/*
 * Unit checks of drawing helpers: the clock's support, bitmap font handling of characters outside
 * its glyphs, sprite blitting with clipping, a hue fade on the back buffer, and a frame animation
 * running the same length each time it is started.
 */
package com.tallerix.engine;

import static org.junit.Assert.*;

import com.garsavan.java.timer.nanotimer.NanoClock;
import java.awt.Color;
import org.junit.Test;

public class DrawingTest {
    @Test
    public void nanoClockIsSupportedOnThisJvm() {
        assertTrue(new NanoClock().isSupported());
    }

    @Test
    public void fontSkipsCharactersOutsideItsGlyphs() {
        IntBitmap sheet = new IntBitmap(6, 3);
        // A fully opaque white sheet, so any glyph drawn shows as 0xFFFFFFFF.
        for (int i = 0; i < sheet.pixels.length; i++)
            sheet.pixels[i] = 0xFFFFFFFF;
        BitmapFont font = new BitmapFont(sheet, 65, 2, 1, 2, 1, 3, 3, 0, false);
        assertEquals(8, font.measure("A\u20acB"));

        PixelBuffer dest = new PixelBuffer(Color.black, 10, 5);
        font.drawText(dest, 0, 0, "\u20acA");
        // Both drawing paths must skip the euro sign. Pixel 0 being white shows it left no gap
        // before the A.
        font.drawTextClipped(dest, 0, 0, "\u20acA");
        assertEquals(0xFFFFFFFF, dest.pixels[0]);
    }

    @Test
    public void spriteBlitsItsOwnSizeAtPosition() {
        PixelSprite sprite = new PixelSprite(new IntBitmap(new int[] {1, 2, 3, 4}, 2, 2));
        PixelBuffer dest = new PixelBuffer(Color.black, 4, 4);
        sprite.blit(dest, 1, 1);
        assertEquals(Color.black.getRGB(), dest.pixels[0]);
        // Indices are row-major in a 4-wide buffer: (1,1) is 5, (2,1) is 6, (1,2) is 9 and (2,2)
        // is 10. Index 11 lies outside the sprite.
        assertEquals(1, dest.pixels[5]);
        assertEquals(2, dest.pixels[6]);
        assertEquals(3, dest.pixels[9]);
        assertEquals(4, dest.pixels[10]);
        assertEquals(Color.black.getRGB(), dest.pixels[11]);

        PixelBuffer small = new PixelBuffer(Color.black, 1, 1);
        // Only the sprite's top-left pixel fits the 1x1 target; the rest is clipped.
        sprite.blit(small, 0, 0);
        assertEquals(1, small.pixels[0]);
    }

    @Test
    public void hueGradientShiftsTheOriginalImage() {
        PixelBuffer saved = GameApplet.backBuffer;
        // The fade works on the shared static back buffer, so it is swapped for a 2x2 one here and
        // restored in finally for later tests.
        GameApplet.backBuffer = new PixelBuffer(Color.black, 2, 2);
        try {
            HueGradient fade = new HueGradient(10, 0, 0, 0, 100, 100, 100, null);
            fade.init();
            for (int i = 0; i < 3; i++)
                fade.step();
            assertEquals(GameApplet.addColor(Color.black.getRGB(), 20, 20, 20), GameApplet.backBuffer.pixels[0]);
        } finally {
            GameApplet.backBuffer = saved;
        }
    }

    @Test
    public void repeatingAnimationRepeatsOnEveryStart() {
        Actor actor = new Actor(null, 4, 0, 0, 0);
        FrameAnimation anim = new FrameAnimation(2, 1.0, "1,2");
        int[] steps = new int[2];
        for (int run = 0; run < 2; run++) {
            actor.setAction(anim);
            // The 100-step cap ends a run that never finishes, so the count assertion fails
            // instead of the test hanging.
            while (!anim.isDone() && steps[run] < 100) {
                actor.update();
                steps[run]++;
            }
        }
        assertEquals(4, steps[0]);
        // Restarting the same animation through setAction must reset it to the full length.
        assertEquals(steps[0], steps[1]);
    }
}
