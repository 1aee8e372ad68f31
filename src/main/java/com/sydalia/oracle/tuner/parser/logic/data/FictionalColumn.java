/*
 * Acts as a column source built from a name, a parser object that carries the position, and column
 * logic, instead of from a parsed column. LogicDataFromSimple.addResolvedColumn creates these so
 * they can sit beside other column sources.
 */
package com.sydalia.oracle.tuner.parser.logic.data;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceColumnSource;

public final class FictionalColumn implements InterfaceColumnSource {
    private final String m_name;
    private final ParserObject m_offsetObject;
    private final LogicDataColumn m_columnLogic;

    public FictionalColumn(String name, ParserObject offsetObject, LogicDataColumn columnLogic){
        super();
        m_name = name;
        m_offsetObject = offsetObject;
        m_columnLogic = columnLogic;
    }
    @Override
    public String getName() {
        return m_name;
    }

    /**
     * Reads the offset from the holder on every call, so it follows later changes to that object.
     * The holder must be non-null.
     */
    @Override
    public int getOffset() {
        return m_offsetObject.getOffset();
    }

    public ParserObject getOffsetHolder() {
        return m_offsetObject;
    }

    @Override
    public LogicData getLogicData() {
        return m_columnLogic;
    }

    /**
     * With no stored logic this returns a new, empty LogicDataColumn. The fallback is not kept, so
     * each such call yields a fresh object and changes made to it are lost.
     */
    @Override
    public LogicData getLogicDataAlways() throws ParserException {
        LogicData data = getLogicData();
        if(data == null){
            data = new LogicDataColumn();
        }
        return data;
    }
}
