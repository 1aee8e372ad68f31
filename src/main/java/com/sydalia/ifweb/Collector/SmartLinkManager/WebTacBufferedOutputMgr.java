/*
 * Collects formatted records into one string, each preceded by the separator. The whole batch goes
 * to a WebTacOutputManager with its record count once the buffer grows past maxBufSize, or when
 * flushNow is called. The output manager is created on the first configuration for the instance
 * found by id and only reconfigured after that. Every reload discards the buffered text, so
 * callers flush first.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.OutputManager.FileOutputManagerSettings;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Collector.OutputManager.WebTacOutputManager;

public class WebTacBufferedOutputMgr
{
	private WebTacOutputManager outputManager;

	private StringBuilder tacRecordsStringBuilder;
	private int numOfRecordsInBuffer;
	private String recordSeperatorString;
	
	private int maxBufSize;
	private long instanceId;

	public WebTacBufferedOutputMgr(long instanceId,FileOutputManagerSettings outputSettings,int maxBufSize,String recordSeperator) throws Exception
	{
		this.instanceId =  instanceId;

		tacRecordsStringBuilder = new StringBuilder(300);

		reloadConfig(outputSettings, maxBufSize,recordSeperator);
	}

	/**
	 * Also runs from the constructor, which is how the output manager first gets created.
	 */
	public void reloadConfig(FileOutputManagerSettings outputSettings,int maxBufSize,String recordSeperator) throws Exception
	{

		this.maxBufSize = maxBufSize;
		this.recordSeperatorString = recordSeperator;

		if (outputManager==null)
		{
			AbstractInstanceInfo instInfo = BasicConfigurationManager.getConfManagerInstance().instances().getByID(instanceId);
			outputManager = new WebTacOutputManager(outputSettings,instInfo.getServerName(),instInfo.getInstanceName(),Constants.recordTypeName(1));
		}
		else
			outputManager.reloadConfig(outputSettings);

		deleteRecordsInBuffer();
	}
	
	private void deleteRecordsInBuffer()
	{
		tacRecordsStringBuilder.delete(0, tacRecordsStringBuilder.length());
		numOfRecordsInBuffer=0;
	}

	private void flushBufToFile() throws Exception
	{
		// An empty buffer makes no call to the output manager, but flushNow still goes on to call
		// flushAll.
		if (tacRecordsStringBuilder.length()==0) 
			return;

		outputManager.addMultipleRecordsAsString(tacRecordsStringBuilder.toString(),instanceId,numOfRecordsInBuffer);

		deleteRecordsInBuffer();
	}

	/**
	 * The buffer is handed over first, then the output manager decides for itself whether its
	 * files are due.
	 */
	private void flushIfNeeded() throws Exception
	{
		flushBufToFile();

		//check if temp files timeslice passed.
		outputManager.flushIfNeeded();
	}

	public void flushNow() throws Exception
	{
		flushBufToFile();

		outputManager.flushAll();
	}

	public void appendRecord(SmartLinkWebRecordInterface record) throws Exception
	{
		// With a null separator, records are concatenated directly.
		if (recordSeperatorString!=null)
			tacRecordsStringBuilder.append(recordSeperatorString);

		record.getRecordStringForOutput(tacRecordsStringBuilder);

		numOfRecordsInBuffer++;

		// The limit is checked after appending, in characters, so the buffer can overshoot by one
		// record; for example a buffer of 9900 plus a 300-character record reaches 10200, which is
		// over 10000 and triggers the flush.
		if (tacRecordsStringBuilder.length()>maxBufSize)
			flushIfNeeded();
	}

	public int getNumOfRecordsInBuffer()
	{
		return numOfRecordsInBuffer;
	}
}
