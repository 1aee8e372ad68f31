/*
 * Models a FROM clause made of several join entries, each a FromComplexAnsiJoin kept in order and
 * told its position. An index lookup unwraps an entry to its inner table. replaceItem swaps that
 * inner source in place, so a caller can use a position from getIndex to rewrite one entry.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 *  Complex from is a class that represent the join following the from key word.
 */
public class FromComplex extends From implements InterfaceReplaceItem, InterfaceFrom
{
    private final ModelList        m_froms  = new ModelList();

    public FromComplex()
    {
    }

    public void addFromEntry(FromComplexAnsiJoin from)
    {
        m_froms.addLast(from);
        // The index is the zero-based position just appended, so the third entry added gets 2.
        // FromComplexAnsiJoin also passes the index on to its wrapped source.
        from.setIndex(m_froms.size()-1);
    }

    public ModelList getFromsItems()
    {
        return m_froms;
    }

    /**
     * @see com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceFrom#getTableOrViewByIndex(int)
     */
    public FromSimpleTable getTableOrViewByIndex(int itemId)
    {
        // itemId must be a valid position, and that entry's inner source must be a
        // FromSimpleTable, or the cast throws ClassCastException.
        return (FromSimpleTable)(((FromComplexAnsiJoin)m_froms.get(itemId)).getInnerFrom());
    }

    public void replaceItem(int itemId, FromSimple newFromSubQuery)
    {
        FromComplexAnsiJoin replaceLocation = (FromComplexAnsiJoin)m_froms.get(itemId);
        // Only the inner source changes; the wrapper keeps its conditions, partition expressions
        // and using columns. This call does not give the new source an index or a father.
        replaceLocation.setFrom(newFromSubQuery);
    }

    /**
     *  @see com.sydalia.oracle.tuner.parser.sqlmodel.From#performFromInnerStandaloneDataScan(int, ModelScan)
     */
    public  void performFromInnerStandaloneDataScan(int indent, ModelScan scan) throws ParserException        
    {
        // Entries are scanned in insertion order, separated by a comma and a space.
        m_froms.performScan(indent,", ",scan);
    }

    /**
     *  @see com.sydalia.oracle.tuner.parser.sqlmodel.From#performFromOutterStandaloneDataScan(int, ModelScan)
     */
    public void performFromOutterStandaloneDataScan(int indent, ModelScan scan) throws ParserException
    {
    }
}
