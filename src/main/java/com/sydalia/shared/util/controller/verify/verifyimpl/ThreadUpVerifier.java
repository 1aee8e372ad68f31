package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;

/**
 * Thread Up verifier.
 * 
 * This verifier tests if a specified thread is alive.<br>
 * This verifier have one parameter.
 * <ul>
 * <li>thread-name			- The Thread name to test.</li>
 * </ul>
 * The thread is searched in the thread group of the thread that initialized the verifier.
 *  
 */
public class ThreadUpVerifier extends AbstractVerifier
{
	/** Thread name. */
	protected String m_threadName;
	/** Thread group of the thread that initialized the verifier. */
	protected ThreadGroup m_thisThreadGroup;
	
   /**
	 * Constructor.
	 */
	public ThreadUpVerifier()
	{
	}

	@Override
    public void init(Conf configuration) throws Exception
    {
		super.init(configuration);
		
		m_threadName = configuration.getString("thread-name");
		// The group is captured from the thread that runs init, not the one that runs doTest.
		m_thisThreadGroup = Thread.currentThread().getThreadGroup();
		
    }

	@Override
    protected boolean doTest(RuleStatus status, TaskParameters taskParameters)
    {
	    status.put("THREAD_NAME", m_threadName);
	    // activeCount is an estimate. Slots that enumerate leaves empty stay null, and threads
	    // started afterwards may be missed.
	    Thread[] threads = new Thread[m_thisThreadGroup.activeCount()];
	    m_thisThreadGroup.enumerate(threads);
	    for (int i=0; i < threads.length; i++)
	    {
	    	Thread currentThread = threads[i];
	    	if (currentThread != null)
	    	{
	    		if (m_threadName.equals(currentThread.getName()))
	    		{
	    			// The first thread with a matching name decides the result.
	    			return currentThread.isAlive();
	    		}
	    	}
	    }
	    return false;
    }
}
