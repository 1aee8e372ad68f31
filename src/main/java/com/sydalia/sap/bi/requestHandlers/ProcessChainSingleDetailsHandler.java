/*
 * Assembles the detail view of one process chain run from three sources. Change attributes come
 * from ChainChangeAttributes, and the ETL load phase times come from Breakdown. A BI job time is
 * the total duration of the run's non-loading processes. getNonETLBreakdown computes that figure
 * by finding executions that match both the log ID and the chain name from ExecutionContext. It
 * then adds the durations of their processes whose type is neither LOADING nor DTP_LOAD.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.Breakdown;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ChainsAndProcessesRetriever;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.Execution;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ExecutionContext;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.LoadBreakdown;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessExecution;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.rfc.ChainChangeAttributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_details_chain_single;

public class ProcessChainSingleDetailsHandler implements RequestHandlerAPI
{
	public sapui_processchains__dataModel handle(Parameters params) throws SapBiException
    {
		sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();
		sapui_processchains_details_chain_single chain = new sapui_processchains_details_chain_single();
    	
    	ChainChangeAttributes chainAttr = new ChainChangeAttributes(params);
    	chain.setModified(chainAttr.getModified());
    	chain.setModifiedBy(chainAttr.getModifedBy());
    	chain.setCreated(chainAttr.getCreated());
    	
    	LoadBreakdown breakdown = Breakdown.getBreakdownForPCExecution(params);
    	// This zero is replaced by the non-ETL total further down before the model is returned.
    	chain.setBIJob(new Double(0));
    	chain.setExtract(breakdown.extractTime);
    	chain.setReadingPSA(breakdown.readPSATime);
    	chain.setTransferRules(breakdown.transferRuleTime);
    	chain.setTransmission(breakdown.transmissionTime);
    	chain.setUpdatePSA(breakdown.updatePSATime);
    	chain.setUpdateRules(breakdown.updateRuleTime);
    	chain.setUpdateTime(breakdown.cubeUpdateTime);
    	
    	chain.setBIJob(getNonETLBreakdown(params));
    	
    	ArrayList<sapui_processchains_details_chain_single> chains = new ArrayList<sapui_processchains_details_chain_single>();
    	chains.add(chain);
    	
    	dataModel.setDetails_chain_single(chains);
    	return dataModel;
	}

	/**
	 * Fetches executions from the start of the requested time frame and returns the summed
	 * non-loading duration. It returns 0 when no execution matches the log ID and chain name.
	 */
	private Double getNonETLBreakdown(Parameters params) throws SapBiException {
		ExecutionContext context = new ExecutionContext(params);
		String chainName = context.getProcessChainName();
		String logID = context.getLogID();
		Date fromDate = params.getStartTimeFrameAsDate();
		Double duration = new Double(0);
		
		ChainsAndProcessesRetriever retriever = new ChainsAndProcessesRetriever(params, fromDate);
		Collection<Execution> executions = retriever.getPcExecutionsCollection();
		
		// Every execution passing both filters contributes, so several matching entries are all
		// added to the total.
		for (Execution ex : executions)
		{
			if (!logID.equals(ex.getLogID()))
			{
				continue;
			}
			
			if (!chainName.equals(ex.getTechnicalName()))
			{
				continue;
			}
			
			for (ProcessExecution pe : ex.getProcessExecution())
			{
				if (!pe.getType().equals("LOADING") && !pe.getType().equals("DTP_LOAD"))
				{
					// Dividing by a float keeps fractions, so a duration of 1500 adds 1.5 rather
					// than 1.
					duration += (pe.getDuration()/(float)1000);
				}
			}
		}
		
		return duration;
	}
}
