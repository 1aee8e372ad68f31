package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.CopyFileException;
import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.injection.FileInjector;
import com.sydalia.autodiscovery.shared.injection.FileInjectorFactory;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.LRUCache;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The basic class for the Session classes retrieves connection properties and passes the configuration attributes to the sesion so it can 
 * get all the needed attributes/configuration. also holds a session context.
 *
 */
public abstract class AbstractSession implements Session {

	protected SessionContext m_sessionContext = null;
	protected ConnectionProperties m_connectionProperties = null;
	protected SessionConfig m_sessionConfig = null;
	protected Logger m_sessionLogger = null;
	
	protected SessionException m_lastSevereException =null;
	
	private  String m_sessionType = null;
	
	private static int m_copyFailuresCounter = 0;
	
	private String m_injectorName = null;
	
	// Holding the last 5 reasons for copy file failures
	private static Map<String, String> m_lastCopyFailures = Collections.synchronizedMap(new LRUCache<String, String>(5));
	
	/**
	 * The only constructor that will be used by all subclasses
	 * @param properties - The connection properties belongs to that session
	 * @param sessionType - The session type (ssh , telnet , xprobe etc...)
	 * @param sessionConfig - The session configuration.
	 * @throws SessionException - If the properties passed are invalid throws a SessionException exception.
	 * 
	 */
	protected AbstractSession(ConnectionProperties properties,String sessionType,SessionConfig sessionConfig) throws SessionException {
		setSessionType(sessionType);
		setConnectionProperties(properties);
		setSessionConfig(sessionConfig);		
		// SessionContext is built from the config, so setSessionConfig must run first.
		m_sessionContext = new SessionContext(getSessionConfig());
		// Runs after setConnectionProperties has checked that the host name is not null, so the
		// logger name never ends in "null".
		initLogger(properties);
	}

	public void initLogger(ConnectionProperties properties){
		/*
		 * Create a session logger for each host name !!!
		 */
		m_sessionLogger = ADLogger.getSessionLoggerByName("session_" + properties.getHostName());		
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.autodiscovery.shared.session.Session#getSessionType()
	 */
	public String getSessionType() {
		return m_sessionType;
	}
	
	/**
	 * sets the session type by Params
	 * @param type - the session type as string.
	 */
	private void setSessionType(String type) {
		m_sessionType = type;		
	}

	private void setInjectorType(String injectorName){
		m_injectorName = injectorName;
	}
	
	public String getInjectorName(){
		return m_injectorName;
	}
	
	private void setSessionConfig(SessionConfig sessionConfig) {
		m_sessionConfig = sessionConfig;		
	}
	
	/**
	 * @return the session configuration
	 */
	public SessionConfig getSessionConfig(){
		return m_sessionConfig;
	}
	
	/**
	 *  Runs a command on the remote machine. 
	 */	
	public void runCommand(String command, long timeout,OutputStream resultOutputStream)throws SessionException,TimeoutException{
		runCommand(command, (InputStream)null,timeout,resultOutputStream);	
	}
	
	/**
	 * Runs a command on the remote machine. 
	 */	
	public void runCommand(String command, long timeout,StringBuffer resultStringBuffer) throws SessionException,TimeoutException{
		runCommand(command, (InputStream)null,timeout,resultStringBuffer);
	}
	

	public void runCommand(String command, InputStream commandInputStream, long timeout, StringBuffer resultStringBuffer) throws SessionException,TimeoutException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		runCommand(command,commandInputStream,timeout, baos);
		try {
			if(resultStringBuffer != null){
				// Output is decoded with the configured encoding. A null buffer discards the
				// output, but the command still runs.
				resultStringBuffer.append(baos.toString(getSessionConfig().getEncoding()));
			}
		}
		catch (UnsupportedEncodingException e) {
			throw new SessionException("Unable to transform command OutputStream to StringBuffer due to unsupported encoding exception for encoding:"+ getSessionConfig().getEncoding(),ITLException.GENERAL_PROBLEM,e);
		}		
	}

	public void runCommand(String command, InputStream commandInputStream, long timeout) throws SessionException,TimeoutException{
		runCommand(command,commandInputStream,timeout, (OutputStream)null);
	}	

	/**
	 * @return - the result buffer as string by default the newLine character may be OS dependent.
	 */
	public String runCommand(Command command, Properties envp,String workingDir ,long timeout) throws SessionException,TimeoutException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		runCommand(command, envp,workingDir,timeout,  baos);
		// This overload decodes with the platform default charset, not the configured encoding.
		return baos.toString();
	}
	
	/**
	 * copy file without timeout (session should determine the timeout).
	 * see <code>#copyFile(String, String, boolean, long)</code>
	 */
	public void copyFile(String sourceFile, String targetDir, boolean isAscii) throws SessionException {
		try {
			// A timeout of -1 leaves the timeout to the session. A TimeoutException is therefore
			// turned into a SessionException.
			copyFile(sourceFile,targetDir,isAscii,-1l);
		}
		catch (TimeoutException e) {
		    throw new SessionException("Timeout exception was thrown even that no timeout arugment was specified",ITLException.TIMEOUT_PROBLEM,e);
		}	
	}

	/**
	 * copying a single file to remote side.
	 */
	public void copyFile(String sourceFile, String targetDir, boolean isAscii,long timeout) throws SessionException , TimeoutException{
		long startTime =System.currentTimeMillis(); 
		
		FileInjector injector = null;
		boolean injectionSuccess = false;
		CopyFileException lastCopyException = null;
		
		String hostName = getConnectionProperties().getHostName();
		Integer serverId = getConnectionProperties().getServerId();
		boolean enforceSecuredSession = m_connectionProperties.getEnforceSecuredSession();
		// Injectors are tried in the order of this list. If the list is empty, the loop never runs
		// and the copy fails with a null cause.
		List<String> injectorsList = getSessionConfig().getAvailableFileInjectors(m_sessionType, serverId, hostName, enforceSecuredSession);
		
		String injectorClassName = "";
		Iterator<String> iter = injectorsList.iterator();
		while(iter.hasNext()){
			injector = null;
			try {
				injectorClassName = iter.next();
				injector = FileInjectorFactory.createFileInjector(this,injectorClassName);
			}
			catch (CopyFileException ex) {
				// A factory failure is remembered as the last error and the loop moves on to the
				// next injector.
				lastCopyException = ex;
				/*
				 * try connecting with another injector
				 */
			}
			if(injector != null){
				try {
					injector.injectFile(sourceFile, targetDir, isAscii,timeout);
					/*
					 * If here good injector -- > store it in the session host cache for next time
					 */					
					injectionSuccess = true;
					// The working injector is cached per server id and host, so the next lookup
					// can prefer it.
					HostsTransportCache.setChosenInjectorForHost(serverId, hostName, injectorClassName);
					
					ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Successfully injected file " + sourceFile + " using injector " + injectorClassName, null);	
					String injectorName = injector.getInjectorNiceName();
					setInjectorType(injectorName);
					break; // getting out of the loop !
				}
				catch (CopyFileException ex) {
					lastCopyException = ex;
					Object[] copyParamsForLog = {getClass().getName(), sourceFile ,targetDir , hostName, ex.getCause()};					
					ADLogger.sharedlogger.log(Level.WARNING, "1005002",copyParamsForLog , ex);
					// A missing source file stops the loop; the remaining injectors are not tried.
					if (ex.getExceptionStatus()==ITLException.FILE_NOT_EXISTS) {
						// Terminate here
						break;
					}
					// otherwise try the next injector
				}
				finally{
					try {
						// Every injector that was created is closed, including the successful one.
						// A close failure is only logged.
						injector.close();
					}
					catch (Exception e) {
						ADLogger.sharedlogger.log(Level.FINE, "Failed to close injector " + injectorClassName +" to host " + hostName, e);
					}
				}
			}
		}
		
		if(!injectionSuccess){
			// The static counter counts failures across all sessions.
			m_copyFailuresCounter++;			
			//keeping the last 5 messages and exceptions for copy to failures
			m_lastCopyFailures.put("Exception thrown at " + (new Date()),
					"Target Host: " + hostName + ". Unable to inject file " + sourceFile + " to " + targetDir +
					" due to the following exception: " + lastCopyException);
			throw new SessionException("Unable to inject file " + sourceFile + " to " + targetDir + " on host " + hostName,ITLException.COPY_FILE_PROBLEM,lastCopyException);
		}
		
		long duration = System.currentTimeMillis() - startTime;
		// On success, injector is still the one that broke out of the loop, so it is never null
		// here.
		ADLogger.performanceLogger.log(Level.FINE, "1005026", new Object[]{injector.getClass().getName(), "Copy file " + sourceFile +" to " + hostName +" (target dir): " +  targetDir, String.valueOf(duration)}, null);
	}

	/**
	 * @see com.sydalia.autodiscovery.shared.session.Session#getConnectionProperties()
	 */
	public ConnectionProperties getConnectionProperties(){
		return m_connectionProperties;
	}
	
	/**
	 * Sets the session connection properties by value runs several checks on the connection properties in order to ensure it is valid.
	 * @param properties - the connection properties.
	 * @throws an exception if the properties are invalid.
	 */
	private void setConnectionProperties(ConnectionProperties properties) throws SessionException {
		// Host name, OS type, password and user must be non-null. Empty strings pass these checks.
		m_connectionProperties = properties;
		
		if(m_connectionProperties.getHostName() == null){
			throw new SessionException("Unable to get host name (null) in order to establish session", ITLException.CREATE_SESSION_PROBLEM);
		}
		
		if(m_connectionProperties.getHostOSType() == null){
			throw new SessionException("Unable to get host type (null) in order to establish session", ITLException.CREATE_SESSION_PROBLEM);			
		}
		
		if(m_connectionProperties.getPassword() == null){
			throw new SessionException("Unable to get user password (null) in order to establish session", ITLException.CREATE_SESSION_PROBLEM);			
		}
		
		if(m_connectionProperties.getUser() == null){
			throw new SessionException("Unable to get user name (null) in order to establish session", ITLException.CREATE_SESSION_PROBLEM);			
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.autodiscovery.shared.session.Session#hasSevereErrorOccurred()
	 */
	public boolean hasSevereErrorOccurred(){
		return m_lastSevereException!=null;
	}
	
	public void setSevereErorrOccured(SessionException error){
		m_lastSevereException = error;
	}
	
	public void connectAndLogin() throws SessionException{
		// Order matters: connect, then login, then postLogin.
		connect();
		login();
	    postLogin () ;
	}
	
	public String toString(){
		return getSessionType() + ":" + m_connectionProperties.toString() + m_sessionContext.toString() + "\n";
	}

	protected abstract void login() throws SessionException ;
	
	protected abstract void connect() throws SessionException ;
	
	protected abstract void postLogin() throws SessionException ;
	
	public abstract boolean isConnected();

	public abstract void close() throws SessionException ;
	
	public abstract void runCommand(String command, InputStream commandInputStream,long timeout,OutputStream resultOutputStream) throws SessionException,TimeoutException;

	public abstract void runCommand(Command command, Properties envp,String workingDir ,long timeout,OutputStream resultOutputStream) throws SessionException,TimeoutException;

	public String getLineSeparetor() {
		return System.getProperty("line.separator");
	}
	
	/**
	 * @return the copyFailuresCounter
	 */
	public static int getCopyFailuresCounter(){
		return m_copyFailuresCounter;
	}
	
	/**
	 * @return the last copy failures
	 */
	public static synchronized Map<String, String> getLastCopyFailures(){
		Map<String, String> newMap = new HashMap<String, String>();
		// Callers get a copy, so later failures do not show up in the map they hold.
		newMap.putAll(m_lastCopyFailures);
		return newMap;
	}
	
	public boolean checkProgramExists(String programName) throws SessionException, TimeoutException{
		StringBuffer resultSB = new StringBuffer();
		boolean res = false;
		// If neither whereis nor which prints a path, the output is "prog=EMTPY". A found path
		// sits between "=" and the marker, so that text no longer appears. The timeout is 15*1000
		// = 15000 ms.
		runCommand("echo " + programName + "=`whereis "+ programName +" | grep /; which " + programName + " | grep /`"+"EMTPY", 15*1000l, resultSB);
		res =    resultSB.indexOf(programName+"=EMTPY") == -1
		      && resultSB.indexOf("no "+programName) == -1
		      && resultSB.length()>0;

	      String hostName = getConnectionProperties().getHostName();

	      if(res){
	     	   ADLogger.sharedlogger.log(Level.CONFIG, "1005033", new Object[] {programName,hostName,resultSB,"exists"});
	      }
	      else{
	    	  ADLogger.sharedlogger.log(Level.CONFIG, "1005033", new Object[] {programName,hostName,resultSB,"does not exist"});
	      }
		return res;	
	}
	
	public boolean isDirectoryExists(String targetDir) throws SessionException{
		boolean rc =false;
		StringBuffer resultSB = new StringBuffer();
 
		String command = "test -d " + targetDir + "; echo exists=$?" 
						+ ";" 
						+ "test -w " + targetDir + "; echo writable=$?" 
						+ ";" 
						+ "test -r " + targetDir + "; echo readable=$?";
		try {
			runCommand(command, getSessionConfig().getInjectionRunCommandTimeout(), resultSB);
			// The result is true unless the output contains "exists=1", the exit status of a
			// failed "test -d". The writable and readable lines do not affect it, and empty output
			// counts as existing.
			rc = resultSB.indexOf("exists=1") <= -1;
			if (rc){
				ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Directory "+targetDir+" exists on server ",null);
			}
			else{
				ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Directory "+targetDir+" does not exists on server ",null);
			}
		}
		catch (TimeoutException ex) {
			// A timeout is logged and reported as false rather than thrown.
			ADLogger.sharedlogger.log(Level.WARNING, "1005017", new Object[] {targetDir}, ex);
		}
		return rc;
	}

	protected abstract String getDirCreateCommand(); 

	public void createDirectory(String directory)throws SessionException, TimeoutException{
		StringBuffer resultSB = new StringBuffer();
		runCommand(getDirCreateCommand() + " " + directory, 15l*1000l, resultSB);
		// Any output from the create command counts as failure. The command has a 15000 ms
		// timeout.
		if (resultSB.length() >0){
			// Unexpected content in result buffer. Something is wrong...
			Object[] resourceArgs004 = {directory,m_connectionProperties.getHostName(), getClass().getName(), "Expected empty resultBuffer from runCommand but was: "+ resultSB};
			ADLogger.sharedlogger.log(Level.SEVERE, "1005004", resourceArgs004);			
			throw new SessionException("1005004", resourceArgs004 , 
					ITLException.CREATE_DIR_PROBLEM);
		}
	}

}
