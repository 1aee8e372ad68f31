package com.sydalia.shared.util.session;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;

import java.io.PrintStream;

/**
 * ListSessions is capable of printing all sessions. It used for debug purposes.
 */
public class ListSessions implements ServerClassInterface
{
	public static final String SERVICE_ID = "in-list-sessions";

	/**
	 * Prints information about the registered sessions to the response stream.
	 * This function is used for debugging purposes.
	 * All the sessions are printed regardless of their status and there is no filter logic
	 * which reduces the number of sessions being displayed.
	 * It's a publically open function and no security-check is being made.
	 */	
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception
	{
		// clear stream
		EnhancedInputStream in = new EnhancedInputStream(myData.getInputStream());
		// The service takes no input. The request body is read to its end and discarded before the
		// response is written.
		in.copyToNull();
		EnhancedOutputStream out = new EnhancedOutputStream(myData.getOutputStream());
		// The response is UTF-8 text. list() prints only the sessions held in memory, not the ones
		// that exist only as saved files.
		PrintStream pout = out.getUtf8PrintStream();

		// call the manager's static function
		SessionManager.list(pout);
	}
}
