/*
 * Holds the text of an arithmetic operator; the scan is empty, so an operator adds nothing of its
 * own when the enclosing expression is scanned.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

/**
 * Description : Operator represent an arithmetic operator in expressions
 *
 */

public class Operator extends ParserObject
{
    private String m_name;
    
    public void setName(String name)
    {
        m_name = name;
    }
    
    public String getName()
    {
        return m_name;
    }
    /**
     * Has no child objects, so there is nothing to visit.
     */
    @Override
    public void performStandaloneDataScan(int scanLevel, ModelScan scan)
            throws ParserException
    {
    }
}
