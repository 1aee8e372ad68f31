package com.sydalia.api.sharedutil.utilities;

import java.io.Serializable;
import java.util.BitSet;

/**
 * A vector of bits that grows as bits beyond its size are set, kept by the loader functions in
 * record object fields and written out in its hex text form: each hex digit holds 4 bits, the
 * first digit the first 4 bits (most significant bit first).
 */
public class BitVector implements Serializable {

	private static final long serialVersionUID = -2915302377484623841L;

	private static final String HEX_DIGITS = "0123456789ABCDEF";

	/** the set bits */
	private BitSet m_bits;

	/** number of bits in the vector */
	private int m_size;

	/**
	 * An empty vector; it grows as bits are set.
	 */
	public BitVector() {
		this(0);
	}

	/**
	 * @param size the number of bits, all cleared.
	 */
	public BitVector(int size) {
		m_size = size;
		m_bits = new BitSet(size);
	}

	/**
	 * Builds a bit vector from its hex digits, 4 bits a digit.
	 * @param hexDigits the hex digits.
	 * @return the bit vector.
	 * @throws NumberFormatException if a character is not a hex digit.
	 */
	public static BitVector hexToBitVector(char[] hexDigits) {
		BitVector bitVector = new BitVector(hexDigits.length * 4);

		for (int i = 0; i < hexDigits.length; i++) {
			int digit = Character.digit(hexDigits[i], 16);
			if (digit < 0) {
				throw new NumberFormatException("Invalid hex digit '" + hexDigits[i] + "' in bit vector");
			}
			for (int bit = 0; bit < 4; bit++) {
				if ((digit & (8 >> bit)) != 0) {
					bitVector.m_bits.set(i * 4 + bit);
				}
			}
		}

		return bitVector;
	}

	/**
	 * Sets a bit; a bit beyond the size grows the vector up to it.
	 * @param bit the bit index.
	 */
	public void set(int bit) {
		setBit(bit);
	}

	/**
	 * Sets a bit; a bit beyond the size grows the vector up to it.
	 * @param bit the bit index.
	 */
	public void setBit(int bit) {
		m_bits.set(bit);
		if (bit >= m_size) {
			m_size = bit + 1;
		}
	}

	/**
	 * Sets every bit that is set in the other vector; the size becomes the larger of both.
	 * @param other the other bit vector.
	 */
	public void or(BitVector other) {
		m_bits.or(other.m_bits);
		m_size = Math.max(m_size, other.m_size);
	}

	/**
	 * Sets the bits of the other vector from the given offset on, so bit i of the other vector
	 * becomes bit offset + i of this one; the vector grows to hold the whole other vector.
	 * @param offset the bit index where the other vector starts.
	 * @param other the vector to append.
	 */
	public void appendBitVector(int offset, BitVector other) {
		for (int bit = other.m_bits.nextSetBit(0); bit >= 0; bit = other.m_bits.nextSetBit(bit + 1)) {
			m_bits.set(offset + bit);
		}
		m_size = Math.max(m_size, offset + other.m_size);
	}

	/**
	 * @param startBit the first bit of the window.
	 * @param length the number of bits of the window.
	 * @return a new vector of the given length holding the bits from startBit on; bits past the
	 * end of this vector are cleared.
	 */
	public BitVector createSubVector(int startBit, int length) {
		BitVector subVector = new BitVector(length);
		subVector.m_bits = m_bits.get(startBit, startBit + length);
		return subVector;
	}

	/**
	 * Prints the title, the size, the set bits and the hex form of the vector to the standard
	 * output.
	 * @param title the text printed first.
	 */
	public void printBitVectorData(String title) {
		System.out.println(title + ": size=" + m_size + " bits=" + m_bits + " hex=" + toString());
	}

	/**
	 * @return the hex digits of the vector, one a 4 bits; an empty vector gives an empty string.
	 */
	public String toString() {
		int digits = (m_size + 3) / 4;
		StringBuffer sb = new StringBuffer(digits);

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
