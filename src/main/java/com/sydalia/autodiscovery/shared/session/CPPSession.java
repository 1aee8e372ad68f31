package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.FileUtils;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This object representing a windows cpp session through which Auto discovery
 * interact with the remote server.
 */
public class CPPSession extends AbstractSession {
	
	/** - The following commands used only by this session , they are used to 
	 * interact and perform actions with the windows server. 
	 */
	private static final String CREATE_DIR_COMMAND = "mkdir";
	/**
	 * The switch constants carry their own leading and trailing spaces so they can be concatenated
	 * directly onto the command line.
	 */
	private static final String ADT_EXISTS = "ADT_EXISTS";
	private static final String ADT_SUCCESS = "ADT_SUCCESS";	
	private static final String SWITCH_INPUT_STREAM = " -is ";
	private static final String COMMAND_SWITCH = " ";
	private static final String TERMINATE_SWITCH = " -terminate ";
	private static final String NO_WAIT_SWITCH = " -nowait ";
	private static final String SWITCH_WORKING_DIR = " -wd:";
	/**
	 * The Java literal is a space followed by two backslashes, which is prefixed to the host name.
	 */
	private static final String SWITCH_HOST_NAME = " \\\\";
	private static final String SWITCH_PASSWORD = " -p:"; 
	private static final String SWITCH_USER_NAME = " -u:";
	/**
	 * This is a relative path, so it is resolved against the working directory of the local JVM
	 * process.
	 */
	private static final String CPP_COMMAND = "products\\auto-discovery\\bin\\cppi.exe";

	public static final String SWITCH_TEMP_FOLDER = " -gt ";
	private static final String SWITCH_COPY_FILE = " -cp ";
	
	
	/**    
	 * The <code>String</code> auto discovery temp folder. 
	 */
	private String m_sessionTempFolder;
	
	/**    
	 * The <code>String</code> auto discovery temp folder to be deleted. 
     * In case user didn't specify temp folder and we use the default temp 
     * folder as root for auto discovery temp folder 
     * m_TempFolderToDelete will be the default OS temp folder.
	 */
	private String m_TempFolderToDelete;
	
	/**
	 * *Default* constructor.
	 * 
	 * @param ConnProperties The connection properties used to open the session.
	 * @param sessionConfig The current session configuration properties
	 * @throws SessionException if the session cannot be created
	 */
	protected CPPSession(ConnectionProperties ConnProperties, SessionConfig sessionConfig) throws SessionException {
		
		// call the super constructor with "cpp" session type
		super(ConnProperties,"cpp", sessionConfig);
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.autodiscovery.shared.session.Session#isConnected()
	 */
	@Override
	public boolean isConnected() {
		// a windows cpp session is always connected
		return true;
	}
	
	/**
	 * Close the session. delete any temporary files created by auto discovery
	 * 
	 * @throws SessionException if an error occurred while closing the session.
	 */
	@Override
	public void close() throws SessionException {
		// if m_TempFolderToDelete is set means we have created folder(s) on the
		// remote host which we need to delete.
		if (null != m_TempFolderToDelete)
		{
			try {
				// The inner quotes protect the folder path and the outer quotes pass the whole
				// rmdir command to CPP as one argument. The fixed 30000 ms limit does not depend
				// on the session settings.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				String basicCommand = wrapWithQuotes("rmdir /S /Q " + wrapWithQuotes(m_TempFolderToDelete));
				
				// The target is the base folder, not the unique per-session folder. rmdir /S
				// therefore removes everything under that base.
				String fullCommand = getCommandWithSwitches()+ NO_WAIT_SWITCH + TERMINATE_SWITCH + basicCommand;
				String hostName = m_connectionProperties.getHostName();
				startCPPProcess(basicCommand, null, 30000L, baos, fullCommand, hostName);
				//result of del /s /Q <dir>: result...
				ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE,
						"result of del /s /Q" + m_TempFolderToDelete + ": " + baos.toString(),
						null);
			} catch (TimeoutException te) {
				//Error deleting {0} directory, under {1}
				Object [] errorParms=new Object[2];
				errorParms[0] = m_TempFolderToDelete;
				errorParms[1] = m_connectionProperties.getHostName();
				// Timeouts and other failures are both reported as 1005059, distinguished only by
				// the problem type.
				throw new SessionException("1005059",errorParms,
						ITLException.TIMEOUT_PROBLEM, te);
			} catch (SessionException se) {
				// Error deleting {0} directory, under {1}
				Object [] errorParms=new Object[2];
				errorParms[0] = m_TempFolderToDelete;
				errorParms[1] = m_connectionProperties.getHostName() ;
				throw new SessionException("1005059",errorParms,
						ITLException.GENERAL_PROBLEM,se);
			}
			
		}
	}
	
	
	/**
	 * Login to the remote host using the connection properties.
	 * 
	 * @throws SessionException if an error occurred during the process.
	 */
	@Override
	protected void login() throws SessionException{
		String hostName = m_connectionProperties.getHostName();
		// Make sure the host OS is windows
		if (m_connectionProperties.getHostOSType().equals("unix")){
			//Session for host {0} can not be a CPP session, as it is an un*x host
			throw new SessionException("1005058", new Object[] {hostName}, 
					ITLException.CREATE_SESSION_PROBLEM);		
		}
		
		// Test if the user has been logged in to the remote host using a simple command
		
		String result = null;
		// The command to check if the session is alive.
		String testLoginCommand = "echo " + ADT_SUCCESS;
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			// Passing a null working directory skips getSessionPwd(), so no remote temp folder is
			// discovered or created before the login is confirmed.
			invokeCommandOnRemoteHost(testLoginCommand,null,null,30000L,baos);
	
			// Trimming removes the line break echo appends, so an exact match against ADT_SUCCESS
			// is possible.
			result = baos.toString().trim();
			
			if(!ADT_SUCCESS.equals(result)){
				String reason = result;
				// Empty output is replaced by a readable reason so the error message is not blank.
				if(reason.equals("")){
					reason = "no response recieved";
				}
				// Session for host {0} can not be opened. Command {1} failed {2}.
				Object[] errorArgs = {testLoginCommand,hostName,reason};
				ADLogger.sharedlogger.log(Level.WARNING, "1005057", errorArgs);
				throw new SessionException("1005057", 
						errorArgs, 
						ITLException.LOGIN_PROBLEM);
			}
		}
		catch (TimeoutException e) {	
			Object[] errorArgs = {testLoginCommand, new Long(15000L),hostName};
			ADLogger.sharedlogger.log(Level.WARNING, "1005054", errorArgs,e);
			throw new SessionException("1005054", 
				errorArgs, 
				ITLException.LOGIN_PROBLEM,
				e);
		}
		
	}

	/**
	 * Connect to the remote host. this is done in the login phase.
	 * 
	 * @throws SessionException if an error occurred during the process.
	 */
	@Override
	protected void connect() throws SessionException
	{
	}

	/**
	 * do nothing
	 * 
	 * @throws SessionException if an error occurred during the process.
	 */
	@Override
	protected void postLogin() throws SessionException{
	}
	
	/**
	 * @see com.sydalia.autodiscovery.shared.session.Session#runCommand(String,
	 *      InputStream, long, OutputStream)
	 */
	@Override
	public void runCommand(String command, InputStream commandInputStream, long timeout, OutputStream resultOutputStream) throws SessionException, TimeoutException {
		// A null working directory makes runCommand0 use the session temp folder, creating it on
		// first use.
		runCommand0(command, null, commandInputStream,timeout, resultOutputStream);
	}

	/**
	 * This generates run command 
	 * @param command The command which is set as <code>Command</code>.
	 * @param workingDir The working directory <code>String</code>.
	 * @param commandInputStream The command <code>InputStream</code>
	 * @param resultOutputStream The command result <code>OutputStream</code>
	 * @throws SessionException
	 * @throws TimeoutException
	 */
	private void runCommand0(String command, String workingDir, InputStream commandInputStream, long timeout, OutputStream resultOutputStream) throws SessionException, TimeoutException {
		if (workingDir == null){
			// The first call discovers and creates the remote temp folder. Later calls return the
			// cached path.
			workingDir = getSessionPwd();
		}
		long startTime = System.currentTimeMillis();		
		ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE,
			"going to run command:" +command+" timeout is:"+timeout, null);
		invokeCommandOnRemoteHost(command,workingDir,commandInputStream, timeout,resultOutputStream);
		ADLogger.performanceLogger.log(Level.FINER, ADLogger.NO_RESOURCE,
				"Running command: " +command+
				" execution time is: "+(System.currentTimeMillis() - startTime)+" milliseconds", null);
	}

	/**
	 * This command actually invokes the command on the remote host
	 * @param command The command to run as the Command <code>String</code> object. 
	 * @param workingDir The working directory passed to CPP, or null for none.
	 * @param commandInputStream The command <code>InputStream</code>.
	 * @param timeout The timeout in milliseconds.
	 * @param resultOutputStream Where the output will be written.
	 * @throws SessionException If running the command fails.
	 * @throws TimeoutException  The command did not complete within the specified time
	*/	
	private void invokeCommandOnRemoteHost(String command, 
			String workingDir, InputStream commandInputStream, 
			long timeout, OutputStream resultOutputStream) throws SessionException, TimeoutException {
			
			// The order is executable, host, user, password, then optional working directory, then
			// the command.
			String fullCommand = getCommandWithSwitches();
			String hostName = m_connectionProperties.getHostName();
			
			if (workingDir != null){		
				fullCommand = fullCommand + SWITCH_WORKING_DIR + wrapWithQuotes(workingDir);
			}
			
			// With an input stream, the command follows -is unquoted. Otherwise it is quoted so
			// CPP receives it as a single argument.
			if (commandInputStream != null) {				
				fullCommand = fullCommand  + SWITCH_INPUT_STREAM + COMMAND_SWITCH + command;
			}
			else {
				fullCommand = fullCommand + COMMAND_SWITCH + wrapWithQuotes(command);
			}
			
			startCPPProcess(command,commandInputStream,timeout, resultOutputStream,	fullCommand, hostName);
	}

	/**
	 * Just separate out this common code
	 * 
	 * @param command
	 * @param commandInputStream
	 * @param timeout
	 * @param resultOutputStream
	 * @param fullCommand
	 * @param hostName
	 * @throws SessionException
	 * @throws TimeoutException
	 */
	private void startCPPProcess(String command,InputStream commandInputStream, long timeout,OutputStream resultOutputStream, String fullCommand, String hostName)
	throws SessionException,TimeoutException {
		// The plain command goes to the wrapper for messages; only fullCommand, which carries the
		// password switch, is executed.
		CPPProcessWrapper processThread = new CPPProcessWrapper(hostName,
				fullCommand,
				command,
				commandInputStream,
				resultOutputStream,
				timeout); 

		processThread.start();
		// A timeout of 0 or less means no limit. Thread.join rejects negative values, hence the
		// Long.MAX_VALUE mapping.
		long calculatedTimeout = timeout > 0 ? timeout : Long.MAX_VALUE;
		try {
			processThread.join(calculatedTimeout);
		} catch (InterruptedException ie) {
			//Error while executing command on host: {0}
			Object[] errorArgs = {command, hostName};
			ADLogger.sharedlogger.log(Level.WARNING, "1005055", errorArgs, ie);
			throw new SessionException("1005055", errorArgs, ITLException.GENERAL_PROBLEM,ie);
		} finally {
			// After the thread join operation completes we must check if we
			// threw an exception within the thread, and throw the exception
			// from the current thread.
			SessionException exceptionThrown = processThread.getSessionExceptionThrown();
			// Throwing from finally replaces any exception from the catch above. An error stored
			// by the thread therefore wins over both interruption and timeout.
			if (exceptionThrown != null) {
				throw exceptionThrown;
			}
			
			// The join method allows the current thread to proceed after the timeout.
            // If the process has exceeded the timeout, we must thrown timeout exception
			if (processThread.isAlive()) {
                // Timeout: {0} ms exceeded while performing {1} on host: {2}
                throw new TimeoutException("1005054", 
                        new Object[] {command, new Long(timeout),hostName});
            }
		}
	}

	/**
	 * This method returns the command with switches
	 */
	private String getCommandWithSwitches() {
		String userSwitch = SWITCH_USER_NAME + m_connectionProperties.getUser();
		// Only the password is quoted. Example result: products\auto-discovery\bin\cppi.exe
		// \\host -u:bob -p:"pw", with two spaces before the host switch.
		String passwordSwitch = SWITCH_PASSWORD + wrapWithQuotes(m_connectionProperties.getPassword());
		// note that the host switch has '\\' before the host name
		String hostSwitch = SWITCH_HOST_NAME + m_connectionProperties.getHostName();

		String commandWithSwitches = CPP_COMMAND + " " + hostSwitch +
			userSwitch + passwordSwitch;
				
		return commandWithSwitches;
	}
	
	/**
	 * @see com.sydalia.autodiscovery.shared.session.Session#runCommand(Command, java.util.Properties, java.lang.String, long, java.io.OutputStream)
	 */
	@Override
	public void runCommand(
			Command command, 
			Properties envp, 
			String workingDir, 
			long timeout, 
			OutputStream resultOutputStream) throws SessionException, TimeoutException {
		long commnadTimeout = timeout;
		String commandLine = command.getCommandwithArgs();
		if(envp != null){			
			Enumeration<?> envpEnum = envp.keys();
			StringBuffer sb = new StringBuffer();
			while (envpEnum.hasMoreElements()) {
				String key = (String)envpEnum.nextElement();
				String value = (String)envp.get(key);
				// There is no space before &&, because cmd would otherwise keep a trailing space
				// in the value. Example: {A=1} and "dir" give "set A=1&& dir". Order follows
				// Properties enumeration, not insertion, and values are not quoted.
				sb.append("set " + key + "=" + value + "&& ");
			}
			long startTime = System.currentTimeMillis();
			commandLine = sb.toString() + commandLine;
			long endTime = System.currentTimeMillis();
			// A timeout of 0 means no limit and is passed on unchanged.
			if(timeout != 0){
				timeout = startTime - endTime + timeout;
			
				if(timeout < 0){
					throw new TimeoutException("Unable to run command: " + command.getCommandwithArgs() + ". Timeout of "+ commnadTimeout + " ms occured on \"cd\" command for setting the environment variables");
				}
			}
		}
		runCommand0(commandLine,workingDir,command.getInputStream(),timeout,resultOutputStream);
	}

	/**
	 * 
	 * This function will get the temporary folder under the user's injection folder
	 * Fail if fail to get 
	 * 
	 * @return String which is the temp dir
	 * @throws SessionException if fail to get the temp dir
	 */
	public String getSessionPwd() throws SessionException {
		{
			try
			{ 				
				// Timeouts become SessionException 1005056; other session errors propagate
				// unchanged.
				return getRemoteTempFolder();
			} catch (TimeoutException e) {
				//Auto Discovery for cpp can't automatically find the injection folder for the user {0} on the remote host {1}. 
				//Please provide the injection folder for the auto-discovery temporary folder via the User and Password" +
				//" field on the registration UI or the ADParameter AD_INJECTION_FOLDER. 
				Object[] errorArgs = { m_connectionProperties.getHostName()};
				ADLogger.sharedlogger.log(Level.CONFIG, "1005056", errorArgs, e);
				throw new SessionException("1005056", errorArgs, ITLException.GENERAL_PROBLEM,e);
			}			
		}
	}

	

	/**
	 * make sure the temp folder exists
	 * @param remoteTempFolder
	 * @throws SessionException
	 * @throws TimeoutException
	 */
	private void testAndCreateTempFolder(String remoteTempFolder) throws SessionException, TimeoutException {
		
		// command for creating the temp folder
		String createTempFolderCommand = CREATE_DIR_COMMAND + " " + 
		wrapWithQuotes(remoteTempFolder);

		// run the command - an exception will only be thrown on error
		invokeCommandOnRemoteHost(createTempFolderCommand,null,
				null,25000L, null);		
	}

	/**
	 * Where do we write our temp files
	 */
	private String getRemoteTempFolder() throws SessionException, TimeoutException {
		// Try to use the temp folder which was set to the session.
		if(m_sessionTempFolder == null) {

			// The result is cached in m_sessionTempFolder. A failure before it is assigned leaves
			// it null, so the next call retries discovery.
			String remoteFolder = m_sessionConfig.getWindowsRemoteInjectFolder(getConnectionProperties().getHostName()); 
			
			// An empty file prefix means the configured folder is placed under the remote user's
			// temp folder, which is found through CPP's -gt switch.
			if(FileUtils.getFilePrefix(remoteFolder).equals("")){
				// User didn't specified the injection folder ->
				// need to find out the user's temp folder through CPP
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				String command = SWITCH_TEMP_FOLDER;
				String fullCommand = getCommandWithSwitches()+	SWITCH_TEMP_FOLDER;
				String hostName = m_connectionProperties.getHostName();
				startCPPProcess(command,null,30000L, baos,	fullCommand, hostName);
		
				// The -gt output is taken as the folder path; surrounding whitespace and the line
				// break are trimmed.
				String userTempFolder= baos.toString().trim();

				if (FileUtils.getFilePrefix(userTempFolder).equals("")) {
					//Auto Discovery for cpp can't automatically find the injection folder for the user {0} on the remote host {1}. 
					//Please provide the injection folder for the auto-discovery temporary folder via the User and Password" +
					//" field on the registration UI or the ADParameter AD_INJECTION_FOLDER. 
	       			throw new SessionException("1005056", new Object[] {m_connectionProperties.getHostName()}, 
	       					ITLException.GENERAL_PROBLEM);
				}
				// Example: temp folder T and configured folder F give base T\F. The session folder
				// becomes T\F\U for a unique name U, and close() deletes T\F.
				m_sessionTempFolder = userTempFolder + FileUtils.getPathSeperatorByOs("windows") + remoteFolder;		
			}
			else{
				// set the auto discovery parameters value... (to which we will append a guid) and let the command work
				m_sessionTempFolder = remoteFolder;
			}
			
			// The delete target is captured before the unique name is appended, so close() removes
			// the base folder.
			m_TempFolderToDelete = m_sessionTempFolder;
			// Need to be converted to windows path, otherwise, when trying to delete the folder, 
			// we'll get an error running the "rmdir" command.
			m_TempFolderToDelete = FileUtils.convertPathByOsType(getSessionType(), m_TempFolderToDelete);
			// The unique name keeps concurrent sessions from sharing one folder under the same
			// base.
			m_sessionTempFolder += FileUtils.getPathSeperatorByOs("windows") + FileUtils.generateUniqueFileName();
		
			//Need to be changed to windows path since it will be used by other windows commands
			m_sessionTempFolder = FileUtils.convertPathByOsType(getSessionType(), m_sessionTempFolder);		
			
			// now order the dir to be created
			testAndCreateTempFolder(m_sessionTempFolder);			
		}

		return m_sessionTempFolder;

	}
	
	/**
	 * Copy a file
	 * @param sourceFile The file to copy
	 * @param remoteTargetDir The remote target directory
	 * @return the copy message
	 * @throws SessionException Indicates an error that occurred during copying.
	 * @throws TimeoutException 
	 */
	public String copyFile(String sourceFile, String remoteTargetDir) throws SessionException,TimeoutException{
		String convertedTargetDir = FileUtils.convertPathByOsType("windows", remoteTargetDir);
		// This string is only for messages. The executed line passes the target through -wd and
		// the source through -cp.
		String command = SWITCH_COPY_FILE + wrapWithQuotes(sourceFile);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String fullCommand = getCommandWithSwitches();
		fullCommand = fullCommand + SWITCH_WORKING_DIR + wrapWithQuotes(convertedTargetDir);
		fullCommand = fullCommand + SWITCH_COPY_FILE + wrapWithQuotes(sourceFile);
		String hostName = m_connectionProperties.getHostName();
		startCPPProcess(command,null,
				30000L, baos, fullCommand, hostName);
		// The raw CPP output is returned unparsed. A failed copy is detected only through the
		// stderr and timeout checks in the wrapper.
		String rc = baos.toString();


		// result of copying file {1} to {2} on {3} is:{4}
		ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE,
				"result of copying file " + sourceFile +" to "+ remoteTargetDir+ " on "+ m_connectionProperties.getHostName()+" is:"+ rc,
				null);
		return rc;
	}	
	
	/**
	 * This method returns the same sting as it was passed with a quotes '"' on
	 * each side of it.
	 * 
	 * @param argument The string argument
	 * @return The string argument with quotes around it
	 */
	private String wrapWithQuotes(String argument) {
		// The argument is inserted as is, and a null argument yields "null" in quotes.
		return   "\"" + argument + "\"";
	}
	
	/**
	 * This method returns the same string as it was passed but
	 * with single quotes ("'") on each side of it. 
	 * 
	 * @param argument the string argument
	 * @return The string argument with single quotes around it.
	 */
	private String wrapDirectoryWithSingleQuotes(String argument) {
		return   "'" + argument + "'";
	}
	
	/**
	 * @see com.sydalia.autodiscovery.shared.session.Session#checkProgramExists(java.lang.String)
	 */
	@Override
	public boolean checkProgramExists(String programName) {
		String result = null;
		boolean rc = true;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// This actually runs the program on the remote host, with a fixed 20000 ms limit.
			invokeCommandOnRemoteHost(programName,null,null, 20000L,baos);
			result = baos.toString();

			// Detection relies on the text of cmd's "not recognized" message, compared in lower
			// case. Any session error or timeout also yields false.
			if(EnhancedString.lower(result).contains("is not recognized as an internal or external command")) {
				rc = false;
			}

			
		} catch (SessionException e) {
			rc = false;
			ADLogger.sharedlogger.log(Level.FINE, ADLogger.NO_RESOURCE,
					"result of check program for program:" +programName,
					null, e);
		} catch (TimeoutException te) {
			rc = false;
			ADLogger.sharedlogger.log(Level.FINE, ADLogger.NO_RESOURCE,
					"result of check program for program:" +programName,
					null, te);
		}
		
		return rc;
	}
	
	/**
	 * @param targetDir directory existance check 
	 * @return boolean
	 */
	@Override
	public boolean isDirectoryExists(String targetDir) throws SessionException{
		StringBuffer resultSB = new StringBuffer();
								
		StringBuilder command = new StringBuilder("if exist ");
		command.append(wrapDirectoryWithSingleQuotes(targetDir));
		command.append(" echo ");
		command.append(ADT_EXISTS);
		
		boolean rc = false;		
		try {
			runCommand(command.toString(),30000L, resultSB);
			// Only output that is exactly ADT_EXISTS after trimming counts as existing; any other
			// text yields false.
			if(resultSB.toString().trim().equals(ADT_EXISTS)){
				rc = true;
			}
		} catch (TimeoutException e) {
			//Unable to determine whether directory "{0}" exists on the remote host.
			throw new SessionException("1005017", new Object[]{targetDir},
					ITLException.TIMEOUT_PROBLEM, e);
		}
		
		return rc;
	}

	/**
	 * @see com.sydalia.autodiscovery.shared.session.AbstractSession#getDirCreateCommand()
	 */
	@Override
	protected String getDirCreateCommand() {
		return CREATE_DIR_COMMAND;
	}			
}
