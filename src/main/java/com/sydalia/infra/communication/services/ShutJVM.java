package com.sydalia.infra.communication.services;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.PrintStream;

/**
 * Gets a shutdown request and kills the JVM.
 */
public class ShutJVM implements ServerClassInterface {
	public final static String SERVICE_ID = "in-shutdown-listener";

	public ShutJVM() {
	}

	public void serverClassFunction(ServerClassDataInterface data) {
		try {
			// read whatever is still in the stream (we came to kill the jvm here!)
			EnhancedInputStream in = new EnhancedInputStream(data.getInputStream());
			// The rest of the request is drained before replying, so the peer is not left blocked
			// writing into a socket no one reads.
			in.copyToNull();
			System.out.println(new EnhancedTime().getTimeForTextMessage() + " Shutting JVM");
			// send a signal to close to connection
			PrintStream out = new EnhancedOutputStream(data.getOutputStream()).getUtf8PrintStream();
			// The "shutdown" text tells the caller the connection is closing; it is printed
			// without an explicit flush of this stream.
			out.print("shutdown");
			System.out.flush();
			System.err.flush();

			finalize();
			// Exit code 0 reports a normal shutdown; any failure on the way still ends the JVM,
			// but with -1.
			System.exit(0);
		} catch (Throwable th) {
			System.exit(-1);
		}
	}
}
