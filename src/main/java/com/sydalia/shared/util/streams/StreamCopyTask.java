/*
 * When run, copies one input stream to one output stream using EnhancedInputStream.copyTo. After a
 * complete copy the input is closed, and the output is closed only if setCloseOutputOnEnd(true)
 * was called. The options are plain fields, so set them before the task starts.
 */
package com.sydalia.shared.util.streams;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopyTask implements Runnable {
    private InputStream m_in;
    private OutputStream m_out;
    private volatile Throwable m_error;
    private boolean m_consoleDebug = false;
    private boolean m_flush = false;
    private boolean m_close = false;
    private volatile boolean m_isDone = false;

    public StreamCopyTask(InputStream in, OutputStream out) {
        m_in = in;
        m_out = out;
        m_error = null;
    }

    public void setConsoleDebug(boolean debug) {
        m_consoleDebug = debug;
    }

    public void setFlush(boolean flush) {
        m_flush = flush;
    }

    public void setCloseOutputOnEnd(boolean close) {
        m_close = close;
    }

    public void run() {
        EnhancedInputStream enhanced = new EnhancedInputStream(m_in);
        enhanced.setConsoleDebug(m_consoleDebug);
        enhanced.setCloseOutputOnEnd(m_close);
        enhanced.setFlush(m_flush);

        try {
            enhanced.copyTo(m_out);
        } catch (Throwable e) {
            // A failure is kept for getError rather than thrown. Because m_error is written before
            // the volatile m_isDone, a caller that sees isDone() return true also sees the error.
            m_error = e;
        }
        m_isDone = true;
    }

    public Throwable getError() {
        return m_error;
    }

    public boolean isDone() {
        return m_isDone;
    }
}
