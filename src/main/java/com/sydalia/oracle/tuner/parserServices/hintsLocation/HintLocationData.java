/*
 * Holds one query block's hint offset, which ScannerHuntHints may move to a found hint, and the
 * from sequence numbers of the block's tables.
 */
package com.sydalia.oracle.tuner.parserServices.hintsLocation;

import java.util.HashSet;

public class HintLocationData {

    private int m_position;
    private final HashSet m_representsTabNo;

    public HintLocationData(int position, HashSet tabNo) {
        m_position = position;
        m_representsTabNo = tabNo;
    }

    public final int getPosition() {
        return m_position;

    }

    public final HashSet getRepresentsTabNo() {

        return m_representsTabNo;

    }

    public final void updatePosition(int newPos) {

        m_position = newPos;
    }
}
