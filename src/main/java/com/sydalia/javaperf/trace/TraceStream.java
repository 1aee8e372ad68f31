/*
 * Collects the bytes printed through the PrintStream API and passes each complete line to
 * Trace.log at one fixed level, instead of writing them to an output. Writes append to a growable
 * byte buffer. The array writes and flush then call log(), which resumes scanning where it last
 * stopped, cuts out each line ended by \r, \n or \r\n, traces it without its terminator and moves
 * the unfinished tail to the front of the buffer. Single-byte writes only buffer, so such text
 * reaches the trace on the next flush, println or array write. Buffer state changes under the lock
 * of the stream handed to the superclass, and the write methods swallow any failure.
 */
package com.sydalia.javaperf.trace;

import java.io.PrintStream;

/**
 * A fake <code>PrintStream</code> directed to write to "tracing".
 *
 * It accepts any "print" or "println" methods of its parent object
 * <code>PrintStream</code> and redirects the output to the appropriate
 * "trace" method based upon the trace level being written.
 *
 */
public final class TraceStream extends PrintStream {

    /**
     * Receives every completed line, always at traceLevel.
     */
    private final Trace trace;
    private final TraceLevel traceLevel;

    /**
     * Pending bytes, null until the first write; only the first count entries hold data.
     */
    private byte[] buffer;
    private int count;
    /**
     * Index where the line not yet traced begins; log() resets it to 0 after shifting the buffer.
     */
    private int start;
    /**
     * Scan position: bytes before it were already examined by log(), so the next call resumes here
     * instead of rescanning.
     */
    private int end;
    /**
     * Stays '\r' when a line ended in a bare \r, so a '\n' arriving in a later write is treated as
     * the second half of \r\n and dropped rather than traced as an empty line.
     */
    private byte last;

    /**
     * @param       trace           owning trace
     * @param       traceLevel      trace level at which the stream is writing
     */
    public TraceStream(final Trace trace, final TraceLevel traceLevel) {
        // Inherited output goes to a NullStream with autoflush off; text reaches the trace only
        // through the overridden write and flush methods.
        super(new NullStream(), false);

        this.trace = trace;
        this.traceLevel = traceLevel;
    }

    /**
     * @see java.io.PrintStream#println()
     */
    public void println() {
        // A lone \r ends the line and flush() runs log(), so the line is traced at once; a \n
        // written right after is skipped as part of \r\n.
        write('\r');
        flush();
    }

    /**
     * @see java.io.PrintStream#println(boolean)
     */
    public void println(final boolean value) {
        // Each typed println prints the value through the inherited print, then ends the line
        // through println().
        print(value);
        println();
    }

    /**
     * @see java.io.PrintStream#println(char)
     */
    public void println(final char value) {
        print(value);
        println();
    }

    /**
     * @see java.io.PrintStream#println(char[])
     */
    public void println(final char[] value) {
        print(value);
        println();
    }

    /**
     * @see java.io.PrintStream#println(double)
     */
    public void println(final double value) {
        print(value);
        println();
    }

    /**
     * @see java.io.PrintStream#println(float)
     */
    public void println(final float value) {
        print(value);
        println();
    }

    /**
     * @see java.io.PrintStream#println(int)
     */
    public void println(final int value) {
        print(value);
        println();
    }

    /**
     * @see java.io.PrintStream#println(long)
     */
    public void println(final long value) {
        print(value);
        println();
    }

    /**
     * @see java.io.PrintStream#println(Object)
     */
    public void println(final Object value) {
        print(value);
        println();
    }

    /**
     * @see java.io.PrintStream#println(String)
     */
    public void println(final String value) {
        print(value);
        println();
    }

    /**
     * @see java.io.OutputStream#write(int)
     */
    public void write(final int b) {
        // Same lock as the array writes and flush, so all buffer fields change under one monitor.
        synchronized (out) {
            try {
                // Only buffers the byte without calling log(); the line is traced on the next
                // flush or array write.
                ensureAvailable(1);
    
                buffer[count] = (byte)b;
                count++;
            }
            catch (Throwable ignored) {;}
        }
    }

    /**
     * @see java.io.OutputStream#write(byte[])
     */
    public void write(final byte[] bytes) {
        synchronized (out) {
            try {
                // Null or empty arrays return without touching the buffer or calling log().
                if (bytes == null) return;
    
                int length = bytes.length;
                if (length == 0) return;
    
                ensureAvailable(length);
    
                System.arraycopy(bytes, 0, buffer, count, length);
                count += length;
    
                // Traces any lines that the new bytes completed.
                log();
            }
            catch (Throwable ignored) {;}
        }
    }

    /**
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(final byte[] bytes, final int offset, int length) {
        synchronized (out) {
            try {
                if (bytes == null) return;
    
                // Clamps length to the bytes after offset, e.g. 10 bytes, offset 8, length 5 gives
                // 2; zero or a negative result returns early.
                length = Math.min(bytes.length - offset, length);
                if (length <= 0) return;
    
                ensureAvailable(length);
    
                System.arraycopy(bytes, offset, buffer, count, length);
                count += length;
    
                log();
            }
            catch (Throwable ignored) {;}
        }
    }

    /**
     * @see java.io.OutputStream#flush()
     */
    public void flush() {
        synchronized (out) {
            // Traces only terminated lines; text without a line end stays buffered.
            log();
        }
    }

    /**
     * @see java.io.OutputStream#close()
     */
    public void close() {
        // no-op
    }

    /**
     * Grows the buffer by doubling plus one until count + n is strictly below capacity, then
     * copies the old contents. E.g. an empty buffer and n = 5: capacity goes 1, 3, 7 and stops at
     * 7 because 5 < 7.
     */
    private void ensureAvailable(final int n) {
        int capacity = buffer != null ? buffer.length : 0;
        final int ncount = count + n;
        if (ncount < capacity) return; // room left
        int ncapacity = capacity * 2 + 1;
        while (ncount >= ncapacity) ncapacity = ncapacity * 2 + 1;

        final byte[] nbuffer = new byte[ncapacity];
        if (capacity > 0) System.arraycopy(buffer, 0, nbuffer, 0, capacity);
        buffer = nbuffer;
    }

    // traces every complete line in the buffer, then moves the unfinished rest to the front
    private void log() {
        // E.g. buffer "ab\r\ncd" with start = end = 0: a and b only set last; \r at index 2 sets
        // eol = 2, finds \n at 3 and moves end to 4; "ab" is traced and start becomes 4; c and d
        // stay pending and are shifted to the front, leaving count = 2 and end = 2.
        try {
            while (end < count) {
                byte c;
                int eol = -1;
    
                switch (c = buffer[end++]) {
                    case '\r':
                        last = c;
                        // The line ends just before the \r. A \n that is already buffered is
                        // consumed here; otherwise last keeps the \r for the next call.
                        eol  = end - 1;
    
                        if (end < count && buffer[end] == '\n') {
                            // \r\n
                            last = 0;
                            end++;
                        }
                        break;
    
                    case '\n':
                        // The \r of this pair ended an earlier scan, its line is already traced
                        // and start sits just past it, so moving start over this \n keeps it out
                        // of the next line.
                        if (last == '\r') {
                            last = 0;
                            start++;
                            continue;
                        }
    
                        // \n
                        last = 0;
                        eol  = end - 1;
                        break;
    
                    default:
                        last = c;
                }
    
                // eol stays -1 for ordinary bytes; eol == start traces an empty line, as println()
                // on an empty buffer does.
                if (eol >= start) {
                    // Decodes with the platform default charset and leaves out the terminator.
                    trace.log(traceLevel, new String(buffer, start, eol - start));
                    start = end;
                }
            }
    
            // Moves the untraced tail to index 0 and rebases count and end, so space held by
            // traced lines is reused.
            if (start > 0) {
                System.arraycopy(buffer, start, buffer, 0, count - start);
                count -= start;
                end   -= start;
                start  = 0;
            }
        }
        catch (Throwable ignored) {
            try {
                // Prints the failure to System.err with the thread name and the whole array,
                // including bytes past count; nothing is rethrown, and start, end and count keep
                // the values they had when it failed.
                final String msgPrefix = "PSJE[ERROR][" + Thread.currentThread().getName() + "] ";
                System.err.println(msgPrefix + "TraceStream: unexpected exception " + ignored + " in writing to log file.");
                System.err.println(msgPrefix + "TraceStream: buffer contents: " + new String(buffer, 0, buffer.length));
            }
            catch (Throwable ignored_again) {;}
        }
    }

}
