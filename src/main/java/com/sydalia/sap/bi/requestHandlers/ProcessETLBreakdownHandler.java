/*
 * Fills the loading-breakdown panel for one process. The process type from the execution context
 * chooses between a regular load breakdown and a DTP breakdown, and the chosen breakdown's timing
 * fields are copied onto one row. The row also gets two launch URLs, fixed log identifiers and
 * three "important" flags, each read from a separate ProcessLog lookup.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.Breakdown;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ExecutionContext;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.LoadBreakdown;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessLog;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.services.SAPLaunchParameters;

import java.util.ArrayList;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_details_loading_breakdown;

/**
 * This class handles ETL Breakdown request
 *
 */
public class ProcessETLBreakdownHandler implements RequestHandlerAPI
{

	@Override
	public sapui_processchains__dataModel handle(Parameters params) throws SapBiException
	{

		LoadBreakdown breakdown = null;
		sapui_processchains_details_loading_breakdown process = new sapui_processchains_details_loading_breakdown();

		ExecutionContext context = new ExecutionContext(params);

		// Precondition: the process type must be LOADING or DTP_LOAD, compared without regard to
		// case. Any other type leaves breakdown null, and the field reads below then throw a
		// NullPointerException.
		if (context.getProcessType().equalsIgnoreCase("LOADING"))
			breakdown = Breakdown.getBreakdownForProcess(params);
		else if (context.getProcessType().equalsIgnoreCase("DTP_LOAD"))
			breakdown = Breakdown.getDTPBreakdownForProcess(params);

		// The BI job time is always reported as zero by this handler.
		process.setBIJob(new Double(0));

		process.setExtract(breakdown.extractTime);
		process.setReadingPSA(breakdown.readPSATime);
		process.setTransferRules(breakdown.transferRuleTime);
		process.setTransmission(breakdown.transmissionTime);
		process.setUpdatePSA(breakdown.updatePSATime);
		process.setUpdateRules(breakdown.updateRuleTime);
		process.setUpdateTime(breakdown.cubeUpdateTime);
		process.setMaintenanceTime(breakdown.maintenanceTime);

		// Launch codes 8 and 7 each get their own ExecutionContext built from the same params.
		process.setLaunchToExtractorJobUrl((new SAPLaunchParameters(8, new ExecutionContext(params))).toString());
		process.setLaunchToBIJobUrl((new SAPLaunchParameters(7, new ExecutionContext(params))).toString());
		
		// These log fields carry fixed identifier strings, not log content.
		process.setBiJobLog("BiJobLog");
		process.setExtractorJobLog("ExtractJobLog");
		process.setProcessLog("ProcessLog");
		// Each flag comes from a separate ProcessLog lookup by log name, so this row costs three
		// log reads.
		process.setSourceLogImportant((new ProcessLog(params, "sourceSystemJobLog")).isImportant());
		process.setMonitorLogImportant((new ProcessLog(params, "requestLog")).isImportant());
		process.setBiLogImportant((new ProcessLog(params, "biJobLog")).isImportant());
		
		ArrayList<sapui_processchains_details_loading_breakdown> processes = new ArrayList<sapui_processchains_details_loading_breakdown>();
		processes.add(process);

		sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();

		dataModel.setDetails_loading_breakdown(processes);

		return dataModel;
	}

}
