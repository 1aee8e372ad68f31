/*
 * Keeps only the node from the most recent handleStartNode call, overwriting the previous one, so
 * getLast gives the last started node, or null before any call.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.extractScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;

public class ScannerGetLastOffset implements ScannerInterfaceStart {
    private ParserObject m_last;

    /**
     * See base definition.
     */
    @Override
    public void handleStartNode(ParserObject node) throws ParserException {
        m_last = node;
    }

    public ParserObject getLast() {
        return m_last;
    }
}
