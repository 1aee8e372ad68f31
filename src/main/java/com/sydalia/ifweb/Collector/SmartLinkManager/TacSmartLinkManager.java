/*
 * Sends each SmartLink TAC record to one of two buffered output managers, one for server-side
 * records and one for all others, and counts records and append errors both for the current time
 * slice and since creation. addRecord first calls reloadConfigIfNeeded. reloadConfig builds or
 * reconfigures both managers only when freshly read settings differ from the previous ones.
 * writeFilesIfNeeded flushes both managers once a delayed time slice has passed and then resets
 * the slice counters. dumpStatistics writes both counter sets to a per-instance file.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

import java.io.IOException;

public class TacSmartLinkManager extends AbstractSmartLinkManager
{
	private WebTacBufferedOutputMgr serverRecordsOutputMgr;
	private WebTacBufferedOutputMgr clientRecordsOutputMgr;

	private TacSmartLinkSettings settings; 

	private TacSmartLinkCounters timeSliceCounters = new TacSmartLinkCounters(); //counters for the current time slice
	private TacSmartLinkCounters totalCounters = new TacSmartLinkCounters(); //counters from instance creating

	public TacSmartLinkManager(WebInstanceInfo instanceInfo, long timeSlicePeriod) throws Exception
	{
		super(instanceInfo,timeSlicePeriod,0,0,0);

		if (logger.isDebugLevelConfig())
			logger.config("TacSmartLinkManager: Instance created with values:"+Constants.NEW_LINE_STR+
					"instanceId="+instanceInfo.getInstanceID()+
					",timeSlicePeriod="+timeSlicePeriod);
	}

	@Override
	protected void reloadConfig() throws Exception
	{
		// On the first call prevSettings is null, so both managers get created; on later calls,
		// unchanged settings leave the managers and their buffers untouched.
		TacSmartLinkSettings prevSettings = this.settings;

		TacSmartLinkSettings newSettings;

		newSettings = new TacSmartLinkSettings(instanceInfo);


		if (prevSettings==null || !prevSettings.equals(newSettings))
		{
			if (logger.isDebugLevelConfig())
				logger.config("TacSmartLinkManager: Found difference in settigns - refreshing configuration...");

			lastRefreshTimeString = E2EUtils.getFormattedDateTime(System.currentTimeMillis());

			settings=newSettings;

			String recordSeperatorString = settings.getRecordSeparator();

			// The separator is doubled, each copy followed by NEW_LINE_STR; for example "--"
			// becomes "--" NL "--" NL, and that string is written before every buffered record.
			recordSeperatorString= recordSeperatorString+Constants.NEW_LINE_STR+recordSeperatorString+Constants.NEW_LINE_STR;


			int maxBufSize = settings.getMaxBufSize();

			if (serverRecordsOutputMgr==null)
				serverRecordsOutputMgr = new WebTacBufferedOutputMgr(instanceInfo.getInstanceID(),settings.getServerOutputSettings(),maxBufSize,recordSeperatorString);
			else
			{
				// Buffered records are flushed before reloadConfig because the manager's
				// reloadConfig clears its buffer, which would otherwise drop them.
				serverRecordsOutputMgr.flushNow();
				serverRecordsOutputMgr.reloadConfig(settings.getServerOutputSettings(), maxBufSize,recordSeperatorString);
			}

			if (clientRecordsOutputMgr==null)
				clientRecordsOutputMgr = new WebTacBufferedOutputMgr(instanceInfo.getInstanceID(),settings.getClientOutputSettings(),maxBufSize,recordSeperatorString);
			else
			{
				clientRecordsOutputMgr.flushNow();
				clientRecordsOutputMgr.reloadConfig(settings.getClientOutputSettings(), maxBufSize,recordSeperatorString);
			}

			if (logger.isDebugLevelConfig())
				logger.config("TacSmartLinkManager: Read the following TAC settings:"+Constants.NEW_LINE_STR+settings.toString());
		}
	}

	@Override
	public void addRecord(SmartLinkWebRecordInterface record) throws Exception
	{
		reloadConfigIfNeeded();

		// When disabled, the record is dropped without being counted.
		if (!settings.isSmartLinkEnabled())
			return;

		WebTacBufferedOutputMgr outputMgr;
		
		// record type 1 is a server-side TAC record
		if (record.getRecordType() == Constants.RECORD_TYPE_SERVER)
		{
			outputMgr = serverRecordsOutputMgr;
			if (logger.isDebugLevelFinest())
			{
				StringBuilder recordAsString = new StringBuilder();
				// The record text is built only at finest level, so normal logging pays nothing
				// for it.
				record.getRecordStringForOutput(recordAsString);
				logger.finest("WebTacBufferedOutputMgr: adding server tac record: "+recordAsString);
			}

			// Counters go up before the append, so a record whose append fails is counted both as
			// a record and as an error.
			totalCounters.numOfServerSideRecords++;
			timeSliceCounters.numOfServerSideRecords++;
		}
		else
		{
			outputMgr=clientRecordsOutputMgr;
			if (logger.isDebugLevelFinest())
			{
				StringBuilder recordAsString = new StringBuilder();
				record.getRecordStringForOutput(recordAsString);
				logger.finest("WebTacBufferedOutputMgr: adding client tac record: "+recordAsString);
			}

			totalCounters.numOfClientSideRecords++;
			timeSliceCounters.numOfClientSideRecords++;
		}

		try
		{
			outputMgr.appendRecord(record);
		}
		catch(Exception ex)
		{
			if (logger.isDebugLevelFine())
				logger.fine("WebTacBufferedOutputMgr: error adding record: "+ex.toString());

			totalCounters.numOfErrors++;
			timeSliceCounters.numOfErrors++;

			// The exception is rethrown after counting, so the caller still sees the failure.
			throw ex;
		}
	}

	@Override
	public void writeFilesIfNeeded(long currentI3Time) throws Exception
	{
		//Write the temp files if we are after one time slice:
		if (isTimeSlicePassed(currentI3Time-writeSummedFilesDelay))
		{
			writeFiles();
		}
	}

	private void writeFiles() throws Exception
	{
		reloadConfigIfNeeded();

		if (logger.isDebugLevelFinest())
			logger.finest("WebTacBufferedOutputMgr: Time Slice passed. flushing "+clientRecordsOutputMgr.getNumOfRecordsInBuffer()+" client TAC records to outputmanager & "+serverRecordsOutputMgr.getNumOfRecordsInBuffer()+" server TAC records to outputmanager...");

		clientRecordsOutputMgr.flushNow();
		serverRecordsOutputMgr.flushNow();

		if (logger.isDebugLevelFine())
			logger.fine("WebTacBufferedOutputMgr: flush complete, Files closed.");

		// Only the slice counters are reset; totalCounters keep adding up across slices.
		timeSliceCounters.reset();
	}

	@Override
	public void dumpStatistics() throws IOException
	{
		// For instance id 7 this gives COUNTERS_DIR followed by "psww_smartlink_tac_7.count".
		String logFileName = Constants.COUNTERS_DIR+"psww_smartlink_tac_"+instanceInfo.getInstanceID()+".count";
		StringBuilder sb = new StringBuilder();
		super.fillStatistics(sb);

		sb.append("Total SmartLink Statistics:").append(E2EConstants.NEW_LINE_STR);
		sb.append(totalCounters.toString()).append(E2EConstants.NEW_LINE_STR).append(E2EConstants.NEW_LINE_STR);

		sb.append("Statistics for current time slice:").append(E2EConstants.NEW_LINE_STR);
		sb.append(timeSliceCounters.toString());

		E2EUtils.createFileWithContent(logFileName, sb.toString());
	}
}
