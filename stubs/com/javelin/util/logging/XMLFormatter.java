/*
 * Stand-in for com.javelin.util.logging.XMLFormatter (the javelin logging library is not served
 * by any Maven registry). This is a stand-in, not the original: records, head and tail are
 * formatted by java.util.logging.XMLFormatter.
 */
package com.javelin.util.logging;

/**
 * XML layout of java.util.logging.XMLFormatter.
 */
public class XMLFormatter extends Formatter {

    private final java.util.logging.XMLFormatter m_xml = new java.util.logging.XMLFormatter();

    @Override
    public String format(LogRecord record) {
        return m_xml.format(record);
    }

    @Override
    public String getHead(java.util.logging.Handler handler) {
        return m_xml.getHead(handler);
    }

    @Override
    public String getTail(java.util.logging.Handler handler) {
        return m_xml.getTail(handler);
    }
}
