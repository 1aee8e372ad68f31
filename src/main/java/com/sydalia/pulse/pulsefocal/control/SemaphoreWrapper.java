/*
 * Puts a priority semaphore behind named acquire and release calls and records every attempt in a
 * SemaphoreStatistics instance. Acquire first logs the waiting request, then blocks, then reports
 * the result whether it got a permit or was interrupted. Release gives back a permit and clears
 * the current holder. getIVPStatus adds one message for the wrapper, followed by the statistics
 * messages.
 */
package com.sydalia.pulse.pulsefocal.control;

import EDU.oswego.cs.dl.util.concurrent.PrioritySemaphore;
import EDU.oswego.cs.dl.util.concurrent.Semaphore;

import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulsefocal.util.Util;

import java.util.ArrayList;
import java.util.Properties;

public class SemaphoreWrapper {
	
	private String m_semaphoreName;
	private Semaphore m_semaphore;
	private long m_semaSize;
	private boolean m_isActivated;
	private SemaphoreStatistics m_statistics;
	
	public SemaphoreWrapper(String semaphoreName, long initialPermits) {
		m_semaphoreName = semaphoreName;
		m_semaSize = initialPermits;
		// One permit by default, so only one thread holds the lock at a time.
		m_semaphore = new PrioritySemaphore(m_semaSize);
		m_statistics =  new SemaphoreStatistics();
		// The enabled flag is only stored and reported in this class; acquire and release do not
		// read it.
		m_isActivated = Util.isSynchronizationEnabled;
	}
	
	public SemaphoreWrapper(String semaphoreName) {
		this(semaphoreName, 1);
	}

	public void acquire(String requester) throws InterruptedException {
		long startTime = Util.getCurrentTime();
		// The permit count is read before blocking, so the statistics see the state at request
		// time: 0 means another thread held the lock.
		long currentSize = m_semaphore.permits();
		boolean isAcquiredLockFailed = false;
		
		// This must run before blocking: it puts the thread on the waiting list, and
		// reportAcquireLockRequest later takes it off.
		m_statistics.reportRequestedAcquireLock(requester, startTime, currentSize);
		 
		
		try {
			m_semaphore.acquire();
			
			if (FocalController.rLogger.finerActive())
				FocalController.rLogger.finer("3555051: Thread (" + Thread.currentThread().getName() + 
						") with request name (" +requester+ ") has acquired the semaphore");
		}
		catch ( InterruptedException ie ) {

			long endTime = Util.getCurrentTime();
			isAcquiredLockFailed = true;
			
			// An interrupted wait is still reported, so the thread leaves the waiting list and the
			// failure is counted before the exception is rethrown.
			m_statistics.reportAcquireLockRequest(requester, currentSize, startTime, endTime, isAcquiredLockFailed);
			throw ie;
		}
		
		long endTime = Util.getCurrentTime();
		
		m_statistics.reportAcquireLockRequest(requester, currentSize, startTime, endTime, isAcquiredLockFailed);
	}
	
	public void release(String requester) {
		m_semaphore.release();
		if (FocalController.rLogger.finerActive())
			FocalController.rLogger.finer("3555052: Thread (" + Thread.currentThread().getName() + 
					") with request name (" +requester+ ") has released the semaphore");
		
		m_statistics.reportLockReleased(requester);
	}
	
	public void getIVPStatus(ArrayList<IVPMessage> messages) {
		Properties properties = new Properties();
		properties.setProperty("Name", m_semaphoreName);
		properties.setProperty("Initialized permits", ""+m_semaSize);
		properties.setProperty("isActivated", ""+isEnabled());
		IVPMessage ivp = new IVPInfoMessage(
				"com.sydalia.pulse.pulsefocal.control.semaphore.semaphoreWrapper", "_none_",
				"Status of SemaphoreWrapper data - Name, size and if it is activated.", 
				"DEFAULT_OBJECT_TYPE",
				properties);
		messages.add(ivp);
		
		// Add info about the usage
		m_statistics.getIVPStatistics(messages);
	}

	public boolean isEnabled() {
		return m_isActivated;
	}

	public void setEnabled(boolean en) {
		m_isActivated = en;
	}

}
