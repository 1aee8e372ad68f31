package com.sydalia.shared.util.requests.progress.session;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.Progress;
import com.sydalia.shared.util.requests.progress.ProgressRequestSequence;
import com.sydalia.shared.util.requests.progress.ProgressRequestThread;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.time.EnhancedTime;

import org.jdom.Element;

/**
 * A child of the {@link ProgressRequestSequence} request that waits briefly
 * for the progress stored in the PSS {@link Session} object to complete.
 */
public class RequestSessionProgress extends ProgressRequestSequence {

	/**
	 * The code of the request as it is sent in session progress mode instruction.
	 */
	public static final String REQUEST_TYPE = "__progress";

	/**
	 * Polls until the session progress is completed or the request thread 
	 * has an error, for up to about 3 seconds.
	 * See the {@link ProgressRequestSequence} base class for details.
	 */
	@Override
	public void performRequest(Element request, Element response) throws Throwable
	{
		// get session from right server side mapping
		Session session = GuiApi.getSession(request);

		// time of the first check
		long start;

		// time interval since first check
		long diff;

		// This waits at most about 3 seconds. With a 300 ms sleep, roughly ten checks happen
		// before the loop stops; the last check can come just over 3000 ms after start.
		start = System.currentTimeMillis();
		while (true)
		{
			// check if done (by set progress in session or async abort)
			if (isReady(session))
			{
				break;
			}

			// do not spin CPU
			EnhancedTime.sleep(300);

			// stop waiting after the time limit 
			diff = System.currentTimeMillis() - start;
			// Hitting the time limit is not an error; the request returns normally and the client
			// may poll again.
			if (diff > 3000)
			{
				break;
			}
		}
	}

	/**
	 * Check if we are done or must exit the waiting stage due to an error 
	 * in the request thread.
	 * @throws PssInternalException 
	 */
	private boolean isReady(Session session) throws PssInternalException
	{
		// the request thread ended with an error
		getRequestThread();
		// getRequestThread is called for its side effect of refreshing m_pr; a null thread skips
		// the error check.
		if (m_pr != null)
		{
			if (m_pr.hasError())
			{
				return true;
			}
		}

		// the progress in the session is marked completed
		Progress progress = (Progress) session.getSessionObject(REQUEST_TYPE, false);
		if (progress != null)
		{
			if (progress.isCompleted())
			{
				return true;
			}			
		}

		return false;
	}
}
