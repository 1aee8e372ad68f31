package com.sydalia.pulse.pulseInfra.multiThreads.mtq;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <code>MTQManager</code> is the main class of the Bulk Handling module.
 * This manager can receive single objects & Bulks. The manager decides, according to the given
 * Bulk size & timeout, when to handle the Bulk.
 * Once the Bulk is ready to be handle, it is sent through a thread-pool for final handling.
 * Bulks belong to different modes:
 * <ul>
 * <li> Regular mode - default mode.
 * <li> Urgent mode  - optional. If 'urgent' bulks are supported, different types of Bulks are
 *                     handled in different Lanes (Threads), thus not delayed in handling by 'regular' Bulks.
 * </ul>
 * A Listener can be added / removed.
 */

public class MTQManager 
{
	/*=============================================================================================
	                             Fields
	 =============================================================================================*/
	private static LogServices m_logger = LogWizard.getLogger("com.sydalia.alerts.infra.mtq","PU","PUPNT", true);

	/**
	 * Always created; every item goes here unless it is marked urgent and urgent support is on.
	 */
	private MTQLaneManager regularLane;
	/**
	 * Stays null when urgent support is off, so every use of it is guarded by urgentSupport.
	 */
	private MTQLaneManager urgentLane;
	/**
	 * A value of -1 means unlimited; getFreeRoom then reports Integer.MAX_VALUE.
	 */
	private int maxElements;
	private boolean urgentSupport;
	private List<MTQListener> listeners;

	/*=============================================================================================
	                              Methods
	 =============================================================================================*/
    /**
     * MTQManager Constructor
     * @param mtqConfiguration The MTQ configuration
     * @param mtqTaskFactory Tasks Factory - must be supplied by module user - called in order to get
	 * an MTQTask.  
     */
	public MTQManager(MTQConfig mtqConfiguration, MTQTaskFactory mtqTaskFactory)
	{
		m_logger.finer("3511200: MTQ module constructor started...");
		
		maxElements = mtqConfiguration.getMaxElements();
		urgentSupport = mtqConfiguration.getUrgentSupport();
		// A synchronized list, because the same list instance is handed to both lanes and can be
		// read by them while addListener or removeListener changes it.
		listeners = Collections.synchronizedList(new ArrayList<MTQListener>());
		
		regularLane = new MTQLaneManager(
									mtqConfiguration.getRegularBulkSize(),
									mtqConfiguration.getRegularBulkTimeout(),
									mtqConfiguration.getRegularThreadPoolLimit(),
									mtqTaskFactory, listeners);
		
		if (m_logger.finerActive())
			m_logger.finer("3511201: Regular Lane created");
			
		// With urgent support off no urgent lane exists, and urgent items fall back to the regular
		// lane.
		if (urgentSupport)
		{
			urgentLane = new MTQLaneManager(
									mtqConfiguration.getUrgentBulkSize(),
									mtqConfiguration.getUrgentBulkTimeout(),
									mtqConfiguration.getUrgentThreadPoolLimit(),
									mtqTaskFactory,listeners, true);
			
			if (m_logger.finerActive())
				m_logger.finer("3511202: Urgent Lane created");
		}
		
		if (m_logger.finerActive())
		{
			m_logger.finer("3511203: MTQ module created with parameters:" +
					"\nMax allowed elements         : " +
					mtqConfiguration.getMaxElements() +
					"\nRegular Bulk size            : " +					
					mtqConfiguration.getRegularBulkSize() +
					"\nRegular Bulk timeout         : " +
					mtqConfiguration.getRegularBulkTimeout() +
					"\nRegular Lane thread pool size: " +
					mtqConfiguration.getRegularThreadPoolLimit() +
					"\nUrgent Lane supported        : " +	
					mtqConfiguration.getUrgentSupport() +
					"\nUrgent Bulk size             : " +					
					mtqConfiguration.getUrgentBulkSize() +
					"\nUrgent Bulk timeout          : " +
					mtqConfiguration.getUrgentBulkTimeout() +
					"\nUrgent Lane thread pool size : " +
					mtqConfiguration.getUrgentThreadPoolLimit());
		}
	}
	
    /**
     * Handle single {@link Object}. The {@link MTQLaneManager} will later decide how to work it out.
     * 
     * @param item {@link Object} to handle.  
     * @param urgent Indicates wether the object is urgent.  
     * @throws IllegalMTQOperationException if the MTQ is full.  
     */
	public synchronized void handle(Object item, boolean urgent) throws IllegalMTQOperationException
	{
		// A Bulk passed as a plain object is routed to the bulk overload, so the capacity check
		// covers the whole bulk and the urgent flag comes from the bulk rather than from the
		// argument.
		if (item instanceof Bulk)
		{
			this.handle((Bulk)item);
		    return;
		}
		
		m_logger.finer("New item received");

		// With room of exactly 1, one more item is accepted; a single item can never push the
		// count past maxElements.
		if(getFreeRoom() <= 0)
		    throw new IllegalMTQOperationException("The MTQ is full");		
		
		// An urgent request without urgent support is quietly handled as regular instead of being
		// rejected.
		if (urgent && urgentSupport)
		{
			urgentLane.handle(item);
		}
		else
		{
			regularLane.handle(item);
		}
	}
	
    /**
     * Handle a {@link Bulk} with objects inside. The {@link MTQLaneManager} will later decide how to work it out.
     * 
     * @param bulk {@link Bulk} to handle.  
     * @throws IllegalMTQOperationException if there is no free room for the whole bulk.
     */
	public synchronized void handle(Bulk bulk) throws IllegalMTQOperationException
	{
		MTQLaneManager theLane;		
        int freePlaces;

        freePlaces = getFreeRoom();
        // The whole bulk must fit, or none of it is queued. For example, with maxElements 100,
        // current capacity 95 and a bulk of 6, the free room of 5 is too small and the bulk is
        // rejected whole.
        if(freePlaces >= bulk.size())
        {
    		if (m_logger.finerActive())
    			m_logger.finer("3511205: New bulk received");            
            theLane = regularLane;
            if(bulk.isUrgent() && urgentSupport)
                theLane = urgentLane;
            
            // Items are queued one by one in iteration order; the method is synchronized, so no
            // other handle call can use the free room between the check and the loop.
            Iterator<?> iter = bulk.iterator();
    		while (iter.hasNext())
    		{
    			Object item = iter.next();
    			theLane.handle(item);
    		}
        }
        else
            throw new IllegalMTQOperationException("No free room for the bulk. bulk size=" + bulk.size() + "Free places=" + freePlaces);
	}
	
    /**
     * Returns MTQ maximum capacity.
     * 
     * @return Integer maximum capacity.  
     */
    public synchronized int getMaxCapacity()
    {
    	return maxElements;
    }
    
    /**
     * Returns MTQ present capacity.
     * 
     * @return Integer current capacity.  
     */
    public synchronized int getCurrentCapacity()
    {
    	// Total capacity is the sum over the live lanes; the urgent lane is counted only when it
    	// exists.
    	int currentCapacity = regularLane.getCapacity();

    	if( urgentSupport )
    		currentCapacity += urgentLane.getCapacity();
    	return currentCapacity;
    }
    
    /**
     * Returns MTQ free room.
     * 
     * @return Integer free room.
     */
    public synchronized int getFreeRoom()
    {
    	// -1 disables the limit. The large return value keeps every "fits" comparison true and
    	// makes isFull always false.
    	if( maxElements == -1 )
    		return Integer.MAX_VALUE;
    	return maxElements - getCurrentCapacity();
    }
    
    /**
     * If the MTQ free room is equal to zero, means that the MTQ is considered full.
     * 
     * @return Boolean <code>True</code> if the MTQ is full, <code>false</code> otherwise.
     */
    public synchronized boolean isFull()
    {
    	// This tests for exactly zero.
    	return getFreeRoom() == 0;
    }
	
    /**
     * Clears (empties) all the lanes.
     */
	public synchronized void clear()
	{
		regularLane.clear();
		if (urgentSupport)
			urgentLane.clear();

        m_logger.finer("3511206: Clear performed");
	}
	
    /**
     * Shuts down the lanes.
     */
	public synchronized void shutdown()
	{
		regularLane.shutdown();
		if (urgentSupport)
			urgentLane.shutdown();
        m_logger.finer("3511207: SHUTDOWN performed");
	}
	
    /**
     * Adds a listener to MTQ operation.
     * 
     * @param listener {@link MTQListener} to add.
     */
	public synchronized void addListener(MTQListener listener)
	{
		listeners.add(listener);
        m_logger.finer("3511208: New listener " + listener.toString() + " added");		
	}
	
    /**
     * Removes a listener from MTQ operation.
     * 
     * @param listener {@link MTQListener} to remove.
     */
	public synchronized void removeListener(MTQListener listener)
	{
		// Index lookup uses equals(), so removing an unknown listener is a silent no-op.
		int index = listeners.indexOf(listener);
		if (index == -1)
			return;
		
		MTQListener removed= listeners.remove(index);
		if(removed!=null)
		    m_logger.finer("3511209: Listener " + removed.toString() + " removed");
		else
            m_logger.finer("3511210: Listener does not exists");
	}
}
