package com.sydalia.javaperf.lib.aggregator;

/**
 * A listener to notify elements of a ThreadStack's lifecycle - being created
 * and being destroyed
 * 
 */

public interface ThreadStackListener
{
	/**
	 * A threadStack is being added
	 * 
	 * @param thread
	 * @param threadStack
	 */
	public void addThreadStack(Thread thread, ThreadStack threadStack);

	
	/**
	 * A threadStack was created due to an application thread being created,
	 * now the ThreadStack is no longer needed
	 * 
	 * @param thread
	 */
	public void removeThreadStack(Thread thread);


}
