package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.InputStreamToStringThread;
import com.sydalia.shared.util.logger.Level;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is a thread wrapper for the CPP process which is started on the
 * local host. It manages the input and output streams for the process.
 */
public class CPPProcessWrapper extends Thread {

	/**    
	 * The <code>InputStream</code> for the command. 
	 */
	private InputStream m_inputStream;
	
	/**    
	 * The <code>OutputStream</code> for the command result. 
	 */
	private OutputStream m_outputStream;
	
	/**    
	 * The <code>String</code> command. 
	 */
	private String m_command;
	
	/**    
	 * The <code>String</code> command to display to users (without passwords). 
	 */
	private String m_commandNoArgs;
	
	/**
	 * The <code>SessionException</code> thrown during the execution.
	 */
	private SessionException m_ExceptionThrown;

	
	/**    
	 * The <code>String</code> hostname. 
	 */
	private String m_hostName;
	
	/**    
	 * The timeout value for CPPCommand 
	 */
	private long m_timeout;
	
	public CPPProcessWrapper(String hostName, String command, String commandNoArgs,
			InputStream inputStream, OutputStream outputStream, long timeout){
		// The host name is used only for the thread name and in error arguments. Every exception
		// carries commandNoArgs rather than the full command line, which is the text actually run.
		m_hostName = hostName;		
		m_command = command;
		m_inputStream = inputStream;
		m_outputStream = outputStream;
		m_timeout = timeout;
		m_commandNoArgs = commandNoArgs;
		setName("CPPProcessWrapper " + hostName);
	}
	
	/**
	 * This function executes the given command and send it using the input
	 * stream, if exists, to the process. The function get the process error
	 * stream and write it to the result output stream.
	 * Errors are kept and can be read by <code>getSessionExceptionThrown()</code>.
	 */
	@Override
	public void run() {
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		
		try {            
			// exec(String) splits this single string on whitespace. The caller must build the
			// whole command line, including any quoting of its arguments.
			process = runtime.exec(m_command);
			readProcessOutput(process,m_outputStream);
		} 
		catch (IOException ex) {
			//Error while executing command on host: {0}
			//Error details: {1}			
			m_ExceptionThrown = new SessionException("1005057", new Object[] {m_commandNoArgs,m_hostName,ex.getCause()},
					ITLException.GENERAL_PROBLEM,ex);
			// run() cannot throw checked exceptions, so failures are stored and picked up by the
			// joining thread through getSessionExceptionThrown().
			return;
		}
		catch (SessionException se)
		{	
			m_ExceptionThrown = se;	
			return;
		}
		finally
		{
			// Destroy runs on every exit path, including the timeout reported by
			// readProcessOutput. No child process outlives this thread.
			if (process != null) {
				process.destroy();
			}
		}
	}
	
	public SessionException getSessionExceptionThrown(){
		// The value is visible to a caller only once join() has returned because this thread
		// ended. After a timed-out join it may still be null.
		return m_ExceptionThrown;
	}
	
	/**
	 * This function sends a command using the input stream to the process.
	 * @param proc the running process
	 * @throws IOException if fails to stream the command.
	 */
	private void sendInputStream(Process proc) throws IOException{
		OutputStream out = null;
		try{
			out = proc.getOutputStream(); 
			// The input is copied byte by byte until end of stream.
			int intData = m_inputStream.read();
			while(intData != -1){
				out.write(intData);
				intData = m_inputStream.read();
			}	
			// Closing the child's stdin signals end of input, so a command reading stdin can
			// finish.
			out.flush();
		}
		finally{
			// The caller's input stream is closed here as well, even when writing fails.
			m_inputStream.close();
			if(out != null){
				out.close();
			}
		}	  	
	}

	/**
	 * This function gets the output stream and the error stream from the
	 * process and write the data read from them to the result output
	 * stream.
	 * @param proc the running process
	 * @param resultOutputStream the result output stream to write to.
	 * 
	 * @throws SessionException if an error occurs while reading the data.
	 */
	private void readProcessOutput(Process proc,
			OutputStream resultOutputStream) throws SessionException {		
		// Both readers share the result stream, so stdout and stderr text can interleave in it.
		InputStreamToStringThread errorGobbler = new InputStreamToStringThread(proc.getErrorStream(),resultOutputStream);
		InputStreamToStringThread outputGobbler = new InputStreamToStringThread(proc.getInputStream(),resultOutputStream);
		// The readers start before any input is written. The child therefore cannot block on a
		// full stdout or stderr pipe while stdin is still being fed.
		errorGobbler.start();
		outputGobbler.start();
		try {
			if(m_inputStream != null){
				sendInputStream(proc);
			}
			// One timeout budget covers both joins, and 0 means wait forever. Example: with 30000
			// ms and 28000 ms spent on stdout, stderr gets the remaining 2000 ms.
			long start = System.currentTimeMillis();
			outputGobbler.join(m_timeout);
			long remaining = m_timeout - (System.currentTimeMillis() - start);
			// When the budget is already spent, the stderr join is skipped and the isAlive check
			// below reports the timeout.
			if (m_timeout == 0 || remaining > 0) {
				errorGobbler.join(m_timeout == 0 ? 0 : remaining);
			}
			if (outputGobbler.isAlive() || errorGobbler.isAlive()) {
				//Error while executing command on host: {0}
				throw new SessionException("1005055", new Object[] {m_commandNoArgs,m_hostName},
						ITLException.GENERAL_PROBLEM);
			}
		} catch (IOException ex) {
			//Error while executing command on host: {0}
			//Error details: {1}
			throw new SessionException("1005057", new Object[] {m_commandNoArgs,m_hostName,ex.getCause()},
					ITLException.GENERAL_PROBLEM,ex);
		} catch (InterruptedException ie) {
			//Error while executing command on host: {0}
			throw new SessionException("1005055", new Object[] {m_commandNoArgs,m_hostName},
					ITLException.GENERAL_PROBLEM,ie);
		}
		finally{
			// This is logged in finally, so output read so far appears in the log even when a
			// timeout or error is thrown.
			ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
					("Read the following output from the output stream: " 
							+ outputGobbler.getOutput()
							+"\nRead the following error stream from the process"+ errorGobbler.getOutput()),
					null);
		}
		// Any text on stderr fails the command; the process exit code is never read.
		String processError = errorGobbler.getOutput();
		
		// if the error stream is not empty, throw an exception
		if(processError != null && !processError.equals("")){
			// Error while executing command on host: {0}
			// CPP message: {1}
			throw new SessionException("1005057", 
					new Object[] {m_commandNoArgs,m_hostName,processError}, 
					ITLException.GENERAL_PROBLEM);	
		}		
	}
}
