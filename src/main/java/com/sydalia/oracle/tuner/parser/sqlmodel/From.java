package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

/**
 * A FROM item that knows its position and its parent, so the parent can replace it.
 */
public abstract class From extends ParserObject
{
    private int                    m_index;
    private InterfaceReplaceItem   m_father;

    public abstract void performFromInnerStandaloneDataScan(int indent, ModelScan scan) throws ParserException;
    public abstract void performFromOutterStandaloneDataScan(int indent, ModelScan scan) throws ParserException;

    /**
     @param index the index to set
     */
    public void setIndex(int index)
    {
        m_index = index;
    }

    /**
     @param father the father to set
     */
    public void setFather(InterfaceReplaceItem father)
    {
        m_father = father;
    }

    /**
     *  @return the index. The position in those from items of a father.
     */
    public int getIndex()
    {
        return m_index;
    }

    /**
     *  @return the item's father.
     */
    public InterfaceReplaceItem getFather()
    {
        return m_father;
    }

    /*
     *  Scans the inner part of the from item, then its outer part.
     */
    public final void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException
    {
        performFromInnerStandaloneDataScan(indent, scan);
        performFromOutterStandaloneDataScan(indent, scan);
    }
}
