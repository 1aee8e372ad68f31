/*
 * Handles the sync-single-table request. It reads a mandatory table name and full-sync flag, calls
 * MainThread.setMainThread(false), and then runs SyncSingleTable.runTableSyncFromProxyToPw for
 * that one table.
 */
package com.sydalia.shared.util.sync.requests;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.sync.core.SyncSingleTable;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Name: RequestSyncSingleTable
 * Uses the SyncSingleTable class
 */
public class RequestSyncSingleTable implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "sync-single-table";

	public static final String TABLE = "table-name";
	public static final String FULL_SYNC = "full-sync";
	
	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
	 */
	public InputStream getReturnedStream() throws Exception
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(org.jdom.Element, org.jdom.Element)
	 */
	public void doWork(Element request, Element response) throws Throwable
	{
		String tableName = XmlUtility.getChildTextMandatory(request, TABLE);
		boolean fullSync = XmlUtility.getChildTextMandatoryAsBoolean(request, FULL_SYNC);
		
		// The thread flag is set before the sync call starts; RequestSyncAllBackward only verifies
		// the thread, while this sets it.
		MainThread.setMainThread(false);
		SyncSingleTable.runTableSyncFromProxyToPw(tableName, fullSync);
	}
}
