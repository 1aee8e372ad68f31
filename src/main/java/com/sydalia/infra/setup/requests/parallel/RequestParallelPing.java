/*
 * Pings a parallel session from the GUI: the session-id is wrapped in a ParallelRequest with a
 * null action and passed to ParallelSessions.update, the same path RequestParallel and
 * RequestParallelEnd use.
 */
package com.sydalia.infra.setup.requests.parallel;

import com.sydalia.infra.setup.core.parallel.ParallelRequest;
import com.sydalia.infra.setup.core.parallel.ParallelSessions;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/*
 * this is sent by the GUI to ping a parallel session, updating it without any action.
 */
public class RequestParallelPing implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "parallel-ping";
	
	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		String sessionId = XmlUtility.getChildTextMandatory(request, "session-id");
		ParallelRequest information = new ParallelRequest(sessionId, null);
		// Unlike RequestParallelEnd, no session error is signalled after this update.
		ParallelSessions.getInstance().update(information);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
