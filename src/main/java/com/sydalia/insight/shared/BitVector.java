package com.sydalia.insight.shared;

import java.util.BitSet;

/**
 * A vector of bits of a fixed length, kept in its hex text form in the summary records: each hex
 * digit holds 4 bits, the first digit the first 4 bits (most significant bit first).
 */
public class BitVector {

    private static final String HEX_DIGITS = "0123456789ABCDEF";

    private final BitSet m_bits;

    private final int m_length;

    /**
     * @param length the number of bits.
     */
    private BitVector(int length) {
        m_length = length;
        m_bits = new BitSet(length);
    }

    /**
     * Builds a bit vector from its hex digits. Digits beyond the length are ignored, and missing
     * digits are 0 bits.
     *
     * @param hexDigits the hex digits.
     * @param length the number of bits.
     * @return the bit vector.
     * @throws NumberFormatException if a character is not a hex digit.
     */
    public static BitVector hexToBitVector(char[] hexDigits, int length) {
        BitVector bitVector = new BitVector(length);
        int digits = Math.min(hexDigits.length, (length + 3) / 4);

        for (int i = 0; i < digits; i++) {
            int digit = Character.digit(hexDigits[i], 16);
            if (digit < 0) {
                throw new NumberFormatException("Invalid hex digit '" + hexDigits[i] + "' in bit vector");
            }
            for (int bit = 0; bit < 4; bit++) {
                int index = i * 4 + bit;
                if ((index < length) && ((digit & (8 >> bit)) != 0)) {
                    bitVector.m_bits.set(index);
                }
            }
        }

        return bitVector;
    }

    /**
     * Sets every bit that is set in the other vector (within the length of this one).
     *
     * @param other the other bit vector.
     */
    public void or(BitVector other) {
        BitSet otherBits = (BitSet) other.m_bits.clone();
        if (other.m_length > m_length) {
            otherBits.clear(m_length, other.m_length);
        }
        m_bits.or(otherBits);
    }

    /**
     * @return the hex digits of the vector, one a 4 bits.
     */
    public String toString() {
        int digits = (m_length + 3) / 4;
        StringBuilder sb = new StringBuilder(digits);

        for (int i = 0; i < digits; i++) {
            int digit = 0;
            for (int bit = 0; bit < 4; bit++) {
                if (m_bits.get(i * 4 + bit)) {
                    digit |= 8 >> bit;
                }
            }
            sb.append(HEX_DIGITS.charAt(digit));
        }

        return sb.toString();
    }
}
