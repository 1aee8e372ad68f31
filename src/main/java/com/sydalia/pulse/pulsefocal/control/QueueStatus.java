package com.sydalia.pulse.pulsefocal.control;

//-----------------------------------------------------------------------------------------------------------------------------------

/**
 * <p>Title: PortalSpeed Focal point - Control - QueueStatus</p>
 * <p>Description: Class that saves the current QueueManager status</p>
 */

public class QueueStatus extends Status
{
	public QueueStatus(long errorFatalPeriod)
	{
		super(Controller.QUEUE_NOT_FULL,Controller.QUEUE_FULL,errorFatalPeriod);
	}
	
	public void setFirstFatal(boolean firstFatal) { this.m_firstFatal = firstFatal;}
	
	// checks the time passed since last okay and last status
	@Override
	public synchronized void updateStatus(String status, long currentTime)
	{
		// The first error after an ok status starts the error period; fatal is raised once when
		// the error has lasted at least m_errorFatalPeriod, e.g. a start of 1000 with a period of
		// 500 goes fatal at the first check at 1500 or later.
		if (status.equals(this.m_errorString))
		{
			if (m_status.equals(this.m_okString))  // reset last error time
			{
				m_firstError = true;
				m_errorStartTime = currentTime;
			}
			else  // not first error. check time past since last error
			{
				m_firstError = false;
				if ( ((currentTime - this.m_errorStartTime) >=  this.m_errorFatalPeriod) && !this.m_fatal)
				{
					m_fatal = true;
					m_firstFatal = true;
				}
			}
		}
		
		else if (status.equals(this.m_okString))
		{
			m_firstError = false;
			m_fatal = false;
		}
		
		else
		{
			// Only the ok and error strings given to the constructor are accepted; the status and
			// check time are left unchanged on rejection.
			throw new IllegalArgumentException("status string not compatible with okString or error string");
		}
			
		this.m_status = status;
		this.m_lastCheckTime = currentTime;
	}
}

//-----------------------------------------------------------------------------------------------------------------------------------
