package com.sydalia.shared.util.command;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.DynamicBufferOutputStream;
import com.sydalia.shared.util.streams.StreamCopyTask;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.InputStream;

/** 
 * this class works with dynamic buffers, it doesnt fail if the output exceed a limit.
 * but it consume memory. 
 * it runs a thread to consume all the data written to stdout / stderr.
 */

public class CommandDynamicBufferStdHandles extends Command{
	
	/** constructor */
	public CommandDynamicBufferStdHandles(String command) {
		super(command);
	}
	
	public CommandDynamicBufferStdHandles(String fullCommand[]) {
		super(fullCommand);
	}
	
	/** set the debug flag */
	public void setDebug(boolean debug) {
		 m_debug = debug;	
	}
	
	/** run the command, using a thread per stream. */
	@Override
	public void run() throws PssInternalException {
		// Stdin must stay open (setStdin turns off closing) so the copy thread can write to it and
		// then close it.
		super.run();
		//*** create thread to write stdio
		if (m_stdin != null) {
			InputStream				stdinRead = new EnhancedString(m_stdin).getInputStream();
			StreamCopyTask    copyTaskStdin = new StreamCopyTask(stdinRead, getStdinStream());
			copyTaskStdin.setConsoleDebug(m_debug);
			copyTaskStdin.setCloseOutputOnEnd(true); // command read it until it stops
			m_stdinThread	= new Thread(copyTaskStdin, "copy-stream");
			m_stdinThread.start();
		}
		
		
		//*** create thread to consume stderr
		m_stderrBuffer = new DynamicBufferOutputStream();
		StreamCopyTask copyTaskError = new StreamCopyTask(getStderrStream(), m_stderrBuffer); 
		copyTaskError.setConsoleDebug(m_debug);
		m_stderrThread = new Thread(copyTaskError, "copy-stream");
		m_stderrThread.start();
		
		//*** create thread to consume stdout
		m_stdoutBuffer = new DynamicBufferOutputStream();
		StreamCopyTask copyTaskOut = new StreamCopyTask(getStdoutStream(), m_stdoutBuffer);
		copyTaskOut.setConsoleDebug(m_debug);
		m_stdoutThread = new Thread(copyTaskOut,"copy-stream");
		m_stdoutThread.start();	
		
	}

	/** wait for the stderr copy to end and return the captured content */
	@Override
	public String getStderr() throws PssInternalException {
		//*-- get buffer from source.
		while(m_stderrThread.isAlive()) {
			try {
				synchronized(m_stderrThread) {
					m_stderrThread.wait(1000);
				}
			} catch(Exception e) {
				// ignored, keep waiting
			}
		}
		
		return m_stderrBuffer.getResultString();	
	}
	

	@Override
	public String getStdout() throws PssInternalException {
		//*-- get buffer from source.
		while(m_stdoutThread.isAlive()) {
			try {
				synchronized(m_stdoutThread) {
					m_stdoutThread.wait(1000);
				}
			} catch(Exception e) {
				// ignored, keep waiting
			}
		}
		
		//*-- done gather.
		return m_stdoutBuffer.getResultString();	
	}
	
	/** set stdin to write */
	public void setStdin(String stdin) {
		m_stdin = stdin;
		// Stdin is closed by the copy thread after writing, not by run().
		setCloseStdin(false);
	}
	
	
	/** wait for command to finish for a period of time. use close stdin to true for command that wait forever */
	public void waitForCompletion(long timeout) throws PssInternalException {
		// Each isComplete call may wait up to the full timeout, so the total wait can go beyond
		// timeout before the check throws.
		long end = System.currentTimeMillis() + timeout;
		
		do {
			long currentTimeout = end- System.currentTimeMillis();
			if (currentTimeout < 0)
				throw new InfraException(null, "timeout of " + timeout + " waiting for command " + getCommandLine());
		} while(!isComplete(m_stdoutThread, timeout) || !isComplete(m_stdinThread, timeout) || !isComplete(m_stderrThread, timeout));
	}

	/** wait up to timeout for the thread and tell if it has ended */
	private boolean isComplete(Thread thread, long timeout) {
		if (thread==null)
			return true;
		
		if (!thread.isAlive())
			return true;

		try {
			synchronized(thread) {
				// The int cast truncates timeouts over Integer.MAX_VALUE ms, and can make them
				// negative, which makes wait throw.
				thread.wait((int)timeout);
			}
		} catch(InterruptedException e) {
			return false;
		}
		
		return !thread.isAlive();
	}



	// ****************************************************************************
	// * members
	// ****************************************************************************

	/** content to write to stdin */
	private String									m_stdin;
	
	/** stdout */
	private Thread									m_stdoutThread;
	
	/** stderr */
	private Thread									m_stderrThread;
	
	/** stdin */
	private Thread 									m_stdinThread;
	
	/** stdout buffer with the captured content */
	private DynamicBufferOutputStream m_stdoutBuffer;

	/** stderr buffer with the captured content */
	private DynamicBufferOutputStream m_stderrBuffer;

	/** debug flag */
	private boolean m_debug=false;
	
}
