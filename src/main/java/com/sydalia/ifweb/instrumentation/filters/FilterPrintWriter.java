package com.sydalia.ifweb.instrumentation.filters;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.logging.Logger;

/**
 * Class wraps PrintWriter and adds close features
 */
public class FilterPrintWriter extends PrintWriter {
    private final Logger m_log;
    private boolean m_closeAsked = false;

    /**
     * log must be non-null, since close and flush call it without a check.
     */
    public FilterPrintWriter(OutputStream out, boolean autoFlush, Logger log) {
        super(out, autoFlush);
        m_log = log;
    }

    public FilterPrintWriter(Writer out, boolean autoFlush, Logger log) {
        super(out, autoFlush);
        m_log = log;
    }

    /**
     * Does not close the stream, only records that close was asked.
     * The stream is closed later by closePostFactum.
     */
    @Override
    public void close() {
        m_log.fine("close");
        /* set close recieved - now close has no effect  */
        m_closeAsked = true;
    }

    @Override
    public void flush() {
        m_log.fine("flush");
        super.flush();
    }

    /**
     * Closes the writer if close was asked before.
     */
    public void closePostFactum() {
        if (m_closeAsked) {
            m_log.fine("Close was asked before - closing writer");
            super.close();
        }
    }


}
