/*
 * Common view of anything that supplies columns: its name, its offset, and its logic data, with a
 * variant that can throw ParserException.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;

public interface InterfaceColumnSource {
    public LogicData getLogicData();
    
    public LogicData getLogicDataAlways() throws ParserException;

    public String getName();
    
    public int getOffset();
}
