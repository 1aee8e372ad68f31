/*
 * Summarises every run of one named process chain since the start of the requested time frame into
 * a single details model. ProcessChainsRetriever supplies the executions, and only those whose
 * technical name matches are used. A failed run counts as an error, and a successful run is
 * counted by its SLA colour. Durations are summed and averaged over the matched runs, and the
 * breach thresholds are taken from the first match.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.Execution;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessChainsRetriever;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.SLAResult;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.ArrayList;
import java.util.Date;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_details_chain_all;

public class ProcessChainAllDetailsHandler implements RequestHandlerAPI
{
	/**
	 * These totals are instance fields, so they keep accumulating if handle runs twice on the same
	 * object. Each call relies on a new instance to start from zero.
	 */
	private Double averageRuntime = new Double(0);
	private Double numberOfOk = new Double(0);
	private Double numberOfNearBreach = new Double(0);
	private Double numberOfBreach = new Double(0);
	private Double numberOfErrors = new Double(0);
	
	public sapui_processchains__dataModel handle(Parameters params) throws SapBiException
    {
    	Date fromDate = params.getStartTimeFrameAsDate();
    	ProcessChainsRetriever executions = new ProcessChainsRetriever(params, fromDate);
    	sapui_processchains_details_chain_all chain = new sapui_processchains_details_chain_all();
    	
    	boolean firstExecution = true;
    	int matchedRuns = 0;
    	
    	String PCName = params.getProcessChainName();
    	
    	for (Execution ex : executions)
    	{
    		if (!PCName.equals(ex.getTechnicalName()))
    		{
    			continue;
    		}
    		matchedRuns++;
    		if (ex.isSucceed())
    		{
    			SLAResult sla = ex.getSLA();
    	
    			// A successful run lands in exactly one of the three SLA buckets only when its SLA
    			// is RED, YELLOW or GREEN.
    			switch (sla)
    			{
    			case RED:
    				numberOfBreach++;
    				break;
    			case YELLOW:
    				numberOfNearBreach++;
    				break;
    			case GREEN:
    				numberOfOk++;
    				break;
    			}
    		}
    		else
    		{
    			numberOfErrors++;
    		}
    		
   			// Durations of failed runs are included in the runtime total as well as successful
   			// ones.
   			averageRuntime += ex.getDuration();
    		
    		if (firstExecution)
    		{
    			// take the SLA limits of the first matching execution
    			firstExecution = false;
    			chain.setBreach(ex.getBreachThreshold());
    			chain.setNearBreach(ex.getNearBreachThreshold());
    		}
    	}
    	
    	int size = matchedRuns;
    	// For example, matched durations of 100, 200 and 300 average to 200. With no match, the
    	// average stays 0 and no thresholds are set.
    	if (size > 0)
    	{
    		averageRuntime = averageRuntime / size;
    	}
    	
    	chain.setNumberOfOK(numberOfOk);
    	chain.setNumberOfNearBreach(numberOfNearBreach);
    	chain.setNumberOfBreach(numberOfBreach);
    	chain.setAverageRuntime(averageRuntime);
    	chain.setNumberOfErrors(numberOfErrors);
    	
    	// The run count is the sum of the four buckets, which matches matchedRuns as long as every
    	// successful run had one of the three colours.
    	chain.setNumberOfRuns(numberOfOk+numberOfNearBreach+numberOfBreach+numberOfErrors);
    	
    	ArrayList<sapui_processchains_details_chain_all> chains = new ArrayList<sapui_processchains_details_chain_all>();
    	chains.add(chain);
    	sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();
    	dataModel.setDetails_chain_all(chains);
    	return dataModel;
    }
}
