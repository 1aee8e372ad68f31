/*
 * Turns the info providers of one process into table rows, one row per provider with its name,
 * type and record count, in the order ProcessInfoProvides iterates them.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.InfoProvider;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessInfoProvides;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.ArrayList;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_details_loading_tables;

/**
 * This class handles Info providers table request
 *
 */
public class ProcessInfoProvidersTableHandler implements RequestHandlerAPI
{

	@Override
	public sapui_processchains__dataModel handle(Parameters params) throws SapBiException
	{
		

		ProcessInfoProvides pip = new ProcessInfoProvides(params);

		ArrayList<sapui_processchains_details_loading_tables> processes = new ArrayList<sapui_processchains_details_loading_tables>();
		// One row per provider; when there are no providers, the table is empty rather than null.
		for (InfoProvider provider : pip)
		{
			sapui_processchains_details_loading_tables currentProcess = new sapui_processchains_details_loading_tables();
			currentProcess.setTableName(provider.getName());
			currentProcess.setType(provider.getType());
			currentProcess.setNumberOfRecords(provider.getNumOfRecords());
			processes.add(currentProcess);
		}

		sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();

		dataModel.setDetails_loading_tables(processes);
		return dataModel;
	}

}
