/*
 * Wraps one table source in a join entry that may carry partition expressions, join conditions and
 * using columns, each in its own list created on first use. The inner scan visits the source and
 * then those three lists in that fixed order; the outer scan adds nothing. The index and father
 * given to the entry are also set on the wrapped source at that moment.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class FromComplexAnsiJoin extends From implements InterfaceFrom
{
    /**
     * The wrapped source, set by the constructor and replaceable through setFrom.
     */
    private From        m_from                  = null;
    /**
     * This list and the two below stay null until their first element is added; hasAdditions tests
     * exactly these three nulls.
     */
    private ModelList   m_partitionExpressions  = null;
    private ModelList   m_conditions            = null;
    private ModelList   m_usingColumns          = null;

    public FromComplexAnsiJoin(From from)
    {
        m_from = from;
    }

    public void addPartitionExpression(Expression expression)
    {
        if (m_partitionExpressions==null)
        {
            m_partitionExpressions = new ModelList();
        }
        m_partitionExpressions.addLast(expression);
    }

    public void addCondition(ExpressionBoolean condition)
    {
        if (m_conditions==null)
        {
            m_conditions  = new ModelList();
        }
        m_conditions.addLast(condition);
    }

    public void addUsingColumns(Expression column)
    {
        if (m_usingColumns==null)
        {
            m_usingColumns = new ModelList();
        }
        m_usingColumns.addLast(column);
    }

    /**
     *  @see com.sydalia.oracle.tuner.parser.sqlmodel.From#performFromInnerStandaloneDataScan(int, ModelScan)
     */
    public void  performFromInnerStandaloneDataScan(int indent, ModelScan scan) throws ParserException
    {
        // The source is scanned unconditionally, so it must not be null; each list that exists is
        // then scanned with a comma-and-space separator.
        m_from.performScan(indent, scan);
        
        if (m_partitionExpressions!=null)
        {
            m_partitionExpressions.performScan(indent, ", ",scan);
        }
        if (m_conditions!=null)
        {
            m_conditions.performScan(indent,", ",scan);
        }
        if (m_usingColumns!=null)
        {
            m_usingColumns.performScan(indent,", ",scan);
        }
    }

    /**
     *  @see com.sydalia.oracle.tuner.parser.sqlmodel.From#performFromOutterStandaloneDataScan(int, ModelScan)
     */
    public void performFromOutterStandaloneDataScan(int indent, ModelScan scan) throws ParserException
    {
        
    }

    protected Class getMyLogicDataType() throws ParserException 
    {
        return LogicDataFromSimple.class;
    }
    
    public final From getInnerFrom()
    {
        return m_from;
    }

    public final boolean hasAdditions()
    {
        // True once any of the three lists has received an element; a wrapper around a bare source
        // returns false.
        return ((m_conditions!=null) || (m_partitionExpressions!=null) || (m_usingColumns!=null));
    }

  /*
   * @see com.sydalia.oracle.tuner.parser.sqlmodel.From#setFather(com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceReplaceItem)
   */
  public void setFather(InterfaceReplaceItem father)
  {
    // Forwarded so the wrapped source records the same father as the wrapper; a source installed
    // later with setFrom does not receive it.
    m_from.setFather(father);
    super.setFather(father);
  }

  /*
   * @see com.sydalia.oracle.tuner.parser.sqlmodel.From#setIndex(int)
   */
  public void setIndex(int index)
  {
    // The same forwarding applies to the position: index 2 is stored both here and on the wrapped
    // source.
    m_from.setIndex(index);
    super.setIndex(index);
  }

  public void setFrom(From from)
  {
    // Replaces only the reference; the index and father already held by this wrapper are not
    // copied onto the new source.
    m_from = from;
  }
}
