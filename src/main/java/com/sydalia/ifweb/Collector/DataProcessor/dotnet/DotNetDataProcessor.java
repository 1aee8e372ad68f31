/*
 * Receives .NET collector records and forwards them. Smartlink records are buffered per instance
 * as newline-joined text. Every other record is sent at once: as a UDP metrics packet built by
 * GlobalData when its instance has a CopperEgg configuration, or otherwise as a one-cell table
 * through a thin producer. Sending an ordinary record also flushes every buffered smartlink text,
 * so smartlink data leaves only when the next ordinary record arrives. Two counters track ordinary
 * records, and dumpStatistics writes them to a file.
 */
package com.sydalia.ifweb.Collector.DataProcessor.dotnet;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.collector.DataProcessor.AbstractDataProcessor;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.ifweb.Collector.CollectorRecords.DotNetCollectorRecord;
import com.sydalia.ifweb.Shared.ConfigurationManager.dotnet.CeConfiguration;
import com.sydalia.ifweb.Shared.ConfigurationManager.dotnet.DotNetInstancesManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.dotnet.DotnetInstanceInfo;
import com.sydalia.infra.thin.core.data.ThinTablesManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.thin.FactoryThin;
import com.sydalia.shared.util.thin.InterfaceThinProducer;
import com.sydalia.shared.util.thin.InterfaceThinTable;
import com.sydalia.shared.util.thin.InterfaceThinTablesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DotNetDataProcessor extends AbstractDataProcessor
{
	/**
	 * Looked up by instance name for each ordinary record to choose how that record is sent.
	 */
	DotNetInstancesManager instancesManager = new DotNetInstancesManager();
	private DotNetDataProcessorCounters counters;
	/**
	 * A relative path, so it resolves against the process working directory.
	 */
	private File countersDir = new File("products/dotnet/support");
	/**
	 * Holds the text buffered per instance name since the last flush; it is replaced by an empty
	 * map after each complete flush.
	 */
	private HashMap<String, StringBuilder> smartlinkInstancesData = new HashMap<>();
	
	public DotNetDataProcessor() throws Exception 
	{
		super(0);
		setLogger();
		this.counters = new DotNetDataProcessorCounters();
		this.init();
	}

	@Override
	protected boolean init() throws Exception 
	{
		return true;
	}

	@Override
	public boolean addRecord(AbstractCollectorRecord collectorRecord)
	{
		DotNetCollectorRecord record = (DotNetCollectorRecord) collectorRecord;
		try 
		{
			// record type 10 carries smartlink data
			if (record.getRecordType() != DotNetCollectorRecord.TYPE_SL) 
			{
				// The counters advance only when both sends succeed; any exception skips them and
				// makes this method return false.
				sendData(record);
				sendSmartlinkData();
				counters.dotnetRecordsReceived.inc();
				counters.dotnetRecordsSent.inc();
			}
			else 
			{
				addSmartlinkData(record);				
			}
		} catch (Exception ex) {
			logger.severe(ex);
			return false;
		}
		if (logger.isDebugLevelFinest())
			logger.finest("added dnet record: " + record.toString());

		return true;
	}
	
	/**
	 * For example, records with data "a" then "b" for instance X leave "a\nb" under X, while
	 * records with null data are dropped.
	 */
	private void addSmartlinkData(DotNetCollectorRecord record) {
		if (record.getData() == null) {
			return;
		}
		String instanceName = record.getInstanceName();
		
		StringBuilder smartlinkAccumulatedData = smartlinkInstancesData.get(instanceName);
		if (smartlinkAccumulatedData == null) {
			smartlinkAccumulatedData = new StringBuilder();
			smartlinkInstancesData.put(instanceName, smartlinkAccumulatedData);
		} else {
			smartlinkAccumulatedData.append("\n");
		}
		smartlinkAccumulatedData.append(record.getData());
	}
	
	private void sendSmartlinkData() throws Exception {
		for (Map.Entry<String, StringBuilder> smartlinkInstanceData : smartlinkInstancesData.entrySet()) {
			String instanceName = smartlinkInstanceData.getKey();
			StringBuilder smartlinkAccumulatedData = smartlinkInstancesData.get(instanceName);
			// A buffer can still be empty here when only empty strings were added to it.
			if (smartlinkAccumulatedData.length() > 0) {
				byte[] smartlinkBuffer = smartlinkAccumulatedData.toString().getBytes("UTF-8");
				// Uses the working directory and the name "DN", whereas sendData passes null and
				// "dn".
				InterfaceThinProducer smartlinkProducer = FactoryThin.getProducer("DN", System.getProperty("user.dir"), instanceName);
				smartlinkProducer.sendData("data-smartlink-dotnet", "9.5", smartlinkBuffer);
			}
		}
		// This line is reached only if every instance was sent; if a send throws, the buffers stay
		// and the exception passes on to addRecord.
		smartlinkInstancesData = new HashMap<>();
	}
	
	/**
	 * Wraps the record's data string unchanged as the single cell of a one-column table named
	 * "data"; no parsing happens here.
	 */
	private InterfaceThinTablesManager createJsonFromXml(DotNetCollectorRecord record) throws PssInternalException
	{
		InterfaceThinTablesManager tm = new ThinTablesManager();
		InterfaceThinTable table = tm.addTable("data", new String[] { "data" });
		table.addRow( new String[]{record.getData()} );
		return tm;
	}
	
	private void sendData(DotNetCollectorRecord record) throws PssInternalException 
	{
		DotnetInstanceInfo instInfo = instancesManager.getInstance(record.getInstanceName());
		// For CopperEgg instances, GlobalData parses and aggregates the record's XML and sends it
		// over UDP to the configured host and port with the configured key.
		if (instInfo.isCopperEgg())
		{
			GlobalData gd = new GlobalData(record.getData());
			CeConfiguration conf = instInfo.getCeConfiguration();
			gd.sendJson(conf.getHost(), conf.getPort(), conf.getKey());			
		}
		else
		{
			InterfaceThinProducer producer = FactoryThin.getProducer("dn", null, instInfo.getInstanceName());
			producer.sendData("data-dn", "1.0", this.createJsonFromXml(record).getData());
		}
	}

	/**
	 * Empty, so this class handles records only inside addRecord.
	 */
	@Override
	protected void doTask() throws Exception {
		
	}

	@Override
	public void setLogger() 
	{
		if (this.logger == null)
		{
			this.logger = new AppLogger("dotnet.dataprocessor");
		}
	}

	public boolean hasInstances() throws Exception{
		return instancesManager.getInstances().size() > 0;
	}
	
	@Override
	public String getDebugData() 
	{
		try
		{
			if (instancesManager.getInstances().size() <= 0)
				return " (no .NET instances)";
			
			return " .NET instances: " + instancesManager.toString();
		}
		catch (Exception ex)
		{
			// Any failure while reading the instances is logged at fine level and reported the
			// same way as having no instances.
			this.logger.fine(ex);
		}
		return " (no .NET instances)";
	}
	
	@Override
	public void dumpStatistics() throws Exception 
	{
		if (this.counters == null)
			return;
		// mkdir creates only the last path level, so products/dotnet must already exist.
		if (!this.countersDir.exists())
			this.countersDir.mkdir();
		// Resolves to the absolute countersDir path followed by psdn_dataproc.count.
		String countersLogFileName = this.countersDir.getAbsolutePath() + File.separator + "psdn" + "_dataproc" + ".count";
		this.counters.dump(countersLogFileName);		
	}

	/**
	 * This override and the ones below it do nothing in this class.
	 */
	@Override
	public void runIVP(AbstractInstanceInfo instanceInfo, String agent, ArrayList<IVPResult> ivpResult, boolean printInstInfo) 
	{
	}

	@Override
	public void readObjects() 
	{
	}

	@Override
	public void writeObjects() 
	{
	}

	@Override
	protected void beforeLoop() throws Exception 
	{
		
	}

	@Override
	protected void afterLoop() throws Exception 
	{
		
	}

	@Override
	public void refreshConf() throws Exception 
	{
		
	}
}
