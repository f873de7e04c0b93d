/*
 * Builds tiny FLC files in memory, writes them to temp files and checks GameApplet.decodeFrames.
 * It covers frame count, size, palette colours, transparency, cropping, padding after a chunk, and
 * a blank frame keeping its size when cropped.
 */
package com.tallerix.engine;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.After;
import org.junit.Test;

public class FlcDecoderTest {
    private GameApplet app = new GameApplet();

    @After
    public void tearDown() {
        app.dispose();
    }

    /**
     * Writes one chunk: a 32-bit size that counts its own six header bytes plus the data, a 16-bit
     * type, then the data, little-endian as set on the buffer.
     */
    private static void chunk(ByteBuffer b, int type, byte[] data) {
        b.putInt(6 + data.length).putShort((short) type).put(data);
    }

    // 4x3 FLC, frame 1: palette (1 red, 2 green) and raw pixels with a transparent first column; frame 2: all index 2 by runs
    private static byte[] flc() {
        ByteBuffer b = ByteBuffer.allocate(400).order(ByteOrder.LITTLE_ENDIAN);
        // After a zeroed size come the magic value, frame count 2, width 4 and height 3.
        b.putInt(0).putShort((short) 0xAF12).putShort((short) 2).putShort((short) 4).putShort((short) 3);
        b.position(80);
        // The value stored at byte 80 equals the position where the first frame is written.
        b.putInt(128);
        b.position(128);
        // Frame size is 16 + 19 + 18: the 16-byte frame header, the palette chunk of 6 + 13 bytes
        // and the pixel chunk of 6 + 12. Then come the chunk count 2 and eight zero bytes.
        b.putInt(16 + 19 + 18).putShort((short) 0xF1FA).putShort((short) 2).put(new byte[8]);
        chunk(b, 4, new byte[] {1, 0, 0, 3, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 0});
        chunk(b, 16, new byte[] {0, 1, 1, 2, 0, 1, 1, 2, 0, 2, 2, 2});
        b.putInt(16 + 15).putShort((short) 0xF1FA).putShort((short) 1).put(new byte[8]);
        chunk(b, 15, new byte[] {1, 4, 2, 1, 4, 2, 1, 4, 2});
        // Copies only the written bytes, not the rest of the 400-byte buffer.
        byte[] out = new byte[b.position()];
        System.arraycopy(b.array(), 0, out, 0, out.length);
        return out;
    }

    @Test
    public void decodesFramesToSizeAndColours() throws Exception {
        File f = File.createTempFile("test", ".spr");
        f.deleteOnExit();
        FileOutputStream os = new FileOutputStream(f);
        os.write(flc());
        os.close();

        IntBitmap[] frames = GameApplet.decodeFrames(f.getPath(), false);
        assertEquals(2, frames.length);
        assertEquals(4, frames[0].width);
        assertEquals(3, frames[0].height);
        // Index 0 decodes to a fully transparent 0, index 1 to opaque red and index 2 to opaque
        // green.
        assertEquals(0, frames[0].pixels[0]);
        assertEquals(0xFFFF0000, frames[0].pixels[1]);
        assertEquals(0xFF00FF00, frames[0].pixels[3]);
        for (int i = 0; i < 12; i++)
            assertEquals(0xFF00FF00, frames[1].pixels[i]);

        IntBitmap[] cropped = GameApplet.decodeFrames(f.getPath(), true);
        // Cropping drops the transparent first column, so pixel 0 of the 3-wide frame is the
        // former pixel 1. The second frame has no transparent column and stays 4 wide.
        assertEquals(3, cropped[0].width);
        assertEquals(0xFFFF0000, cropped[0].pixels[0]);
        assertEquals(4, cropped[1].width);
    }

    private static String save(byte[] data) throws Exception {
        File f = File.createTempFile("test", ".spr");
        f.deleteOnExit();
        FileOutputStream os = new FileOutputStream(f);
        os.write(data);
        os.close();
        return f.getPath();
    }

    // 4x3 FLC of one frame with a given palette chunk size (padding after its data) and raw or blank pixels
    private static byte[] oneFrame(int paletteSize, byte[] raw) {
        ByteBuffer b = ByteBuffer.allocate(400).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0).putShort((short) 0xAF12).putShort((short) 1).putShort((short) 4).putShort((short) 3);
        b.position(80);
        b.putInt(128);
        b.position(128);
        b.putInt(16 + paletteSize + 6 + raw.length).putShort((short) 0xF1FA).putShort((short) 2).put(new byte[8]);
        b.putInt(paletteSize).putShort((short) 4).put(new byte[] {1, 0, 0, 3, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 0});
        // Skips paletteSize - 19 bytes past the 19 written, so a size of 20 leaves one byte of
        // padding that the decoder must step over.
        b.position(b.position() + paletteSize - 19);
        // Without pixel data, an empty chunk of type 13 is written instead.
        chunk(b, raw.length == 0 ? 13 : 16, raw);
        byte[] out = new byte[b.position()];
        System.arraycopy(b.array(), 0, out, 0, out.length);
        return out;
    }

    @Test
    public void skipsPaddingAfterAChunk() throws Exception {
        IntBitmap[] frames = GameApplet.decodeFrames(save(oneFrame(20, new byte[] {0, 1, 1, 2, 0, 1, 1, 2, 0, 2, 2, 2})), false);
        assertEquals(0xFFFF0000, frames[0].pixels[1]);
        assertEquals(0xFF00FF00, frames[0].pixels[11]);
    }

    @Test
    public void croppingABlankFrameKeepsItsSize() throws Exception {
        String blank = save(oneFrame(19, new byte[0]));
        IntBitmap[] frames = GameApplet.decodeFrames(blank, true);
        assertEquals(4, frames[0].width);
        assertEquals(3, frames[0].height);
        // The frame decodes entirely to 0, and cropping keeps the full 4x3 size instead of
        // shrinking it away.
        assertEquals(0, frames[0].pixels[11]);
        assertEquals(1, GameApplet.loadAnimationFrom(blank, null, false).count);
    }
}
