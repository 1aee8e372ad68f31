/*
 * Hint logic naming the FROM item a table hint points at, plus an original offset.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;

public class LogicDataHintTable extends LogicDataHint {
    private FromSimple m_from;
    /**
     * Starts at -1 until set, unlike the 0 default of the column and FROM-item offsets.
     */
    private int m_originalOffset = -1;

    public FromSimple getFrom(){
        return m_from;
    }

    public void setFrom(FromSimple from){
        this.m_from = from;
    }

    public void setOriginalOffset(int originalOffset) {
        this.m_originalOffset = originalOffset;
    }

    public int getOriginalOffset() {
        return m_originalOffset;
    }
}
