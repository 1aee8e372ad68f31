/*
 * Forwards web records to a remote output manager for SmartLink after checking their coloring
 * strings. addRecord drops a record when SmartLink is disabled, when it has no current-activity
 * coloring, or when that coloring holds a semicolon or a space. Otherwise it fills an empty
 * incoming coloring with the configured prefix, recolors the record and passes it on. The drop
 * counts live in two fields that dumpStatistics writes to a counters file, together with the
 * inherited statistics and the totals.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.collector.OutputManager.AbstractRemoteOutputManager;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.CollectorRecords.AbstractURLRecord;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

import java.io.IOException;

/**
 * Smart Link manager that forwards colored records to a remote output manager.
 */

public class StcRemoteSmartLinkManager extends AbstractSmartLinkManager
{
	/**
	 * Count of records dropped because their current-activity coloring held ';' or ' '. It only
	 * grows, and dumpStatistics reports it.
	 */
	private long illegalCharsInColoring;
	/**
	 * Count of records dropped because their current-activity coloring was null or empty.
	 */
	private long noColoring;
	private volatile StcSmartLinkSettings settings;
	private AbstractRemoteOutputManager outputManager;
	private StcSmartLinkCounters totalCounters;	
	
	public StcRemoteSmartLinkManager(
			WebInstanceInfo instanceInfo,
			long timeSlicePeriod, 
			long maxSummaryDelay, 
			long maxCorrelaitionDelay, 
			long filterDataFlushTO,
			AbstractRemoteOutputManager outputManager) throws Exception
	{
		super(instanceInfo, timeSlicePeriod, maxSummaryDelay, maxCorrelaitionDelay, filterDataFlushTO);
		this.outputManager = outputManager;
		totalCounters = new StcSmartLinkCounters();
		illegalCharsInColoring = 0;
		noColoring = 0;
		settings = new StcSmartLinkSettings(instanceInfo);
		
		if (logger.isDebugLevelConfig())
		{
			logger.config(	"StcSmartLinkManager: Instance created with values:" + 
					Constants.NEW_LINE_STR + 
					"instanceName=" + 
					instanceInfo.getInstanceName() +
					",summaryBranchPeriod="+ 
					timeSlicePeriod +
					",maxSummaryDelayPeriod=" +
					writeSummedFilesDelay + 
					",css=" + 
					css);
		}
	}
	
	@Override
	public void addRecord(SmartLinkWebRecordInterface record) throws Exception 
	{
		// A disabled SmartLink returns before any counter changes, so records skipped here never
		// show in the drop counts.
		if (!settings.isSmartLinkEnabled())
			return;				
		
		String stcCurrentActivityAddition = record.getCurrentActivityAddition();
		String stcIncomingColoring = record.getIncomingColoring();
		
		boolean stcIncomingColoringIsEmpty = stcIncomingColoring == null || stcIncomingColoring.length() == 0; 
		boolean stcCurrentActivityIsEmpty = stcCurrentActivityAddition == null || stcCurrentActivityAddition.length() == 0;
		
		// if we don't have a current activity coloring, we won't send the record
		if (stcCurrentActivityIsEmpty)
		{
			++noColoring;
			if (logger.isDebugLevelFinest())
			{
				logger.finest("StcSmartLinkManager-addRecord: warning - no current activity coloring for record:" + 
						((AbstractURLRecord)record).toSTCString(currentTimeSliceStart));
			}
			
			// Just to note that we are losing a record which may have had incoming coloring			
			if (!stcIncomingColoringIsEmpty)
			{
				logger.finest("Received record with incoming coloring but no current activity coloring:" +
						((AbstractURLRecord)record).toSTCString(currentTimeSliceStart));						
			}
			
			return;
		}
		
		// incoming coloring gets a default minimal coloring value
		if (stcIncomingColoringIsEmpty)
		{
			// The prefix is also written back to the record, so the output manager sees it instead
			// of an empty value.
			stcIncomingColoring = settings.getIncomingColoringPrefix();
			record.setSmarLinkIncomingColoring(stcIncomingColoring);
		}
		
		// Validate that the current coloring has no illegal chars
		if (stcCurrentActivityAddition != null &&
				(stcCurrentActivityAddition.indexOf(";") != -1 || stcCurrentActivityAddition.indexOf(" ") != -1))
		{
			if (logger.isDebugLevelConfig())
			{
				logger.config(	"StcSmartLinkManager-addRecord: " + 
						"Warning - the incoming coloring '" + stcCurrentActivityAddition +
						"' Contains illegal characters. skipping record:" + 
						((AbstractURLRecord)record).toSTCString(currentTimeSliceStart));					
			}
						
			// A coloring such as 'a b' or 'a;b' ends here: the record is counted and dropped
			// without reaching the output manager.
			++illegalCharsInColoring;
			return;
		}
		
		// Recoloring runs only for records that passed every check above, and before the record is
		// logged and forwarded.
		recolorIfNeeded((AbstractURLRecord)record);
		
		// prepare logging messages if needed
		if (logger.isDebugLevelFinest()) {
			String timeSliceCurrPrevTxt;
			long prevTimeSliceStart = 0L;
			String recTxt;
			// Zero means the record's end time falls in the current slice. Any other result is
			// labelled previous here and logged against the slice one css period earlier.
			if (compareRecordBranchTimeToSmartlinkTS(record, currentTimeSliceStart)==0L) {
				timeSliceCurrPrevTxt = "current";
				recTxt = ((AbstractURLRecord) record).toSTCString(currentTimeSliceStart);
			} else {
				// The offset is css times 1000 ms, so css 300 gives a start 300000 ms before
				// currentTimeSliceStart.
				prevTimeSliceStart = currentTimeSliceStart - css * 1000;
				timeSliceCurrPrevTxt = "previous";
				recTxt = ((AbstractURLRecord) record).toSTCString(prevTimeSliceStart);
			}
			logger.finest("Adding record to "
					+ timeSliceCurrPrevTxt + " SMT obj."
					+ recTxt);
		}
		
		try {
			// Any Throwable from the output manager is logged and swallowed, so one failed record
			// does not propagate to the caller.
			outputManager.addRecord((AbstractCollectorRecord)record);
			
		} catch (Throwable ex) {
			logger.severe(ex);
		}						
	}
	
	/**
	 *  For a given record find which branch the record belongs to - 
	 *  
	 *  current branch (==0L)
	 *  
	 *  or previous branch (==-css*1000L)
	 *  
	 *  or some other branch (in which case the value will be another value...)
	 *  
	 *  return the difference between this value and the smartlink time slice
	 */
	private long compareRecordBranchTimeToSmartlinkTS(
			SmartLinkWebRecordInterface record, long smartLinkTimeSliceStart) {
		// For example, an end time of 125.4 s becomes 125400 ms, and the cast drops any fractional
		// millisecond. That time is mapped to its slice start for timeSlicePeriod and subtracted
		// from the given start, so a record in the same slice yields 0.
		long recordEndTime = (long) (record.getEndTimeSec() * 1000);
		long recordTimeSliceStart = E2EUtils.getSliceStartTime(recordEndTime,
				timeSlicePeriod);

		return (recordTimeSliceStart - smartLinkTimeSliceStart);
	}

	@Override
	public void writeFilesIfNeeded(long currentI3Time) throws Exception
	{		
	}

	@Override
	protected void reloadConfig() throws Exception {
		
	}
	
	@Override
	public void dumpStatistics() throws IOException
	{
		// The file name includes the formatted instance name, so each instance writes its own
		// counters file.
		String logFileName = Constants.COUNTERS_DIR + "psww_smartlink_coloring_" + instanceInfo.getFormattedInstanceName() + ".count"; 
		
		StringBuilder sb = new StringBuilder(1024);
		super.fillStatistics(sb);
		
		if (totalCounters!=null)
		{
			sb.append("Total SmartLink Statistics: ").append(E2EConstants.NEW_LINE_STR);
			sb.append(totalCounters.toString());
			
			sb.append("Records dropped - illegal chars in coloring: ").append(this.illegalCharsInColoring).append(E2EConstants.NEW_LINE_STR);
			sb.append("Records dropped - no coloring: ").append(this.noColoring).append(E2EConstants.NEW_LINE_STR);
			sb.append(E2EConstants.NEW_LINE_STR);			
		}
		
		E2EUtils.createFileWithContent(logFileName, sb.toString());	
	}

	
	/**
	 * @return the outputManager
	 */
	public AbstractRemoteOutputManager getOutputManager() {
		return outputManager;
	}

}
