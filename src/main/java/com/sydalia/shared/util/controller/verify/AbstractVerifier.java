package com.sydalia.shared.util.controller.verify;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Implements base functionality for Verifier.
 * <p>
 */
public abstract class AbstractVerifier implements Verifier
{

	/**
	 * Default constructor should be used when all abstract class members (specially caching time) will be
	 * initialized by setCacheSettings(AbstractVerifier other) function. 
	 */
	public AbstractVerifier()
	{ 		
	}	
	
	/**
	 * Copies the cache periods directly without range checks, unlike init.
	 */
	protected AbstractVerifier(long testPeriod, long onErrorTestPeriod)
	{
		m_testPeriod = testPeriod;
		m_onErrorTestPeriod = onErrorTestPeriod;
	}
	
	public void init(Conf configuration) throws Exception
	{ 
		//Set caching settings for the verifier.
		m_testPeriod = configuration.getLong("cached-result-period"); 
		// Zero is accepted and means the cached result is never reused.
		if (m_testPeriod < 0)
		{
			throw new ConfigurationException("cached-result-period must be positive");
		}
		
		// The error-state period defaults to the normal period when not configured.
		m_onErrorTestPeriod = configuration.getLong("on-error-cached-result-period",m_testPeriod);
		if (m_onErrorTestPeriod < 0)
		{
			throw new ConfigurationException("on-error-cached-result-period must be positive");
		}
		m_setConnectTimeOut = configuration.getBoolean("set-connect-timeout", true);
	}
		
	public boolean forceGetStatus(RuleStatus status, TaskParameters taskParameters) throws PssInternalException
	{ 
		try{
			// Any Throwable from doTest counts as a failed test and is recorded on the status, so
			// this never reports an error through an exception thrown from doTest.
			m_cachedResult = doTest(status, taskParameters);
		}catch(Throwable t){
			m_cachedResult = false; //For exception we set the result to false
			status.addException(t);
		}
		m_lastUpdateTime = System.currentTimeMillis();
		return m_cachedResult;
	}

	public boolean getStatus(RuleStatus status, TaskParameters taskParameters) throws PssInternalException
	{
		// Double-checked so concurrent callers run at most one test per expiry; the fields are not
		// volatile, so the unlocked reads may see stale values.
		if (!useCache())
		{
			synchronized(this)
			{
				if (!useCache())
				{
					forceGetStatus(status, taskParameters);
				}
			}
		}
		// Callers that found the cache valid get the last result, even when it was computed for
		// other task parameters.
		return m_cachedResult;
	}
	
	protected boolean useCache()
	{
		long currentTime = System.currentTimeMillis();
	
		// A passing result is kept for m_testPeriod and a failing one for m_onErrorTestPeriod,
		// e.g. a 60000 ms period keeps a pass for a minute.
		if (m_cachedResult)
		{
			return m_lastUpdateTime + m_testPeriod > currentTime;
		}
		else
		{
			return m_lastUpdateTime + m_onErrorTestPeriod > currentTime;
		}
	}

	protected abstract boolean doTest(RuleStatus status, TaskParameters taskParameters) throws Exception;
	
	/**
	 * Use this method to set the cache setting - when no default constructor used.
	 */
	public void setCacheSettings(AbstractVerifier other) 
	{
		m_testPeriod = other.m_testPeriod;
		m_onErrorTestPeriod = other.m_onErrorTestPeriod;
	} 
	
	protected long m_testPeriod;
	protected long m_onErrorTestPeriod;
	protected boolean m_cachedResult;
	protected long m_lastUpdateTime;
	protected boolean m_setConnectTimeOut;

}
