/*
 * Supplies the multi-threaded queue with workers: each getMTQTask call builds a new
 * ReportsHandlerMTQTask bound to the same ReportsHandler given at construction.
 */
package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQTask;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQTaskFactory;

public class ReportsHandlerTaskFactory implements MTQTaskFactory	
{
	protected ReportsHandler m_rh;
	
	public ReportsHandlerTaskFactory(ReportsHandler rh)
	{
	 	this.m_rh = rh;	
	}

	public MTQTask getMTQTask()
	{
 		ReportsHandlerMTQTask reportsHandlerMTQTask = new ReportsHandlerMTQTask(m_rh);
		return reportsHandlerMTQTask;
	}		
}
