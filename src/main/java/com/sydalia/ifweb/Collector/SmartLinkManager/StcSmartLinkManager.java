/*
 * Routes incoming web records into one of two per-time-slice SmartLink summary objects and rotates
 * those objects as time slices pass. addRecord drops records that have no current-activity
 * coloring, contain illegal characters or match no slice, and counts each case; it hands every
 * other record to the object chosen by getMatchingSmartlinkObject. writeFilesIfNeeded, called with
 * the current I3 time, first finishes the previous object once the write delay has passed and
 * parks it in tmpTimeSliceSmartLinkAPI. When the slice has passed, it then shifts current to
 * previous and reuses that finished object as the new current. Both paths share the three object
 * references and the two slice starts, and dumpStatistics writes the counters and object states to
 * a per-instance file.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.CollectorRecords.AbstractURLRecord;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.shared.util.time.I3Time;

import java.io.IOException;

public class StcSmartLinkManager extends AbstractSmartLinkManager
{
	
	/**
	 * Replaced as a whole by reloadConfig when the configured values change; volatile so a swap is
	 * visible to any thread that reads the field afterwards.
	 */
	private volatile StcSmartLinkSettings settings;

	//save smart link instances per time slice
	private StcSmartLinkAPI currTimeSliceSmartLinkAPI;
	/**
	 * Object for the slice before the current one. It is null from the time
	 * writeSmartlinkSummedData finishes it until the next rotation, and getMatchingSmartlinkObject
	 * treats that gap as too late for that slice.
	 */
	private StcSmartLinkAPI prevTimeSliceSmartLinkAPI;
	/**
	 * Holds the finished previous object until the next rotation reuses it as the current one;
	 * null until the first summed write.
	 */
	private StcSmartLinkAPI tmpTimeSliceSmartLinkAPI;
	/**
	 * Start of the previous slice in milliseconds; 0 until the first rotation, and while it is 0
	 * unmatched records are dropped without the warning or the counter.
	 */
	private long prevTimeSliceStart;
	
	//counters
	private StcSmartLinkCounters totalCounters = new StcSmartLinkCounters();
	/**
	 * Records dropped because their end time fell in neither the current nor the previous slice.
	 */
	private long noMatchingSmtObj = 0;
	/**
	 * Records whose end time matched the previous slice after its object had already been finished
	 * and released.
	 */
	private long recMatchingMissingSmtObj = 0;
	private long noMatchingTopN = 0;
	private long topnMatchingToMissingPrev = 0;
	private long illegalCharsInColoring = 0;
	private long noColoring = 0;
	
	/**
	 * Opens two SmartLink objects that share totalCounters: one on the current slice and one on
	 * the slice summaryBranchPeriod milliseconds earlier, so a previous object exists from the
	 * start.
	 */
	public StcSmartLinkManager(WebInstanceInfo instanceInfo, long summaryBranchPeriod,
									long maxSummaryDelayPeriod, long maxSumJobBackwardPeriod,
									long bufferedInstanceTimeOut)  throws Exception
	{
		super(instanceInfo, summaryBranchPeriod, maxSummaryDelayPeriod,
				maxSumJobBackwardPeriod, bufferedInstanceTimeOut);

		recMatchingMissingSmtObj = 0;
		illegalCharsInColoring = 0;
		noColoring = 0;

		// StartTS takes seconds while slice starts are kept in milliseconds, so each start is
		// converted before use.
		long timeSliceInSeconds = E2EUtils.millisToSeconds(currentTimeSliceStart);
		currTimeSliceSmartLinkAPI = new StcSmartLinkAPI(Constants.TECHNOLOGY_CODE_WEB,
											String.valueOf(instanceInfo.getInstanceID()),
											instanceInfo.getInstanceName(),
											settings.getFilesOutputPath(),
											totalCounters, logger, css);
		currTimeSliceSmartLinkAPI.StartTS(timeSliceInSeconds);

		prevTimeSliceSmartLinkAPI = new StcSmartLinkAPI(Constants.TECHNOLOGY_CODE_WEB,
				String.valueOf(instanceInfo.getInstanceID()),
				instanceInfo.getInstanceName(),
				settings.getFilesOutputPath(),
				totalCounters, logger, css);
		prevTimeSliceSmartLinkAPI.StartTS(E2EUtils.millisToSeconds(currentTimeSliceStart-summaryBranchPeriod));
		// Left at 0 until the first rotation in writeFilesIfNeeded sets a real previous start.
		this.prevTimeSliceStart = 0l;
		
		if (logger.isDebugLevelConfig())
		{
			logger.config(new StringBuilder("StcSmartLinkManager: Instance created with values:").append(Constants.NEW_LINE_STR)
					.append("instanceId=").append(instanceInfo.getInstanceID()).append(",summaryBranchPeriod=")
					.append(summaryBranchPeriod).append(",maxSummaryDelayPeriod=")
					.append(writeSummedFilesDelay).append(",css=").append(css).toString());
		}
	}

	// reloads SmtFileManager settings if they have changes
	protected void reloadConfig() throws Exception 
	{
		StcSmartLinkSettings tmpSettings;
		// The volatile field is read once so the null check and the comparison use the same
		// instance.
		tmpSettings = settings;
		StcSmartLinkSettings newSmtSettings = new StcSmartLinkSettings(instanceInfo);
		// A fresh settings object is built on every call but replaces the current one only when
		// there is none yet or equals reports a difference, which for these settings means a
		// different output path; only then is the refresh time updated.
		if ((tmpSettings == null) || (!tmpSettings.equals(newSmtSettings))) {
			this.settings = newSmtSettings;
			lastRefreshTimeString = E2EUtils.getFormattedDateTime(System.currentTimeMillis());
			if (logger.isDebugLevelConfig())
			{
				logger.config("StcSmartLinkManager: Found difference in settigns - refreshing configuration... Read the following STC settings:" +
								Constants.NEW_LINE_STR + this.settings.toString());
			}
		}
	}

	//add record to the correct time slice's SmartLink api
	public void addRecord(SmartLinkWebRecordInterface record) throws Exception
	{
		// Settings are refreshed before the enabled check, so disabling or re-enabling the
		// instance takes effect with the next record.
		reloadConfigIfNeeded(); 
		if(!settings.isSmartLinkEnabled()) return; //smart link disabled in instance

		String stcCurrentActivityAddition = record.getCurrentActivityAddition();
		String stcIncomingColoring = record.getIncomingColoring();
		
		boolean stcIncomingColoringIsEmpty = ((stcIncomingColoring == null) || 
												(stcIncomingColoring.length() == 0));
		boolean stcCurrentActivityIsEmpty = ((stcCurrentActivityAddition == null) || 
												(stcCurrentActivityAddition.length() == 0));
		// A record with no current-activity coloring is dropped and counted in noColoring even if
		// it carries an incoming coloring; that case only gets an extra log line.
		if(stcCurrentActivityIsEmpty) {
			this.noColoring++;
			if (logger.isDebugLevelFinest()){
				logger.finest("StcSmartLinkManager-addRecord: warning - no current activity coloring for record:" +
					((AbstractURLRecord)record).toSTCString(this.currentTimeSliceStart));
			}
			if(!stcIncomingColoringIsEmpty){
				logger.finest("Received record with incoming coloring but no current activity coloring:" +
						((AbstractURLRecord)record).toSTCString(this.currentTimeSliceStart));
			}
			return;
		}
		
		// The slice object is chosen before the coloring checks, so a record that matches no slice
		// is counted by getMatchingSmartlinkObject and never as illegal characters.
		StcSmartLinkAPI smartLinkSummary = getMatchingSmartlinkObject(record);
		if (smartLinkSummary == null) return;
		
		// An empty incoming coloring is replaced by the settings prefix and written back into the
		// record before the illegal-character check, so a record skipped below still keeps that
		// prefix.
		if (stcIncomingColoringIsEmpty) {
			stcIncomingColoring = settings.getIncomingColoringPrefix();
			record.setSmarLinkIncomingColoring(stcIncomingColoring);
		}
		// A semicolon or space anywhere in the current-activity coloring drops the record; for
		// example 'a b' or 'x;y' is counted in illegalCharsInColoring and never reaches the
		// SmartLink object.
		if ((stcCurrentActivityAddition != null) &&
			((stcCurrentActivityAddition.indexOf(";")!=-1) || (stcCurrentActivityAddition.indexOf(" ")!=-1))) {
			if (logger.isDebugLevelConfig()){
				logger.config("StcSmartLinkManager-addRecord: Warning - the incoming coloring '" +
						stcCurrentActivityAddition + 
						"' Contains illegal characters. skipping record:" +
						((AbstractURLRecord)record).toSTCString(this.currentTimeSliceStart));
			}
			this.illegalCharsInColoring++;
			return;	
		}

		recolorIfNeeded(((AbstractURLRecord)record));
		
		if (logger.isDebugLevelFinest())
		{
			String timeSliceCurrPrevTxt;
			String recTxt;
			// The label only compares the record's end-time slice with the current slice, so an
			// aged or active record can be labelled current or previous regardless of the object
			// it was routed to.
			if (compareRecordBranchTimeToSmartlinkTS(record, currentTimeSliceStart) == 0)
			{
				timeSliceCurrPrevTxt = "current";
				recTxt = ((AbstractURLRecord)record).toSTCString(this.currentTimeSliceStart);
			}
			else
			{
				timeSliceCurrPrevTxt = "previous";
				recTxt = ((AbstractURLRecord)record).toSTCString(this.prevTimeSliceStart);
			}
			logger.finest("Adding record to " + timeSliceCurrPrevTxt + " SMT obj." +
							recTxt);
		}
		// Any failure inside the SmartLink object is logged and swallowed, so addRecord returns
		// normally and later records are still processed.
		try {
			smartLinkSummary.addRecord(record);
		} catch (Throwable ex) {
			logger.severe(ex);
		}		
	}

	//returns the correct smartLinkApi instane for the record TS
	private StcSmartLinkAPI getMatchingSmartlinkObject(SmartLinkWebRecordInterface record)
	{
		// Routing order matters: aged records go to the current object, and active records go to
		// the previous one (or the current one once the previous is finished), before any end-time
		// comparison is made.
		if (record.isStcRecordAged())
		{
			return this.currTimeSliceSmartLinkAPI;
		}
		
		if (record.isActive())
		{
			if (this.prevTimeSliceSmartLinkAPI != null)
				return this.prevTimeSliceSmartLinkAPI;
			else
				return this.currTimeSliceSmartLinkAPI;
		}
				
		//first try to match the record to the current time slice
		long recordCurrentTimeBranchTS = compareRecordBranchTimeToSmartlinkTS(record, this.currentTimeSliceStart);
		if (recordCurrentTimeBranchTS == 0)
			return this.currTimeSliceSmartLinkAPI;
		
		//now try to match the record to the previous time slice 
		long recordPrevTimeBranchTS = compareRecordBranchTimeToSmartlinkTS(record, this.prevTimeSliceStart);
		// The end time falls in the previous slice but that object is already finished and
		// released, meaning the record arrived after the write delay, so it is counted and
		// dropped.
		if (recordPrevTimeBranchTS == 0)
		{
			if (this.prevTimeSliceSmartLinkAPI != null)
				return this.prevTimeSliceSmartLinkAPI;
			else
			{
				this.recMatchingMissingSmtObj++;
				if (logger.isDebugLevelFinest())
					logger.finest("SmartLinkManager, getMatchingSmartlinkObject: WARNING - record matches prev time slice, but object already deleted. " +
								"currI3Time=" + E2EUtils.getI3Time() +
								", startProcessingTime=" + (((AbstractCollectorRecord)record).getStartProcessingTime() - I3Time.getOffsetMilliseconds()) + 
								", startProcessingI3Time=" + ((AbstractCollectorRecord)record).getStartProcessingTime() + 
								", currentTimeSliceStart=" + this.currentTimeSliceStart + 
								", prevTimeSliceStart=" + this.prevTimeSliceStart +
								", prevTimeSliceSmartLinkAPI=" + ((this.prevTimeSliceSmartLinkAPI == null) ? "null" : this.prevTimeSliceSmartLinkAPI.toString()) +
			
								((AbstractURLRecord)record).toSTCString(this.prevTimeSliceStart));
				return null;
			}
		}
		
		//if there was a previous timeslice but still there was no match it is a problem
		if (this.prevTimeSliceStart != 0)
		{
			// Records outside both slices are warned about and counted only once a previous slice
			// exists; before the first rotation they fall through to the null return silently.
			logger.warning("6530039", "Unable to bind smartlink record to matching smartlink timeslice.");
			this.noMatchingSmtObj++;
			if (logger.isDebugLevelFinest())
				logger.finest("SmartLinkManager, getMatchingSmartlinkObject: WARNING - Unable to find matching SMT obj for record time. " +
						"currI3Time=" + E2EUtils.getI3Time() +
						", startProcessingTime=" + ((AbstractCollectorRecord)record).getStartProcessingTime() + 
						", startProcessingI3Time=" + I3Time.getTime(((AbstractCollectorRecord)record).getStartProcessingTime()) +  
						", currentTimeSliceStart=" + this.currentTimeSliceStart + 
						", prevTimeSliceStart=" + this.prevTimeSliceStart + 
						", prevTimeSliceSmartLinkAPI=" + ((this.prevTimeSliceSmartLinkAPI == null) ? "null" : this.prevTimeSliceSmartLinkAPI.toString()) +
						((AbstractURLRecord)record).toSTCString(this.prevTimeSliceStart));
		}
		
		return null;
	}
	
	//returns 0 if the record belong to the given smartLinkTimeSliceStart
	private long compareRecordBranchTimeToSmartlinkTS(SmartLinkWebRecordInterface record, long smartLinkTimeSliceStart)
	{
		// The end time is in seconds and is scaled to milliseconds to match the slice starts.
		long recordEndTime = (long)(record.getEndTimeSec() * 1000);		
		long recordTimeSliceStart = E2EUtils.getSliceStartTime(recordEndTime, this.timeSlicePeriod);
		// The result is 0 when the record's slice equals the given start, negative for an earlier
		// slice and positive for a later one; callers only test for 0.
		return (recordTimeSliceStart - smartLinkTimeSliceStart);
	}

	//writes SummedSMT files and/or creates Current/Previous SmartParsers if TS has been passed
	public void writeFilesIfNeeded(long currentI3Time) throws Exception
	{
		// Config is reloaded here too, so settings refresh even when no records arrive.
		reloadConfigIfNeeded(); //reload instance configs if there are any updates
		
		if (this.prevTimeSliceSmartLinkAPI != null) //We have previous Object, check if should create MergedSmartLink files for it
		{
			// The previous slice is finished only once the current slice is older than
			// writeSummedFilesDelay, leaving that long for late records; with a slice start of
			// 60000 and a delay of 30000, it finishes at 90000 or later. This runs before the
			// rotation below so that the finished object is ready for reuse.
			if (currentI3Time >= (this.currentTimeSliceStart + this.writeSummedFilesDelay))
			{
				writeSmartlinkSummedData(currentI3Time);
			}
			else if (currentI3Time < this.currentTimeSliceStart)
			{
				// A clock behind the current slice start only produces a log line; nothing is
				// written for it here.
				if (logger.isDebugLevelFinest())
					logger.finest("SmartLinkManager: WARNING: currentI3Time(" + currentI3Time + 
							") < currentTimeSliceStart("+ this.currentTimeSliceStart + ")");
			}
		}
		
		// The old start is saved first because the new slice's start is read from
		// currentTimeSliceStart after isTimeSlicePassed has run.
		long tempTimeSliceStart = this.currentTimeSliceStart;
		if (this.isTimeSlicePassed(currentI3Time))  //time slice passed. Must create new objects
		{
			// Rotation: current becomes previous and the object finished by
			// writeSmartlinkSummedData becomes the new current, so no SmartLink objects are
			// created after the constructor.
			this.prevTimeSliceStart = tempTimeSliceStart;
			this.prevTimeSliceSmartLinkAPI = this.currTimeSliceSmartLinkAPI;
			this.currTimeSliceSmartLinkAPI = this.tmpTimeSliceSmartLinkAPI;
			long timeSliceInSeconds = E2EUtils.millisToSeconds(this.currentTimeSliceStart);
			if (logger.isDebugLevelFinest())
				logger.finest("SmartLinkManager: Starting new SmartLink Time Slice TS=" + timeSliceInSeconds);
			this.currTimeSliceSmartLinkAPI.StartTS(timeSliceInSeconds);
		}
	}

	private void writeSmartlinkSummedData(long currentI3Time)
	{
		if (logger.isDebugLevelFinest())
			logger.finest("SmartLinkManager: Writing SmartLink sum files. " +
																			this.prevTimeSliceSmartLinkAPI.toString() +
																			", currentI3Time = " + currentI3Time +
																			", currentTimeSliceStart=" + this.currentTimeSliceStart + 
																			", writeFilesDelay=" + this.writeSummedFilesDelay);
		// FinishTS closes the previous slice's object, which then moves to
		// tmpTimeSliceSmartLinkAPI while the previous reference is cleared, so later records for
		// that slice count as arriving too late.
		this.prevTimeSliceSmartLinkAPI.FinishTS();
		if (logger.isDebugLevelFinest())
			logger.finest("SmartLinkManager: Finished writing SmartLink sum files...");

		//this object will be recycled as the new currObj
		this.tmpTimeSliceSmartLinkAPI = this.prevTimeSliceSmartLinkAPI;
		this.prevTimeSliceSmartLinkAPI = null;
	}
	
	public void dumpStatistics() throws IOException
	{
		// One counters file per instance, named by its instance ID under the counters directory.
		String logFileName = Constants.COUNTERS_DIR + "psww_smartlink_coloring_" + this.instanceInfo.getInstanceID() + ".count"; 
		StringBuilder sb = new StringBuilder(1024);
		
		super.fillStatistics(sb);
		if(this.totalCounters != null) {
			sb.append("Total SmartLink Statistics: ").append(E2EConstants.NEW_LINE_STR);
			sb.append(this.totalCounters.toString());
			sb.append("Records dropped - no matching timeslice: ").append(this.noMatchingSmtObj).append(E2EConstants.NEW_LINE_STR);
			// writeSummedFilesDelay is in milliseconds and integer division gives whole seconds,
			// so 90500 is shown as 90.
			sb.append("Records dropped - arrived too late (>").append(this.writeSummedFilesDelay/1000).append(" secs): ").
				append(this.recMatchingMissingSmtObj).append(E2EConstants.NEW_LINE_STR);
			sb.append("Records dropped - illegal chars in coloring: ").append(this.illegalCharsInColoring).append(E2EConstants.NEW_LINE_STR);
			sb.append("Records dropped - no coloring: ").append(this.noColoring).append(E2EConstants.NEW_LINE_STR);
			sb.append("TopN dropped - no matching timeslice: ").append(this.noMatchingTopN).append(E2EConstants.NEW_LINE_STR);
			sb.append("TopN dropped - arrived too late (>").append(this.writeSummedFilesDelay/1000).append(" secs): ").
				append(this.topnMatchingToMissingPrev).append(E2EConstants.NEW_LINE_STR);
			sb.append(E2EConstants.NEW_LINE_STR);
		}
		if (this.currTimeSliceSmartLinkAPI != null) {
			sb.append("Current time slice SmartLink object: ").append(E2EConstants.NEW_LINE_STR);
			sb.append(this.currTimeSliceSmartLinkAPI.toString()).append(E2EConstants.NEW_LINE_STR);
			sb.append(E2EConstants.NEW_LINE_STR);
		}
		
		if (this.prevTimeSliceSmartLinkAPI != null) {
			sb.append("Previous time slice SmartLink object: ").append(E2EConstants.NEW_LINE_STR);
			sb.append(this.prevTimeSliceSmartLinkAPI.toString()).append(E2EConstants.NEW_LINE_STR);
			sb.append(E2EConstants.NEW_LINE_STR);
		}

		E2EUtils.createFileWithContent(logFileName, sb.toString());
	}
}
