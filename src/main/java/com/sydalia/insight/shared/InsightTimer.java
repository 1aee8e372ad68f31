package com.sydalia.insight.shared;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.shared.util.time.I3Time;

//------------------------------------------------------------------------------
// class InsightTimer

/**
 * This class represents a resetable timer. <br>
 * It can be reset to fire according the beginning of a certain time resolution (hour, day, etc.).
 * <br> Once fired, it waits between retries for a given number of retries.
 */
public class InsightTimer
{
    /**
     * Basic time interval that repeats. This is the interval until the timer is
     * reset after it is fired.
     */
    private long basicTime;
    
	/**
	 * This is the time to wait from the start of basicTime to next run. It should be 0 <= 
	 * deltaFromBasicTime < basicTime
	 */
	private long deltaFromBasicTime;
	
	/**
	 * Delay returned on each retry after the timer fires.
	 */
	private long waitBetweenRetries;
	
	private int retriesNumber;
	
	/**
	 * Retries left in the current cycle; 0 means the next call waits for the aligned time again.
	 */
	private int retriesCounter;
    

	public InsightTimer(long basicTime, long deltaFromBasicTime, long waitBetweenRetries, int retriesNumber){
			this.basicTime = basicTime;
			this.deltaFromBasicTime = deltaFromBasicTime;
			this.waitBetweenRetries = waitBetweenRetries;
			this.retriesNumber = retriesNumber;
	}
	
	/**
	 * Calculates when will the timer reset
	 * @return the delta until next reset time
	 */
	public long getNextTimingDelta() {
		
		try {	
			
			long sleepTime=0;
			
			long currI3Time = I3Time.getTime();
			
			// Rounds down to the current basicTime boundary, then moves to the next one.
			long I3AllignedTS = (currI3Time / basicTime) * basicTime;
			
			I3AllignedTS += basicTime;
			
			if (this.retriesCounter == 0) {
				
				// e.g. basicTime 60, delta 10, time 125: boundary 180, so 55 + 10 = 65, which
				// exceeds 60 and becomes 5, the wait to 130.
				sleepTime = (I3AllignedTS - currI3Time) + deltaFromBasicTime;
				
				if (sleepTime > basicTime)
					sleepTime -= basicTime;
					
				// The cycle's retries start only after the aligned wait has been handed out.
				retriesCounter = retriesNumber;	
				
			} else {
			
				retriesCounter--;
				
				sleepTime = waitBetweenRetries;
				
			}
		
			return sleepTime;
						
		}catch (Exception e) {
			
			PsiLog.logError("3010033", e);
			
			// On failure, returns the delay until the next basicTime boundary of the system clock.
			long now = System.currentTimeMillis();
			return (now / basicTime) * basicTime + basicTime - now;
		}
		
		
	}

}
