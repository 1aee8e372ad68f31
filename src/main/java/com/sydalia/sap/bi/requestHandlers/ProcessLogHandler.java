/*
 * Converts the entries of a process log into display rows. Each row carries the entry's timestamp,
 * its text and its bold flag, in the order the ProcessLog iterates them.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.JobLogEntry;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessLog;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.ArrayList;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_process_log;

/**
 * This class handles Process Log requests
 *
 */
public class ProcessLogHandler implements RequestHandlerAPI
{

	@Override
	public sapui_processchains__dataModel handle(Parameters params) throws SapBiException
	{
		
		ArrayList<sapui_processchains_process_log> process_logs = new ArrayList<sapui_processchains_process_log>();

		ProcessLog plog = new ProcessLog(params);
		// Each JobLogEntry becomes one row; an empty log yields an empty list.
		for (JobLogEntry entry : plog)
		{
			sapui_processchains_process_log model = new sapui_processchains_process_log();
			model.setTimestamp(entry.getDate());
			model.setMessageText(entry.getLine());
			model.setIsBold(entry.isBold());
			process_logs.add(model);
		}

		sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();

		dataModel.setProcess_log(process_logs);

		return dataModel;

	}
}
