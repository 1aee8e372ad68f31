package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.util.BaseJ64Codec;

/**
 * This class provides a simple and reasonably compact mechanism for
 * generating unique java identifiers from a timestamp and a serial number.
 */
class UniqueIDGenerator
{
  /**
   * Generate a unique identifier.
   * @return <code>String</code> A unique identifier.
   */
  public static
  String generateUniqueID()
  { return generateUniqueID((String) null); }

  /**
   * Generate a unique identifier and append it to the
   * <code>StringBuffer</code>.
   * @param out The <code>StringBuffer</code> to append to.
   */
  public static
  void generateUniqueID(StringBuffer out)
  { generateUniqueID(null, out); }

  /**
   * Generate a unique identifier.
   * @param prefix An optional prefix (may be <code>null</code>).
   * @return <code>String</code> A unique identifier.
   */
  public static
  String generateUniqueID(final String prefix)
  {
    final StringBuffer out = new StringBuffer();
    generateUniqueID(prefix, out);
    return out.toString();
  }

  /**
   * Generate a unique identifier and append it to the
   * <code>StringBuffer</code>.
   * @param prefix An optional prefix (may be <code>null</code>).
   * @param out The <code>StringBuffer</code> to append to.
   */
  public static
  void generateUniqueID(final String prefix, final StringBuffer out)
  {
    long serialTimestampForID;
    int serialForID;
    synchronized (serialLock)
    {
      // Get and verify the timestamp.
      final long timestamp = currentTimeMillis();
      // The serial restarts at 0 each new millisecond, so the timestamp and serial pair is unique
      // within this class loader.
      if (timestamp != serialTimestamp)
      {
        // A clock that moves backward to an earlier value can repeat a pair already issued.
        serialTimestamp = timestamp;
        serial = 0;
      }
      // Generate a snapshot identifier plus the next serial number.
      serialTimestampForID = serialTimestamp;
      // Copied inside the lock so that encoding can run outside it with a consistent pair.
      serialForID = serial;
      ++ serial;
    }
    // Compactly encode the serial timestamp and serial.
    toJavaIdentifier(prefix, serialTimestampForID, serialForID, out);
  }

  /**
   * Convert the given identifier parts to a compact representation
   * that is a valid java identifier.
   * @param prefix An optional prefix (may be <code>null</code>).
   * @param uidHi The most significant identifier bits.
   * @param uidLo The least significant identifier bits.
   * @return <code>String</code> The compact encoding for the identifier.
   */
  public static
  String toJavaIdentifier(
    final String prefix, final long uidHi, final int uidLo)
  {
    final StringBuffer out = new StringBuffer();
    toJavaIdentifier(prefix, uidHi, uidLo, out);
    return out.toString();
  }

  /**
   * Convert the given identifier parts to a compact representation
   * that is a valid java identifier and append it to the
   * <code>StringBuffer</code>.
   * @param prefix An optional prefix (may be <code>null</code>).
   * @param uidHi The most significant identifier bits.
   * @param uidLo The least significant identifier bits.
   * @param out The <code>StringBuffer</code> to append to.
   */
  public static
  void toJavaIdentifier(
    final String prefix, final long uidHi, final int uidLo,
    final StringBuffer out)
  {
    // A null prefix adds nothing, so the result starts with the encoded timestamp.
    if (prefix != null)
      out.append(prefix);
    // Both parts are encoded with the same leading character; the low part is widened to long.
    BaseJ64Codec.toJavaIdentifier('a', uidHi, out);
    BaseJ64Codec.toJavaIdentifier('a', uidLo, out);
  }

  private static
  long currentTimeMillis()
  { return System.currentTimeMillis(); }

  private static long serialTimestamp;

  private static int serial;

  /**
   * Serial and timestamp are only read or changed while holding this lock.
   */
  private static final Object serialLock = new Object() { };
}
