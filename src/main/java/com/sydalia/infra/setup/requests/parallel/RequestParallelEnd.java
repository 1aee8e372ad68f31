/*
 * Ends the parallel session named by the session-id element and then signals an error to whatever
 * watches that session. doWork first updates ParallelSessions with a SESSION_END action.
 * signalSessionError then places an InfraException, carrying GUI_SHUT set to "true" in its
 * internal data, into the session's ErrorSignal.
 */
package com.sydalia.infra.setup.requests.parallel;

import com.sydalia.infra.setup.core.parallel.ParallelAction;
import com.sydalia.infra.setup.core.parallel.ParallelRequest;
import com.sydalia.infra.setup.core.parallel.ParallelSessions;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.progress.ErrorSignal;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.session.SessionManager;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/*
 * this is sent by the GUI to indicate that the session had ended. 
 */
public class RequestParallelEnd implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "parallel-end";
	public static final String GUI_SHUT = "gui-shut";
	
	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		String sessionId = XmlUtility.getChildTextMandatory(request, "session-id");
		ParallelRequest information = new ParallelRequest(sessionId, ParallelAction.SESSION_END);
		ParallelSessions.getInstance().update(information);
		
		// The session-end update runs first, so the sessions registry already holds the end before
		// the error is signalled.
		signalSessionError(sessionId);
	}
	
	/**
	 * Public and static so it can be called without a request; it does nothing when the session is
	 * missing or has no ErrorSignal stored under "__button_monitor".
	 */
	public static void signalSessionError(String sessionId) throws PssInternalException
	{
		Session session = SessionManager.getSession(sessionId, false);
		if (session == null)
		{
			return;
		}
		
		ErrorSignal errorSignal = (ErrorSignal) session.getSessionObject("__button_monitor", false);
		if (errorSignal == null)
		{
			return;
		}
		
		InfraException e = new InfraException(null, "session " + sessionId + " terminated. Maybe GUI was forcely closed.");
		e.setInternalData(GUI_SHUT, "true");
		// The exception is stored in the signal rather than thrown, so doWork completes normally.
		errorSignal.setError(e);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
