/*
 * Passes bytes through to an underlying stream while writing a hex dump of them to a PrintStream,
 * sixteen bytes per line. Written bytes collect in a 16-byte buffer. When the buffer fills, or on
 * flush or close, log() prints a line of the form "<tag offset> hex bytes | printable chars",
 * advances offset by the bytes shown and empties the buffer. The underlying stream may be null, in
 * which case only the dump is produced. Each write records its bytes in a finally block, so they
 * are dumped even if the underlying write throws.
 */
package com.sydalia.javaperf.lib.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class DumpOutputStream extends FilterOutputStream {
    private final String tag;
    private final PrintStream log;

    private byte[] buffer = new byte[16];
    /**
     * cursor counts the bytes buffered for the current line (0 to 16); offset is the running count
     * of bytes already logged, shown in each line header, and can be preset with setOffset.
     */
    private int cursor;
    private int offset;

    public DumpOutputStream(String tag, OutputStream out, PrintStream log) {
        super(out);

        this.tag = tag;
        this.log = log;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void write(int b) throws IOException {
        try {
            if (out != null) {
                out.write(b);
            }
        } finally {
            synchronized (buffer) {
                buffer[cursor++] = (byte) b;

                if (cursor >= 16) {
                    log();
                }
            }
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b != null ? b.length : 0);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            if (out != null) {
                out.write(b, off, len);
            }
        } finally {
            synchronized (buffer) {
                for (int i = 0; i < len; ) {
                    // Copies at most what fits in the current line: with cursor 10 and len 20, 6
                    // bytes go first and complete a line, then the remaining 14 start the next
                    // one.
                    int l = Math.min(16 - cursor, len - i);

                    System.arraycopy(b, off + i, buffer, cursor, l);
                    i += l;

                    cursor += l;

                    if (cursor >= 16) {
                        log();
                    }
                }
            }
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            if (out != null) {
                out.flush();
            }
        } finally {
            log();
        }
    }

    @Override
    public void close() throws IOException {
        try {
            if (out != null) {
                out.close();
            }
        } finally {
            log();
        }
    }

    private void log() {
        if (cursor <= 0) {
            return;
        }

        synchronized (log) {
            log.print("<");
            log.print(tag);
            log.print(" ");
            log.print(formatInt(offset));

            log.print("> ");

            int i = 0;
            for (; i < cursor; i++) {
                log.print(formatByte(buffer[i]));

                log.print(" ");
            }

            // Pads a short line with three spaces for each missing byte so the text column lines
            // up; with 10 bytes, 6 pads are printed.
            while (i++ < 16) {
                log.print("   ");
            }

            log.print("| ");

            for (i = 0; i < cursor; i++) {
                char c = (char) buffer[i];

                // Bytes outside printable ASCII 32 to 126 show as '.'. The char cast sign-extends
                // bytes of 0x80 and above to values over 126, so those become '.' too.
                if (c < 32 || c > 126) {
                    c = '.';
                }

                log.print(c);
            }

            log.println();
            log.flush();

            offset += cursor;
            cursor = 0;
        }
    }

    private String formatByte(int value) {
        return justify(Integer.toString(value & 0xff, 16), "00");
    }

    private String formatInt(int value) {
        return justify(Integer.toString(value, 16), "00000000");
    }

    /**
     * Left-pads by prepending constant and keeping the last constant.length() characters: "a" with
     * "00" gives "00a", then "0a".
     */
    private String justify(String value, String constant) {
        if (value == null) {
            return constant;
        }

        value = (new StringBuffer()).append(constant).append(value).toString();

        return value.substring(value.length() - constant.length());
    }
}
