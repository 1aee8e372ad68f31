/*
 * Abstract base for hints that carry an optional query block name and a list of extra data
 * strings. Both start null, and the list is created on the first addExtraData, so extraDataExists
 * reports whether any extra data was added. The two scan hooks do nothing here and are left for
 * subclasses.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

import java.util.LinkedList;

public abstract class HintQueryBlock extends Hint {
    private String m_queryBlock = null;
    private LinkedList m_extraData = null;


    @SuppressWarnings("unused")
    public void setExtraDataComma(boolean exists) {
     // Do nothing.
    }

    public void addExtraData(String extraData) {
        if (m_extraData == null) {
            m_extraData = new LinkedList();
        }

        m_extraData.addLast(extraData);
    }


    public String           getQueryBlock() {
        return m_queryBlock;
    }
    public LinkedList       getExtraData() {
        return m_extraData;
    }

    public void             setQueryBlock(String queryBlock) {
        m_queryBlock = queryBlock;
    }


    protected boolean queryBlockExists() {
        // True once setQueryBlock gets a non-null value; setting null makes it false again.
        return ((m_queryBlock == null) ? false : true);
    }
    public boolean extraDataExists() {
        return ((m_extraData != null) ? true : false);
    }


    protected void scanQueryBlock(int indent, ModelScan scan) throws ParserException {
     // do nothing
    }

    protected void scanExtraData(int indent, ModelScan scan) throws ParserException {
     // do nothing
    }

}
