package com.sydalia.autodiscovery.engine.tasks;

import com.sydalia.autodiscovery.engine.ADExecutorResult;

/**
 * Base for detector tasks run by an executor: run() fills m_result or m_exception, and the caller
 * reads them afterwards.
 */
public abstract class ADTask implements Runnable
{

	//holds the result of run
	protected ADExecutorResult m_result;
	
	//store the exception if thrown
	protected Throwable m_exception = null;
	
	/**
	 * return the task outcome
	 * @return
	 * @throws Throwable
	 */
	public ADExecutorResult getResult() throws Throwable {
		// A stored exception takes precedence over any result, so a partly set m_result is never
		// returned after a failure.
		if(m_exception == null)
			return m_result;
		throw m_exception;
	}
	
	/**
	 * used to return the task exception
	 * to be used in case the execution of the task failed
	 * @return
	 */
	public Throwable getException()
	{
		return m_exception;
	}


}
