package com.sydalia.end2end.collector.OutputManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.thin.FactoryThin;
import com.sydalia.shared.util.thin.InterfaceThinScheduledSender;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class responsible to send information to TRANSPARENT presence...
 * 
 *
 */
public abstract class AbstractRemoteOutputManager extends AbstractOutputManager {
	protected AbstractInstanceInfo instanceInfo;
	/**
	 * Hands rows to a scheduled sender that sends them every graceTimeMilliseconds, so flushAll
	 * has nothing to push.
	 */
	private InterfaceThinScheduledSender scheduledSender;
	private String technologyCode; // presence key to table service
	private String tableName; // name of the table in the PSS
	private String[] columns; // table columns
	private String dataType; // table reference to combine the data
	private long graceTimeMilliseconds; // presence data flush frequency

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
	 * @throws Exception
	 *             -> exception during initialization
	 */
	public AbstractRemoteOutputManager(AbstractInstanceInfo instanceInfo, String technologyCode, String dataType,
			String tableName, String[] columns) throws Exception {
		this.instanceInfo = instanceInfo;
		this.technologyCode = technologyCode;
		this.dataType = dataType;
		this.tableName = tableName;
		this.columns = columns;
		// Rows are sent every five seconds.
		this.graceTimeMilliseconds = 5 * 1000;
		// init runs inside the constructor, so subclass fields set after super() are not yet
		// assigned when setLogger is called.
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
		s += "graceTimeMilliseconds = " + graceTimeMilliseconds + nl;
		return s;
	}

	@Override
	public void runIVP(AbstractInstanceInfo instanceInfo, String agent, ArrayList<IVPResult> ivpResult,
			boolean printInstInfo) {
	}

	@Override
	protected boolean init() throws Exception {
		setLogger();
		scheduledSender = FactoryThin.getScheduledSender(technologyCode, null, instanceInfo.getInstanceName(),
				graceTimeMilliseconds, // grace interval Milliseconds
				dataType, // dataType
				"100" // priority
		);
		// The logger must be set by setLogger before this line, or init fails here.
		logger.config("Init: " + toString());
		scheduledSender.addTable(tableName, columns); // set table details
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
	}

	/**
	 * Add record to the table
	 * 
	 * @param rec
	 *            - Record data containing information
	 */
	public void addRecord(AbstractCollectorRecord rec) throws PssInternalException {
		// getRecordForRemoteOutput is called twice, once for the log and once for the row.
		logger.finest("Adding data to table '" + tableName + "': " + Arrays.toString(rec.getRecordForRemoteOutput()));
		scheduledSender.addRow(tableName, rec.getRecordForRemoteOutput());
	}

	@Override
	public void addRecordString(String recordStr, long instanceId) throws Exception {
	}

	@Override
	public boolean flushIfNeeded() throws Exception {
		flushAll();
		return true;
	}

	@Override
	public void stop() {
	}

	@Override
	public void dumpStatistics() throws Exception {
	}
}
