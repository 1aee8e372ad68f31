/*
 * Common view of a column: its name, its logic data (including a getLogicDataAlways variant that
 * can throw), and whether it refers to another column and which one.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;

public interface InterfaceColumn {
    public LogicData getLogicData();
    
    public LogicData getLogicDataAlways() throws ParserException;

    public boolean isColumnReferral() throws ParserException;

    public Column getReferralColumn() throws ParserException;
    
    public String getName();
}
