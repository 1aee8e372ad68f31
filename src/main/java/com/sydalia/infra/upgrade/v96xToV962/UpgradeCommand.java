/*
 * Runs one shell command line as a child process. run builds cmd.exe /c on Windows or /bin/ksh -c
 * elsewhere, starts the process in the optional working folder, and closes its stdin unless told
 * not to. Output is then read as whole strings or as raw streams. The setters must be called
 * before run, and the stdout accessors throw if run has not been called.
 */
package com.sydalia.infra.upgrade.v96xToV962;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UpgradeCommand {
	private String m_windowsFolder = null;
	private String m_cmdLine;
	private String m_workingFolder = null;
	private Process m_process;
	private boolean m_closeStdin = true;
	private boolean m_run = false;

	public UpgradeCommand(String cmdLine) {
		m_cmdLine = cmdLine;
	}

	public void setWorkingFolder(String folder) {
		m_workingFolder = folder;
	}

	public void setWindowsFolder(String folder) {
		m_windowsFolder = folder;
	}

	public void setCloseStdin(boolean closeStdin) {
		m_closeStdin = closeStdin;
	}

	public void run() throws Exception {
		// Example on Unix: {"/bin/ksh", "-c", "ls -l"}. The whole command line is one argument, so
		// the shell handles quotes and pipes.
		String[] cmdarray = new String[3];
		if (System.getProperty("os.name").startsWith("Win")) { //windows
			if (m_windowsFolder != null) {
				cmdarray[0] = m_windowsFolder + "\\system32\\cmd.exe";
			}
			else {
				try {
					String windir = System.getenv("windir");
					cmdarray[0] = windir + "\\system32\\cmd.exe";
				}
				catch (Exception e) {
					throw new Exception("failed running command (" + m_cmdLine + ")", e);
				}
			}
			cmdarray[1] = "/c";
		}
		else { // unix like
			cmdarray[0] = "/bin/ksh";
			cmdarray[1] = "-c";
		}
		cmdarray[2] = m_cmdLine;
		try {
			if (m_workingFolder == null) {
				// A null environment makes the child inherit the current process environment.
				m_process = Runtime.getRuntime().exec(cmdarray, null);
			}
			else {
				m_process = Runtime.getRuntime().exec(cmdarray, null, new File(m_workingFolder));
			}
			m_run = true;
			if (m_closeStdin) {
				// Closing stdin lets a command that reads input see end-of-file instead of
				// waiting.
				m_process.getOutputStream().close();
			}
		}
		catch (IOException e) {
			throw new Exception("failed running command (" + m_cmdLine + ")", e);
		}
	}

	public String getStdout() throws Exception {
	    checkRun();
		try {
			// Reads to end of stream, which returns only after the process closes its stdout; the
			// stream is closed afterwards.
			return loadToString(new BufferedInputStream(m_process.getInputStream()));
		}
		catch (Exception e) {
			throw new Exception("error loading command stdout(" + m_cmdLine + ")", e);
		}
	}

	public InputStream getStderrStream() throws Exception {
        checkRun();
        return m_process.getErrorStream();
    }
    
    public InputStream getStdoutStream() throws Exception {
        checkRun();
        return m_process.getInputStream();
    }    
    
    private void checkRun() throws Exception {
        if (m_run) {
            return;
        } 
        else {
            throw new Exception("invalid usage, call to run() method missing");
        }
    }

	public String getStderr() throws Exception {
		try {
			return loadToString(new BufferedInputStream(m_process.getErrorStream()));
		}
		catch (Exception e) {
			throw new Exception("error loading command stderr(" + m_cmdLine + ")", e);
		}
	}

	public String loadToString(InputStream in) throws Exception {
		try {
			UpgradeStringStream oss = new UpgradeStringStream(in);
			oss.setCloseInputOnEnd(true);
			return oss.loadAllToString();
		}
		catch (IOException e) {
			throw new Exception("error loading from stream", e);
		}
	}

	public OutputStream getStdinStream() {
	    return m_process.getOutputStream();
	}

	/**
	 * Stdout is read in full before stderr, and the two are joined with a newline; callers search
	 * this combined text.
	 */
	public String getAllResult() throws Exception {
		
		return getStdout() + "\n" + getStderr();
	}

	/**
	 * wait for command completion
	 */
	public void waitForCompletion() throws Exception {
		try {
			m_process.waitFor();
		}
		catch (Exception e) {
			throw new Exception("error waiting for process (" + m_cmdLine + ")", e);
		}
	}

}
