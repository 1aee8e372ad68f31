/*
 * Reads and writes fixed-width unsigned integers of 1, 2, 4 and 8 bytes, length-prefixed strings
 * and whole-stream copies, using a chosen byte order. The get and put methods work on a caller's
 * array. The read and write methods move bytes between a stream and this instance's scratch
 * buffer, then decode or encode with get and put. Each stream call reuses that one buffer. Strings
 * use a two-byte length prefix followed by one to three bytes per char, in the style of
 * DataOutputStream's modified UTF-8.
 */
package com.sydalia.javaperf.lib.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

public final class Codec {
    private final ByteOrder byteOrder;

    /**
     * Scratch space for single values and for the chunks of write(InputStream, OutputStream); its
     * size sets that copy's chunk size.
     */
    private final byte[] buffer;

    public Codec(ByteOrder byteOrder, int capacity) {
        this.byteOrder = byteOrder;

        // The floor of 8 guarantees room for the widest value, the 8 bytes used by readU8 and
        // writeU8.
        if (capacity < 8) {
            capacity = 8;
        }

        this.buffer = new byte[capacity];
    }

    public void read(InputStream in, byte[] value) throws IOException {
        // A null array reads zero bytes and returns at once.
        read(in, value, 0, value != null ? value.length : 0);
    }

    public void read(InputStream in, byte[] value, int position, int length) throws IOException {
        // InputStream.read may return fewer bytes than asked, so this loops until length bytes
        // have arrived. A return of 0 or -1 before that raises EOFException rather than looping
        // forever.
        while (length > 0) {
            int readLen = in.read(value, position, length);

            if (readLen <= 0) {
                throw new EOFException();
            }

            position += readLen;
            length -= readLen;
        }
    }

    public int readU1(InputStream in) throws IOException {
        read(in, buffer, 0, 1);

        return getU1(buffer, 0, 1);
    }

    public int getU1(byte[] value, int position, int length) throws IOException {
        // length is how many bytes the caller says are available from position; fewer than the
        // width needed raises EOFException, the same signal a short stream read gives.
        if (length < 1) {
            throw new EOFException();
        }

        return value[position] & 0xff;
    }

    public void writeU1(int value, OutputStream out) throws IOException {
        putU1(value, buffer, 0, 1);

        out.write(buffer, 0, 1);
    }

    /**
     * length is ignored; the byte cast keeps only the low 8 bits of value.
     */
    public void putU1(int value, byte[] dest, int position, @SuppressWarnings("unused") int length) throws IOException {
        dest[position] = (byte) value;
    }

    public int readU2(InputStream in) throws IOException {
        read(in, buffer, 0, 2);

        return getU2(buffer, 0, 2);
    }

    public int getU2(byte[] value, int position, int length) throws IOException {
        if (length < 2) {
            throw new EOFException();
        }

        int d = 0;

        // Example: bytes 0x12 0x34 decode to 0x1234 in MSBF and to 0x3412 in LSBF. If byteOrder
        // matches neither constant, as with null, d stays 0.
        if (ByteOrder.MSBF.equals(byteOrder)) {
            d = (value[position] & 0xff) << 8;
            d = d | ((value[position + 1] & 0xff));
        } else if (ByteOrder.LSBF.equals(byteOrder)) {
            d = (value[position + 1] & 0xff) << 8;
            d = d | ((value[position] & 0xff));
        }

        return d;
    }

    public void writeU2(int n, OutputStream out) throws IOException {
        putU2(n, buffer, 0, 2);

        out.write(buffer, 0, 2);
    }

    public void putU2(int value, byte[] dest, int position, @SuppressWarnings("unused") int length) throws IOException {
        // If byteOrder matches neither constant, dest is left unchanged.
        if (ByteOrder.MSBF.equals(byteOrder)) {
            dest[position] = (byte) (value >> 8);
            dest[position + 1] = (byte) value;
        } else if (ByteOrder.LSBF.equals(byteOrder)) {
            dest[position + 1] = (byte) (value >> 8);
            dest[position] = (byte) value;
        }
    }

    public int readU4(InputStream in) throws IOException {
        read(in, buffer, 0, 4);

        return getU4(buffer, 0, 4);
    }

    /**
     * The result is an int, so a value whose top byte is 0x80 or above comes back negative; bytes
     * FF FF FF FF give -1, and masking with 0xFFFFFFFFL recovers the unsigned value.
     */
    public int getU4(byte[] value, int position, int length) throws IOException {
        if (length < 4) {
            throw new EOFException();
        }

        int d = 0;

        if (ByteOrder.MSBF.equals(byteOrder)) {
            d = (value[position] & 0xff) << 24;
            d = ((value[position + 1] & 0xff) << 16) | d;
            d = ((value[position + 2] & 0xff) << 8) | d;
            d = (value[position + 3] & 0xff) | d;
        } else if (ByteOrder.LSBF.equals(byteOrder)) {
            d = (value[position + 3] & 0xff) << 24;
            d = ((value[position + 2] & 0xff) << 16) | d;
            d = ((value[position + 1] & 0xff) << 8) | d;
            d = (value[position] & 0xff) | d;
        }

        return d;
    }

    public void writeU4(int n, OutputStream out) throws IOException {
        putU4(n, buffer, 0, 4);

        out.write(buffer, 0, 4);
    }

    public void putU4(int value, byte[] dest, int position, @SuppressWarnings("unused") int length) throws IOException {
        if (ByteOrder.MSBF.equals(byteOrder)) {
            dest[position] = (byte) (value >> 24);
            dest[position + 1] = (byte) (value >> 16);
            dest[position + 2] = (byte) (value >> 8);
            dest[position + 3] = (byte) value;
        } else if (ByteOrder.LSBF.equals(byteOrder)) {
            dest[position + 3] = (byte) (value >> 24);
            dest[position + 2] = (byte) (value >> 16);
            dest[position + 1] = (byte) (value >> 8);
            dest[position] = (byte) value;
        }
    }

    public long readU8(InputStream in) throws IOException {
        read(in, buffer, 0, 8);

        return getU8(buffer, 0, 8);
    }

    public long getU8(byte[] value, int position, int length) throws IOException {
        if (length < 8) {
            throw new EOFException();
        }

        long d = 0;

        if (ByteOrder.MSBF.equals(byteOrder)) {
            // The 0xffL mask widens each byte to long before shifting; with an int mask, a shift
            // of 56 would act as 56 mod 32 = 24 and the high bytes would be lost.
            d = (value[position] & 0xffL) << 56;
            d = ((value[position + 1] & 0xffL) << 48) | d;
            d = ((value[position + 2] & 0xffL) << 40) | d;
            d = ((value[position + 3] & 0xffL) << 32) | d;
            d = ((value[position + 4] & 0xffL) << 24) | d;
            d = ((value[position + 5] & 0xffL) << 16) | d;
            d = ((value[position + 6] & 0xffL) << 8) | d;
            d = (value[position + 7] & 0xffL) | d;
        } else if (ByteOrder.LSBF.equals(byteOrder)) {
            d = (value[position + 7] & 0xffL) << 56;
            d = ((value[position + 6] & 0xffL) << 48) | d;
            d = ((value[position + 5] & 0xffL) << 40) | d;
            d = ((value[position + 4] & 0xffL) << 32) | d;
            d = ((value[position + 3] & 0xffL) << 24) | d;
            d = ((value[position + 2] & 0xffL) << 16) | d;
            d = ((value[position + 1] & 0xffL) << 8) | d;
            d = (value[position] & 0xffL) | d;
        }

        return d;
    }

    public void writeU8(long n, OutputStream out) throws IOException {
        putU8(n, buffer, 0, 8);

        out.write(buffer, 0, 8);
    }

    public void putU8(long value, byte[] dest, int position, @SuppressWarnings("unused") int length) throws IOException {
        if (ByteOrder.MSBF.equals(byteOrder)) {
            dest[position] = (byte) (value >> 56);
            dest[position + 1] = (byte) (value >> 48);
            dest[position + 2] = (byte) (value >> 40);
            dest[position + 3] = (byte) (value >> 32);
            dest[position + 4] = (byte) (value >> 24);
            dest[position + 5] = (byte) (value >> 16);
            dest[position + 6] = (byte) (value >> 8);
            dest[position + 7] = (byte) value;
        } else if (ByteOrder.LSBF.equals(byteOrder)) {
            dest[position + 7] = (byte) (value >> 56);
            dest[position + 6] = (byte) (value >> 48);
            dest[position + 5] = (byte) (value >> 40);
            dest[position + 4] = (byte) (value >> 32);
            dest[position + 3] = (byte) (value >> 24);
            dest[position + 2] = (byte) (value >> 16);
            dest[position + 1] = (byte) (value >> 8);
            dest[position] = (byte) value;
        }
    }

    public String readUTF(InputStream in) throws IOException {
        // read string bytes unto buffer
        int utflen = readU2(in), j = utflen;

        byte[] value = new byte[utflen];

        read(in, value);

        // determine final string length
        utflen = 0;

        // This first pass checks lead bytes only: 0xxxxxxx takes one byte, 110xxxxx two and
        // 1110xxxx three. Any other lead, including a stray continuation byte 10xxxxxx, raises
        // StreamCorruptedException.
        for (int i = 0; i < j; ) {
            int b1 = value[i] & 0xff;

            if ((b1 & 0x80) == 0) {
                i += 1;
            } else if ((b1 & 0xe0) == 0xc0) {
                i += 2;
            } else if ((b1 & 0xf0) == 0xe0) {
                i += 3;
            } else {
                throw new StreamCorruptedException();
            }

            utflen++;
        }

        // create actual string
        char[] chars = new char[utflen];

        // The second pass rebuilds each char from its payload bits; for example, bytes C3 A9 give
        // (0x03 << 6) | 0x29 = 0xE9.
        for (int i = 0, cpos = 0; i < j; cpos++) {
            int b1 = value[i] & 0xff, c;

            if ((b1 & 0x80) == 0) {
                c = 0;
                c |= value[i++] & 0x7f;
            } else if ((b1 & 0xe0) == 0xc0) {
                c = 0;
                c |= (value[i++] & 0x1f) << 6;
                c |= value[i++] & 0x3f;
            } else if ((b1 & 0xf0) == 0xe0) {
                c = 0;
                c |= (value[i++] & 0x0f) << 12;
                c |= (value[i++] & 0x3f) << 6;
                c |= value[i++] & 0x3f;
            } else {
                throw new StreamCorruptedException();
            }

            chars[cpos] = (char) c;
        }

        return new String(chars);
    }

    public void writeUTF(String value, OutputStream out) throws IOException {
        // A null string is written as an empty one: a zero length prefix and no bytes.
        int charslen = value != null ? value.length() : 0, charpos, utflen;

        // determine encoded byte length (up to 3 bytes per char)
        for (charpos = 0, utflen = 0; charpos < charslen; charpos++) {
            char c = value.charAt(charpos);

            // Char 0 goes to the two-byte branch, so the output never contains a zero byte. Chars
            // 0x0080 to 0x07FF take two bytes and chars above 0x07FF take three; for example, 0xE9
            // becomes C3 A9 and 0 becomes C0 80.
            if (((c <= 0x7f) && (c != 0x00))) {
                utflen++;
            } else if (c > 0x07ff) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }

        // create buffer
        byte[] bytes = new byte[utflen];
        int bpos;

        // store string bytes on buffer
        for (bpos = 0, charpos = 0; charpos < charslen; charpos++) {
            char c = value.charAt(charpos);

            if (((c <= 0x7f) && (c != 0x00))) {
                bytes[bpos++] = (byte) c;
            } else if (c > 0x07ff) {
                bytes[bpos++] = (byte) (0xe0 | ((c >> 12) & 0x0f));
                bytes[bpos++] = (byte) (0x80 | ((c >> 6) & 0x3f));
                bytes[bpos++] = (byte) (0x80 | (c & 0x3f));
            } else {
                bytes[bpos++] = (byte) (0xc0 | ((c >> 6) & 0x1f));
                bytes[bpos++] = (byte) (0x80 | (c & 0x3f));
            }
        }

        // write final string data
        writeU2(utflen, out);
        out.write(bytes);
    }

    /**
     * Copies in buffer-sized chunks until read reports 0 or -1, and returns the number of bytes
     * copied; out is neither flushed nor closed here.
     */
    public long write(InputStream in, OutputStream out) throws IOException {
        long total = 0;

        while (true) {
            int readLen = in.read(buffer);

            if (readLen <= 0) {
                break;
            }

            total += readLen;

            out.write(buffer, 0, readLen);
        }

        return total;
    }
}
