/*
 * Base for a single table source in a FROM list, holding an alias plus optional flashback and
 * parallel parts. Subclasses supply the inner scan through performFromDetailsStandaloneDataScan.
 * The outer scan is fixed here, so a full scan runs details, then flashback, then parallel. The
 * class also matches a Table by alias and builds a constant that holds the alias.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatInfo;

public abstract class FromSimple extends From implements InterfaceLocation
{
    private String              m_alias                    = null;
    private FlashBack           m_flashBack                = null;
    private FromTableParallelPart m_parallel                = null; 

    public void setFlashBack(FlashBack flashBack)
    {
        m_flashBack = flashBack;
    }

    /**
     * The value is accepted but not stored.
     */
    public void setOnly(boolean only)
    {}

    public void setAlias(String alias)
    {
        m_alias = alias;
    }

    public String getAlias()
    {
        return m_alias;
    }

    /**
     * Builds a new ExpressionConstant holding the alias, with format information created from
     * getEndInfo(). When no alias is set, the constant's value is null.
     */
    public ExpressionConstant getAliasNameAndOffset()
    {
        ExpressionConstant alias = new ExpressionConstant();
        FormatInfo fmt = new FormatInfo(getEndInfo());
        alias.setConstant(getAlias());
        alias.setFormatInfo(fmt);
        return alias;
    }
    
    /**
     * Returns the end offset plus the alias length, or 0 when there is no alias or the end offset
     * is not positive. For example, end offset 40 and alias "emp" give 43.
     */
    public int getAliasEndPos()
    {
        if (getAlias()==null)
        {
            return 0;
        }
        if (getEndOffset()>0)
        {
            return getEndOffset() + getAlias().length();
        }
        else
        {
            return 0;
        }            
    }

    public void setParallel(FromTableParallelPart parallel)
    {
        m_parallel = parallel;
    }

    abstract public void performFromDetailsStandaloneDataScan(int indent, ModelScan scan) throws ParserException;

    /**
     *  @see com.sydalia.oracle.tuner.parser.sqlmodel.From#performFromOutterStandaloneDataScan(int, ModelScan)
     *
     */
    public final void performFromOutterStandaloneDataScan(int indent, ModelScan scan) throws ParserException
    {
        // Each optional part is skipped when unset, and flashback is always scanned before
        // parallel.
        if (m_flashBack!=null)
        {
            m_flashBack.performScan(indent, scan);
        }
        if (m_parallel!=null)
        {
            m_parallel.performScan(indent, scan);
        }
    }

    /*
     *  @see com.sydalia.oracle.tuner.parser.sqlmodel.From#performFromInnerStandaloneDataScan(int, ModelScan)
     */
    public final void performFromInnerStandaloneDataScan(int indent, ModelScan scan) throws ParserException
    {
        performFromDetailsStandaloneDataScan(indent, scan);
    }

    /**
     *  @see com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceLocation#match(Table)
     */
    public boolean match(Table table)
    {
        // Compares only the alias with the table's name, ignoring case, so a source without an
        // alias never matches.
        if (m_alias==null)
        {
            return false;
        }
        if(m_alias.equalsIgnoreCase(table.getTableName()))
        {
            return true;
        }
        return false;
    }

    protected Class getMyLogicDataType() throws ParserException 
    {
        return LogicDataFromSimple.class;
    }
    
}
