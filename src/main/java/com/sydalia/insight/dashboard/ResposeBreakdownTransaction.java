/*
 * Accumulates, for one id, an execution count, an application id and response times keyed by
 * technology code. It also keeps a running total of all times, so that each technology's share can
 * be computed. addTechAndTime feeds both the per-code entries and the total, and
 * getResponseTimeList returns the entries as a fresh sorted list.
 */
package com.sydalia.insight.dashboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ResposeBreakdownTransaction {
	
	long executions;
    String ID, applicationID;
    double totalTransactionTime;
	HashMap<String, TechResponseBreakdown> responseTimeMap = new HashMap<String, TechResponseBreakdown>();

    ResposeBreakdownTransaction() {
		executions = 0;
		ID= "0";
        applicationID = "";
        totalTransactionTime = 0.0;
		}
    /**
     * The first call for a code fixes its techCode and order; later calls for that code only add
     * to its sum, so a different techCode or order passed later is ignored. Every call adds to
     * totalTransactionTime.
     */
    public void addTechAndTime(String subTechCode, String techCode, int techOrder, double responseTimeSum) {

        totalTransactionTime += responseTimeSum;

        TechResponseBreakdown techBreakdown = responseTimeMap.get(subTechCode);
		if ( techBreakdown != null )
		{
			techBreakdown.responseTimeSum += responseTimeSum;
		}
		else
		{
			techBreakdown = new TechResponseBreakdown(); 
            techBreakdown.subTechCode = subTechCode;
            techBreakdown.techCode = techCode;
            techBreakdown.responseTimeSum = responseTimeSum;
			techBreakdown.order = techOrder;
            responseTimeMap.put(subTechCode, techBreakdown);
		}
		}
	/**
	 * Copies the map values and sorts them by TechResponseBreakdown's natural ordering. Reordering
	 * or removing from the returned list leaves the map unchanged.
	 */
	public List<TechResponseBreakdown> getResponseTimeList()
	{
		ArrayList<TechResponseBreakdown> list = new ArrayList<TechResponseBreakdown>(responseTimeMap.values());
		Collections.sort(list);
		return list;
    }

    public void addExecutions(long executions) {

        this.executions += executions;
	}
	
	public long getExecutions(){
		return executions;
	}

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }
	
    public String getApplicationID() {
		return applicationID;
	}

    public void setID(String ID) {
		this.ID = ID;
	}
	
    public String getID()
	{
		return ID;
    }

    public double getTotalTransactionTime() {
        return totalTransactionTime;
	}

}
