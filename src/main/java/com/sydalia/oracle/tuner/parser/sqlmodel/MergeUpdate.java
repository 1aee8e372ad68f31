/*
 * Holds the SET list of a MERGE update branch plus its optional update condition and the condition
 * named for deleting updated rows. Unlike in MergeInsert, the SET list is created eagerly, so it
 * is scanned even when empty, which visits nothing. The two conditions are scanned only when set,
 * the update condition first.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

/**
 * Description : MergeUpdate support update expression in merge command
 *
 */

public class MergeUpdate extends ParserObject
{
    private ModelList m_setExpression = new ModelList();
    private Expression m_updateCondition = null;
    private Expression m_updateDeleteCondition = null;
    
    public void addColumnExpression(MergeColumnExpression mergeColExp)
    {
        m_setExpression.addLast(mergeColExp);
    }
    
    public void setUpdateCondition(Expression updateCondition)
    {
        m_updateCondition = updateCondition;
    }
    
    public void setUpdateDeleteCondition(Expression updateDeleteCondition)
    {
        m_updateDeleteCondition = updateDeleteCondition;
    }
    
    @Override
    public void performStandaloneDataScan(int scanlevel, ModelScan scan)
            throws ParserException
    {
        m_setExpression.performScan(scanlevel,",", scan);
        if(m_updateCondition != null)
            m_updateCondition.performScan(scanlevel, scan);
        if(m_updateDeleteCondition != null)
            m_updateDeleteCondition.performScan(scanlevel, scan);
    }
}
