package com.sydalia.insight.commonutils;

import java.util.BitSet;

/**
 * A class that handles converting bit arrays to BitSets and vice versa
 *
 */
public class BitUtils {
//-----------------------------------------------------------------------------------
//                  Class Constants
//-----------------------------------------------------------------------------------

    /**
     * The amount of bits in a byte.
     */
    private static final int BYTE_SIZE = 8;

//-----------------------------------------------------------------------------------
//                  Main Methods
//-----------------------------------------------------------------------------------

    /**
     * Converts a byte array to a BitSet
     *
     * @param bitArray The taken array.
     * @return The BitSet.
     */
    public static BitSet bitArrayToBitSet(final byte[] bitArray) {
        // Bits are read most significant first: byte 0x80 at index 0 sets bit 0, and 0x01 sets bit
        // 7.
        BitSet result = new BitSet(bitArray.length * BYTE_SIZE);
        for (int i = 0; i < bitArray.length; i++) {
            byte current = bitArray[i];
            for (int j = 0; j < BYTE_SIZE; j++) {
                if ((current & 0x80) == 0x80) {
                    result.set(i * BYTE_SIZE + j);
                }
                // Shifts a copy of the byte, so the caller's array is left unchanged.
                current <<= 1;
            }
        }
        return result;
    }

    /**
     * Converts a BitSet object into a byte array.
     * NOTE: the length of the result is based on the BitSet's size() (the number of bits
     * of space in use), rounded up to the nearest amount of bytes (8 bits).
     *
     * @param bs the BitSet object
     * @return the byte array that made from the bitSet.
     */
    public static byte[] bitSetToBitArray(final BitSet bs) {
        byte[] setOne = {-128, 64, 32, 16, 8, 4, 2, 1};
        byte[] setZero = {127, -81, -49, -17, -9, -6, -4, -2};
        // Length comes from size(), the allocated capacity, not length(); a set holding only bit 3
        // usually still gives 8 bytes.
        int byteArrayLength = bs.size() / BYTE_SIZE;
        if (bs.size() % BYTE_SIZE != 0) {
            byteArrayLength++;
        }
        byte[] result = new byte[byteArrayLength];
        for (int i = 0; i < bs.size(); i++) {
            if (bs.get(i)) {
                // Mirrors bitArrayToBitSet: bit i goes to byte i/8, most significant bit first.
                result[i / BYTE_SIZE] |= setOne[i % BYTE_SIZE];
            } else {
                // Zero bits are already 0 in a new array, so these AND masks only run over bytes
                // that start out empty.
                result[i / BYTE_SIZE] &= setZero[i % BYTE_SIZE];
            }
        }
        return result;
    }
}
