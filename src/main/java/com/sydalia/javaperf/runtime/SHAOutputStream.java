package com.sydalia.javaperf.runtime;

import java.io.OutputStream;

/**
 * An output stream that computes a SHA-1 digest of everything written to it.
 * {@link #getHashCode()} folds the first 64 bits of the digest into a
 * <code>long</code>.
 */
public final
class SHAOutputStream
    extends OutputStream
{
  /**
   * Write the specified byte.
   * @param b The byte to write.
   */
  public
  void write(final int b)
  {
    // Append to the current word (this stream is big-endian).
    final int word = ((int) byteCount & 63) >>> 2;
    // Byte position within the word counted from the most significant end; byteCount 5 gives word
    // 1, shift 16.
    final int shift = (~ (int) byteCount & 3) << 3;
    // Clears the old byte first, since words is reused across blocks and still holds the previous
    // block's data.
    words[word] = (words[word] & ~ (255 << shift)) | ((b & 255) << shift);
    // Ready to finalize a block?
    if (((int) byteCount & 63) == 63)
      computeBlock();
    // Incremented after computeBlock so the block check sees the index of the 64th byte, 63.
    ++ byteCount;
  }

  /**
   * Write all of the given bytes.
   * @param content The content to write.
   */
  public
  void write(final byte [] content)
  {
    write(content, 0, content.length);
  }

  /**
   * Write the specified number of bytes starting with the
   * specified offset.
   * @param content The content to write.
   * @param offset The offset within the content to start at.
   * @param length The number of bytes to write.
   */
  public
  void write(
    final byte [] content,
    int offset,
    int length)
  {
    // Byte-at-a-time until word-aligned.
    while (length > 0 && (((int) byteCount & 3) != 0))
    {
      // Stops at a word boundary so the loop below can store whole big-endian words.
      write(content [offset]);
      ++ offset;
      -- length;
    }
    // Word-at-a-time.
    while (length >= 4)
    {
      // Stored straight into the word; valid only because byteCount is a multiple of 4 here.
      final int index = ((int) byteCount & 63) >> 2;
      final int value =
        ((content [offset    ] & 255) << 24)
        | ((content [offset + 1] & 255) << 16)
        | ((content [offset + 2] & 255) <<  8)
        | (content [offset + 3] & 255);
      words[index] = value;
      // Counted before the block check, unlike single-byte writes, so a full block shows as a
      // remainder of 0.
      byteCount += 4;
      if (((int) byteCount & 63) == 0)
        computeBlock();
      length -= 4;
      offset += 4;
    }
    // Byte-at-a-time until we're done.
    while (length > 0)
    {
      write(content [offset]);
      -- length;
      ++ offset;
    }
  }

  /**
   * Pad and finish the digest, then return its first 8 bytes combined
   * into a <code>long</code> (the first byte being the least significant).
   */
  public
  long getHashCode()
  {
    // Only the first 8 bytes are used, but all 20 are filled so the layout matches a full SHA-1
    // digest.
    final byte [] digest = new byte [20];
    // Pad using 1000...; enough for one block.
    final long bitLength = byteCount << 3;
    // Padding bit; the length must be taken before this write, as padding also increases
    // byteCount.
    write(128);
    // Leaves 8 bytes for the 64-bit length; if already past 56, this wraps through a full extra
    // block.
    while (((int) byteCount & 63) != 56)
      write(0);
    // Append the bit count and process the last padded block.
    words[14] = (int) (bitLength >>> 32);
    words[15] = (int) (bitLength & -1L);
    // Keeps byteCount on the block boundary; the length is stored as two words rather than through
    // write().
    byteCount += 8;
    // The state is finalized by this call, so a second call or further writes give a different
    // result.
    computeBlock();
    // Copy into the output buffer (this stream is big-endian).
    digest[0 ] = (byte) (h0 >>> 24);
    digest[1 ] = (byte) (h0 >>> 16);
    digest[2 ] = (byte) (h0 >>> 8);
    digest[3 ] = (byte) (h0 >>> 0);
    digest[4 ] = (byte) (h1 >>> 24);
    digest[5 ] = (byte) (h1 >>> 16);
    digest[6 ] = (byte) (h1 >>> 8);
    digest[7 ] = (byte) (h1 >>> 0);
    digest[8 ] = (byte) (h2 >>> 24);
    digest[9 ] = (byte) (h2 >>> 16);
    digest[10] = (byte) (h2 >>> 8);
    digest[11] = (byte) (h2 >>> 0);
    digest[12] = (byte) (h3 >>> 24);
    digest[13] = (byte) (h3 >>> 16);
    digest[14] = (byte) (h3 >>> 8);
    digest[15] = (byte) (h3 >>> 0);
    digest[16] = (byte) (h4 >>> 24);
    digest[17] = (byte) (h4 >>> 16);
    digest[18] = (byte) (h4 >>> 8);
    digest[19] = (byte) (h4 >>> 0);
    // Little-endian fold: digest[0] ends up as the least significant byte, digest[7] as the most
    // significant.
    long suid = 0L;
    for (int i = Math.min(digest.length, 8);
         -- i >= 0;)
      suid = (suid << 8L) | (digest [i] & 255L);
    return suid;
  }

  /**
   * Compute the digest of every word in this block.
   */
  private
  void computeBlock()
  {
    // Indices 16 to 79 are a scratch schedule rebuilt for each block; only 0 to 15 hold input.
    final int [] w = words;
    // Expand the 16 32-bit words to 80 32-bit words.
    for (int t = 16; t <= 79; ++ t)
    {
      final int x = w [t -  3] ^ w [t -  8]
                      ^ w [t - 14] ^ w [t - 16];
      // Rotate left by 1.
      w [t] = (x << 1) | (x >>> 31);
    }
    // Compute the hash.
    int a = h0;
    int b = h1;
    int c = h2;
    int d = h3;
    int e = h4;
    int t = 0;
    // Compute digest (t = 0...19).
    while (t < 20)
    {
      // Each round rotates a left by 5 and b left by 30; int overflow wraps, which is the required
      // mod 2^32 arithmetic.
      final int temp = (((a << 5) | (a >>> 27))
                      + ((b & c) | (~ b & d))
                      + e
                      + w [t++]
                      + 0x5a827999);
      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = temp;
    }
    // Compute digest (t = 20...39).
    while (t < 40)
    {
      final int temp = (((a << 5) | (a >>> 27))
                      + (b ^ c ^ d)
                      + e
                      + w [t++]
                      + 0x6ed9eba1);
      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = temp;
    }
    // Compute digest (t = 40...59).
    while (t < 60)
    {
      final int temp = (((a << 5) | (a >>> 27))
                      + ((b & c) | (b & d) | (c & d))
                      + e
                      + w [t++]
                      + 0x8f1bbcdc);
      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = temp;
    }
    // Compute digest (t = 60...79).
    while (t < 80)
    {
      final int temp = (((a << 5) | (a >>> 27))
                      + (b ^ c ^ d)
                      + e
                      + w [t++]
                      + 0xca62c1d6);
      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = temp;
    }
    // Update state.
    h0 += a;
    h1 += b;
    h2 += c;
    h3 += d;
    h4 += e;
  }

  /**
   * Eighty words: sixteen input words plus the expanded schedule.
   */
  private int [] words = new int [80];
  private long byteCount;
  private int h0 = 0x67452301;
  private int h1 = 0xefcdab89;
  private int h2 = 0x98badcfe;
  private int h3 = 0x10325476;
  private int h4 = 0xc3d2e1f0;
}
