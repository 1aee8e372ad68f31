package com.sydalia.pulse.pulseInfra.multiThreads.mtq;

/**
 * This interface is used in order to build an actual {@link MTQTask}.
 */
public interface MTQTaskFactory 
{
	/**
	 * Expected to return a new task for each bulk, because each task stores its own bulk and lane.
	 */
	public abstract MTQTask getMTQTask();
}
