package com.sydalia.javaperf.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * <p> A PrintWriter whose output goes into a StringBuffer, so that the
 *   dumpOn(PrintWriter, String) methods can build the toString() text.
 * </p>
 * <p> When built on a caller's StringBuffer, the text is appended after what
 *   the buffer already holds, and toString() returns the whole buffer.
 * </p>
 */
public class StringBufferWriter extends PrintWriter {

    // Constructors ////////////////////////////////////////////////////////////

    public StringBufferWriter() { this(new StringBuffer()); }

    public StringBufferWriter(final StringBuffer stringBuffer) {
        super(new BufferWriter(stringBuffer));
        this.stringBuffer = stringBuffer;
    }

    // Object Methods //////////////////////////////////////////////////////////

    public String toString() {
        flush();
        return this.stringBuffer.toString();
    }

    // Writer onto the buffer //////////////////////////////////////////////////

    private static final class BufferWriter extends Writer {

        BufferWriter(final StringBuffer stringBuffer) {
            super(stringBuffer);
            this.stringBuffer = stringBuffer;
        }

        public void write(final char[] chars, final int offset, final int length) {
            this.stringBuffer.append(chars, offset, length);
        }

        public void write(final String string, final int offset, final int length) {
            this.stringBuffer.append(string, offset, offset + length);
        }

        public void flush() { }

        public void close() { }

        private final StringBuffer stringBuffer;
    }

    // Instance Data ///////////////////////////////////////////////////////////

    private final StringBuffer stringBuffer;
}
