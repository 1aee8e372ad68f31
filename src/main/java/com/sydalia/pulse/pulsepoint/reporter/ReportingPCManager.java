package com.sydalia.pulse.pulsepoint.reporter;

import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.IllegalProductOperationException;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.KeepAliveService;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.ProductConfig;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.ProductsControlManager;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.ProductsControlServices;
import com.sydalia.shared.multiThreads.mts.IllegalGroupOperationException;
import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.shared.multiThreads.mts.MTSListener;
import com.sydalia.shared.multiThreads.mts.MTSServices;
import com.sydalia.shared.multiThreads.mts.Task;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.List;

/**
 * This class tracks the availability state of the reporter's Focal Point and
 * notifies the reporter's listeners when it changes.<br>
 * 
 */
public class ReportingPCManager implements ReportingPCServices
{
	//_________________________________________________________________________________
	// Public Constants
	//_________________________________________________________________________________
	public static final int OK = 1;
	public static final int COMM_ERROR = 2;
	public static final int COMM_TIMEOUT = 3;
	public static final int BAD_MESSAGE = 4;
	public static final int FOCAL_ERROR = 5;
	
	//_________________________________________________________________________________
	// static members
	//_________________________________________________________________________________
	public static LogServices rlogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.Reporter.ReportingPC","PU","PUPNT", true);
	
	//_________________________________________________________________________________
	// data members
	//_________________________________________________________________________________
	
	private ProductsControlServices productsControl;
	
	/**
	 * The Reporter Manager to notify about reporting PC state changes.
	 */
	public ReporterServices reporter;
	
	/**
	 * The code that identifies the reporter's Focal Point in the products control module.
	 */
	private String focalCode;
	
	/**
	 * The previously known availability state of the reporting PC.
	 */
	private boolean lastAvailability = true;
	
	//_________________________________________________________________________________
	// constructors
	//_________________________________________________________________________________
	public ReportingPCManager(ProductConfig focalConfig
								, int keepAliveAttempts, long keepAliveSleepInterval
								, ReporterServices reporterManager)
	{
		this(	  focalConfig, keepAliveAttempts, keepAliveSleepInterval
				, reporterManager
				, new UtilKeepAlive());
	}
	
	/**
	 * Instantiate a Reporting PC module. This constructor wraps the single keep-alive
	 * utility in a looping one and registers the Focal Point in a products control module.<br>
	 * 
	 * @param focalConfig The Focal Point configuration parameters.
	 * @param keepAliveAttempts Consecutive attempts to request for focal point services before acknowledging its unavailability. 
	 * @param keepAliveSleepInterval The period of sleep between consecutive requests for focal point services before acknowledging its unavailability.
	 * @param reporterManager The object to be notified about reporting PC state changes.
	 * @param singleKeepAlive An object to implement a single intent of keep-alive negotiation.
	 */
	public ReportingPCManager(ProductConfig focalConfig
							, int keepAliveAttempts, long keepAliveSleepInterval
					  		, ReporterServices reporterManager, KeepAliveService singleKeepAlive)
    {
		// Every availability check runs the looping keep-alive, retrying up to the configured
		// attempts with sleeps in between.
		KeepAliveService loopKeepAlive = new LoopKeepAlive(singleKeepAlive, keepAliveAttempts, keepAliveSleepInterval);
		// The products control module is given a no-op task scheduler, so nothing is scheduled in
		// the background and availability is evaluated on demand.
		MTSServices mts = new MTSEmpty();
		productsControl = new ProductsControlManager(mts, loopKeepAlive);
		try {
			productsControl.addProduct(focalConfig);
		}
		catch (IllegalProductOperationException repe) {
			 // A failed registration is only logged, so later isAvailable calls can fail and
			 // return false.
			 rlogger.log(LogServices.SEVERE, "3512200",repe);
		}
		if (rlogger.finerActive()) {
			rlogger.finer(  "3512201: ReportingPC module created with parameters:\n"
						  + "Keep Alive attempts         :" + keepAliveAttempts + "\n"
						  + "Keep Alive sleep interval   :" + keepAliveSleepInterval);
		}
		reporter = reporterManager;
		focalCode = focalConfig.getCode();
	}

	//_________________________________________________________________________________
	// methods
	//_________________________________________________________________________________
	public boolean isAvailable()
	{
		// Listeners are notified only on a change of state, and not after a shutdown;
		// lastAvailability starts true, so the first notification is for unavailability.
		boolean newAvailability;
		try {
			newAvailability = productsControl.isAvailable(focalCode);
		} catch (IllegalProductOperationException ipoe) {
		    rlogger.log(LogServices.SEVERE, "3522202",ipoe);
			// A lookup failure is reported as unavailable without changing lastAvailability or
			// notifying anyone.
			return false;
		}
		// lastAvailability is not synchronized, so concurrent workers may both see the change and
		// notify twice.
		if (lastAvailability != newAvailability) {
			lastAvailability = newAvailability;
			if (!reporter.wasShutdown()) {
				notifyListeners(newAvailability);
			}
		}
		return lastAvailability;
	}
	
	public void reportResult(int result)
	{
		try {
			if (result == OK || result == BAD_MESSAGE) {
				productsControl.sampleResult(focalCode, true);
			}
			else {
				productsControl.sampleResult(focalCode, false);
			}
		} catch (IllegalProductOperationException repe) {}
	}
	
	private void notifyListeners(boolean newAvailability)
	{
		if (rlogger.finerActive()) {
			rlogger.finer("3512203: Notifying listeners about new availability state...");
		}
		
		// Iterating a synchronized list without locking it can throw
		// ConcurrentModificationException if a listener is added or removed meanwhile.
		List<AvailabilityListener> list = reporter.getListenersList();
		for (AvailabilityListener listener : list) {
			listener.notifyUpdate(focalCode, newAvailability);
		}
		
		if (rlogger.finerActive()) {
			rlogger.finer("3512204: Listeners notified");
		}		
	}
	
	/**
	 * A scheduler whose every operation does nothing, so the products control module needs no real
	 * thread pool.
	 */
	class MTSEmpty implements MTSServices
	{
		public void addGroup(String groupCode, int threadLimit) 
								throws IllegalGroupOperationException { return; }
		public void addMTSListener(MTSListener listener) { return; }
		public void addTask(Object taskKey, Task task)
							throws IllegalMTSOperationException { return; }
		public void addTask(  Object taskKey, Task task, String groupCode)
                            throws IllegalGroupOperationException
                                 , IllegalMTSOperationException { return; }
		public void pause(Object taskKey) { return; }
		public void pauseAll() { return; }
		public void removeMTSListener(MTSListener listener) { return; }
		public void reschedule(Object taskKey)
									throws IllegalMTSOperationException { return; }
		public void resume(Object taskKey) { return; }
		public void resumeAll() { return; }
		public void shutdown() { return; }
		public void terminate(Object taskKey)
							throws IllegalMTSOperationException { return; }
		public void terminateAll() { return; }
		public void resample(Object taskKey)
				  throws IllegalMTSOperationException { return; }
	}
	
	static class UtilKeepAlive implements KeepAliveService
	{
		//_________________________________________________________________________________
		// constructors
		//_________________________________________________________________________________
		public UtilKeepAlive() { return; }

		//_________________________________________________________________________________
		// methods
		//_________________________________________________________________________________
		public boolean request(  int accessKind, String server, String productCode, String message, String API
				, String installationId,long timeout )
		{
			return Util.sendXMLTest(accessKind, server, productCode, message, API, installationId, timeout);
		}
	}

	/**
	 * This class perform multiple tests against the Focal Point using the keep-alive single request utility,
	 * and returns true immediately after the first success. It stops early when the reporter was shut down.<br>
	 * The number of attempts and the sleep interval are defined in the object's constructor.
	 * 
	 */
	class LoopKeepAlive implements KeepAliveService
	{
		//_________________________________________________________________________________
		// data members
		//_________________________________________________________________________________
		/**
		 * Consecutive attempts to request for focal point services before acknowledging its unavailability. 
		 */
		private int m_keepAliveAttempts;
		/**
		 * The period of sleep between consecutive requests for focal point services before acknowledging its unavailability.
		 */
		private long m_sleepInterval;
		/**
		 * The object that performs a single negotiation test with the server.
		 */
		private KeepAliveService m_singleRequester;
		
		//_________________________________________________________________________________
		// constructors
		//_________________________________________________________________________________
		public LoopKeepAlive(KeepAliveService singleRequester, int keepAliveAttempts, long sleepInterval)
		{
			m_keepAliveAttempts = keepAliveAttempts;
			m_sleepInterval = sleepInterval;
			m_singleRequester = singleRequester;
		}

		//_________________________________________________________________________________
		// methods
		//_________________________________________________________________________________
		public boolean request( int accessKind, String server, String productCode, String message, String API
								, String installationId, long timeout)
		{
			int loopCounter = 0;
			boolean finish = false;
			boolean returnValue = false;
			// Stops after the configured attempts, on the first success, or once a shutdown is
			// seen.
			while (loopCounter < m_keepAliveAttempts  &&  returnValue == false  &&  finish == false) {
				
				if (reporter.wasShutdown()) {
					finish = true;
					continue;
				}
				
				returnValue = m_singleRequester.request(accessKind, server, productCode, message, API, installationId, timeout);
				
				// There is no sleep after the last attempt or once a shutdown is seen; with 3
				// attempts the loop sleeps at most twice.
				if (returnValue == false  &&  loopCounter < m_keepAliveAttempts - 1  &&  !reporter.wasShutdown()) {
					try {
						if (rlogger.finerActive()) {
							rlogger.finer(  "3512205: Sleeping..."
										+ "(" + m_sleepInterval + " milliseconds)");
						}
						Thread.sleep(m_sleepInterval);
					} catch (InterruptedException ie) {
						// An interrupted sleep is logged and the next attempt proceeds at once.
						rlogger.log(LogServices.WARNING, "3512206",ie);
					}
				}
				loopCounter++;
			}
			return returnValue;
		}
	}
}
