package com.sydalia.ifweb.Collector.OutputManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.collector.OutputManager.AbstractRemoteOutputManager;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;

import java.util.Collection;

/**
 * Remote output manager registered under the technology code "DN"; it writes no records itself,
 * since addRecords ignores what it is given.
 */
public class DotNetRemoteOutputManager extends AbstractRemoteOutputManager {
	
	
	/**
	 * Constructor
	 * @param instanceInfo Instance information
	 * @param dataType Data type
	 * @param tableName Table name
	 * @param columns Column names
	 * @throws Exception
	 */
	public DotNetRemoteOutputManager(AbstractInstanceInfo instanceInfo, String dataType, String tableName, String[] columns) throws Exception {
		super(instanceInfo, "DN", dataType, tableName, columns);
	}

	/* (non-Javadoc)
	 * @see com.sydalia.end2end.collector.OutputManager.AbstractOutputManager#setLogger()
	 */
	@Override
	protected void setLogger() throws Exception {
		// Only creates the logger once, so repeated calls keep the first logger and its server and
		// instance names.
		if(logger == null)
			logger = new AppLogger("output.remote", instanceInfo.getServerName(), instanceInfo.getInstanceName());	
		
	}

	/* (non-Javadoc)
	 * @see com.sydalia.end2end.collector.OutputManager.AbstractRemoteOutputManager#addRecords(java.util.Collection)
	 */
	@Override
	public void addRecords(Collection<AbstractCollectorRecord> records)
			throws Exception {
	}

}
