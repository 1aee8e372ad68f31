/*
 * Holds the outcome of a user question, either a user response or an error; recording either one
 * marks the result as available and wakes all threads waiting on this object's monitor.
 */
package com.sydalia.shared.util.requests.progress;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.user.UserResponse;

public class ErrorSignal
	{
	public static final String SESSION_NAME="__button_monitor";
	private boolean m_gotResult=false;
	private UserResponse m_response;
	private PssInternalException m_error=null;
	
	public boolean gotResult()
		{
		return m_gotResult;
		}
	public void setError(PssInternalException e)
		{
		m_error=e;
		updateReady();
		}
	public void setUserResponse(UserResponse response)
		{
		m_response=response;
		updateReady();
		}	
	private void updateReady()
		{
		m_gotResult=true;
		synchronized(this)
			{
			notifyAll();
			}
		}
	/**
	 * A stored error wins: it is thrown even if a response was also set.
	 */
	public UserResponse getUserResponse() throws PssInternalException
		{
		if(m_error!=null)
			throw m_error;
		return m_response;
		}
	}
