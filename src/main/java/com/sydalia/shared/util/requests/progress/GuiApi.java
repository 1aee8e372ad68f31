package com.sydalia.shared.util.requests.progress;

import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.RequestExtendedData;
import com.sydalia.shared.util.requests.RequestExtendedDataInterface;
import com.sydalia.shared.util.requests.RequestsLogger;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.session.SessionManager;

import java.io.InputStream;
import java.util.HashMap;

import org.jdom.Element;

/**
 * This is a basic class to be extended when wrapping an API
 * with GUI functions (progress bar, user question, etc.).
 * 
 * If you need the progress bar feature, extend {@link com.sydalia.shared.util.requests.progress.GuiApiProgress}.
 */

public abstract class GuiApi implements InterfaceRequestXml, RequestExtendedDataInterface
	{
	protected Element m_request;
	protected Element m_response;
	protected ProgressRequestThread m_pr;
	/**
	 * GuiApiProgress sets this to false; the flag is handed to the ProgressRequestThread.
	 */
	protected boolean m_wait=true;
	private RequestExtendedData m_extendedData;
	private boolean m_abortProcessOnError=false;

	public GuiApi()
		{	
		}
	
	/**
	 * Hint whether the result should be returned during the progress.
	 * @return <code>false</code> by default
	 */
	public boolean returnResultDuringProgress()
		{
		return false;	
		}
	/**
	Set whether an error should abort the whole process.
	@param abort
	*/	
	protected void setAbortOnError(boolean abort)
		{
		m_abortProcessOnError=abort; 
		}		
	
	/**
	 * Method to return the information if in case of an upstream error
	 * we should break the whole process.
	 * @return <code>true</code> if the process is aborted on error
	 */
	public boolean isAbortOnError()
		{
		return m_abortProcessOnError;	
		}
	
	@Override
	public void setExtendedData(RequestExtendedData data)
		{
		m_extendedData=data;
		}
	@Override
	final public void doWork(Element request,Element response) throws Throwable
		{
		m_request=request;
		m_response=response;
		handleSession();
		init();
		getRequestThread();
		m_pr.waitAndReturnDataToGui(m_response); 	
		}
	
	private void handleSession() throws PssInternalException
		{
		handleSession(getRequest());
		}
	public static void handleSession(Element request) throws PssInternalException
		{
		// Without a session-id no session is looked up or created.
		if(request.getChildText("session-id")==null)
			return;
		try
			{
			// normal case
			getSession(request);
			}
		catch(InfraException e)
			{
			// For the session id "undefined" this call throws again, so no session is created for
			// it.
			String sessionID=getSessionId(request);
			// the instance of the session may not exist
			RequestsLogger.getLogger().config("1001501","session created on the fly",new Object[]{sessionID},e);
			// re-create it here
			new Session(SessionManager.getSessionTtlMilliseconds(),sessionID);
			}
		}

	/**
	take some attributes like the session, put the request into an object
	*/
	protected void getRequestThread() throws Throwable
		{
		m_pr=new ProgressRequestThread(this,getRequest(),m_response,m_wait,m_extendedData);

		// Stored before the thread starts, so the session holds it from the moment the thread
		// runs.
		setSessionObject("__request_thread",m_pr);

		Runnable r=m_pr;
		// Thread name is derived from the caller's, e.g. worker-3 becomes worker-3-progress.
		new Thread(r,Thread.currentThread().getName()+"-progress").start();
		}
	/**
	 * Hook for initialization before the request thread is started.
	 */
	protected void init() throws Throwable
		{
		}

	/**
	 * The client have to implement this method.
	 * Here all the real work is done.
	 */
	public abstract void performRequest(Element request,Element response) throws Throwable;
	
	/**
	Returns the stream returned by the request thread.
	*/
	@Override
	final public InputStream getReturnedStream() throws Exception
		{

		// Valid only after doWork has created m_pr.
		return m_pr.getReturnedStream();
		}
	/**
	 * Returns the response stream; <code>null</code> by default.
	 * 
	 * @return the response stream
	 */
	public InputStream getResponseStream() throws Exception
		{
		return null;
		}
	/**
	 * This is for having direct access to the session object.
	 * This mechanism wants to perform some conversions from
	 * plain session-id to existing session object. 
	 * 
	 * Just an access.
	 * 
	 * @return session object.
	 * @throws PssInternalException
	 */
	public Session getSession() throws PssInternalException
		{
		return getSession(getRequest());
		}
	public static String getSessionId(Element request) throws PssInternalException
		{
		String sessionId=request.getChildText("session-id");			
		// "undefined" is treated as a missing id.
		if(sessionId==null || "undefined".equals(sessionId))
			throw new InfraException(null,"session id not found in request");
		return sessionId;
		}
	public static Session getSession(Element request) throws PssInternalException
		{
		String sessionId=getSessionId(request);

		Session session=null;
		try
			{
			session=SessionManager.getSession(sessionId);
			}
		catch(InfraException e)
			{
			// The lookup error is replaced by error number 23009 carrying the session id as a
			// parameter; the original exception is not attached.
			InfraException progressError=new InfraException(null,"session ("+sessionId+") does not exist");
			progressError.setErrorNumber(23009);
			progressError.setParameter("session",sessionId);
			throw progressError;
			}
		return session;
		}
	public Object getSessionObject(String name) throws PssInternalException
		{
		return getSessionObject(name,true);
		}

	public Object getSessionObject(Class<?> objectClass,boolean mandatory) throws PssInternalException
		{
		return getSession().getSessionObject(objectClass,mandatory);
		}
	public Object getSessionObject(String name,boolean mandatory) throws PssInternalException
		{
		return getSession().getSessionObject(name,mandatory);
		}

	public void setSessionObject(String name,Object object) throws PssInternalException
		{
		getSession().setSessionObject(name,object);
		}
	public void removeSessionObject(String name) throws PssInternalException
		{
		Session session=getSession();
		HashMap<String,Object> objects=session.getObjects();
		objects.remove(name);
		}
	public void setSessionObjectByClass(Object o) throws PssInternalException
		{
		getSession().setSessionObjectByClass(o);
		}
	// SPECIFIC Functions to separate API from GUI coordination.
	/**
	 * Ends the GUI specific process.
	 */
	
	public void signalProcessAbort(Throwable e)
		{
		// The exception itself decides whether the gui is closed as well.
		if(PssInternalException.getCloseGui(e))
			signalProcessAbortAndCloseGui(e);
		else
			m_pr.signalProcessAbort(null,e);
		}
	/**
	 * Ends the GUI specific process and closes the gui.
	 * 
	 * @param cause
	 */
	public void signalProcessAbortAndCloseGui(Throwable cause)
		{
		// "close-gui" is the reason passed on; a plain abort passes null.
		m_pr.signalProcessAbort("close-gui",cause);
		}

	/**
	 * Notifies the progress bar to show being in a wait mode (typically showing a question or an information).
	 * Finish this phase if you get the answer.
	 * @param request the notification to show
	 * @param errorToLog an error to log first, or <code>null</code>
	 * @return the user response
	 */
	public synchronized UserResponse signalUserAction(NotifyRequest request,Throwable errorToLog) throws PssInternalException
		{
		try
			{
			if(errorToLog!=null)
				ExceptionHandler.logAndReturnXmlError(errorToLog,RequestsLogger.getLogger());
			m_pr.signalUserAction(request);
			return m_pr.waitForUserResponse();

			}
		catch(InfraException e)
			{
			// Only InfraException is wrapped; other PssInternalException types pass through
			// unchanged.
			throw new ProgressMechanismException(e,"internal error");
			}

		}
	public Element getRequestParameter(String name) throws PssInternalException
		{
		Element e=getRequest().getChild(name);
		if(e==null)
			throw new InfraException(null,"missing element ("+name+") in request");
		return e;
		}
	public String getRequestParameterValue(String name) throws PssInternalException
		{
		// A present but empty element yields an empty string, not an error.
		String s=getRequest().getChildText(name);
		if(s==null)
			throw new InfraException(null,"missing element ("+name+") in request");
		return s;
		}
	public static boolean isGuiMode(GuiApi guiApi)
		{
		if(guiApi==null)
			return false;
		// The base implementation returns this, so any non-null GuiApi counts as gui mode unless a
		// subclass returns null.
		if(guiApi.getOriginalGuiApi()==null)
			return false;
		return true;
		}
	/**
	 * Returns the original gui api; this instance by default.
	 * @return the original gui api
	 */
	public GuiApi getOriginalGuiApi()
		{
		return this;
		}
	public String getRequestId()
		{
		return getRequest().getAttributeValue("id");
		}
	public Element getRequest()
		{
		return m_request;
		}
	public String getSessionId() throws PssInternalException
		{
		return GuiApi.getSessionId(getRequest());
		}
	}
