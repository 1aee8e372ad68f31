/*
 * Remote output manager for the web technology. The constructor passes the web technology code to
 * the base class, and the logger is shared under the name "output.remote" for each server and
 * instance. addRecords does nothing with the records it is given.
 */
package com.sydalia.ifweb.Collector.OutputManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.collector.OutputManager.AbstractRemoteOutputManager;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Collector.Constants;

import java.util.Collection;

public class WebRemoteOutputManager extends AbstractRemoteOutputManager {
	
	/**
	 * Constructor
	 * @param instanceInfo Instance information
	 * @param dataType Data type
	 * @param tableName Table name
	 * @param columns Column names
	 * @throws Exception
	 */
	public WebRemoteOutputManager(AbstractInstanceInfo instanceInfo, String dataType, String tableName, String[] columns) throws Exception {
		// The web technology code from Constants goes where the base class expects the technology
		// code.
		super(instanceInfo, Constants.TECHNOLOGY_CODE_WEB, dataType, tableName, columns);
	}

	/* (non-Javadoc)
	 * @see com.sydalia.end2end.collector.OutputManager.AbstractOutputManager#setLogger()
	 */
	@Override
	protected void setLogger() throws Exception {
		// The logger is created on the first call only; later calls leave the existing one in
		// place.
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
