package com.sydalia.insight.shared;

import com.sydalia.shared.util.time.I3Time;

//------------------------------------------------------------------------------
// class InsightDeltaTimer

/**
 * This class represents a resetable timer. <br>
 * It can be reset to fire according the beginning of a certain time resolution (hour, day, etc.).
 * <br> Once fired, it can be reset again.
 */
public class InsightDeltaTimer
{
    /**
     * The last reset time of the timer. 
     * This is the internal time used for calculating.
     */
    private long resetTime;
    
    /**
     * This is the time to wait from the reset time to the next run.
     */
    private long deltaFromResetTime;

    /**
     * The field is zeroed before SetDelta so the object is consistent even if SetDelta is
     * overridden; the final delta is the argument.
     */
    public InsightDeltaTimer(long deltaFromResetTime)
    {
        super();
        resetTime = 0;
        this.deltaFromResetTime = 0;
        SetDelta(deltaFromResetTime);
    }

    /**
     * Both the reset time and the delta start at 0, so getNextTimingDelta returns 0 until one is
     * set.
     */
    public InsightDeltaTimer()
    {
        super();
        resetTime = 0;
        deltaFromResetTime = 0;
    }

		/**
		 * Sets the time to wait from the reset time to the next run.
		 */
		public void SetDelta(long deltaFromResetTime){
				this.deltaFromResetTime = deltaFromResetTime;
		}

		/**
     * This method resets the timer to a mod resolution.
     *During the next cycle, an action should be taken and then the timer goes to sleep.
     *
     * @param mod the mod resolution. Should be greater than 0.
     * @param delta time added to the aligned reset time
     */
    public void resetMod (long mod, long delta) {
        
        // Aligns to the start of the current mod period, then adds delta; e.g. time 125, mod 60,
        // delta 5 gives 120 + 5 = 125. A mod of 0 throws ArithmeticException.
        long currI3Time = I3Time.getTime();
        resetTime = ( (currI3Time / mod) * mod)+delta;         
    }

    /** 
     * Sets the last reset time of the timer
     */
    public void reset()
    {
        resetTime = I3Time.getTime();
    }

    /**
     * Sets the internal resetTime timer to a certain time,
     * This should be used with caution only when a different reset time is needed.
     * @param time the time that will be used instead of the regular internal reset time
     */
    public void reset(long time)
    {
        resetTime = time;
    }
    
    /**
     * A simple signal will cause the wait to continue and the thread to resume work.
     * It can be used to mark that there was a change in used data and the thread should run
     * again without waiting for the next timer reset time.
     */
    public void signal()
    {
        // notifyAll must hold this monitor, the same one the sleep methods wait on, so every
        // waiting sleeper wakes early.
        synchronized(this)
        {
           this.notifyAll();
        }
    }

    /**
     * calculates the wait time until the timer restarts and 
     * commands the thread to sleep.
     */
    public void sleep()
    {
    	
    	//The timmer might sleep less time than it should, this happens when the timmer is interrupted by 
    	//another timmer calling signal()
    	synchronized(this)
			    {
			        try
			        {
			            // The wait time is computed inside the lock so a signal sent after this
			            // point cannot be missed before wait starts.
			            long timeToWait= getNextTimingDelta();
			            // wait(0) would block until signalled, so a zero delta (already due) must
			            // skip the wait entirely.
			            if (timeToWait>0){
			            	wait(timeToWait);
			            }
			        }
			        catch (InterruptedException e)
			        {
			            e.printStackTrace();
			        }
			    }
    }
    /**
     * Same as sleep(), but measures from the reset time with the given delta instead of the stored
     * one.
     */
    public void sleep(long delta)
    {
    	//The timmer might sleep less time than it should, this happens when the timmer is interrupted by 
    	//another timmer calling signal()
    	synchronized(this)
			    {
			        try
			        {
			            long timeToWait= getNextTimingDelta(delta);
			            if (timeToWait>0){
			            	wait(timeToWait);
			            }
			        }
			        catch (InterruptedException e)
			        {
			            e.printStackTrace();
			        }
			    }
    }

    /**
     * calculates the wait time until the timer restarts and 
     * commands the thread to sleep, for no longer than the given time.
     * 
     * @param time the maximal time to sleep
     */
    public void sleepMinDelta(long time)
    {
    	
    	//The timmer might sleep less time than it should, this happens when the timmer is interrupted by 
    	//another timmer calling signal()
    	synchronized(this)
			    {
			        try
			        {
			            // A time of 0 or less makes the minimum non-positive, so the call returns
			            // without waiting.
			            long timeToWait= Math.min(getNextTimingDelta(), time);
			            if (timeToWait>0){
			            	wait(timeToWait);
			            }
			        }
			        catch (InterruptedException e)
			        {
			            e.printStackTrace();
			        }
			    }
    }

    /**
     * Calculates when will the timer reset
     * @return the delta until next reset time
     */
    public long getNextTimingDelta()
    {
        // Already overdue times are clamped to 0, so callers never see a negative delay.
        long sleepTime = (resetTime + deltaFromResetTime) - I3Time.getTime();
        
        if (sleepTime < 0) {
            sleepTime = 0;
        }
        
        return sleepTime;
    }

    /**
     * Calculates when will the timer reset
     * @param delta Used as the delta from the reset time to the next run
     * @return the delta until next reset time
     */
    public long getNextTimingDelta(long delta)
    {
        long sleepTime = (resetTime + delta) - I3Time.getTime();
        
        if (sleepTime < 0) {
            sleepTime = 0;
        }
        
        return sleepTime;
    }
}
