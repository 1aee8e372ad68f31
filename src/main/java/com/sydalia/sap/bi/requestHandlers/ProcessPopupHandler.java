/*
 * Builds the database-time popup for one job. handle first copies the SID, job start and end,
 * request id, summary level and environment id from the params into fields. populateItems then
 * gathers program groups, fills them with DB time over the calculated time frame, and emits one
 * row per group while adding each duration to dbTimeSummary. populateModelForApplication reads
 * that sum for the application row, so it must run after populateItems. The fields make each
 * handler instance stateful.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.nuf.model.ModelMetaData;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ExecutionContext;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProgramsRetrieval;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.sap.bi.pw.ProgramsGroup;
import com.sydalia.sap.bi.pw.QueryExecutor;
import com.sydalia.sap.bi.pw.TimeFrameCalculator;
import com.sydalia.sap.bi.services.DBLaunchParameters;
import com.sydalia.sap.bi.services.SAPLaunchParameters;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_details_loading_db_application;
import nuf.sapui.processchains.model.sapui_processchains_details_loading_db_items;

public class ProcessPopupHandler implements RequestHandlerAPI
{
	/**
	 * Set to zero when the instance is created; only populateItems adds to it, and the application
	 * row reads it.
	 */
	Double dbTimeSummary = 0D;
	
	QueryExecutor qe = new QueryExecutor();

	String SAPSid;
	Date fromTime;
	Date toTime;
	String request;
	String summaryLevel;
	String environmentID;

	@Override
	public sapui_processchains__dataModel handle(Parameters params) throws SapBiException
	{

		// Init
		
		this.SAPSid = params.getSapSID();
		this.fromTime = params.getJobStart();
		this.toTime = params.getJobEnd();
		this.request = params.getRequestId();
		this.summaryLevel = params.getTimeFrameSummaryLevel();
		this.environmentID = params.getEnvId();
		
		sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();

		// App data
		ArrayList<sapui_processchains_details_loading_db_items> items = null;
		
		try {
			 items = this.populateItems(params);
		} catch (SapBiException sbe) {
			
			// A missing collector does not fail the request: a warning carrying the exception
			// message is attached, the items stay null, and the application row is still built.
			// Any other SapBiException is rethrown.
			if (sbe.getID() == QueryExecutor.NO_COLLECTOR_EXCEPTION_ID)	{
				ModelMetaData modelMD = new ModelMetaData();
				modelMD.setWarning(new Boolean(true));
				modelMD.setErrorMessage(sbe.getMessage());
				dataModel.setModelMetaData(modelMD);
			} else {
				throw sbe;
			}
			
		}

		dataModel.setDetails_loading_db_items(items);

		
		ArrayList<sapui_processchains_details_loading_db_application> application = new ArrayList<sapui_processchains_details_loading_db_application>();
		// Runs after populateItems, so dbTimeSummary already holds the summed group durations.
		application.add(this.populateModelForApplication(params));
		dataModel.setDetails_loading_db_application(application);

		return dataModel;
	}

	private ArrayList<sapui_processchains_details_loading_db_items> populateItems(Parameters params) throws SapBiException
	{
	
		// First build the programs groups and set the groups into the map.
		ProgramsRetrieval pRet = new ProgramsRetrieval();
		Map<String, ProgramsGroup> programsWithinGroups = pRet.getProgramsGroups(params);
		
		// The query window comes from the job start and end together with the summary level. Its
		// start and end values are formatted as date strings for the DB time query, which fills
		// the durations of the groups in programsWithinGroups.
		TimeFrameCalculator tfCalculator = new TimeFrameCalculator(this.fromTime, this.toTime, this.summaryLevel);

		// Populate the programs groups with DB timing
		qe.getProgramDBTime(SAPSid, this.environmentID, SapBiUtil.parseLong2DateString(tfCalculator.getStartTimeFrame()), 
				SapBiUtil.parseLong2DateString(tfCalculator.getEndTimeFrame()), tfCalculator.getSummaryLevel(), programsWithinGroups);

		// Start to populate the instant data model
		ArrayList<sapui_processchains_details_loading_db_items> items = new ArrayList<sapui_processchains_details_loading_db_items>();

		// One row per program group, in the map's iteration order.
		Iterator<Map.Entry<String, ProgramsGroup>> itProgramGroup = programsWithinGroups.entrySet().iterator();
		while (itProgramGroup.hasNext())
		{

			Map.Entry<String, ProgramsGroup> entry = itProgramGroup.next();

			sapui_processchains_details_loading_db_items item = new sapui_processchains_details_loading_db_items();

			String programGroupName = entry.getKey();

			item.setName(programGroupName);

			ProgramsGroup programsGroup = entry.getValue();
			Double duration = programsGroup.getDuration();
			item.setDuration(duration);
			// Adds to the total that is reported as the application's DB time.
			dbTimeSummary += duration;
			
			String programNames = programsGroup.getProgramNamesAsString();
			String programIds = programsGroup.getProgramIdsAsString();
			// A group with no program ids also gets blank program names, so the launch parameters
			// carry neither.
			if (programIds.length() == 0)
				programNames = "";
			
			item.setUrlContext(new DBLaunchParameters(programNames, programIds, programGroupName).toString());

			items.add(item);
		}
		
		return items;
	}

	private sapui_processchains_details_loading_db_application populateModelForApplication(Parameters params) throws SapBiException {
		
		sapui_processchains_details_loading_db_application app = new sapui_processchains_details_loading_db_application();

		// Application time uses the raw job start and end and the request id, not the calculator's
		// window.
		app.setApplicationTime(qe.getApplicationTime(SAPSid, this.fromTime, this.toTime, this.request));

		app.setDbTime(dbTimeSummary);

		
		ExecutionContext context = new ExecutionContext(params);

		// An exact, case-sensitive "DTP_LOAD" chooses launch code 7; every other process type gets
		// code 9.
		if (context.getProcessType().equals("DTP_LOAD"))
			app.setUrlContext((new SAPLaunchParameters(7, context)).toString());
		else
			app.setUrlContext((new SAPLaunchParameters(9, context)).toString());

		
		return app;
		
	}

}
