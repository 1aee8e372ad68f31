/*
 * Collects, in order, the hints parsed from one or more hint comments, and scans them separated by
 * single spaces.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class Hints extends ParserObject {
    private ModelList m_hints = new ModelList();

    public void addHint(Hint hint) {
        m_hints.addLast(hint);
    }

    /**
     * Also takes over the other object's formatting replacement data, so the merged hints keep the
     * rewrite info of each source comment.
     */
    public void addHints(Hints other) {
        m_hints.addAll(other.getHintsList());
        addFormattReplaceData(other);
    }

    public ModelList getHintsList() {
        return m_hints;
    }

    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
        m_hints.performScan(indent," ",scan);
    }
}
