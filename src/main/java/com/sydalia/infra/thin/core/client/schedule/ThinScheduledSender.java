package com.sydalia.infra.thin.core.client.schedule;

import com.sydalia.infra.thin.core.client.log.ThinClientLoggerInfra;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.thin.FactoryThin;
import com.sydalia.shared.util.thin.InterfaceThinLogger;
import com.sydalia.shared.util.thin.InterfaceThinProducer;
import com.sydalia.shared.util.thin.InterfaceThinScheduledSender;
import com.sydalia.shared.util.thin.InterfaceThinTable;
import com.sydalia.shared.util.thin.InterfaceThinTablesManager;
import com.sydalia.shared.util.time.EnhancedTime;

import java.util.HashMap;

/**
 * This class fills up and sends data.
 * It sends the data at certain fixed intervals.
 */

public class ThinScheduledSender implements InterfaceThinScheduledSender {
	private InterfaceThinProducer m_producer;
	private long m_graceTimeMilliseconds;
	private InterfaceThinTablesManager m_tablesManager;
	/**
	 * Tables by name, kept in step with m_tablesManager; resetData rebuilds both together.
	 */
	private HashMap<String,InterfaceThinTable> m_tables;
	private String m_requestType;
	private String m_applicationVersion;
	private InterfaceThinLogger m_logger;
	/**
	 * The table used most recently, checked before the map in addRow.
	 */
	private InterfaceThinTable m_lastTable;

	/**
	 * create a sender.
	 * @param folder folder for files
	 * @param technology technology that is used
	 * @param instanceName name of the specific instance of the technology
	 * @param graceTimeMilliseconds time to wait after a point in time before sending the data
	 * @param requestType type of requests that this sender sends
	 * @param applicationVersion version of the application sending the data
	 * @throws PssInternalException internal error
	 */
	public ThinScheduledSender(final String technology,final String folder,final String instanceName,final long graceTimeMilliseconds,
							   final String requestType,final String applicationVersion
						) throws PssInternalException {
		// instantiate a producer
		InterfaceThinProducer producer = FactoryThin.getProducer(technology, folder, instanceName);
		// remember producer
		m_producer = producer;
		m_graceTimeMilliseconds = graceTimeMilliseconds;
		m_requestType = requestType;
		m_applicationVersion = applicationVersion;
		m_logger = ThinClientLoggerInfra.getLogger(technology, instanceName);
		// Order matters: the producer and logger must exist before resetData, and setupScheduler
		// starts a thread that calls sendData, so it comes last.
		resetData();
		setupScheduler();
	}
	
	
	/**
	 * setup the timer.
	 */
	public void setupScheduler() {
		// The timer adds the grace time to its wake-up, and sendDataWrapped sleeps the grace time
		// again before sending.
		SchedulerTimer timer = new SchedulerTimer(this,m_graceTimeMilliseconds);
		// The thread is not set to daemon here, so it inherits that status from the creating
		// thread and loops until the process ends.
		Thread thread = new Thread(timer);
		thread.start();
	}
	
	/**
	 * reset data - create a new tables manager and all data inside it.
	 * @throws PssInternalException internal error
	 */
	public void resetData() throws PssInternalException {
		// create tables manager
		m_tablesManager = m_producer.createTableManager();
		// remember current tables
		HashMap<String,InterfaceThinTable> tempTables = m_tables;
		// start with no tables
		m_tables = new HashMap<String, InterfaceThinTable>();
		// On the first call there are no earlier tables to carry over.
		if (tempTables == null) {
			return;
		}
		// reconstruct tables into the new manager
		for(InterfaceThinTable table:tempTables.values()) {
			// Only names and columns are carried over; rows are dropped, so each send period
			// starts with empty tables.
			addTable(table.getName(), table.getColumns());
		}
	}
	
	/**
	 * add a table - but a copy with the same name may exist already
	 * @param tableName name of the table
	 * @param columns columns for the table
	 * @throws PssInternalException internal error
	 */
	@Override
	public synchronized void addTable(final String tableName,final String... columns) throws PssInternalException {
		// A repeated name keeps the first table and its columns; a later column list is ignored.
		InterfaceThinTable table = m_tables.get(tableName);
		if (table == null) {
			table = m_tablesManager.addTable(tableName, columns);
			m_tables.put(tableName, table);
		}
		// remember last table
		m_lastTable = table;
	}

	/**
	 * add a specfic row to the table.
	 * @param tableName name of the table
	 * @param values values to add
	 * @throws PssInternalException internal error
	 */
	@Override
	public synchronized void addRow(final String tableName,final String... values) throws PssInternalException {
		InterfaceThinTable table = m_lastTable;
		// Falls back to the map when the cached table has another name.
		if ((table == null) || (table.getName().equals(tableName) == false)) {
			table = m_tables.get(tableName);
			if (table == null) {
				throw new InfraException(null,"table "+tableName+" not added");
			}
		}
		// ThinTable rejects a row whose value count differs from its column count.
		table.addRow(values);
		// remember last table
		m_lastTable = table;
	}

	/**
	 * send the data to the server and reset the tables manager.
	 * If an error occurs, it is ignored, but logged
	 */
	public synchronized void sendData() {
		// Synchronized, so addTable and addRow wait for the whole send, including the grace sleep.
		try {
			sendDataWrapped();
		}
		catch(Exception e) {
			m_logger.warn(e,"send data failed");
		}
	}

	/**
	 * send the data to the server and reset the tables manager.
	 * If sending fails, the error is ignored, but logged
	 * @throws PssInternalException internal error
	 */
	public void sendDataWrapped() throws PssInternalException {
		try {
			m_logger.fine("sending data - before grace period");
			// wait for the grace period before sending
			EnhancedTime.sleep(m_graceTimeMilliseconds);
			m_logger.fine("sending data");
			// send data to server
			m_producer.sendData(m_requestType,m_applicationVersion,m_tablesManager.getData());
			m_logger.fine("sending data - complete");
		}
		catch(Exception e) {
			m_logger.warn(e,"send failed");
		}
		// reset data
		resetData();
	}
	
	public InterfaceThinLogger getLogger() {
		return m_logger;
	}
}
