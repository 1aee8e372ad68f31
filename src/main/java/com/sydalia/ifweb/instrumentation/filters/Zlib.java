package com.sydalia.ifweb.instrumentation.filters;

/**
 * Helpers for building raw deflate stored blocks and merging CRC-32 values.
 */
public final class Zlib
{
	private static final int GF2_DIM = 32; 		// dimension of GF(2) vectors (len of poly)
	private static final long CRC32_POLYNOMIAL = 0xEDB88320L;

	/**
	 * Stored block header: final flag byte, then LEN and its one's complement NLEN, little-endian.
	 * LEN is 16 bits, so buf must be at most 65535 bytes; for 300 bytes LEN is 2C 01 and NLEN D3
	 * FE.
	 */
	public static byte[] createUnCompressedBlocks(byte[] buf, boolean finalBlock)
	{
		byte[] unCompressedBlock = new byte[buf.length + 5];

		unCompressedBlock[0] = (byte)(finalBlock ? 1 : 0);
		unCompressedBlock[1] = (byte)(buf.length & 0xFF);
		unCompressedBlock[2] = (byte)((buf.length >> 8) & 0xFF);
		unCompressedBlock[3] = (byte)~unCompressedBlock[1];
		unCompressedBlock[4] = (byte)~unCompressedBlock[2];
		System.arraycopy(buf, 0, unCompressedBlock, 5, buf.length);
		return unCompressedBlock;
	}
	
	/**
	 * Writes the low 32 bits little-endian; 0x12345678 becomes 78 56 34 12. Higher bits are
	 * dropped.
	 */
	public static void longToBuf(long x, byte[] b, int off)
	{
		b[off++] = (byte)(x & 0xFF);
		b[off++] = (byte)((x & 0xFF00) >> 8);
		b[off++] = (byte)((x & 0xFF0000) >> 16);
		b[off++] = (byte)((x & 0xFF000000) >> 24);
	}

	public static long bufToLong(byte[] b, int off)
	{
		// Masking with long constants keeps sign extension of the bytes out of the 32-bit result.
		return ((b[off+3]<<24) & 0xff000000L)| ((b[off+2]<<16) & 0x00ff0000L)|((b[off+1]<<8) & 0x0000ff00L)|(b[off] & 0x000000ffL);
	}

	/**
	 * Based on the zlib source code - combine two crc values as if they are calculated on buffers that are concatenated
	 */
	public static long crc32_combine(long crc1, long crc2, int len2)
	{
		if (len2 == 0)
		{
			// degenerate case
			return crc1;
		}
		
		// put operator for one zero bit in odd
		long[] even = new long[GF2_DIM];
		long[] odd = new long[GF2_DIM];
		
		
		// Row 0 is the reflected polynomial and row n shifts bit n-1 into place, giving the
		// operator that appends one zero bit.
		odd[0] = CRC32_POLYNOMIAL;
		long row = 1;
		for (int n = 1; n < GF2_DIM; n++)
		{
			odd[n] = row;
			row <<= 1;
		}
		
		// put operator for two zero bits in even
		gf2_matrix_square(even, odd);

		// put operator for four zero bits in odd
		gf2_matrix_square(odd, even);

		// Each pass squares the operator, doubling the zero count it applies, and applies it when
		// the matching bit of len2 is set; odd and even alternate so no copy is needed.
		while (true)
		{
	        // apply len2 zeros to crc1 (first square will put the operator for one zero byte, eight zero bits, in even)
	        gf2_matrix_square(even, odd);

			if ((len2 & 1) != 0)
			{
				crc1 = gf2_matrix_times(even, crc1);
			}
			
			len2 >>= 1;

			// if no more bits set, then done
			if (len2 == 0)
			{	
				break;
			}

	        // another iteration of the loop with odd and even swapped
			gf2_matrix_square(odd, even);
			if ((len2 & 1) != 0)
			{
		        crc1 = gf2_matrix_times(odd, crc1);
			}
				
			len2 >>= 1;

			// if no more bits set, then done
			if (len2 == 0)
			{	
				break;
			}
		}

		// return combined crc
		crc1 ^= crc2;
		return crc1;
	}
	
	// Convert matrix into new matrix
	private static void gf2_matrix_square(long[] square, long[] mat)
	{
		int n;

		for (n = 0; n < GF2_DIM; n++)
		{
			square[n] = gf2_matrix_times(mat, mat[n]);
		}
	}

	// Multiplies a matrix by a vector
	private static long gf2_matrix_times(long[] mat, long vec)
	{
		long sum = 0;
		int index = 0;
		while (vec != 0)
		{
			if ((vec & 1) != 0)
			{
				sum ^= mat[index];
			}
			
			vec >>= 1;
			index++;
		}
		
		return sum;
	}
}
