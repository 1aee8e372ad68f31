package com.sydalia.pulse.pulsepoint.reporter;

import com.sydalia.pulse.pulseInfra.ivp.IVPSupportable;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQTask;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQTaskFactory;

import java.util.List;

/**
 * This interface defines the services provided by the ReporterManager.<br>
 * 
 */
public interface ReporterServices extends MTQTaskFactory, IVPSupportable
{
	/**
	 * This method receives an XML message and inserts it as a sample task in the
	 * MTQ queue.<br>
	 * If the reporter is disabled or its queue is full, it throws an illegal operation
	 * exception, signaling the client to prevent him to proceed with the measurement.<br>
	 *  
	 * @param report The XML markup message containing the sample data.
	 * @param urgent Urgency priority to execute this action.
	 * @throws IllegalReporterOperationException an exception object to signal a fail report request (client can drop the task).
	 */
	public void report(String report, boolean urgent) throws IllegalReporterOperationException;
	
	/**
	 * Sets the flag that enables or disables the reporter.
	 * When this flag is set to true, incoming report requests will
	 * be received and inserted to the reporting queue normally. When
	 * the flag is disabled, all newly received report requests are rejected.<br>
	 * 
	 * @param enable Flag that states whether the component must be enabled or disabled.
	 */
	public void setEnable(boolean enable);
	
	/**
	 * This method indicates if the reporter is active. The reporter indicates an inactive
	 * status when the MTQ is full, or it was set enable to false with {@link #setEnable(boolean) setEnable}.
	 * 
	 * @return True if the reporter is enabled and its queue is not full.
	 */
	public boolean isActive();
	
	/**
	 * This method clears the reporter's tasks queue, and consequently will throw away all
	 * the pending samples due to report.
	 */
	public void clear();
	
	/**
	 * This method inserts a new listener to the reporter's listeners queue.<br>
	 * 
	 * @param listener The requester object to be notified about reporter state changes.
	 */
	public void addListener(AvailabilityListener listener);
	
	/**
	 * This method removes a listener from the reporter's listeners queue.<br>
	 * 
	 * @param listener The requester object to be notified about reporter state changes.
	 */
	public void removeListener(AvailabilityListener listener);
	
	/**
	 * This method sets the shutdown flag and sends a shutdown command 
	 * to the MTQ queue.<br>
	 */
	public void shutdown();
	
	/**
	 * This method returns the shutdown flag state, i.e. true if shutdown was
	 * requested, false otherwise.
	 * 
	 * @return the shutdown flag value.
	 */
	public boolean wasShutdown();
	
	/**
	 * This method returns the list with registered listeners.
	 * 
	 * @return the listeners list.
	 */
	public List<AvailabilityListener> getListenersList();
	
	/**
	 * This method returns reference to a runnable object intended to be loaded in to a worker thread.<br>
	 * The specific task is defined in the MTQTask implementation.<br>
	 * 
	 * @return A runnable object to handle a bulk.
	 */
    public MTQTask getMTQTask();
}
