package com.sydalia.widersky.util;

import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.BufferedReader;
import java.io.InputStream;

/**
 *	A class for holding the error and out streams from the API executable 
 */
public class CommandBuffers {
	/**
	 * Stream for reading the standard out from an active process
	 */
	private BufferedReader bufferedReaderStreamOut;
	/**
	 * Thread for reading the stream from the standard err
	 */
	Thread errorThread;
	
	/**
	 * Set a thread for printing the standard err from the running process
	 * @param streamErr - err stream from the running process
	 * @param logger
	 */
	public void setBufferedReaderStreamErr(InputStream streamErr, LogServices logger)
	{
		//Load the stream into a class and the class onto the thread that should do the printing to the log file
		ErrStreamPrinter errStreamPrinter = new ErrStreamPrinter(streamErr, logger);
		errorThread = new Thread(errStreamPrinter);	
		// Daemon so a reader still blocked on stderr never keeps the JVM alive after the main work
		// ends.
		errorThread.setDaemon(true);
		//Start printing 
		errorThread.start();
	}
	/**
	 * Interrupt the thread for printer
	 */
	public void stopBufferedReaderStreamErr()
	{
		// Throws a NullPointerException if called before setBufferedReaderStreamErr. Interrupting
		// does not unblock a thread stuck in readLine on a process stream; the reader ends only
		// when the stream reaches end or is closed.
		errorThread.interrupt();
	}
	
	/**
	 * Getters and Setters 
	 */
	public BufferedReader getBufferedReaderStreamOut() {
		return bufferedReaderStreamOut;
	}

	/**
	 * The caller owns this reader and is responsible for closing it; nothing here closes it.
	 */
	public void setBufferedReaderStreamOut(BufferedReader bufferedReaderStreamOut) {
		this.bufferedReaderStreamOut = bufferedReaderStreamOut;
	}

	
}
