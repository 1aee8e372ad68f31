/*
 * Rewrites the names in a parsed single query before execution. processSingleQuery runs four
 * passes in a fixed order. FROM source names are mapped through a SAPDictionary built once in the
 * constructor, while WHERE operands, SELECT columns and ORDER BY columns get their physical name
 * set to their logical name.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;

import java.util.Iterator;

public class SAPTranslator
{
    private SAPDictionary m_SAPDict;

	public SAPTranslator() throws FocalPointException
	{
        ISLogger.writeLogStart();
        m_SAPDict = new SAPDictionary();
        ISLogger.writeLogEnd();
    }

    public void processSingleQuery(SingleQueryInfo SingleQuery) throws FocalPointException
    {
        try
        {
            ISLogger.writeLogStart();

            processFrom(SingleQuery);
            processWhere(SingleQuery);
            processSelect(SingleQuery);
            processOrderBy(SingleQuery);
            ISLogger.writeLogEnd();
        }
        catch (Exception e)
        {
            // Any exception from the passes, runtime ones included, is wrapped as error 25152 with
            // the original as cause; passes already run keep their changes, and the log end is
            // skipped.
            throw new FocalPointException(25152,e.toString(),e);
        }
    }

    private void processFrom(SingleQueryInfo SingleQuery)
    {
        ISLogger.writeLogStart();
        Iterator Iter = SingleQuery.singleQueryIteratorFactory(" FROM ");
        while (Iter.hasNext())
        {
            FromInfo From = (FromInfo)Iter.next();
            SAPDictionaryItem SAPDictItem = m_SAPDict.findDictionaryItem(From.getSourceName());

            // The source is looked up by its current name, and the dictionary item's physical name
            // replaces it.
            From.setSourceName(SAPDictItem.getPhysicalName(), 0);
        }
        ISLogger.writeLogEnd();
    }

    private void processWhere(SingleQueryInfo SingleQuery)
    {
        ISLogger.writeLogStart();
        Iterator Iter = SingleQuery.singleQueryIteratorFactory(" WHERE ");
        while (Iter.hasNext())
        {
            ConditionInfo Where = (ConditionInfo)Iter.next();
            // After this, getPhyName on each operand returns its logical name, which is what
            // SAPExecuter.executeQueries compares with INSTANCE_ID.
            Where.getLeftOperand().setPhyName(Where.getLeftOperand().getLogName());
            Where.getRightOperand().setPhyName(Where.getRightOperand().getLogName());
        }
        ISLogger.writeLogEnd();
    }

    private void processSelect(SingleQueryInfo SingleQuery)
    {
        ISLogger.writeLogStart();
        Iterator Iter = SingleQuery.singleQueryIteratorFactory("SELECT ");
        while (Iter.hasNext())
        {
            ColumnInfo Select = (ColumnInfo)Iter.next();
            Select.setPhyName(Select.getLogName());
        }
        ISLogger.writeLogEnd();
    }

    private void processOrderBy(SingleQueryInfo SingleQuery)
    {
        ISLogger.writeLogStart();
        Iterator Iter = SingleQuery.singleQueryIteratorFactory(" ORDER BY ");
        while (Iter.hasNext())
        {
            ColumnInfo Sort = (ColumnInfo)Iter.next();
            Sort.setPhyName(Sort.getLogName());
        }
        ISLogger.writeLogEnd();
    }

}
