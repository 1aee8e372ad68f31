/*
 * Chooses an ordered list of steps for a request and runs them in phases. choosePlan must run
 * first, then prepare, which builds each step's SQL. execute runs the non-clean steps, and clean
 * runs the clean steps. The baseline and correlation plans share one sequence number across their
 * prepare, query and clean steps.
 */
package com.sydalia.insight.jfrd.plan;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.analyzer.PwQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.shared.Sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;

public class Plan {

	private InsightRequest insightRequest;
	/**
	 * Stays 0 for the plain query plan; it is set only when a prepare/clean pair is used.
	 */
	private int sequenceNumber = 0;
	
	private List chosenPlan;
	
	public Plan(InsightRequest insightRequest) {
		this.chosenPlan =  new ArrayList();
		this.insightRequest = insightRequest;
	}
	
	/**
	 * Baseline takes priority over correlation. When neither applies, a single QueryStep is used.
	 */
	public void choosePlan() throws InsightException {
		//TODO: create a method for each plan
		if (insightRequest.getHeader().getIsBaselineExist()) {
			chosenPlan.add(new BaselinePrepareStep());
			chosenPlan.add(new QueryStep());
			chosenPlan.add(new BaselineCleanStep());
			// The sequence number is taken after the steps are created and before prepare passes
			// it to buildSql, so all three steps get the same value.
			sequenceNumber = Sequence.getInstance().getSequence();
		} else if (insightRequest.doWeUseCorolation()) {
			chosenPlan.add(new SmartunePrepareStep());
			chosenPlan.add(new SmartuneQueryStep());
			chosenPlan.add(new SmartuneCleanStep());
			sequenceNumber = Sequence.getInstance().getSequence();
		} else {
			chosenPlan.add(new QueryStep());
		}
	}
	
	/**
	 * Each step builds its SQL first, and then every PwQuery it produced is registered on that
	 * step through addQuery.
	 */
	public void prepare() throws InsightException {
		Iterator stepItr = chosenPlan.iterator();
		while (stepItr.hasNext()) {
		    Step step = (Step) stepItr.next();
		    step.buildSql(insightRequest,sequenceNumber);
		    Iterator queriesItr = step.pwQueries.iterator(); 
		    while (queriesItr.hasNext()) {
		    	  PwQuery pwQuery = (PwQuery) queriesItr.next(); 
		    	  step.addQuery(pwQuery.sqlQuery, 
		    		  			pwQuery.queryId, 
		    		  			pwQuery.bindVarList,
		    		  			pwQuery.metaData); 
		    }
		}		
	}
	
	/**
	 * Each non-clean step adds one response, in plan order.
	 */
	public List execute() throws InsightException {
		List responses = new ArrayList();
		Iterator stepItr = chosenPlan.iterator();
		while (stepItr.hasNext()) {
		    Step step = (Step) stepItr.next();
		    if (!step.isCleanStep()) {
		    	responses.add(step.executeStep());		    	
		    }
		}	
		return responses;
	}

    /**
     * Returns the response of the last clean step, or null when the plan has none, as with the
     * plain query plan.
     */
    public Document clean() throws InsightException {
        Document responseXmlDoc = null;
        Iterator stepItr = chosenPlan.iterator();
        while (stepItr.hasNext()) {
            Step step = (Step) stepItr.next();
            if (step.isCleanStep()) {
                responseXmlDoc = step.executeStep();
            }
        }
        return responseXmlDoc;
    }
}
