/*
 * Models a MERGE statement for the scanner. setIntoTable puts the target into a Froms list and
 * sets the table's father link to that list; the USING source and the ON condition are kept in
 * their own fields, and the update and insert branches are optional. Through the clause interface
 * the ON condition serves as the where expression, while the select list is an empty placeholder.
 * A scan walks hints, target, source, condition, then the update and insert branches, in that
 * order.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataDmlAsSQ;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * description : Merge class represent an data merge statement object
 *
 */

public class Merge extends StatementWithOptionalHint implements InterfaceClause , InterfaceHierarchialUnit
{

    /**
     * Created by the constructor, so setIntoTable can add to it at once; it holds the into target
     * so clause consumers find it as they would a FROM list.
     */
    private Froms m_froms;
    private FromSimple m_usingTable;
    private Expression m_condition = null;
    private MergeUpdate m_mergeUpdate = null;
    private MergeInsert m_mergeInsert = null;
    /**
     * Length of the leading MERGE keyword, returned by getFirstKeywordLength.
     */
    private static final int keyWordLength = 5;
    /**
     * Shared empty select list, so getSelectedValues never returns null for a statement that
     * selects nothing.
     */
    private final SelectedValues m_dummyEmptySelectedValues = new SelectedValues ();
    
    public void setIntoTable(FromSimple table)
    {
        // The father link lets the table find its position in this Froms list when it is chosen
        // for replacement.
        table.setFather(m_froms);
        m_froms.addFromEntry(table);
    }

    public void setUsingTable(FromSimple table)
    {
        m_usingTable = table;
    }

    public void setCondition(Expression condition)
    {
        m_condition = condition;
    }

    public void setMergeUpdate(MergeUpdate mergeUpdate)
    {
        m_mergeUpdate = mergeUpdate;
    }

    public void setMergeInsert(MergeInsert mergeInsert)
    {
        m_mergeInsert = mergeInsert;
    }

    public void performStandaloneDataScan(int scanLevel, ModelScan scan)
            throws ParserException
    {
        Hints hints = getHints();
        if(hints != null)
            hints.performScan(scanLevel, scan);
        m_froms.performScan(scanLevel, scan);
        // The source and the condition are scanned without a null check, so both must be set
        // before a scan; the two branches are skipped when absent.
        m_usingTable.performScan(scanLevel, scan);
        m_condition.performScan(scanLevel, scan);
        if(m_mergeUpdate != null)
        {
            m_mergeUpdate.performScan(scanLevel, scan);
        }
        if(m_mergeInsert != null)
        {
            m_mergeInsert.performScan(scanLevel, scan);
        }

    }
    
    
    
    public Merge()
    {
        m_froms = new Froms ();
    }
    
    @Override
    public Froms getFroms()
    {
        return m_froms;
    }
    
    @Override
    public SelectedValues getSelectedValues()
    {
        return m_dummyEmptySelectedValues;
    }
    
    @Override
    public Expression getWhereExpression()
    {
        return m_condition;
    }
    
    @Override
    public int getLocationSequence()
    {
        return getLocationLogic().getSequence();
    }
    
    @Override
    public LogicData getLocationLogic()
    {
        return getLogicData();
    }
    
    @Override
    public boolean isRepresentMainView()
    {
        return false;
    }
    
    /**
     * Returns no enclosing subquery for a merge statement.
     */
    @Override
    public FromSubQuery getFather()
    {
        return null;
    }
    
    @Override
    protected final Class getMyLogicDataType()
    {
        return LogicDataDmlAsSQ.class;
    }

    @Override
    public int getFirstKeywordLength()
    {
        return keyWordLength;
    }
}
