/*
 * Syncs a single table described in an XML sync file, either on the calling thread or on a new
 * thread, and can then ask the proxy to sync the same table onward. sync() builds the proxy's diff
 * file path, then either starts a thread on run() and returns at once, or calls run() itself and
 * rethrows any captured error unless errors are suppressed. run() syncs the table and catches
 * every Throwable into m_exception instead of throwing it. The static helpers pick the table
 * element whose dst child has a matching table_name, can force a full sync, and throw if TableSync
 * reports failure.
 */
package com.sydalia.shared.util.sync.core;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;

import org.jdom.Element;

public class SyncSingleTable implements Runnable {

	private boolean m_waitToComplete;

	private boolean m_fullSync;

	private boolean m_syncToPw;

	/**
	 * Set by run() when anything is thrown; sync() reads it only in the waiting case.
	 */
	private Throwable m_exception;

	private int m_proxyId;

	private String m_tableName;

	
	/**
	 * run() reads this path, so sync() must set it before run() executes.
	 */
	private String m_filePath;


	private boolean m_suppressError;

	public static final String INFRA_TO_PW = "1000_IN_PW_SYNC_DIFF.xml";


	public SyncSingleTable(String tableName, int proxyId, boolean suppressError, boolean waitToComplete, boolean fullSync,
			boolean syncToPw) {
		m_suppressError = suppressError;
		m_waitToComplete = waitToComplete;
		m_fullSync = fullSync;
		m_syncToPw = syncToPw;
		m_tableName = tableName;
		m_proxyId = proxyId;
	}

	public void sync() throws PssInternalException {

		// full file name of file
		m_filePath = SyncFilesHandler.FILES_ETC_PATH + "100_" + m_proxyId + "_" + "MAIN_IN_SYNC_DIFF.xml";

		// run!
		if (!m_waitToComplete) {
			(new Thread(this)).start();
			// In the background case no error reaches the caller; it stays in m_exception.
			return;
		}

		run();
		// With errors suppressed, a failed run still returns normally.
		if (m_suppressError) {
			return;
		}
		if (m_exception == null) {
			return;
		}

		throw new InfraException(m_exception, "Unable to run sync for table: " + m_tableName);

	}

	@Override
	public void run() {

		try {
			MainThread.setMainThread(true);
			syncOnlyOneTable(m_filePath, m_tableName, m_fullSync);
			// Any exception from the local sync skips this request, so the proxy is asked only
			// after a successful local sync.
			if (m_syncToPw) {
				sendRequestSyncProxyToPw();
			}
		} catch (Throwable exception) {
			m_exception = exception;
		}

	}

	/**
	 * Forcing "full" overwrites the element's sync_type before TableConfig reads it; otherwise the
	 * file's own value stays.
	 */
	public static void syncOnlyOneTable(String filePath, String tableName, boolean fullSync) throws PssInternalException {
		Element table = getTableSyncElement(filePath, tableName);
		if (fullSync) {
			table.setAttribute("sync_type", "full");
		}
		TableConfig tc = new TableConfig(table);
		TableSync ts = new TableSync(tc, null, true);
		// A false result from TableSync becomes an InfraException with no cause.
		if (!ts.run(false)) {
			throw new InfraException(null, "sync for file " + filePath + " tavle " + tableName + " failed, see sync logs");
		}
	}

	/**
	 * Sends the table name and full-sync flag as a "sync-single-table" request to the proxy's
	 * in-sync-handler.
	 */
	private void sendRequestSyncProxyToPw() throws PssInternalException {
		Element data = new Element("root");
		data.addContent(new Element("table-name").setText(m_tableName));
		data.addContent(new Element("full-sync").setText(Boolean.toString(m_fullSync)));
		// send the request to the proxy
		Requestor requestor = new Requestor("in-sync-handler", "/proxy/" + m_proxyId);
		requestor.addRequest("sync-single-table", data);
		requestor.sendRequests();
	}

	private static Element getTableSyncElement(String filePath, String tableName) throws PssInternalException {
		XmlBuilder build = new XmlBuilder(filePath);
		Element tables = build.getRoot();

		// The first child whose dst table_name matches wins; a root with no match, or with no
		// children, ends in InfraException.
		for (Element table : XmlUtility.getChildren(tables)) {
			Element dst = table.getChild("dst");
			if (dst.getAttributeValue("table_name").equals(tableName)) {
				return table;
			}
		}
		throw new InfraException(null, "Table " + tableName + " not found on sync file " + filePath);
	}

	public static void runTableSyncFromProxyToPw(String tableName, boolean fullSync) throws PssInternalException {
		// Reads a fixed diff file under SyncRunner.SYNC_PATH rather than a proxy-specific one.
		String filePath = SyncRunner.SYNC_PATH + File.separator + INFRA_TO_PW;
		syncOnlyOneTable(filePath, tableName, fullSync);
	}

}
