/*
 * Builds the loading-details panel. It copies the info package's friendly and technical names, its
 * error message and its source system from ProcessDetails into one row, which becomes the only
 * element of the single-loading list.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessDetails;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.ArrayList;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_details_loading_single;

/**
 * Handles process details 
 *
 */
public class ProcessLoadingDetailsHandler implements RequestHandlerAPI
{

	@Override
	public sapui_processchains__dataModel handle(Parameters params) throws SapBiException
	{

		ProcessDetails processDetails = new ProcessDetails(params);
		sapui_processchains_details_loading_single process = new sapui_processchains_details_loading_single();

		process.setInfoPackageFriendlyName(processDetails.getFullName());
		process.setInfoPackageTechnicalName(processDetails.getTechnicalName());
		process.setErrorMessage(processDetails.getErrorMessage());
		process.setSourceSystem(processDetails.getSourceSystemName());

		// The model expects a list, so the single row is wrapped.
		ArrayList<sapui_processchains_details_loading_single> processes = new ArrayList<sapui_processchains_details_loading_single>();
		processes.add(process);

		sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();

		dataModel.setDetails_loading_single(processes);

		return dataModel;
	}

}
