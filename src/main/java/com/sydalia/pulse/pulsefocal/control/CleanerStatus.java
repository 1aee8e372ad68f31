package com.sydalia.pulse.pulsefocal.control;

import com.sydalia.pulse.pulsefocal.util.Util;

//----------------------------------------------------------------------------------

/** Status of the Cleaner module */
public class CleanerStatus
	{
	/**
	 * Any value other than SUCCESS listed here counts as an error in isErrorStatus and
	 * getFailureReason.
	 */
	public static final int SUCCESS = 0;
	public static final int FAILED = 1;
	public static final int DB_ERROR = 2;
	public static final int DB_DOWN = 3;
	public static final int DB_ROLLBACK_ERROR = 4;

	private int status = SUCCESS;
	
	private long startTime = 0;
	private long endTime = 0;
	
	private Throwable e = null;
	private String msg = null;
	
	private long sequentialFailureCounter = 0;

	//----------------------------------------------------------------------------------

   /** Returns the cleaner's status */
	public synchronized int getStatus()
		{
		return status;
		}
		
	//----------------------------------------------------------------------------------

   /** Set the cleaner's status */
	public synchronized void setStatus(int newStatus, String newMsg, Throwable newException)
		{
		status = newStatus;
		msg = newMsg;
		e = newException;
		}

	// ---------------------------------------------------------------------------------

   /** Sets the start time to the current time */
	public synchronized void setStartTime()
		{
		startTime = Util.getCurrentTime();	
		}
	
	// ---------------------------------------------------------------------------------

   /** Returns the start time of the current cleaning cycle */
	public synchronized long getStartTime()
		{
		return startTime;	
		}

	// ---------------------------------------------------------------------------------
	
   /** Returns the value of consecutive failures of the cleaner */
	public synchronized long getSequentialFailureCounter()
		{
		return sequentialFailureCounter;
		}
    
	// ---------------------------------------------------------------------------------
    
   /** Updates the end time of the cleaner */
	public synchronized void setEndTime()
		{
		endTime = Util.getCurrentTime();	
		}

	// ---------------------------------------------------------------------------------

   /** Returns the end time of the current cleaning cycle */
	public synchronized long getEndTime()
		{
		return endTime;	
		}

	// ---------------------------------------------------------------------------------

   /** Returns the last exception occurred while cleaning, if any
    @return the last exception occurred while cleaning
    **/
	public synchronized Throwable getException()
		{
		return e;	
		}

	// ---------------------------------------------------------------------------------

	public synchronized String getMsg()
		{
		return msg;
		}

	// ---------------------------------------------------------------------------------

	public synchronized String getFailureReason()
		{
		// Each error status uses its own default text when no message was set, followed by ":" and
		// the exception message if present; SUCCESS and unknown codes return null.
		switch ( getStatus() )
		    {
		    case FAILED :
		        return (msg != null ? msg : "Unknown Error") + (e != null ? (":" + e.getMessage()) : "");
		    case DB_ERROR :
		        return (msg != null ? msg : "Database Error") + (e != null ? (":" + e.getMessage()) : "");
		    case DB_DOWN :
		        return (msg != null ? msg : "Database down") + (e != null ? (":" + e.getMessage()) : "");
		    case DB_ROLLBACK_ERROR :
		        return (msg != null ? msg : "Unable to perform rollback") + (e != null ? (":" + e.getMessage()) : "");
		    }
		    
		return null;
		}

	// ---------------------------------------------------------------------------------

   /** True if the status is one of the error statuses */
	public synchronized boolean isErrorStatus()
		{
		switch ( getStatus() )
		    {
		    case FAILED :
		    case DB_ERROR :
		    case DB_DOWN :
		    case DB_ROLLBACK_ERROR :
		        return true;
		    }
		    
		return false;
		}

	// ---------------------------------------------------------------------------------
	
   /** Returns true if the cleaner is working */
	public boolean isCleanerThreadWorking()
		{
		if (endTime == 0)
		    if (startTime == 0)
		        return false;
		    else
		        return true;
		else
		    return false;
		}
	
	// ---------------------------------------------------------------------------------
	/** Starts a new run: sets the start time and clears the end time and status */
	public synchronized void init()
		{
		setStartTime();
		endTime = 0;
				
		status = SUCCESS;
		msg = null;
		e = null;			
		}
	
	// ---------------------------------------------------------------------------------
	/*	Update end of run */
	public synchronized void updateCleanerResult()
		{	
		if (isErrorStatus())
			sequentialFailureCounter++;
		else
			sequentialFailureCounter = 0;	
		}

	

	// ---------------------------------------------------------------------------------
	}

//----------------------------------------------------------------------------------
