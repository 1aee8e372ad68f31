/*
 * Service handler that answers a status request with the output of Schedulers.printStatus, written
 * as UTF-8 text to the response stream.
 */
package com.sydalia.shared.util.scheduler;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.streams.NullOutputStream;

import java.io.IOException;

public class SchedulerReporter implements ServerClassInterface {

	public static final String	SERVICE_ID	= "in-list-scheduler";

	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws PssInternalException, IOException {

		// drain the request input
		new EnhancedInputStream(data.getInputStream()).copyTo(new NullOutputStream());

		// Status is written only after the request body has been read to its end.
		Schedulers.printStatus(new EnhancedOutputStream(data.getOutputStream()).getUtf8PrintStream());
	}
}
