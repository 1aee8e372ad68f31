/*
 * Answers the "in-list-taskpools" service request by writing the status of every started TaskPool
 * to the caller as UTF-8 text; the request body is read fully and ignored.
 */
package com.sydalia.shared.util.taskpools;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.streams.StringStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * This is a java command that returns a status of all the  definde  task pools
 */
public class Reporter implements ServerClassInterface
{

	public static final String SERVICE_ID = "in-list-taskpools";
	
	public void serverClassFunction(ServerClassDataInterface data)
		throws PssInternalException, IOException
	{
		InputStream in = data.getInputStream();
		StringStream ss = new StringStream(in);
		// The request stream is read to its end but left open.
		ss.setCloseInputOnEnd(false);
		ss.loadAllToString();
		PrintStream out = new EnhancedOutputStream(data.getOutputStream()).getUtf8PrintStream();
		
		// Lists each pool that start registered and stop has not yet removed.
		TaskPool.listAll(out);
	}
}
