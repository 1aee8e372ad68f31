/*
 * Abstract base for select list items: it ties each item to LogicDataSelectedValue as its logic
 * data type and stores the item's position in the select list, while subclasses report a selected
 * length through getSelectedLength.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSelectedValue;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

/**
 * Description : SelectedValue represents a selected value in select query
 *
 */

public abstract class SelectedValue extends ParserObject
{
    private int m_positionInSelectList;
    abstract public int getSelectedLength();
    
    @Override
    protected Class getMyLogicDataType()  throws ParserException
    {
        return LogicDataSelectedValue.class;
    }
    
    public int getPositionInSelectList()
    {
        return m_positionInSelectList;
    }
    
    public void setPositionInSelectList(int inSelectList)
    {
        m_positionInSelectList = inSelectList;
    }
}
