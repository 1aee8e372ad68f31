/*
 * A table source whose details are a collection, held as a generic parser object and scanned as
 * the inner part.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class FromSimpleCollection extends FromSimple 
{
    private ParserObject m_collection;

    public void setCollectionData(ParserObject collection)
    {
        m_collection = collection;        
    }
    
    public ParserObject getCollection()
    {
        return m_collection;
    }
    
    public void setPlus(boolean plus)
    {
    }

    /**
     *  @see com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple#performFromDetailsStandaloneDataScan(int, ModelScan)
     */
    public void performFromDetailsStandaloneDataScan(int indent, ModelScan scan) throws ParserException
    {
        // The collection is scanned one indent level deeper than the source, and it must be set
        // before a scan because there is no null check.
        m_collection.performScan(indent + 1, scan);
    }
}
