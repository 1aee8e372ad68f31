/*
 * Times records passing through: records whose step is configured with field1 "end" raise a record
 * count and add to a time sum, and doLoopDebug logs the average milliseconds per record. Both
 * values are measured from a start time that all instances share.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.topic.LoopDebugTopicInterface;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.topic.TopicInterface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;
import java.util.Date;

/** rarely in use. used to DUBUG some situation. */
public class DBUGStep extends AbstractStep implements LoopDebugTopicInterface 
{
	public String field1 = null;

	/**
	 * These values are static, so every DBUGStep instance reads and updates the same count, start
	 * time and sum.
	 */
	public static int counter = 0;
	public static Date myTime = null;
	public static long timeSum = 0;
	
	@Override
	public void init(Conf conf) {
		super.init(conf);
	}
	
	/**
	 * The topic is cast to LoopDebugTopicInterface and its doLoopDebug is called with the given
	 * object.
	 */
	protected void doFunc(TopicInterface ti,Object obj) throws TopicException {
		((LoopDebugTopicInterface)ti).doLoopDebug(obj);
	}

	public void doLoopDebug(Object obj) throws TopicException
	{
		Date now =  new Date();
		
		// The average uses integer division; 5000 ms over 20 records logs 250. It needs myTime set
		// and counter nonzero, otherwise it throws.
		Logger.trace(Logger.INFO,"DBUGStep::doStep after ,  start "+myTime+" avg "+(((now.getTime()-myTime.getTime()))/counter)+" millsec for one rec"+" or "+counter+" recs in "+(now.getTime()-myTime.getTime()) +" milli sec");

	}
	
	/**
	 * Counts the records reaching an "end" step and sums the elapsed time.
	 */
	public StepStatus doStep(Record record, Collection<Record> recordList)
			throws StepException
	{
		Logger.trace(Logger.FINEST,"DBUGStep::doStep before "+this.field1 + " counter:"+counter);
	
		// The start time is reset by each record that arrives before the first "end" record is
		// counted.
		if (counter <= 0)
			myTime =  new Date();
	
		// field1 must be configured; if it is null, this call throws.
		if (this.field1.equals("end"))
		{
			counter ++;
			
			Date now =  new Date();
			// Each "end" record adds the full time elapsed since the start, not its own duration;
			// with "end" records at 100 ms and 300 ms after the start, timeSum becomes 400.
			timeSum += (now.getTime()-myTime.getTime());
			
			if (counter != 0)
			{
			}
		}
		
		recordList.add(record); //adding the record to the record list
		return StepStatus.OK;
	}
}
