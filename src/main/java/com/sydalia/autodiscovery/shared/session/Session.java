package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.CopyFileException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * This is the generic interface of a Session Provide code with indication
 * which operating system it is running against. Once Connection has been
 * established with the help of {@link ConnectionProperties} and {@link SessionConfig}
 * session implement this interface to offer session related Service
 * 
 */
public interface Session {
	
	/**
	 * Determine that session is running against HP-UX,AIX,SUN
	 */
	public static final String UNIX_OS 		= 		"unix";

	/**
	 * Determine that session running against Windows
	 */
	public static final String WINDOWS_OS 	= 		"windows";
	
	/**
	 * Operation should never time out, have no time limit for the operation.
	 */
	public final static long NO_TIMEOUT 	=	Long.MAX_VALUE;
	
	/**
	 * Constant for timeout value not known (different than no timeout,
	 * OK to wait forever, but timeout value is not captured).
	 */
	public final static long UNKNOWN_TIMEOUT = -1;
	
	/**
	 * These are short session type names; SSHSessionWindows passes SSH_SESSION to its superclass.
	 * The entries SessionFactory tries come from the configuration as fully qualified class names,
	 * not these keys.
	 */
	public static final String CPP_SESSION 	= "cpp";
	public static final String SSH_SESSION 	= "ssh";
	public static final String TELNET_SESSION 	= "telnet";
	public static final String LOCAL_SESSION 	= "local";
	public static final String I3LISTENER_SESSION = "i3";
	public static final String INFRA_WRAPPER_SESSION = "infraWrapper";
	
	/**
	 * This method closes the session
	 *
	 * @throws SessionException
	 */
	public void close() throws SessionException;

	/**
	 * @return true if a connection is established with the remote system
	 */
	public boolean isConnected();
	
	/**
	 * Use this method to run a command on this session
	 * 
	 * @param command
	 *            - the command to run
	 * @param timeout
	 *            - millisec to wait for a response from the agent. You can enter
	 *            ({@link Session#NO_TIMEOUT} if the command should be allowed to
	 *            wait indefinitely
	 * @param output
	 *            - the output stream to write the output to
	 * 
	 * @throws SessionException -
	 *             If the session is not connected
	 * @throws TimeoutException
	 * 
	 */
	public void runCommand(String command, long timeout, OutputStream output) throws SessionException, TimeoutException;
	/**
	 * Use this method to run a command on this session
	 * 
	 * @param command
	 *            - the command to run
	 * @param timeout
	 *            - millisec to wait for a response
	 * @param output
	 *            - the buffer to append the response to
	 * @throws SessionException
	 *             - If the session is not connected
	 * @throws TimeoutException
	 */
	public void runCommand(String command, long timeout, StringBuffer output) throws SessionException, TimeoutException; 
	/**
	 * Use this method to run a command on this session. The command and the output
	 * will be managed by the agent and will be composed of an arbitrary series of
	 * characters
	 * 
	 * @param command
	 *            - the command to run
	 * @param timeout
	 *            - millisec to wait for a response from the agent. You can enter
	 *            ({@link Session#NO_TIMEOUT} if the command should be allowed to
	 *            wait indefinitely
	 * @param endSequenceStream
	 *            - preceded with an input stream of what needs to be sent (usually
	 *            a formatted sequence of lines) - which will be sent before
	 *            sending the command.
	 * @param output
	 *            - the output stream to write the output to
	 * @throws TimeoutException 
	 */
	public void runCommand(String command, InputStream endSequenceStream, long timeout, OutputStream output) throws SessionException, TimeoutException;
	
	/**
	 * This is the same as the four-argument stream form but with no output sink. The Javadoc above
	 * covers the command, the stream sent first, and the timeout.
	 */
	public void runCommand(String command, InputStream endSequenceStream, long timeout) throws SessionException, TimeoutException;
	/**
	 * This is the same as the stream form, but the response is appended to the given StringBuffer.
	 */
	public void runCommand(String command, InputStream endSequenceStream, long timeout, StringBuffer output) throws SessionException, TimeoutException;
	/**
	 * Use this method to run a command on this session.
	 * 
	 * @param command
	 *            - the command to run
	 * @param cmdConfigProps
	 *            - the command properties with more fine-tuned definitions of
	 *            session configurations (such as termString) - may be null to use
	 *            default session properties
	 * @param timeout
	 *            - millisec to wait for a response from the agent. You can enter
	 *            ({@link Session#NO_TIMEOUT} if the command should be allowed to
	 *            wait indefinitely
	 * @param output
	 *            - the output stream to write the output to
	 * @throws SessionException
	 *             - If the session is not connected
	 * @throws TimeoutException
	 */
	public void runCommand(Command command, Properties cmdConfigProps, String agentFilePath, long timeout, OutputStream output) throws SessionException, TimeoutException;
	/**
	 *
	 * Use this method to run a command on this session.
	 *
	 * @param command
	 *            - the command to run
	 * @param cmdConfigProps
	 *            - the command properties with more fine-tuned definitions of
	 *            session configurations (such as termString) - may be null to use
	 *            default session properties
	 * @param timeout
	 *            - millisec to wait for a response from the agent. You can enter
	 *            ({@link Session#NO_TIMEOUT} if the command should be allowed to
	 *            wait indefinitely
	 * @throws SessionException
	 *             - If the session is not connected
	 * @throws TimeoutException
	 */
	public String runCommand(Command command, Properties cmdConfigProps, String agentFilePath, long timeout) throws SessionException, TimeoutException;

	/**
	 * Use this method to copy a file from localhost to the remote server. If
	 * session is remote then the destination is locate on remote host
	 *
	 * You can only copy text files from local host to remote host
	 *
	 * @param sourcePath
	 *            - the source path on localhost
	 * @param destinationPath
	 *            - the destination path on remote host
	 * @param overwrite if destination file exists
	 * @throws SessionException
	 * @throws CopyFileException
	 */
	public void copyFile(String sourcePath, String destinationPath, boolean overwrite) throws SessionException, CopyFileException;

	/**
	 * Use this method to copy a file from localhost to the remote server. If
	 * session is remote then the destination is locate on remote host
	 *
	 * You can only copy text files from local host to remote host
	 *
	 * @param sourcePath
	 *            - the source path on localhost
	 * @param destinationPath
	 *            - the destination path on remote host
	 * @param overwrite if destination file exists
	 * @param timeout
	 * 			  - the maximum time to wait for response in milliseconds
	 * @throws SessionException
	 * @throws CopyFileException
	 * @throws TimeoutException
	 */
	public void copyFile(String sourcePath, String destinationPath, boolean overwrite, long timeout) throws SessionException, CopyFileException, TimeoutException;	

	/**
	 * @return return connection properties related to this session
	 */
	public ConnectionProperties getConnectionProperties();

	/**
	 * @return return the type of session: SSH, telnet, cpp
	 */
	public String getSessionType();

	/**
	 * @return which discovery injector object created this session
	 */
	public String getInjectorName();

	/**
	 * Use this method to determine if during the session life cycle any severe
	 * exception has occurred (such as disconnect during runCommand)
	 * 
	 * @return true if severe error occurred
	 */
	public boolean hasSevereErrorOccurred();

	/**
	 * Use this method to set that a severe exception has happen that makes this
	 * session corrupted and not valid to continue working on it
	 * 
	 * @param lastException
	 */
	public void setSevereErorrOccured(SessionException lastException);

	/**
	 * This method must be explicitly called in order to connect to the
	 * remote system, it follows many factories that create sessions (such as
	 * session for the same host) and gives the ability to create a session-
	 * object without having to connect to the remote system.
	 * @throws SessionException 
	 *
	 */
	public void connectAndLogin() throws SessionException;

	/**
	 * Use this method to get the session configuration according to the current 
	 * type of session or the server type if an injector configuration file is used with 
	 * a different session
	 * @return the {@link SessionConfig} for this session
	 */
	public SessionConfig getSessionConfig();
	
	/**
	 * Use this method to get the line separator used in this session per the OS
	 * this session is running against
	 * @return the line separator of the OS this session is running against
	 */
	public String getLineSeparetor();
	
	/**
	 * Check if a program exists (expected to be on PATH
	 * environment variable) at remote host
	 * 
	 * @param programName - executable program to check
	 * @return if program is in path
	 * @throws SessionException if unable to communicate with remote host
	 * @throws TimeoutException 
	 */
	public boolean checkProgramExists(String programName) throws SessionException, TimeoutException;
	
	
	/**
	 * This method gets an absolute directory path 
	 * @param dir
	 * @return true if the directory exist otherwise false.
	 * @throws SessionException
	 */
	public boolean isDirectoryExists(String dir) throws SessionException;
	

	/**
	 * This method get an absolute directory path and create it.  
	 * @param dir
	 * @throws SessionException 
	 * @throws TimeoutException 
	 */
	public void createDirectory(String dir) throws SessionException, TimeoutException;


}
