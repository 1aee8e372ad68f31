package com.sydalia.pulse.pulsepoint.reporter;

import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQConfig;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.ProductConfig;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

/**
 * Holds the reporter settings after clamping them to safe ranges, so consumers never see a zero
 * attempt count or an extreme sleep.
 */
public class ReporterConfig
{
	//_________________________________________________________________________________
	// data members
	//_________________________________________________________________________________
	/**
	 * A loading information about the reporter's Focal Point.
	 */
	private ProductConfig m_focalConfig;

	/**
	 * Configuration parameters for the Reporter's MTQ. 
	 */
	private MTQConfig m_mtqConfig;
	
	/**
	 * Consecutive attempts to request for focal point services before acknowledging its unavailability.
     * Any positive number should be valid.
	 */
	private int m_keepAliveAttempts;

	/**
	 * The period of sleep (milliseconds) between consecutive requests for focal point services before acknowledging its unavailability.
     * Values outside 5 seconds to 15 minutes are clamped to that range.
     * Logs written to acknowledge inappropriate values.
	 */
	private long m_keepAliveSleepInterval;

	/**
	 * The period of sleep (milliseconds) between consecutive attempts of a report worker to resubmit a failed report task to the focal point.
     * Values outside 5 seconds to 15 minutes are clamped to that range.
     * Logs written to acknowledge inappropriate values.
	 */
	private long m_reportWorkerSleepInterval;

	//_________________________________________________________________________________
	// static members
	//_________________________________________________________________________________
	private static LogServices rlogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.Reporter.Config","PU","PUPNT", true);

	//_________________________________________________________________________________
	// constructors
	//_________________________________________________________________________________
	public ReporterConfig(ProductConfig focalConfig, MTQConfig mtqConfig
						, int keepAliveAttempts, long keepAliveSleepInterval, long reportWorkerSleepInterval)
	{
		m_focalConfig = focalConfig;
		m_mtqConfig = mtqConfig;
		
		//Number of Attempts :
		if (keepAliveAttempts < 1) {
			// Zero or negative attempts would let the keep-alive loop end without trying once, so
			// the minimum is one attempt.
			m_keepAliveAttempts = 1;
			rlogger.log(LogServices.WARNING, "3512100", new Object[] { "Keep-Alive attempts number", "less than 1", "1" });
		}
		else {
			m_keepAliveAttempts = keepAliveAttempts;
		}
		//End Number of Attempts

		//Sleep Interval for Keep Alive :
		if (keepAliveSleepInterval < 1000 * 5){
			// Clamped to 5000 ms; for example, a configured 1000 becomes 5000 and a warning is
			// logged.
			m_keepAliveSleepInterval = 1000 * 5;
			rlogger.log(LogServices.WARNING, "3512100", new Object[] { "Keep-Alive sleep interval", "less than 5 seconds", "5 seconds" });
		}
		else if (keepAliveSleepInterval > 1000 * 60 * 15){
			// Clamped to 900000 ms (15 minutes); for example, a configured 1200000 becomes 900000.
			m_keepAliveSleepInterval = 1000 * 60 * 15;
			rlogger.log(LogServices.WARNING, "3512100", new Object[] { "Keep-Alive sleep interval", "more than 15 minutes", "15 minutes" });
		}
		else {
			m_keepAliveSleepInterval = keepAliveSleepInterval;
		}
		//End Sleep Interval for Keep Alive 

		//Sleep Interval for Report Worker :
		if (reportWorkerSleepInterval < 1000 * 5){
			// Same 5000 to 900000 ms range as the keep-alive interval; it bounds how long a report
			// worker sleeps between retries.
			m_reportWorkerSleepInterval = 1000 * 5;
			rlogger.log(LogServices.WARNING, "3512100", new Object[] { "Report Worker sleep interval", "less than 5 seconds", "5 seconds" });
		}
		else if (reportWorkerSleepInterval > 1000 * 60 * 15){
			m_reportWorkerSleepInterval = 1000 * 60 * 15;
			rlogger.log(LogServices.WARNING, "3512100", new Object[] { "Report Worker sleep interval", "more than 15 minutes", "15 minutes" });
		}
		else {
			m_reportWorkerSleepInterval = reportWorkerSleepInterval;
		}
		//End Sleep Interval for Report Worker 
	}

	//_________________________________________________________________________________
	// getters
	//_________________________________________________________________________________
	public ProductConfig getFocalConfig() {
		return m_focalConfig;
	}

	public MTQConfig getMTQConfig() {
		return m_mtqConfig;
	}

	public int getKeepAliveAttempts() {
		return m_keepAliveAttempts;
	}

	public long getKeepAliveSleepInterval() {
		return m_keepAliveSleepInterval;
	}

	public long getReportWorkerSleepInterval() {
		return m_reportWorkerSleepInterval;
	}
}
