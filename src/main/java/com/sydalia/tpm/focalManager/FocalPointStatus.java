/*
 * Answers a status request with two text lines: "+ SUCCESS" and then "+ STARTING" while the
 * Controller reports STARTING_STATUS. Any other status value, including STOPPED_STATUS, gives "+
 * START". The request body is read in full and ignored.
 */
package com.sydalia.tpm.focalManager;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.StringStream;
import com.sydalia.tpm.shared.FpLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * This class reports whether the FocalPoint System (TPM.TP.FP) has started.
 * It responds with SUCCESS and a sub status of STARTING or START,
 * or with FAIL and UNKNOWN if the status cannot be determined.
 *
 */
public class FocalPointStatus implements ServerClassInterface {
	/**
	 * Reassigned on every call, so concurrent calls on one instance would share this field.
	 */
	PrintStream stream = null;

	public void serverClassFunction(ServerClassDataInterface data)
			throws Exception {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = data.getInputStream();
			out = data.getOutputStream();
		} catch (CommunicationException e) {
			// The original exception is dropped and a fresh CommunicationException is thrown.
			throw new CommunicationException();
		}
		getStatus(in, out);

	}

	private void getStatus(InputStream in, OutputStream out) throws Exception {
		String statusStr = "";
		StringStream inputStream = new StringStream(in);
		// The whole request is read before replying, though its content is not used.
		inputStream.loadAllToString();
		stream = new PrintStream(out);

		try {

			// Reads the volatile status once; only an exact match with STARTING_STATUS (-1)
			// reports STARTING.
			if (Controller.getInstance().getFocalStatus() == Controller.getInstance().STARTING_STATUS) {
				statusStr = "+ SUCCESS\n";
				statusStr += "+ STARTING\n";
			} else {
				statusStr = "+ SUCCESS\n";
				statusStr += "+ START\n";
			}
		} catch (Exception e) {
			FpLogger.getLogger().severe("3900015", null,null, e);
			statusStr = "+ FAIL\n";
			statusStr += "+ UNKNOWN\n";
		} catch (Throwable e) {
			FpLogger.getLogger().severe("3900015", null,null, e);
			statusStr = "+ FAIL\n";
			statusStr += "+ UNKNOWN\n";
		}

		// Written only after statusStr is fully built, so the client receives exactly one two-line
		// reply.
		stream.print(statusStr);

	}
}
