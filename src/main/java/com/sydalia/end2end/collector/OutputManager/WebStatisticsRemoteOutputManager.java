/*
 * Sends collector records as rows of a single table through a producer obtained from FactoryThin.
 * The constructor stores its arguments and calls init, which creates the producer, a tables
 * manager and the table. addRecord splits each string of a record's remote output on commas into
 * one row of that table. flushAll sends the tables manager's data under dataType, then replaces
 * the manager and the table with fresh ones, so each send carries only the rows added since the
 * previous send. flushIfNeeded always flushes and returns true.
 */
package com.sydalia.end2end.collector.OutputManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.thin.FactoryThin;
import com.sydalia.shared.util.thin.InterfaceThinProducer;
import com.sydalia.shared.util.thin.InterfaceThinTable;
import com.sydalia.shared.util.thin.InterfaceThinTablesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Class responsible to send information to TRANSPARENT presence...
 * 
 *
 */
public class WebStatisticsRemoteOutputManager extends AbstractOutputManager {
	protected AbstractInstanceInfo instanceInfo;
	private InterfaceThinProducer producer;
	/**
	 * Replaced by a new instance after each flushAll; table always belongs to the current manager.
	 */
	private InterfaceThinTablesManager tablesManager;
	private InterfaceThinTable table;
	private String technologyCode;
	private String dataType;
	private String tableName;
	private String[] columns;

	/**
	 * Supplied by the constructor; setLogger here leaves it untouched, so init uses the logger
	 * passed in.
	 */
	private AppLogger logger;

	/**
	 * @param instanceInfo
	 *            - instance ID & information
	 * @param technologyCode
	 *            - presence key to table service
	 * @param dataType
	 *            - table reference to combine the data
	 * @param tableName
	 *            - name of the table in the PSS
	 * @param columns
	 *            - table columns
	 * @param logger
	 *            - logger to use
	 * @throws Exception
	 *             -> exception during initialization
	 */
	public WebStatisticsRemoteOutputManager(AbstractInstanceInfo instanceInfo, String technologyCode, String dataType,
			String tableName, String[] columns, AppLogger logger) throws Exception {
		this.instanceInfo = instanceInfo;
		this.technologyCode = technologyCode;
		this.dataType = dataType;
		this.tableName = tableName;
		this.columns = columns;
		this.logger = logger;
		// init must come after the assignments above, since it reads technologyCode, tableName,
		// columns and logger.
		init();

	}

	@Override
	public String toString() {
		String nl = E2EConstants.NEW_LINE_STR;
		String s = "";
		s += "technologyCode = " + technologyCode + nl;
		s += "dataType = " + dataType + nl;
		s += "tableName = " + tableName + nl;
		s += "columns = " + Arrays.toString(columns) + nl;
		return s;
	}

	@Override
	public void runIVP(AbstractInstanceInfo instanceInfo, String agent, ArrayList<IVPResult> ivpResult,
			boolean printInstInfo) {
	}

	@Override
	protected boolean init() throws Exception {
		setLogger();
		producer = FactoryThin.getProducer(technologyCode, null, instanceInfo.getInstanceName());

		this.tablesManager = producer.createTableManager();
		this.table = tablesManager.addTable(tableName, this.columns);

		logger.config("Init: " + toString());
		bAlreadyInit = true;
		return true;
	}

	@Override
	protected void doTask() throws Exception {
		// this abstract method is used by 'CollectorOneTimeTask'
		// nothing to do except implementing
	}

	@Override
	public void flushAll() throws Exception {
		// The current manager's data is read before the manager is replaced, so its rows go out in
		// this send and the new table starts empty; the second argument is always the string "1".
		this.producer.sendData(this.dataType, String.valueOf(1), this.tablesManager.getData());
		this.tablesManager = this.producer.createTableManager();
		this.table = this.tablesManager.addTable(tableName, this.columns);

	}

	/**
	 * Add record to the table
	 * 
	 * @param rec
	 *            - Record data containing information
	 */
	public void addRecord(AbstractCollectorRecord rec) throws PssInternalException {
		logger.finest("Adding data to table '" + tableName + "': " + Arrays.toString(rec.getRecordForRemoteOutput()));
		String[] rows = rec.getRecordForRemoteOutput();
		for (String rowStr : rows) {
			// Each string becomes one row, so "a,b,c" gives the cells a, b and c; split drops
			// trailing empty fields, so "a,b," gives only two cells.
			String[] row = rowStr.split(",");
			this.table.addRow(row);
		}
	}

	@Override
	public void addRecordString(String recordStr, long instanceId) throws Exception {
	}

	@Override
	public boolean flushIfNeeded() throws Exception {
		// Every call sends whatever was added since the last send, even when nothing was.
		flushAll();
		return true;
	}

	@Override
	public void stop() {
	}

	@Override
	public void dumpStatistics() throws Exception {
	}

	@Override
	protected void setLogger() throws Exception {

	}

	@Override
	public void addRecords(Collection<AbstractCollectorRecord> records) throws Exception {

	}
}
