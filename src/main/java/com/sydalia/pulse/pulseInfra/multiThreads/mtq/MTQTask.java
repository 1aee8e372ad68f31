/*
 * Runs one bulk as a Runnable, using the package-private setters to attach the bulk and its lane
 * manager first; without both, run only logs a warning and returns. run then tells the lane that
 * execution has started, passes the bulk to the subclass's handle method, reports the finish, and
 * lowers the lane's counter by the bulk's size.
 */
package com.sydalia.pulse.pulseInfra.multiThreads.mtq;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

/**
 * <code>MTQTask</code> Represents the task the needs to be done per bulk.
 * The task may be defined by the user of the MTQ.
 */
public abstract class MTQTask implements Runnable 
{
	/*=============================================================================================
	                             Fields
	 =============================================================================================*/
	private static LogServices rlogger = LogWizard.getLogger("com.sydalia.alerts.infra.mtq","PU","PUPNT", true);
	
	private Bulk m_bulk = null;
	private MTQLaneManager laneManager = null;
	
	void setBulk(Bulk bulk)
	{this.m_bulk = bulk;}
	
	Bulk getBulk()
	{return m_bulk;}
	
	void setLaneManager(MTQLaneManager lane)
	{this.laneManager = lane;}
	/*=============================================================================================
	                              Methods
	 =============================================================================================*/
	
    /**
     * @param bulk {@link Bulk} to handle.
     */
	public abstract void handle(Bulk bulk);
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	public final void run() 
	{
		if (m_bulk == null)
		{
			rlogger.log(LogServices.WARNING,"3511300");
			return;
		}
		
		if (laneManager == null)
		{
			rlogger.log(LogServices.WARNING,"35113001");
			return;
		}
		
		// Read before handle so the counter drops by the bulk's starting size, even if handle
		// changes the bulk.
		int bulkSize = m_bulk.size();
		
		laneManager.notifyExecution(m_bulk, this, Thread.currentThread());
		
		try
		{
			handle(m_bulk);
		}
		catch (Throwable e)
		{
			// Any Throwable from the subclass is logged and dropped, so the finish notice and
			// counter decrease below still run.
			rlogger.log(LogServices.WARNING,"3511302", e);
		}
		
		
		laneManager.notifyFinish(m_bulk, this, Thread.currentThread());

		laneManager.decreaseCounter(bulkSize);
	}
}
