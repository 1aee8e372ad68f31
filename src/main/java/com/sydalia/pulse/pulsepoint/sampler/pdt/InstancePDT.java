package com.sydalia.pulse.pulsepoint.sampler.pdt;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.ArrayList;
import java.util.Iterator;

/** 
 * This class is a wrapper class for the arraylist that holds the planned
 * downtime periods pertaining to this particular instance. used by the PDT
 * component.   
 */
public class InstancePDT
{
     // the i3 runtime logger
	 private static LogServices              rlogger = LogWizard.getLogger(
	 										"com.sydalia.alerts.informpoint.sampler.pdt",
											"PU",
											"PUPNT",
											true);            
                                            
    
	// flag values --> refreshFlag
    public static final int NO_REFRESH_NEED     = 0;     // inform that no need for refresh
    /**
     * New instances start with this flag, so each plan is fetched at least once.
     */
    public static final int NEED_REFRESH        = 1;     // inform that planned downtime plan for this user should be renewed
    public static final int NEED_REFRESH_STANDBY= 2;     // unused as for now, may be used as a status that the user is in stand-by till his plan will be recieved
	

	/**
	 * Elements are expected to be PDPeriod, because isPlannedDowntime casts each one. A list
	 * holding other types fails with ClassCastException at check time.
	 */
	private ArrayList<?> plannedDowntimePeriods;
	private int             refreshFlag = NEED_REFRESH;         // inform the whole refresh status of the instance plan
	private String instanceId;
	
	/**
	 * Construct a new InstancePDT
	 */	 
	public InstancePDT(String instanceIdParam){
        
        instanceId = instanceIdParam;
        plannedDowntimePeriods = new ArrayList<Object>();
	}
    
    
    /**
	 * Set the planned downtime array of Instance PDT object
	 * @param newPlan arraylist of the plan periods
	 * 
	 */
    public void setDowntimePlan(ArrayList<?> newPlan ){
        
        // The list is stored by reference, not copied, so later changes by the caller are visible
        // here. A null plan makes isPlannedDowntime throw.
        plannedDowntimePeriods = newPlan;
    }
    
    
	/**
	 * Set the refreshFlag of the instance planedDowntimePeriods
	 *
	 * @param  newRefreshValue value of status of the refreshFlag:
	 *         0 = NO_REFRESH_NEED
	 *         1 = NEED_REFRESH  
	 *         2 = NEED_REFRESH_STANDBY  
	 */
    public void setRefreshFlag(int newRefreshValue ){
	
        //validate the received value
        if((newRefreshValue <0) || (newRefreshValue >2)){
			// Out-of-range values in 0..2 are logged and mapped to NO_REFRESH_NEED, which means an
			// invalid request suppresses a refresh rather than forcing one.
			refreshFlag = NO_REFRESH_NEED;
            rlogger.log(LogServices.SEVERE, "3522300", new Object[]{new Integer(newRefreshValue),instanceId});
		}
		else{
			 refreshFlag = newRefreshValue;
		}
	}
	
	
	/**
	 * Get the refreshFlag of the instance planedDowntimePeriods
	 *         0 = NO_REFRESH_NEED
	 *         1 = NEED_REFRESH  
	 *         2 = NEED_REFRESH_STANDBY  
	 */
	public int getRefreshFlag(){
		return refreshFlag;
	}
    
	
    
    /**
     * Check if a sampling period of an instnace is Planned DownTime or not
     * @param  samplePeriod a PDPeriod containing the start time and end time of the sampling period
	 * that is beeing checked.
     * @return boolean. true if it is planned downtime, True, otherwise False
     */
    public boolean isPlannedDowntime(PDPeriod samplePeriod)
    {
        PDPeriod             pdPeriod;
		boolean returnVal = false;
    	Iterator<?>           it  = plannedDowntimePeriods.iterator();
        
        // Stops at the first overlapping period. An empty plan means never planned downtime.
        while (it.hasNext() && !returnVal)
		{
            pdPeriod = (PDPeriod)it.next(); 
			// check for overlap       
			if (pdPeriod.doesOverlap(samplePeriod))
			{
				returnVal =  true;
			}
        }
        return returnVal;
	}
}
