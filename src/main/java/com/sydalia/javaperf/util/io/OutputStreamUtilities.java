package com.sydalia.javaperf.util.io;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.OutputStream;

public abstract class OutputStreamUtilities {
	
	/**
	 * Attempts to close the specified output stream.  If the stream cannot be closed successfully, the error is 
	 * logged, but no exception is thrown.
	 *
	 * @param	out 			The {@link OutputStream} that is to be closed
	 */
	public static void close(OutputStream out) {
		// A null stream is skipped silently, so callers can pass a stream that was never opened.
		if (out != null) {
			try {
				out.close();
			}
			catch (Throwable ignored) {
				// Throwable is caught, not just IOException, so a failing close never escapes to
				// the caller; the failure is only traced at DEBUG.
				trace.log(TraceLevel.DEBUG, "ignored", ignored);
			}
		}
	}

	private static final Trace trace = Trace.getInstance(OutputStreamUtilities.class);

}
