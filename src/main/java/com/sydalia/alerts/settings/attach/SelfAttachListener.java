/*
 * Handles a server-class request in four steps: it drains the input, detaches and reattaches the
 * first proxy loaded from the database, starts four agents on it, and then reports completion as
 * progress.
 */
package com.sydalia.alerts.settings.attach;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.PrintStream;

public class SelfAttachListener implements ServerClassInterface {

	@Override
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception {

		// Reading from input stream
		EnhancedInputStream is = new EnhancedInputStream(myData.getInputStream());
		// The request body is read to its end and discarded.
		is.copyToNull();

		// Writing to output stream
		PrintStream ps = new PrintStream(myData.getOutputStream());

		// Attach
		new AttachManager(Integer.toString(DbProxy.loadFirst().getId()), null).detach();
		// Detaching first means the attach runs against a detached node.
		new AttachManager(Integer.toString(DbProxy.loadFirst().getId()), null).attach();

		// Start the agents
		Agent pw = new Agent(DbProxy.loadFirst(), "PW", "FP");
		// Only the PW agent ignores this blocking item, and it is set before start().
		pw.addIgnoredBlockingActionItem(8556);
		pw.start();
		new Agent(DbProxy.loadFirst(), "IS", "FP").start();
		new Agent(DbProxy.loadFirst(), "FS", "FP").start();
		new Agent(DbProxy.loadFirst(), "PF", "FP").start();

		// The progress lines are written only after every agent has been started.
		ps.println("+PROGRESS");
		ps.println("+100 100");
	}

}
