package com.sydalia.pulse.pulsepoint.reporter;

import com.sydalia.pulse.pulseInfra.ivp.IVPErrorMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.Bulk;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.IllegalMTQOperationException;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQManager;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQTask;
import com.sydalia.pulse.pulsepoint.CommunicationErrorException;
import com.sydalia.pulse.pulsepoint.CommunicationTimeoutException;
import com.sydalia.pulse.pulsepoint.InformFocalAvailabilityException;
import com.sydalia.pulse.pulsepoint.MalformedXmlException;
import com.sydalia.pulse.pulsepoint.msr.MSRServices;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This module is responsible to report samples to the i3 FocalPoint when requested by its services.<br>
 *
 * This module holds an MTQ queue to facilitate the reporting task queue while the i3 FocalPoint
 * is unavailable or busy.<br>
 *
 * It is responsibility of the probe to acknowledge the MTQ queue availability to handle a reporting
 * task before generating the sample. In case the queue is full, or flags for reporting disabled state,
 * the method {@link #isActive() isActive} will return false, preventing the probe to proceed with
 * useless measurements.<br>
 *
 * The Reporter Manager constructor receives the MTQ Configuration to initialize its MTQ Queue,
 * also receives the i3 FocalPoint information to start-up the Reporting PC module. This control
 * module is in charge to control the i3 FocalPoint availability.<br>
 *
 * The Reporter Manager gives a task wrapper instance, {@link #getMTQTask() getMTQTask}, for the 
 * MTQ queue to use every time the MTQ has a task to execute.<br>
 *
 * A clear queue command is available to flush the MTQ pending samples.<br>
 *
 * Listeners can request to be notified about the Reporting PC availability state.<br>
 * A shutdown acknowledgement can be questioned using the method {@link #wasShutdown() wasShutdown}.<br>
 */
public class ReporterManager implements ReporterServices
{
	//_________________________________________________________________________________
	// constants
	//_________________________________________________________________________________
	private static final String IS_FULL_DESCRIPTION = 					"Inform/Alerts Point product's reporter module is disabled " +
																		"since maximum allowed size of queue reached";
	/**
	 * Used only by the IVP message for the disabled state; the full-queue case has its own
	 * description.
	 */
	private static final String IS_DESABLED_DESCRIPTION = 	"Inform/Alerts Point product's reporter module is disabled " +
																														"since the Inform/Alerts Focal Point is UNAVAILABLE " +
																														"or a shutdown was requested.";
	// public constant used to differentiate run modes
	public static final int LIVE_MODE = 1;
	/**
	 * Run-mode values; runMode is a mutable static, so changing it affects every instance in the
	 * process.
	 */
	public static final int JUNIT_MODE = 2;
	// change run mode
	public static int runMode = LIVE_MODE;

	//_________________________________________________________________________________
	// static members
	//_________________________________________________________________________________
	public static LogServices rlogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.Reporter","PU","PUPNT", true);

	//_________________________________________________________________________________
	// data members
	//_________________________________________________________________________________
	/**
	 * The MTQ module.
	 */
	private MTQManager mtqManager;

	/**
	 * The reporting PC module.
	 */
	public ReportingPCServices pcManager;

	/**
	 * The MSR module.
	 */
	public MSRServices msrManager;

	/**
	 * The object list to hold listeners waiting for reporter state notification, may be empty when no listener is registered.
	 */
	private List<AvailabilityListener> listenersList;

	/**
	 * A boolean flag to keep a shutdown request acknowledgment. 
	 */
	private boolean shutdownFlag = false;
	
	/**
	 * A boolean flag to enable or disable report operations.
	 */
	private boolean enableFlag = true; 
	
	/**
	 * A private object used as a protection key to the shutdown flag.
	 * It is used in a synchronized context to achieve exclusive access
	 * to the shutdown flag.
	 */
	private Object shutdownFlagKey = new Object();
	
	/**
	 * A private object used as a protection key to the enable flag.
	 * It is used in a synchronized context to achieve exclusive access
	 * to the enable flag.
	 */
	private Object enableFlagKey = new Object();
	
	/**
	 * The period of sleep (milliseconds) between consecutive attempts of a report worker to resubmit a failed report task to the focal point. 
	 */
	public long reportWorkerSleepInterval;
	
	//_________________________________________________________________________________
	// constructors
	//_________________________________________________________________________________
    /**
     * Instantiate a Reporter module that creates its own MTQ queue and Reporting PC module.
     * @param msr The reporter's MSR module.
     * @param reporterConfig The reporter manager configuration parameters.
	 */
	public ReporterManager(MSRServices msr, ReporterConfig reporterConfig)
	{
		// Passing nulls makes the full constructor build its own MTQ manager and Reporting PC
		// module from the configuration.
		this(msr, reporterConfig, null, null);
	}

	/**
	 * Instantiate a Reporter module. When the MTQ manager or the Reporting PC
	 * module is not given, it is created from the configuration.<br>
	 *
	 * @param msr The reporter's MSR module.
	 * @param reporterConfig The reporter manager configuration parameters.
	 * @param mtq the MTQ manager, if already created
	 * @param reportingPC the ReportingPC manager module
	 */
     public ReporterManager(	MSRServices msr, ReporterConfig reporterConfig
                            , MTQManager mtq, ReportingPCServices reportingPC)
     {
		// The MTQ manager receives this object as its task factory, so it may call getMTQTask
		// before construction finishes.
		if (rlogger.finerActive()) {
			rlogger.finer("3512000: Reporter Manager constructor started...");
		}
		//
		msrManager = msr;

		//
		if (mtq == null)
			mtqManager = new MTQManager(reporterConfig.getMTQConfig(), this);
		else mtqManager = mtq;

		//
		if (reportingPC == null)
			pcManager = new ReportingPCManager(	  reporterConfig.getFocalConfig()
												, reporterConfig.getKeepAliveAttempts()
												, reporterConfig.getKeepAliveSleepInterval()
												, this);
		else pcManager = reportingPC;
		
		//listeners object creation :
		listenersList = Collections.synchronizedList(new ArrayList<AvailabilityListener>());

		//report worker settings :
		reportWorkerSleepInterval = reporterConfig.getReportWorkerSleepInterval();
		if (rlogger.finerActive()) {
			rlogger.finer(  "3512001: Reporter module created with parameter:\n"
					      + "Report Worker sleep interval:" + reporterConfig.getReportWorkerSleepInterval());
		}
	}

	//_________________________________________________________________________________
	// methods
	//_________________________________________________________________________________
	/**
	 * This method receives an XML message and inserts it as a sample task in the
	 * MTQ queue.<br>
	 * If the reporter is disabled or the MTQ rejects the message, it throws an
	 * {@link IllegalReporterOperationException} to signal the client about
	 * the problem, and prevent it to continue with the measurement.<br>
	 *
	 * @param report The XML markup message containing the sample data.
	 * @param urgent Urgency priority to execute this action.
     * @throws IllegalReporterOperationException When the reporter is disabled or the MTQ is full.
	 */
	public void report(String report, boolean urgent) throws IllegalReporterOperationException
	{
		
		// The enable check is done under the lock, but the enqueue happens after it is released,
		// so a concurrent setEnable(false) may still let this one report through.
		synchronized (enableFlagKey) {
			if (!enableFlag)
				throw new IllegalReporterOperationException("Illegal operation. The reporter module is disabled");				
		}
		//Insert message into MTQ Queue:
		try {
			// A full queue is turned into the reporter's own exception so callers handle a single
			// exception type.
			this.mtqManager.handle(report, urgent);
		} catch (IllegalMTQOperationException mtqioe) {
			throw new IllegalReporterOperationException("Illegal operation. The MTQ is full: " + mtqioe.getMessage());
		}
	}

	/**
	 * Sets the flag that enables or disables the Reporter Manager.
	 * When it is enabled, incoming report requests will be received and
	 * inserted to the reporting queue normally. When it is disabled, all
	 * newly received report requests are rejected.<br>
	 *
	 * @param enable Flag that states whether the component must be enabled or disabled.
	 */
	public void setEnable(boolean enable)
	{
		// Log code 3512002 records enabling and 3512003 records disabling.
		synchronized (enableFlagKey) {
			enableFlag = enable;
			if (enableFlag) {
				rlogger.log(LogServices.CONFIG, "3512002");
			}
			else {
				rlogger.log(LogServices.CONFIG, "3512003");
			}
		}
	}
	
	/**
	 * This method indicates if the reporter is active and can proceed,
	 * i.e. it is enabled (see {@link #setEnable(boolean) setEnable} method)
	 * and its MTQ queue is not full.
	 * 
	 * @return True if the reporter is enabled and its queue is not full.
	 */
	public boolean isActive()
	{
		// False when disabled or when the queue is full; probes use this to skip measurements that
		// could not be queued.
		synchronized (enableFlagKey) {
			return (enableFlag && !mtqManager.isFull());
		}
	}
	
	/**
	 * This method clears the reporter's MTQ queue, and consequently will throw away all
	 * the pending samples due to report.
	 */
	public void clear()
	{
		// Pending samples are discarded, not delivered.
		this.mtqManager.clear();
		if (rlogger.finerActive()) {
			rlogger.finer("3512004: Clear performed.");
		}
	}

	/**
	 * This method inserts a new listener to the list of objects waiting
	 * for information about changes in the reporter's focal point state.<br>
	 *
	 * @param listener The requester object to be notified about focal point state changes.
	 */
	public void addListener(AvailabilityListener listener)
    {
		// Duplicates are not rejected, so the same listener added twice is notified twice.
		if (listenersList.add(listener)) {
			if (rlogger.finerActive()) {
				rlogger.finer("3512005: New listener " + listener.toString() + " added.");
			}
		}
	}

	/**
	 * This method removes a listener from the list of objects waiting
	 * for state change notifications from the reporter's focal point.<br>
	 *
	 * @param listener The requester object to be notified about focal point state changes.
	 */
	public void removeListener(AvailabilityListener listener)
	{
		// Only the first matching entry is removed; a listener added twice stays registered once.
		int index = listenersList.indexOf(listener);
		if (index == -1){ //not in list
			return;
		}
		listener = listenersList.remove(index);
		if (listener != null) {
			if (rlogger.finerActive()) {
				rlogger.finer("3512006: Listener " + listener.toString() + " removed.");
			}
		}
	}

	/**
	 * This method sets the shutdown flag and sends a shutdown command to the MTQ queue.
	 * Report workers waiting to retry stop once they see the shutdown flag.<br>
	 */
	public void shutdown()
	{
		// The flag is set before the MTQ shuts down so waiting workers and keep-alive loops see it
		// and stop retrying.
		synchronized (shutdownFlagKey) {
			shutdownFlag = true;
		}
		mtqManager.shutdown();
		if (rlogger.finerActive()) {
			rlogger.finer("3512007: SHUTDOWN performed.");
		}
	}

	/**
	 * This method acknowledges if a shutdown was requested.
	 *
	 * @return True if a shutdown was requested, and False otherwise.
	 */
	public boolean wasShutdown()
	{
		synchronized (shutdownFlagKey) {
			return shutdownFlag;
		}
	}
	
	/**
	 * This method returns the list of the objects waiting
	 * for state change notifications from the reporter's pcManager.<br>
     * The returned list is the reporter's own synchronized list, not a copy.
	 * @return The listeners list.
	 */
	public List<AvailabilityListener> getListenersList()
	{
		// Callers that iterate this list must synchronize on it themselves, as the synchronized
		// wrapper requires.
		return listenersList;
	}
	
	/**
	 * This method returns a new instance of the task to execute a new sample report
	 * (see {@link ReportWorker}).
	 *
	 * @return The task instance to be submitted in a worker thread.
	 */
	public MTQTask getMTQTask()
	{
		if (rlogger.finerActive()) {
			rlogger.finer("3512008: New ReportWorker instance generated.");
		}
		// A new worker is created for each call, so workers share only the manager's state.
		return new ReportWorker();
	}
	
	/**
	 * The MTQ task that delivers a bulk of samples through the MSR.<br>
	 */
    class ReportWorker extends MTQTask
    { 
		/**
		 * This method sends the bulk of grouped samples to the MSR, that is responsible to deliver it to the Focal Point.<br>
		 * Failed deliveries are retried after a sleep interval until they succeed, the message is found malformed,
		 * or a shutdown is requested.<br>
		 *
		 * @param bulk A bulk containing the samples to be reported.
		 */
		public void handle(Bulk bulk)
		{
			// A null bulk is logged and skipped rather than retried.
			if (bulk == null) {
				rlogger.log(LogServices.WARNING, "3512009");
				return;
			}
			
			if (rlogger.finerActive()) {
				rlogger.finer("3512010: ReportWorker " + bulk.toString() + " started execution");
			}
			
			boolean finish = false;
			while (finish == false) {
				//while not reported or shutdown requested waiting for report complete successfully.

				if (!pcManager.isAvailable()) {
					//Wait on a siesta if Reporting PC module is unavailable, do nothing until the Focal Point is up again.
					if (rlogger.finerActive()) {
						rlogger.finer("3512011: Focal state is unavailable. ReportWorker "
									 + bulk.toString() + " waits...");
					}
					finish = siesta();
					continue;
				}

				try {
					msrManager.sendSample(bulk);					//if succeed then quit, after inform:
					// A success is reported so the products control module counts the Focal Point
					// as working.
					pcManager.reportResult(ReportingPCManager.OK);
					if (rlogger.finerActive()) {
						rlogger.finer(  "3512012: Report succeeded. ReportWorker "
									  + bulk.toString() + " finishing.");
					}
					finish = true;
				}
				catch(CommunicationErrorException cee) {//If any kind of communications error happens, wait to the next try:
					// Transient failures are reported as failed samples and retried after the
					// worker sleep interval.
					pcManager.reportResult(ReportingPCManager.COMM_ERROR);
					if (rlogger.finerActive()) {
						rlogger.finer("3512013: Communication Error. ReportWorker "
									 + bulk.toString() + " waits...", cee);
					}
					finish = siesta();
				}
				catch(CommunicationTimeoutException cte) {
					pcManager.reportResult(ReportingPCManager.COMM_TIMEOUT);
					if (rlogger.finerActive()) {
						rlogger.finer("3512014: Communication Timeout. ReportWorker "
									  + bulk.toString() + " waits...", cte);
					}
					finish = siesta();
				}				
				catch (InformFocalAvailabilityException fae) {
					pcManager.reportResult(ReportingPCManager.FOCAL_ERROR);
					if (rlogger.finerActive()) {
						rlogger.finer("3512015: Focal unavailable. ReportWorker "
									  + bulk.toString() + " waits...", fae);
					}
					finish = siesta();
				}
				catch(MalformedXmlException mxe) {
					//a malformed message will not succeed on retry, so the bulk is dropped
					pcManager.reportResult(ReportingPCManager.BAD_MESSAGE);
					if (rlogger.finerActive()) {
						rlogger.finer("3512016: Bad XML report message. ReportWorker "
									  + bulk.toString() + " finishing.", mxe);
					}
					finish = true;
				}
			}
		}
		
		/**
		 * This method checks if the reporter was shut down, and if it hasn't, then lets
		 * the current thread sleep for the report worker sleep interval.
		 * @return True if the reporter was shutdown while the report worker is waiting.
		 */
		private boolean siesta()
		{
			// Checks before and after sleeping, so a shutdown during the sleep ends the worker
			// once it wakes.
			if (wasShutdown())
				return true;
			try {
				Thread.sleep(reportWorkerSleepInterval);
			} catch(InterruptedException ie) { /* it's ok */ }
			return wasShutdown();
		}
    }
    
    /**
	 * Generates an ArrayList with the IVP standard message instances of the current reporter error conditions.
	 * @return An ArrayList with IVP message instances representing the internal states of the error conditions.
	 */
	public ArrayList<IVPMessage> generateIVPMessages()
	{
		final String xmlTag = "com.sydalia.pulse.pulsepoint.reporter";
		final String source = "_none_";
		ArrayList<IVPMessage> retVal = new ArrayList<IVPMessage>();

		// At most one message is returned; a full queue takes priority over the disabled state,
		// and the list is empty when the reporter is active.
		if (!isActive()){
			if (mtqManager.isFull()) {
				String xmlPostfix = ".isFull";
				IVPMessage isFullMessage = new IVPErrorMessage(		  xmlTag + xmlPostfix
																, source
																, IS_FULL_DESCRIPTION
																, "2430"
																, "The Inform/Alerts InformPoint's reporter module is disabled: " +
																  "Maximum allowed size (%P1% samples) of queue reached.~" +
																  "The reason may be overloading (due to massive simultaneous sampling)" +
																  " or because i3 FocalPoint or Inform/Alerts FocalPoint are unavailable. " +
																  "~If these products are up, make sure they are running without errors."
																, new Object[]{ new Integer(mtqManager.getMaxCapacity()) });
				retVal.add(isFullMessage);
			}
			else if (!enableFlag) {
				String xmlPostfix = ".disabled";
				IVPMessage isDisabledMessage = new IVPErrorMessage(   xmlTag + xmlPostfix
						, source
						, IS_DESABLED_DESCRIPTION
						, "2431"
						, "The Inform/Alerts InformPoint's reporter module is disabled.~" +
						  "The reason may be a shutdown request or failure in i3 FocalPoint or Inform/Alerts FocalPoint. " +
						  "Use the verify process to make sure these products are up and running without errors.");
				retVal.add(isDisabledMessage);
			}
		}
		return retVal;
	}
}
