/*
 * Writes one tech's records as load files through the load-builder base class. The constructor
 * looks up the dictionary source table named tech + "_ACTION". If that lookup throws, the error is
 * logged and techDictEntry stays null, and both init and getTableName dereference it. init sets
 * the output directory, the limit on files in the load directory and the column list, then runs
 * the base init. getValuesList lines up each record's loadable fields with those columns.
 */
package com.sydalia.insight.agents.collector.outputManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.OutputManager.AbstractLoadBuilderOutputManager;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.configuration.InsightConfigurationManager;
import com.sydalia.insight.agents.collector.configuration.dictionary.TableData;
import com.sydalia.insight.agents.collector.record.InsightCollectorRecord;
import com.sydalia.insight.commonutils.InsightException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InsightOutputManager extends AbstractLoadBuilderOutputManager {

	private TableData techDictEntry= null; 
	private Object [] columns;
	private String tech;
	
	public InsightOutputManager(String outputFolderName , String dbLoaderScriptFileName, String tech, String productCode)
			throws Exception {
		super(outputFolderName ,dbLoaderScriptFileName,productCode);
	try
	{
		 techDictEntry = ((InsightConfigurationManager) BasicConfigurationManager.getConfManagerInstance()
				.getSpecificConfManager()).getDictionary().getSourceTableData(tech+"_ACTION");

	} catch (InsightException e) {
		((InsightConfigurationManager) BasicConfigurationManager
				.getConfManagerInstance().getSpecificConfManager()).getLogger().severe(e);
	}
	this.tech = tech;
			
	}


	


	@Override
	protected void setLogger() throws Exception {
		logger = new AppLogger("insight.agents.collector.output");
	}


	@Override
	protected void doTask() throws Exception {
	}

	@Override
	protected boolean init() throws Exception {
		
		this.outputDir = Constants.OUTPUT_FILES_DIR;
		this.maxFilesInDir = ((InsightConfigurationManager)BasicConfigurationManager.getConfManagerInstance()
				.getSpecificConfManager()).getCollectorConfig().getMaxNumOfFilesInLoadDir();
		// columns must be filled before getColumnsNamesList or getValuesList is called, because
		// both read it with no null check.
		this.columns = techDictEntry.getOutputColumns();
		super.init();

		return false;
	}

	@Override
	public void stop()  {

	}


	@Override
	public List<Object> getColumnsNamesList() {
			return  Arrays.asList(columns);
	}

	@Override
	public String getTableName() {

		return techDictEntry.getTableName();

	}

	/**
	 * Loadable fields are copied in field order into the column slots. With columns [A,B] and
	 * fields x(load), y(skip), z(load) the result is [x,z]. Extra loadable fields beyond the
	 * column count are logged with their field and slot positions and dropped. With fewer loadable
	 * fields, the trailing slots stay null.
	 */
	@Override
	public List<Object> getValuesList(AbstractCollectorRecord rec) {
		InsightCollectorRecord record = (InsightCollectorRecord) rec;
		int sizeValueList = columns.length;
		Object values[] = new Object[sizeValueList];
		for (int i = 0, index = 0; i < record.getFields().length; i++)
		{
			if (record.getFields()[i].isToBeLoaded())
			{
				if (index < sizeValueList)
				{
					values[index] = record.getFields()[i].getFieldValueAsString();
					index++;
				}
				else
				{
					logger.severe("3000443", "Dictionary-hole?!?",i,index);
				}
			}
		}

		return Arrays.asList(values);

	}


	@Override
	public String getStatisticsFilePath() {
			
		return Constants.StaticsConstants.COUNTERS_LOG_PATH + "output.counter.log";
		
	}

	@Override
	public void dumpStatistics() throws IOException {
		
	}
	
	
	/**
	 * Lost is received minus written; for example, 100 received and 97 written prints "(3 lost)".
	 * The current file line appears only once the manager is initialized.
	 */
	@Override
	public String getStatisticBuffer() {
		StringBuilder	sblOut =	new	StringBuilder();
		long received = counters.getRecordsReceived().value();
		long  written =	counters.getRecordsWritten().value();
		sblOut.append("Output manager statistics:" + E2EConstants.NEW_LINE_STR);
		sblOut.append("wrote " + counters.getFilesWritten().value() + " files. " + written + " records, out of " + received);
		sblOut.append(" (" + (received - written) + " lost)");
		if	(isInitialized())
			{
				sblOut.append(E2EConstants.NEW_LINE_STR);
				sblOut.append("current file (" + fileForLoadName + ") holds " + totalRecordsInCurrentFile + " records");
			}
		sblOut.append(E2EConstants.NEW_LINE_STR);
		sblOut.append("latest dir file count: " + latestDirFileCount);
		return sblOut.toString();
	}




	@Override
	public void runIVP(AbstractInstanceInfo instanceInfo, ArrayList<IVPResult> ivpResult, boolean printInstInfo) {
		
	}




	@Override
	public void runIVP(AbstractInstanceInfo instanceInfo, String agent, ArrayList<IVPResult> ivpResult,
			boolean printInstInfo) {
		
	}


	

}
