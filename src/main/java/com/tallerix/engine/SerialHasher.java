package com.tallerix.engine;

public class SerialHasher {
    final String hexDigits = "0123456789ABCDEF";

    int seed;
    int state;
    int codeLength;

    public SerialHasher(int _seed, int _codeLength) {
        seed = _seed;
        codeLength = _codeLength;
    }

    int nextStateByte() {
        // Each call adds 3 to the shared state, then Math.abs and the mask keep it in 0..255, so
        // successive values step through 3, 6, 9 from a zero seed.
        state += 3;
        state = Math.abs(state) & 0xFF;
        return state;
    }

    public boolean verify(String ownerName, String code) {
        if (ownerName == null || code == null || ownerName.length() == 0 || code.length() == 0) return false;
        String verification = computeCode(ownerName);
        // The candidate is upper-cased first, so lower-case hex digits in the entered code still
        // match.
        return verification.equals(code.toUpperCase());
    }

    public String computeCode(String ownerName) {
        byte[] name = ownerName.getBytes();
        int[] key = new int[codeLength];
        String hexCode = "";

        //// Offset from the space character
        for (int i = 0; i < name.length; ++i) {
            name[i] -= 32;
        }

        //// Clear
        for (int i = 0; i < key.length; ++i) {
            key[i] = 0;
        }

        //// Stretch a short name over the key
        double index = 0;
        if (name.length <= codeLength) {
            // With 3 name bytes and a code length of 6 the step is 0.5, so key positions read name
            // indices 0, 0, 1, 1, 2, 2.
            double indexAdvance = (double) name.length / (double) codeLength;
            for (int i = 0; i < key.length; ++i) {
                key[i] = name[(int) index];
                index += indexAdvance;
            }
        }

        //// Fold a long name into the key
        else {
            // With 6 name bytes and a code length of 3 the step is 0.5, so key[0] sums bytes 0 and
            // 1, and so on.
            double indexAdvance = (double) codeLength / (double) name.length;
            for (int i = 0; i < name.length; ++i) {
                key[(int) index] += name[i];
                index += indexAdvance;
            }
        }

        //// 0-F
        state = seed;
        // The state is reset to the seed just before this loop, so the same name always yields the
        // same code.
        for (int i = 0; i < key.length; ++i) {
            key[i] += nextStateByte();
        }
        for (int i = 0; i < key.length; ++i) {
            // Each key value is reduced modulo 16 to pick one hex digit per key slot.
            hexCode += hexDigits.charAt(key[i] % hexDigits.length());
        }

        return hexCode;
    }
}
