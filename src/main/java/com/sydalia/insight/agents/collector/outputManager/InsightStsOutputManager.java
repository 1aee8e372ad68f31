/*
 * Writes records to STS as activity records through AbstractStsOutputManager. The constructor
 * stores the table name and columns and registers that table with the base class. Each added
 * record gets MCS set to 0.5 and is then written with its own table name, its values list and its
 * start time.
 */
package com.sydalia.insight.agents.collector.outputManager;

import com.sydalia.end2end.collector.OutputManager.AbstractStsOutputManager;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.record.InsightCollectorRecord;
import com.sydalia.insight.agents.collector.record.RecordFieldData;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Arrays;

public class InsightStsOutputManager extends AbstractStsOutputManager {

    protected String mTableName;
    protected String[] mColumns;

    public InsightStsOutputManager(String tableName, String[] columns, int instanceId) throws PssInternalException {
        super(instanceId);
        mTableName = tableName;
        mColumns = columns;
        this.addOutputTable(tableName, columns);
    }

    @Override
     public void addRecord (AbstractCollectorRecord rec) throws Exception
    {
    	RecordFieldData rfd = ((InsightCollectorRecord)rec).getFieldDataByName("MCS");
    	if (rfd != null)
    		rfd.setFieldValue(new Double("0.5"),
    					3,false);
    	// The table comes from the record's own dictionary entry rather than from mTableName, so
    	// the record is written to whatever table its tech entry names.
    	String tableName =
    		((InsightCollectorRecord)rec).getTechDictEntry().getTableName();    	
    	String[] values = ((InsightCollectorRecord)rec).getValuesList();
    	long time = rec.getStartTime();
    	logger.fine("Adding STS record. Table: " + tableName + ", Values: " + Arrays.toString( values));
    	
    	// The record's start time is the activity timestamp, and mInstanceId is the instance id
    	// given to the constructor.
    	mStsDataManager.addActivityRecord(tableName,mInstanceId, time, values);
    }
    
    @Override
    protected void setLogger() throws Exception
    {
    	logger = new AppLogger("insight.agents.collector.output");
    }




}
