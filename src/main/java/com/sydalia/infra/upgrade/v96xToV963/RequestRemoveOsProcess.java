/*
 * Implements a server service, identified by SERVICE_ID, that discards its request body and marks
 * the thread as non-main. It deletes the OS scheduled events and parameter rows through three free
 * queries, removes the "OS" load files from two folders, and then reports completion.
 */
package com.sydalia.infra.upgrade.v96xToV963;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.dbms.I3DbFreeQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.File;

public class RequestRemoveOsProcess implements ServerClassInterface
{
	public final static String SERVICE_ID = "in-remove-os-pw-process";

	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		// The request body is read to its end and discarded, because it carries no input.
		new EnhancedInputStream(data.getInputStream()).copyToNull();
		
		MainThread.setMainThread(false);

		removeOsLoadProcesses();

		// Completion is reported only if every query and deletion step above returned without
		// throwing.
		ScriptOutputHandler.reportDone(data.getOutputStream());
	}

	private void removeOsLoadProcesses() throws PssInternalException
	{
		// Parameter rows keyed by PWSE id 34 are deleted before the OS scheduled-event rows.
		runQuery("DELETE FROM PW_PWIP_INSTANCE_PARAM WHERE PWIP_PWSE_ID = 34");
		runQuery("DELETE FROM PS_PWEP_EVENT_PARAMETERS WHERE PWEP_PWSE_ID = 34");
		runQuery("DELETE FROM PS_PWSE_SCHEDULED_EVENTS WHERE PWSE_TECHNOLOGY = 'OS'");
		
		deleteOldLoadFiles("products/insight/FocalPoint/data_files/load");
		deleteOldLoadFiles("products/insight/FocalPoint/data_files/inLoad");
	}

	private void deleteOldLoadFiles(String path)
	{
		File folder = new File(path);
		File[] files = folder.listFiles();
		// A missing folder makes listFiles return null, so that folder is skipped.
		if (files == null)
			return;
		
		for (File file : files)
		{
			// The prefix test is case-sensitive, and failed deletes are ignored.
			if (file.getName().startsWith("OS"))
				file.delete();
		}
	}

	private void runQuery(String query) throws PssInternalException
	{
		new I3DbFreeQuery(query).free();
	}
}
