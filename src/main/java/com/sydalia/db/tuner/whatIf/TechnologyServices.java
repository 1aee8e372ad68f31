/*
 * Holds the resources shared by a what-if run: a start timestamp, a connection manager for the
 * monitored instance, the SQL batch factory set to the technology's query folder, the injected
 * factory, instance manager and PW services, and a run timer. The constructor does all the setup,
 * so a built instance is already connected, and releaseAllServices frees the connections
 * afterwards. Callers start the timer with setWhatifTimestamp and then poll isDurationExceeded.
 */
package com.sydalia.db.tuner.whatIf;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

/**
 * This class is responsible supply the global resources to all technology classes.
 * 
 */

public class TechnologyServices {

	/**
	 * Captured once during construction and returned unchanged by getStartTimestamp.
	 */
	private Timestamp m_timeStamp;
	private DBConnectionManager m_connMgr = null;
	private ObjectsFactoryInterface m_objFactory = null;

	/**
	 * Query file folder chosen by technology; it stays null for any value other than "db2" or
	 * "oracle" and is passed to the factory as is.
	 */
	private String WHAT_IF_QUERIES_FILE_LOC = null;
	private SQLBatchFactory m_sqlFactory = null;
	private String m_whatIfUniqueIdentifier;
	private MonitoredInstanceInterface m_monitoredInstanceMgr = null;
	private PwServicesInterface m_pwServices = null;
	private String m_monitoredInstanceSchema = null;
	private boolean m_technologyOracle = false;
	/**
	 * Start time and limit in milliseconds. The default of 180000 ms is three minutes, and a start
	 * of 0 makes any check throw until setWhatifTimestamp runs.
	 */
	private long m_whatifStartTime = 0, m_whatifThershold = 180000;

	public TechnologyServices(String technology, String monitoredInstance, ObjectsFactoryInterface objFactoryMgr,
			MonitoredInstanceInterface monitoredInstanceMgr, PwServicesInterface pwServicesInterface, String whatIfSimSID,
			Logger log) throws DBLayerException, Exception {


		m_timeStamp = PsDateFormat.parse(PsDateFormat.formatGMT(System.currentTimeMillis()));

		// technology must be non-null because equals is called on it; only "oracle" sets
		// m_technologyOracle.
		if (technology.equals("db2"))
		{
			WHAT_IF_QUERIES_FILE_LOC = "products/db2/files";
		}
		else if (technology.equals("oracle"))
		{
			WHAT_IF_QUERIES_FILE_LOC = "products/oracle/bin";
			m_technologyOracle = true;
		}
		m_objFactory = objFactoryMgr;
		m_monitoredInstanceMgr = monitoredInstanceMgr;
		m_pwServices = pwServicesInterface;

		m_connMgr = new DBConnectionManager();

		//connect to monitored instance
		Properties miPoolProps = new Properties();
		// The monitored instance name goes in the "pool" property, and connect receives the label
		// "instance".
		miPoolProps.put("pool", monitoredInstance);
		try{
			m_connMgr.connect("instance", miPoolProps);
		}
		catch(DBLayerException dble)
		{
			// The exception is logged and rethrown, so a failed connection aborts construction.
			log.severe("Cannot connect to instance " + monitoredInstance , dble);
			throw dble;
		}

		//get the batch factory instance and set the location so it knows where to
		//find the sql queries file(s).
		m_sqlFactory = SQLBatchFactory.getInstance();
		m_sqlFactory.setFileLocation(WHAT_IF_QUERIES_FILE_LOC);
		if (technology.equals("oracle"))
			m_sqlFactory.setCachePolicy(false);

		m_whatIfUniqueIdentifier = whatIfSimSID;
	}

	public void logMessage() 
	{
	}

	public Timestamp getStartTimestamp()
	{
		return m_timeStamp;
	}

	/**
	 * The parameter shadows the field, so "this." is needed. The call also resets the start time
	 * to now, so it must run before isDurationExceeded.
	 */
	public void setWhatifTimestamp(long m_whatifThershold)
	{
		this.m_whatifThershold = m_whatifThershold;
		this.m_whatifStartTime = new Date().getTime();
	}

	/**
	 * Throws WhatIfTimeoutException once more than the limit has passed since the start, and
	 * otherwise returns false, so it never returns true; with 180000, a check made 180001 ms after
	 * the start throws.
	 */
	public boolean isDurationExceeded() throws WhatIfTimeoutException
	{
		long currentTimeMilli = new Date().getTime();
		if (currentTimeMilli  - m_whatifStartTime > m_whatifThershold)
			throw new WhatIfTimeoutException();
		else	
			return false;
	}

	public PwServicesInterface getPWServices() 
	{
		return m_pwServices;
	}

	public String getUniqueIdentifier()
	{
		return m_whatIfUniqueIdentifier;
	}

	public DBConnectionManager getConnMgr() 
	{
		return m_connMgr;
	}

	public ObjectsFactoryInterface getObjectsFactory()
	{
		return m_objFactory;
	}

	public MonitoredInstanceInterface  getMonitoredInstanceMgr()
	{
		return m_monitoredInstanceMgr;
	}


	public void releaseAllServices()
	{
		if (m_connMgr != null)
		{
			m_connMgr.releaseAll();
		}
	}

	public SQLStatement getSqlStatement(String stmtName) throws DBLayerException
	{
		return m_sqlFactory.getStatement(stmtName);
	}

	public SQLBatchFactory getSqlBatchFactory()
	{	
		return m_sqlFactory;
	}

	public RowSet executeStatement(String StmtName, Properties batchProperties, Object[] bindVars, boolean commit) throws DBLayerException
	{
		SQLStatement stmt = null;

		// Names are looked up under a fixed prefix, so "get_cost" becomes
		// "what_if_prepared_queries.get_cost"; a null batchProperties leaves the statement text as
		// loaded.
		stmt = getSqlStatement("what_if_prepared_queries." + StmtName);
		if (batchProperties != null)
			stmt.setSQLTextWithProperties(batchProperties);

		return stmt.execute(getConnMgr(), null, bindVars, commit);
	}


	public void setMonitoredInstanceProperties(
			String monitoredInstanceHost, String monitoredInstanceSID) {
		// If no params exist for this host and SID, the schema keeps its previous value, which is
		// null when it was never set.
		GlobalParams globalParams = GlobalParamsMgr.getParams(
				monitoredInstanceHost, monitoredInstanceSID);
		if (globalParams != null)
			m_monitoredInstanceSchema = globalParams
					.getParam("connection.user");

	}

	public boolean getTechnologyOracle()
	{
		return m_technologyOracle;
	}

	public String getMonitoredInstanceCurrentSchema() {
		return m_monitoredInstanceSchema;
	}
}
