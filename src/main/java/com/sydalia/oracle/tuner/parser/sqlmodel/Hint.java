/*
 * Base for hint nodes: it stores a hint name and declares LogicDataHint as its logic data type.
 * Its scan only calls scanHintData, which does nothing here, so subclasses add content by
 * overriding that hook.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataHint;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class Hint extends ParserObject implements InterfaceLocation {

    private String  m_name;


    public String getName() {
        return m_name;
    }

    public void setHintName(String name) {
        m_name = name;
    }

    /**
     * Hook for subclasses; by default the scan stays empty.
     */
    protected void scanHintData(int indent, ModelScan scan) throws ParserException {
        // do nothing
    }

    @Override
    protected Class getMyLogicDataType() throws ParserException {
        return LogicDataHint.class;
    }

    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
        scanHintData(indent, scan);
    }

}
