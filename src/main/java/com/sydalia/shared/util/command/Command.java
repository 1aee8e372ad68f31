package com.sydalia.shared.util.command;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** executes a command in the shell.
 * use me if you dont need to access the commands stdin
 */
public class Command {
	
	/** constructor */
	public Command(String cmdLine) {
		m_cmdLine = cmdLine;
		m_fullCommand = null;
	}
	
	/** alternated constructor. it will run the parameters AS IS (no need for 
	 * shell to intepret them 
	 */
	public Command(String[] fullCommand) {
		m_fullCommand = fullCommand;
		m_cmdLine = "";
		// Joined only for messages and getCommandLine(), with a trailing space. Execution uses the
		// array as is.
		for(String section:fullCommand) { 
			m_cmdLine+=section+" ";
		}
	}
	
	/** set the working folder */
	public void setWorkingFolder(String folder) {
		m_workingFolder = folder;
	}
	
	/** override windows folder */
	public void setWindowsFolder(String folder) {
		 m_windowsFolder = folder;
	}
	
	/** set if to close the stdin stream of the process.
	 * the default is true. if set to false, stdin of the command will not be closed and 
	 * need to be closed manually by caller 
	 */
	public void setCloseStdin(boolean close) {
		m_closeStdin = close;
	}
	
	/** run the command */
	public void run() throws PssInternalException {
		// With a full command array, no shell is used. Otherwise the line is passed to cmd.exe /c
		// or /bin/ksh -c.
		String commands[] = getCommands();
		
		try {
			
			if (m_workingFolder == null) {
				m_process = Runtime.getRuntime().exec(commands, null);
			} else {
				m_process = Runtime.getRuntime().exec(commands, null, new File(m_workingFolder));
			}
			
			m_run = true;
			
			// Closing stdin by default lets commands that read stdin see end of input instead of
			// waiting.
			if (m_closeStdin) {
				m_process.getOutputStream().close();
			}
		} catch(IOException e) {
			throw new InfraException(e, "failed running command (" + m_cmdLine + ")");
		}
	}
	
	/** get the full command as char sequence. 
	 */
	private String[] getCommands() throws PssInternalException {
		if (m_fullCommand != null)
			return m_fullCommand;
		
		String commands[] = new String[3];
		
		if (new LocalOsDetails().isWindowsMachine()) {
			if (m_windowsFolder != null) {
				commands[0] = m_windowsFolder + "\\system32\\cmd.exe";
			} else {
				try {
					// If windir is unset, the concatenation yields "null\\system32\\cmd.exe" and
					// does not throw.
					commands[0] = System.getenv("windir") + "\\system32\\cmd.exe";
				} catch(Exception e) {
					throw new InfraException(e, "failed running command (" + m_cmdLine + ")");
				}
			}
			commands[1] = "/c";			
		} else {
			commands[0] = "/bin/ksh";
			commands[1] = "-c";			
		}

		commands[2] = m_cmdLine;

		return commands;
	}
	
	/** get the standard output of a process (wait for ended automatically) */
	public String getStdout() throws PssInternalException {
		// Reads until end of stream, which blocks until the process closes stdout. A full stderr
		// pipe can block the process meanwhile.
		checkRun();
		try {
			InputStream cmdIn = new BufferedInputStream(m_process.getInputStream());
			return new EnhancedInputStream(cmdIn).loadToString();
		} catch(PssInternalException e) {
			throw new InfraException(e, "error loading command stdout(" + m_cmdLine + ")");
		}
	}

	/** get the stderr stream of the process */
	public InputStream getStderrStream() throws PssInternalException {
		checkRun();
		return m_process.getErrorStream();
	}
	
	/** get the stdout stream of the process */
	public InputStream getStdoutStream() throws PssInternalException {
		checkRun();
		return m_process.getInputStream();
	}

		/** check if invoke run was done or not */
	private void checkRun() throws PssInternalException {
		if (m_run)
			return;
		
		InfraException e = new InfraException(null,
				"invalid usage, call to run() method missing");
		throw e;
	}

	
	/** get the result of the command (consist of stdout and stderr */
	public String getAllResult() throws PssInternalException { 
		// Reads stdout fully before stderr, so output on stderr can stall the process. Unlike
		// getStdout, getStderr does not call checkRun().
		return getStdout()+"\n"+getStderr(); 
	}
	
	/** get the standard error of a process */
	public String getStderr() throws PssInternalException {
		try {
			InputStream cmdIn = new BufferedInputStream(m_process.getErrorStream());
			return new EnhancedInputStream(cmdIn).loadToString();
		} catch(PssInternalException e) {
			throw new InfraException(e, "error loading command stderr(" + m_cmdLine + ")");
		}
	}
	

	/** get the standard input stream of a process. call to close() is required. its safe to
	 * call close twice.
	 */
	public OutputStream getStdinStream() throws PssInternalException {
		
		checkRun();
		return m_process.getOutputStream();
	}
	
	/** wait for command to complete */
	public void waitForCompletion() throws PssInternalException {
		try {
			m_process.waitFor();
		} catch(Exception e) {
			throw new InfraException(e,"error waiting for process ("+m_cmdLine+")");
		}
	}
	
	/** get command line */
	public String getCommandLine() {
		return m_cmdLine;
	}

	// ****************************************************************************
 	// * members
	// ****************************************************************************

	/** optional override of windows folder */
	private String 			m_windowsFolder = null;
	
	/** command line */
	private String					m_cmdLine;
	
	/** the working folder of the process */
	private String					m_workingFolder = null;	
	
	/** process returned */
	private Process				m_process;
	
	/** close stdin stream by default */
	private boolean				m_closeStdin = true;
	
	/** m_run command was started */
	private boolean				m_run=false;

	/** full command to run without a shell. this is an array of the commands and parameters
	 * each element should be encoded so not encoding is needed.
	 */
	private String[]			m_fullCommand;
	
}
