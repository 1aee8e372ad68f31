package com.sydalia.infra.communication.core.server;

import com.sydalia.infra.communication.core.MessageParms;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles the running of a target message in its own thread.
 */
public class MessageRunnerThread implements Runnable {

	/** the message runner worker */
	private MessageRunnerWorker m_worker;

	/** constructs a message runner thread */
	public MessageRunnerThread(String theProduct, boolean doTrace,
			QueryStringParms query, MessageParms parms, InputStream request,
			OutputStream response, String theClientAddress) throws CommunicationException {
		m_worker = new MessageRunnerWorker(theProduct, doTrace, query, parms, request, response, 
				theClientAddress, true, true);
	}

	/** runs the message in its own thread */
	@Override
	public void run() {
		// The worker runs on whichever thread calls run: the dispatcher's or the one created in
		// start.
		m_worker.doWork();
	}

	/** waits up to the given timeout for the returned xml length */
	public int getReturnedXmlLen(int timeout) throws CommunicationException {
		return m_worker.getReturnedXmlLen(timeout);
	}

	/** starts the thread */
	public void start() throws PssInternalException {
		// When the dispatcher accepts the task, no separate thread is created. Otherwise a new
		// thread runs it at once.
		if (ListenerClientsDispatcher.addTask(this)) {
			return;
		}
		new Thread(this).start();
	}
}
