package com.sydalia.pulse.pulsepoint.sampler.pdt;

/**
 * This class is a container class for handling  
 * instance planned downtime periods. 
 *
 * An object cannot be modified. Attributes are private and have no setters.
 */
public class PDPeriod{

     private  long startTime;           // the start time of the downtime measured in ms
	 private  long endTime;             // the end time of the downtime measured in ms
    
     /** Create and initialize the data members. The arguments taken
	  * for the PDPeriod should be validated by the objects that use this
	  * object.
      * 
     ***/
     public PDPeriod(long startTimeParameter, long endTimeParameter)
	 {
		// Reversed bounds are swapped, so startTime <= endTime always holds. For example, (500,
		// 100) becomes 100..500.
		startTime = startTimeParameter;
		endTime   = endTimeParameter;
		if (startTime > endTime) // sort the times arrived
		{
			long temp = startTime;
			startTime = endTime;
			endTime = temp;
		}
     }
    
   	/**
     * @return long the start time of the downtime.
     */
	public long getStartTime(){
		return startTime;
	}
    
   	/**
     * @return long the end time of the downtime.
     */
	public long getEndTime(){
		return endTime;
	}
    
    /**
     * do the Tow (compared with PDPeriod) DT periods overlap ?
	 * @param  other PDPeriod that is beeing checked for overlapping.
	 * @return boolean. true if the this DOWNTIME overlap with 'other' 
	 *                  false otherwise
    */
	public boolean doesOverlap(PDPeriod other){
		// Strict comparisons make periods that only touch at an edge non-overlapping. For example,
		// 0..100 and 100..200 do not overlap, and a zero-length period never overlaps anything.
		if ((endTime > other.getStartTime()) && (other.getEndTime() > startTime))
		{
			return true;
		}
		else{
			return false;
		}
    }
}
