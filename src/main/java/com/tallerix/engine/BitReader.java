/*
 * Sequential cursor reader whose wider reads are built from consecutive byte reads; seek and skip
 * move the cursor freely, even beyond the array.
 */
package com.tallerix.engine;

// little-endian reader over a byte array; reads past the end give 0
public class BitReader {
    private byte[] data;
    private int pos;

    public BitReader(byte[] data) {
        this.data = data;
    }

    public int length() {
        return data.length;
    }

    public int position() {
        return pos;
    }

    public void seek(int p) {
        pos = p;
    }

    public void skip(int n) {
        pos += n;
    }

    public int readByte() {
        int b = pos < data.length ? data[pos] & 0xFF : 0;
        pos++;
        return b;
    }

    public int readShort() {
        // The first byte read is the low byte: bytes 0x34, 0x12 give 0x1234.
        return readByte() | readByte() << 8;
    }

    public int readInt() {
        return readShort() | readShort() << 16;
    }
}
