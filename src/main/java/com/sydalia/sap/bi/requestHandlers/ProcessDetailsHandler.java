/*
 * Builds the details panel for a single process. ProcessDetails supplies the error message and the
 * full name, SAPLaunchParameters with code 7 over the request's execution context supplies a
 * launch URL, and a ProcessLog lookup under "biJobLog" decides whether the BI job log is flagged
 * important. The result is wrapped as the only element of the data model's single-process list.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ExecutionContext;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessDetails;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessLog;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.services.SAPLaunchParameters;

import java.util.ArrayList;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_details_process_single;

public class ProcessDetailsHandler implements RequestHandlerAPI {

	public sapui_processchains__dataModel handle(Parameters params) throws SapBiException {

		ProcessDetails processDetails = new ProcessDetails(params);
		sapui_processchains_details_process_single process = new sapui_processchains_details_process_single();

		process.setErrorMessage(processDetails.getErrorMessage());
		process.setProcessSubTitle(processDetails.getFullName());
		process.setLaunchToBIJobUrl((new SAPLaunchParameters(7, new ExecutionContext(params))).toString());
		process.setBiLogImportant((new ProcessLog(params, "biJobLog")).isImportant());
		
		ArrayList<sapui_processchains_details_process_single> processes = new ArrayList<sapui_processchains_details_process_single>();
		// The model takes a list, so the single row is wrapped in a one-element list.
		processes.add(process);

		sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();

		dataModel.setDetails_process_single(processes);

		return dataModel;
	}

}
