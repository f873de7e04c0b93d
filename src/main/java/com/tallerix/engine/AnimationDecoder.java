/*
 * Decodes a chunked indexed-colour animation stream frame by frame into one shared IndexedImage,
 * with palette as its 256-entry ARGB colour table. The constructor parses the header, seeks to the
 * first frame and decodes it. Each later decodeFrame call reads one frame header, applies that
 * frame's chunks in place over the previous picture, and moves the reader on. Frames must
 * therefore be read in order, and reset is the only way back to the start. decodeChunk dispatches
 * on the chunk type to palette loaders and pixel decoders that write into the shared buffer.
 */
package com.tallerix.engine;

public class AnimationDecoder {
    public int[] palette;
    public IndexedImage buffer;
    public int frameCount;
    public int currentFrame;
    private BitReader reader;
    private boolean transparent;
    private final int chunkColor256 = 4;
    private final int chunkDeltaFlc = 7;
    private final int chunkColor64 = 11;
    private final int chunkDeltaFli = 12;
    private final int chunkBlack = 13;
    private final int chunkByteRun = 15;
    private final int chunkFliCopy = 16;
    private final int paletteSize = 256;
    private int transparentIndex;
    private int firstFrameOffset;

    AnimationDecoder(BitReader readerIn, int transparentIndex) {
        // An empty stream leaves reader, palette and buffer null, so no other method may then be
        // called.
        if(readerIn.length() == 0) {
            return;
        }

        currentFrame = 0;
        this.transparentIndex = transparentIndex;
        this.reader = readerIn;

        this.reader.readInt();
        int version = this.reader.readShort();
        frameCount = this.reader.readShort();
        int width = this.reader.readShort();
        int height = this.reader.readShort();
        this.reader.skip(4);

        // With a version field of 44817 frames start at fixed offset 128; any other value means
        // the offset is read from the header after 64 further bytes.
        if(version == 44817) {
            this.reader.readShort();
            firstFrameOffset = 128;
        } else {
            this.reader.readInt();
            this.reader.skip(60);
            firstFrameOffset = this.reader.readInt();
        }

        this.reader.seek(firstFrameOffset);

        // Every entry starts as opaque black, so indices never set by a palette chunk still draw
        // as black.
        palette = new int[paletteSize];
        for(int p = 0; p < paletteSize; ++p)
            palette[p] = 0xFF000000;

        buffer = new IndexedImage(palette, width, height);

        decodeFrame();
    }

    public void finalize() {
        buffer = null;
        palette = null;
    }

    public void reset() {
        currentFrame = 0;
        reader.seek(firstFrameOffset);
        decodeFrame();
    }

    public boolean decodeFrame() {
        // -1 marks that the last frame was passed; further calls do nothing and keep returning
        // true until reset.
        if(currentFrame == -1)
            return true;

        int position = reader.position(); // start position
        int frameLength = reader.readInt();
        int type = reader.readShort();
        int chunkCount = reader.readShort();
        reader.skip(8);

        // Only frames whose type field is 61946 are decoded; any other frame leaves the picture
        // unchanged and is skipped by its length.
        if(type == 61946) {
            if(chunkCount == 0)
                setTransparent(false);
            else {
                setTransparent(true);
                for(int o = 0; o < chunkCount; ++o)
                    decodeChunk();
            }
        }

        // The constructor decodes with currentFrame 0 and leaves it at 1; with frameCount 3 the
        // calls at 1 and 2 return false, and the call at 3 decodes, sets -1 and returns true
        // without seeking past that frame.
        if(currentFrame == frameCount) {
            currentFrame = -1;
            return true;
        }

        currentFrame++;
        // Seeking by the stored frame length keeps the reader aligned even when the chunks did not
        // consume the whole frame.
        reader.seek(position + frameLength);
        return false;
    }

    private void readPalette(int chunkType) {

        int start = 0;
        int end = 0;
        int pCount = reader.readShort();

        // Each packet skips some entries after the previous packet's end and then sets count
        // entries; a count byte of 0 means all 256.
        for(int p = 0; p < pCount; ++p) {
            start = end + reader.readByte();
            int count = reader.readByte();
            if(count == 0)
                count = paletteSize;
            end = start + count;

            for(int c = start; c < end; ++c) {
                int color;
                if(chunkType == chunkColor256)
                    color = (reader.readByte() << 16) | (reader.readByte() << 8) | reader.readByte() | 0xFF000000;
                else
                    color = (reader.readByte() << 18) | (reader.readByte() << 10) | (reader.readByte() << 2) | 0xFF000000;
                // Entries past index 255 are still read from the stream but not stored.
                if(c >= 0 && c < paletteSize)
                    palette[c] = color;
            }
        }

        // Reapplied after every palette chunk so a palette change cannot make the transparent
        // index opaque again; 0 there means zero alpha.
        if(transparentIndex != -1)
            palette[transparentIndex] = 0;
    }

    private void readRawPixels() {

        for(int p = 0; p < buffer.pixels.length; ++p) {
            buffer.pixels[p] = reader.readByte();
        }
    }

    private void fillZero() {
        for(int p = 0; p < buffer.pixels.length; ++p)
            buffer.pixels[p] = 0;
    }

    /**
     * Discards writes outside the buffer, so malformed run data cannot throw.
     */
    private void putPixel(int dp, int value) {
        if(dp >= 0 && dp < buffer.pixels.length)
            buffer.pixels[dp] = value;
    }

    private void decodeRleRuns() {
        // dp is never reset per row, so each row's runs must cover exactly one row width for later
        // rows to line up.
        int dp = 0;
        int ds = buffer.height;

        while(ds > 0) {
            --ds;

            int numRuns = reader.readByte();
            while(numRuns > 0) {
                --numRuns;

                int rLen = reader.readByte();

                // In this chunk a count below 128 repeats one byte; a count such as 253 means 256
                // - 253 = 3 literal bytes follow.
                if(rLen < 128) {
                    final int sc = reader.readByte();
                    while(rLen > 0) {
                        --rLen;
                        putPixel(dp, sc);
                        ++dp;
                    }
                } else {
                    rLen = 256 - rLen;
                    while(rLen > 0) {
                        --rLen;
                        putPixel(dp, reader.readByte());
                        ++dp;
                    }
                }
            }
        }
    }

    private void decodeRleRows() {
        // Reads the first line to change and the number of lines; each line's start offset is then
        // computed from its index.
        final int scanStart = reader.readShort();
        final int scanEnd = scanStart + reader.readShort();
        int dp = 0;

        for(int ds = scanStart; ds < scanEnd; ++ds) {
            dp = ds * buffer.width;

            int numRuns = reader.readByte();

            while(numRuns > 0) {
                --numRuns;

                // Each packet begins with a column skip relative to where the previous packet
                // ended.
                dp += reader.readByte();
                int rLen = reader.readByte();

                // The sense is the reverse of decodeRleRuns: below 128 copies that many literal
                // bytes, otherwise repeats one byte 256 minus the count times.
                if(rLen < 128) {
                    while(rLen > 0) {
                        --rLen;
                        putPixel(dp, reader.readByte());
                        ++dp;
                    }
                } else {
                    rLen = 256 - rLen;
                    int sc = reader.readByte();
                    while(rLen > 0) {
                        --rLen;
                        putPixel(dp, sc);
                        ++dp;
                    }
                }
            }
        }
    }

    private void decodeRleStripes() {
        int scanCount = reader.readShort();
        int scan = 0;

        for(int ds = 0; ds < scanCount; ++ds) {
            int colCopy = -1;
            int ops = reader.readShort();

            // top bits 11: number of lines to skip
            while(ops>>14 == 3) {
                // A word such as 65534 has both top bits set and skips 65536 - 65534 = 2 lines;
                // several such words may come before the packet count.
                scan += 65536 - ops;
                ops = reader.readShort();
            }

            // top bits 10: last pixel of the line
            if(ops>>14 == 2) {
                // The low byte is kept and written to the line's last column after the line's
                // packets.
                colCopy = 255 & ops;
                ops = reader.readShort();
            }

            int dp = scan * buffer.width;

            while(ops > 0) {
                --ops;
                dp += reader.readByte();
                int rLen = reader.readByte();

                // Counts here are in pixel pairs: below 128 reads that many literal pairs,
                // otherwise repeats one pair 256 minus the count times, so 254 writes 4 pixels.
                if(rLen < 128) {
                    for(int rl = 0; rl < rLen; ++rl) {
                        putPixel(dp, reader.readByte());
                        dp += 1;
                        putPixel(dp, reader.readByte());
                        dp += 1;
                    }
                } else {
                    int c1 = reader.readByte();
                    int c2 = reader.readByte();
                    int rl = 256 - rLen;
                    while(rl > 0) {
                        --rl;
                        putPixel(dp, c1);
                        ++dp;
                        putPixel(dp, c2);
                        ++dp;
                    }
                }
            }

            if(colCopy != -1)
                putPixel((scan + 1) * buffer.width - 1, colCopy);

            // Each decoded line moves on by one, in addition to any lines skipped before it.
            scan++;
        }
    }

    private void decodeChunk() {

        // The recorded start and size let the final seek skip unknown chunk types and any bytes a
        // decoder left unread.
        int start = reader.position();
        int size = reader.readInt();
        int type = reader.readShort();

        switch(type) {
            case chunkFliCopy:
                readRawPixels();
                break;
            case chunkColor256:
                readPalette(chunkColor256);
                break;
            case chunkColor64:
                readPalette(chunkColor64);
                break;
            case chunkByteRun:
                decodeRleRuns();
                break;
            case chunkDeltaFli:
                decodeRleRows();
                break;
            case chunkDeltaFlc:
                decodeRleStripes();
                break;
            case chunkBlack:
                fillZero();
                break;
            default:
                break;
        }
        reader.seek(start + size);
    }

    public void setTransparent(boolean value) {
        transparent = value;
    }
}
