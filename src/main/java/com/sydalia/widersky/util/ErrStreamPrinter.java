package com.sydalia.widersky.util;

import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Class for printing the lines that are sent in the standard error of the launched API to the log
 */
public class ErrStreamPrinter  implements Runnable {

	/**
     Place to hold the err stream from the running process
	 */
	private InputStream streamErr;
	private BufferedReader bufferedReaderStreamErr;
	/**
	 * A reference to the logger from the main service
	 */
	private LogServices logger;

	/**
	 * CTOR
	 * @param streamErr
	 * @param logger
	 */
	public ErrStreamPrinter(InputStream streamErr,  LogServices logger) {
		this.streamErr = streamErr;
		this.logger = logger;
		DataInputStream dataInputStreamErr = new DataInputStream(streamErr);
		// The DataInputStream layer adds nothing for line reading; decoding uses the platform
		// default charset.
		this.bufferedReaderStreamErr = new BufferedReader(new InputStreamReader(
				dataInputStreamErr));
	}

	/**
	 * Run method - begin reading the output from the launched API	
	 */
	@Override
	public void run() {
		String s = null;
		try {
			// Runs until the process closes stderr (readLine returns null); an interrupt alone
			// does not stop this loop.
			while ((s = bufferedReaderStreamErr.readLine()) != null) {
				//Lines starting with ERROR are logged as errors, all other lines at finest level
					if(s.startsWith("ERROR"))
					{
						// The line is passed as the single argument of the message identified by
						// this code.
						logger.log(1, "7900015", new Object[]{s});
					}
					else
					{
					    logger.finest(s);
					}
			}
			
		} catch (Exception e) {
			// Any failure, including a stream closed from another thread, ends the loop and is
			// logged at fine level only.
			logger.fine("Error while reading err stream", e);
		} finally {
			if (bufferedReaderStreamErr != null) {
				try {
					// Both the raw stream and the reader are closed; closing the reader alone
					// would already close the wrapped stream.
					streamErr.close();
					bufferedReaderStreamErr.close();
				} catch (IOException e) {
					logger.fine("Error while colse buffer and stream", e);
				}
			}
		}
	}
}
