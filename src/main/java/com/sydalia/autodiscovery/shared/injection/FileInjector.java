package com.sydalia.autodiscovery.shared.injection;

import com.sydalia.autodiscovery.shared.CopyFileException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.session.SessionConfig;

/**
 * This interface represents what a FileInjector that move a file from local central host so some remote host
 * over the network (method may vary from FTP, SCP to using the current session).
 *
 */
public interface FileInjector 
{
	/**
	 * A timeout value to pass when the operation must not be time-limited.
	 */
	public static final int NO_TIMEOUT = -1;
	
	/**
	 * Injects a file into the remote host.

	 * @param sourceFile the source file.
	 * @param targetDir the target dir.
	 * @param isAscii a flag indicating whether the file is ascii.
	 * @param timeoutInMilliSecs the timeout in millisecs for this action.
	 * @throws SessionException
	 * @throws CopyFileException
	 * @throws TimeoutException the operation timed out.
	 */
	public void injectFile(String sourceFile,String targetDir,boolean isAscii, long timeoutInMilliSecs) 
		throws SessionException, CopyFileException, TimeoutException;

	
	/**
	 * Injects several source files into one target dir. It follows the same parameter and
	 * exception rules as injectFile.
	 */
	public void injectFiles(String [] sourceFiles,String targetDir,boolean isAscii, long timeoutInMilliSecs) 
		throws SessionException, CopyFileException, TimeoutException;
		
	/**
	 * Injects an ASCII file into the remote host.

	 * @param sourceFile the source file.
	 * @param targetDir the target dir.
	 * @param timeoutInMilliSecs the timeout in millisecs for this action.
	 * @throws SessionException
	 * @throws CopyFileException
	 * @throws TimeoutException the operation timed out.
	 */
	public void injectAsciiFile(String sourceFile,String targetDir, long timeoutInMilliSecs) 
		throws SessionException, CopyFileException, TimeoutException;

	/**
	 * Injects an binary file into the remote host.

	 * @param sourceFile the source file.
	 * @param targetDir the target dir.
	 * @param timeoutInMilliSecs the timeout in millisecs for this action.
	 * @throws SessionException
	 * @throws CopyFileException
	 * @throws TimeoutException the operation timed out.
	 */
	public void injectBinaryFile(String sourceFile,String targetDir, long timeoutInMilliSecs)
		throws SessionException, CopyFileException, TimeoutException;		
		

	
	/**
	 * Determines if the injector is in a valid state (for example, FTP injector is connected).
	 * @return true, is valid. false, otherwise.
	 * @throws SessionException an error occurred while communicating with the remote machine.
	 */
	public boolean isValid() throws SessionException;

	/**
	 * Closes and releases any system resources associated with this injector.
	 * @throws SessionException
	 */
	public void close() throws SessionException;
	
	/**
	 * @param hostName
	 * @param user
	 * @param password
	 * @throws SessionException
	 * @throws CopyFileException
	 */
	public void connectAndLogin(String hostName,String user,String password) throws SessionException,CopyFileException;
	/**
	 * 
	 * @return the properties for this session
	 */
	public SessionConfig getSessionConfig();
	
	/**
	 * Returns the nice name for this injector (for example "Current Session Based Injector",
	 * "Single Line File Injector","FTP Injector")
	 */
	public String getInjectorNiceName();
	

}
