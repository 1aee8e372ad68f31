/*
 * Stand-in for com.javelin.util.logging.StreamHandler (the javelin logging library is not served
 * by any Maven registry). This is a stand-in, not the original: the base of the console and file
 * handlers, writing formatted records to an output stream.
 */
package com.javelin.util.logging;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.logging.ErrorManager;

/**
 * Writes each loggable record, formatted by the handler's formatter, to the current output
 * stream. The formatter's head is written once per stream before the first record (or when
 * publishHead is called), and its tail when the handler is closed.
 */
public class StreamHandler extends Handler {

    private Writer writer;
    private boolean headWritten;

    public StreamHandler() {
        setLevel(Level.INFO);
        setFormatter(new SimpleFormatter());
    }

    /**
     * Flushes and closes the previous stream, if any, and writes to the given stream from now on.
     */
    protected synchronized void setOutputStream(OutputStream out) {
        if (out == null) {
            throw new NullPointerException("out");
        }
        closeWriter();
        headWritten = false;
        String encoding = getEncoding();
        if (encoding != null) {
            try {
                writer = new OutputStreamWriter(out, encoding);
                return;
            }
            catch (UnsupportedEncodingException ex) {
                reportError(null, ex, ErrorManager.OPEN_FAILURE);
            }
        }
        writer = new OutputStreamWriter(out);
    }

    /**
     * Writes the formatter's head to the current stream, once per stream.
     */
    protected synchronized void publishHead() {
        if (writer == null || headWritten) {
            return;
        }
        headWritten = true;
        try {
            writer.write(getFormatter().getHead(this));
            writer.flush();
        }
        catch (Exception ex) {
            reportError(null, ex, ErrorManager.WRITE_FAILURE);
        }
    }

    @Override
    public synchronized void publish(LogRecord record) {
        if (writer == null || !isLoggable(record)) {
            return;
        }
        String text;
        try {
            text = getFormatter().format(record);
        }
        catch (Exception ex) {
            reportError(null, ex, ErrorManager.FORMAT_FAILURE);
            return;
        }
        publishHead();
        try {
            writer.write(text);
            writer.flush();
        }
        catch (Exception ex) {
            reportError(null, ex, ErrorManager.WRITE_FAILURE);
        }
    }

    @Override
    public synchronized void flush() {
        if (writer != null) {
            try {
                writer.flush();
            }
            catch (Exception ex) {
                reportError(null, ex, ErrorManager.FLUSH_FAILURE);
            }
        }
    }

    @Override
    public synchronized void close() {
        closeWriter();
    }

    /**
     * Writes the tail (when a head was written), flushes and closes the current stream.
     */
    private void closeWriter() {
        if (writer == null) {
            return;
        }
        try {
            if (headWritten) {
                writer.write(getFormatter().getTail(this));
            }
            writer.close();
        }
        catch (Exception ex) {
            reportError(null, ex, ErrorManager.CLOSE_FAILURE);
        }
        writer = null;
    }
}
