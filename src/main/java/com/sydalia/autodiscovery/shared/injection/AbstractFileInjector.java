package com.sydalia.autodiscovery.shared.injection;

import com.sydalia.autodiscovery.shared.CopyFileException;
import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.session.Session;
import com.sydalia.autodiscovery.shared.session.SessionConfig;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.FileUtils;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;

/**
 * implements FileInjector 
 * An abstract implementation of FileInjector, for such: constructor that get Session object, exception throwing policy for the injection methods and
 * post/pre injection operations.
 * Concrete injector classes should extend this class. 
 */
public abstract class AbstractFileInjector implements FileInjector
{

    /**
     * file permissions (e.g. chmod) with full permissions: read, write and execute
     */
    public static final String FULL_PERMISSIONS = "777";
    
    /**
     * injection directory (inject locations)
     */
    private String m_fullPathTargetDir = "";

    /**
     * the session used to perform the injection commands.
     */
    protected Session m_session = null;
    
    /**
     * the default timeout per injection run command
     */
    protected long m_defaultInjectionRunCommandTimeout = 0;

    /**
     * host name of the ACTIVE Agent.
     */
    protected String m_hostName = ""; 
    
    /**
     * Constructor
     * @param session
     *            the Session object that will be used to execute the injection commands.
     * @throws SessionException
     * @throws CopyFileException
     */
    protected AbstractFileInjector(Session session) throws SessionException, CopyFileException
    {
        m_session = session;
        // The session config is read here, so a null session fails at construction.
        m_defaultInjectionRunCommandTimeout = (getSessionConfig()).getInjectionRunCommandTimeout();
    }

    /**
     * injects ascii file.
     * Calls internally to injectFile method with isAscii param set to true.
     * 
     * @param sourceFile
     *            complete path of the source file
     * @param targetDir
     *            target directory (complete path)
     * @param timeout
     *            timeframe in ms in which the injection must be completed
     * @throws SessionException
     * @throws CopyFileException
     */
    @Override
    public void injectAsciiFile(String sourceFile, String targetDir, long timeout) throws SessionException, CopyFileException, TimeoutException {
        injectFile(sourceFile, targetDir, true, timeout);
    }

    /**
     * injects binary file.
     * Calls internally to injectFile method with isAscii param set to false.
     * 
     * @param sourceFile
     *            complete path of the source file
     * @param targetDir
     *            target directory (complete path)
     * @param timeout
     *            timeframe in ms in which the injection must be completed
     * @throws SessionException
     * @throws CopyFileException
     */
    @Override
    public void injectBinaryFile(String sourceFile, String targetDir, long timeout) throws SessionException, CopyFileException, TimeoutException {
        injectFile(sourceFile, targetDir, false, timeout);
    }
    
    /**
     * injects source file.
     * Calls internally to injectFiles method with one array element that holds the source file.
     * 
     * @param sourceFile complete path of the source file 
     * @param targetDir target directory (complete path)
     * @param isAscii true if the source file is ascii file, false if it's binary file.
     * @param timeout the timeframe in ms in which the injection must be completed
     * @throws SessionException
     * @throws CopyFileException
     * @throws TimeoutException
     */
    @Override
    public void injectFile(String sourceFile, String targetDir, boolean isAscii, long timeout) throws SessionException, CopyFileException, TimeoutException {
        String[] sourceFiles = new String[1];
        sourceFiles[0] = sourceFile; 
        // A single file goes through the batch path with a one-element array, so pre/post
        // injection runs once for it.
        injectFiles(sourceFiles, targetDir, isAscii, timeout);
    }
    
	/**
	 * injects source files.
	 * If timeout given is -1 than it means its infinite time for the injection to complete, so no CopyFileRun thread will be activated.
	 * In this case injectFiles method will be invoked.
	 * Otherwise, the operation of injection will be done in separate (background) thread (CopyFileRun). 
	 * If [ the operation will require more then the amount of timeout given ] OR	[ an exception occurred] OR [ pre\post injection exception occurred],
	 * than the method will throw an exception; on timeout the running thread is only flagged, not interrupted.
	 * Concrete injector classes must handle/be cautious part of this issue within their implementation of injectFiles method.
	 * 
	 * @param sourceFiles
	 *            complete paths of the source files
	 * @param targetDir
	 *            target directory (complete path)
	 * @param isAscii
	 *            indicates if the file is ascii or binary
	 * @param timeout
	 *            timeframe in ms in which the injection must be completed
	 * @throws SessionException
	 * @throws TimeoutException
	 * @throws CopyFileException
	 *             some other exception
	 */
    @Override
    public void injectFiles(String[] sourceFiles, String targetDir, boolean isAscii, long timeout) throws SessionException, CopyFileException, TimeoutException
    {
	    // Joined list used only for log and error messages; for example, ["a","b"] becomes "a,b".
	    String sourceFilesStr = StringUtils.getConcatenatedString(sourceFiles, ",");
	    ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, 
	                               "Requested to inject " + sourceFilesStr + " to " + targetDir + " on host " + m_hostName + " in timeframe " + timeout + " milliseconds", null);
	    
	    // -1 means no time limit: the work runs on the calling thread, and any exception passes
	    // through unchanged.
	    if (timeout == NO_TIMEOUT) 
	    {
	    	//inject without timeout
	    	injectFiles(sourceFiles, targetDir, isAscii);
	    }
	    else // inject with timeout
	    {
		    CopyFileRun copyFileRun = new CopyFileRun(this, sourceFiles ,targetDir, isAscii);
		    Thread copyFileThread = new Thread(copyFileRun);
		    copyFileThread.start();
		    
		    try 
		    {
			    // An interrupt while waiting is swallowed; the isAlive check below then decides
			    // whether to report a timeout.
			    copyFileThread.join(timeout);
		    } 
		    catch (InterruptedException itrEx) 
		    {
		    }
	
		    // On timeout the worker thread is only flagged, never stopped, so it may keep copying
		    // after the exception is thrown.
		    if(copyFileThread.isAlive())
		    {
		    	//timeout exceeded case
		    	copyFileRun.setTimeoutOccured(true);
			    final String[] errorArgs = new String[]{sourceFilesStr, targetDir, m_hostName, Long.toString(timeout)};
	
			    ADLogger.sharedlogger.log(Level.WARNING, "1005053",  errorArgs);
		        throw new TimeoutException("1005053", errorArgs);
		    }
		    
		    // Exceptions from the worker thread are rethrown on the calling thread. Types other
		    // than the two checked ones are wrapped as GENERAL_PROBLEM.
		    final Exception exceptionThrown = copyFileRun.getExceptionThrown();
		    if(exceptionThrown != null) //exception case of sub thread
		    {
		        if(exceptionThrown instanceof SessionException) {
		        	throw (SessionException)exceptionThrown; 
		        }
		        if(exceptionThrown instanceof CopyFileException) {
		        	throw (CopyFileException)exceptionThrown; 
                }
		        
	            throw new CopyFileException("Unexpected exception", ITLException.GENERAL_PROBLEM, exceptionThrown);
		    }
	    }
	}
    
    /**
	 * Injects source files. Wraps the concrete injection process of files with: 
     * 1) Preparation operations (preInject method) . 
     * 2) Sequential injection of the given source files (by calling injectFile0 method).  
     * 3) Post injection operation (postInject method)
     * 
	 * @param sourceFiles
	 *            complete paths of the source files
	 * @param targetDir
	 *            target directory (complete path)
	 * @param isAscii
	 *            indicates if the file is ascii or binary
	 * @throws SessionException
	 * @throws CopyFileException
	 *             some other exception
	 */
    public void injectFiles(String[] sourceFiles, String targetDir, boolean isAscii) throws SessionException, CopyFileException
    {
        /*
         * indicates if a session exception occurred during injection process.
         * If such exception occurred, post injection operation will not be performed.
         * Otherwise, post injection operation will be performed even if another exception occurred.
         */
        boolean sessionExceptionOccurred = false;
        
        // Order matters: preInject creates the target directory that injectFile0 relies on.
        try 
        {
    	    preInject(targetDir, isAscii);
    	    
            for(int i = 0 ; i < sourceFiles.length ; i++)
    	    {
	    	    String sourceFileName = sourceFiles[i];
	    	    
	    	    //if source file does not exists throw exception
	    	    File sourceFile = new File(sourceFileName);
	    	    // The existence check is on the local file system, and it stops the batch at the
	    	    // first missing file; files already injected stay in place.
	    	    if (!sourceFile.exists())
	    	    {
	    	        ADLogger.sharedlogger.log(Level.SEVERE, "1005018", new Object[]{sourceFileName});
		
	    	        throw new CopyFileException("File "+ sourceFileName + " does not exists" , ITLException.FILE_NOT_EXISTS);
	    	    }
		
	    	    injectFile0(sourceFileName, isAscii);
	        }
        } 
        catch (SessionException se) 
        {
            // The flag is set before the rethrow so the finally block skips postInject, since the
            // session is presumed unusable.
            sessionExceptionOccurred = true;
        	throw se;
        }
        finally 
        {
            // postInject also runs after a CopyFileException. Its own failure is only logged, so
            // it never hides the first exception.
            try 
            {
            	if(!sessionExceptionOccurred)
            	    postInject();
            } 
            catch (Exception ex) 
            {
                ADLogger.sharedlogger.log(Level.WARNING, "1005040", new Object[] { getClass().getName(), m_hostName }, ex);
            }
        }
    }
    
    /**
     * post injection process. Empty implementation as the default. Subclasses may override this method.
     * This method is invoked AFTER injection of ALL files performed.
     * 
     * @throws SessionException
     * @throws CopyFileException
     */
    protected void postInject() throws SessionException, CopyFileException {
        //empty implementation, should be overriden by subclasses if necessary
    }
    
    /**
     * injects a source file. All actions needed to be done by concrete injector class are performed within this method.
     * 
     * @param sourceFile complete path of the source file 
     * @param isAscii true if the source file is ascii
     * @throws SessionException
     * @throws CopyFileException
     */
    protected abstract void injectFile0(String sourceFile, boolean isAscii) throws SessionException, CopyFileException;
    
	/**
	 * pre injection process. Creates target directory. Can be extended by subclasses
     * 
     * @param targetDir target directory (complete path)
     * @param isAscii true if the source file is ascii
     * @throws SessionException
     * @throws CopyFileException
     */
    protected void preInject(String targetDir, boolean IsAscii) throws SessionException, CopyFileException
    {
        createTargetDir(targetDir);
    }
    
    /**
     * creates target directory.
     * Steps:
     * 1) Calculates fullPathDir from the given targetDir.
     * 2) Converts fullPathDir to fullPath where the slashes are converted acording to the type of the OS system ('/' for unix, '\' for windows)
     * 3) Creates target directory.
     * 
     * @param targetDir target directory (complete path)
     * @throws SessionException already thrown by createDirectory of session 
     * @throws CopyFileException which wrap TimeoutException which can be thrown by createDirectory method of session
     */
    protected void createTargetDir(String targetDir) throws SessionException, CopyFileException 
    {
        //calculate FullPathTargetDir from TargetDir
        String currInjectDir = calculateFullPath(targetDir);
        // Path separators are rewritten for the remote OS type before the directory is created.
        String convertedFullPath = FileUtils.convertPathByOsType(m_session.getConnectionProperties().getHostOSType(), currInjectDir);
        createTargetDir0(convertedFullPath);
    }

    /**
     * converts target directory path (can be relative path or full path) to a full path
     * @param targetDir target directory (complete path)
     * @return full path target directory
     * @throws SessionException
     * @throws CopyFileException
     */
    private String calculateFullPath(final String targetDir) throws SessionException, CopyFileException {
        String fullPathInjectDir = "";
        final String pathSeperator = FileUtils.getPathSeperatorByOs(m_session.getConnectionProperties().getHostOSType());
        
        // A null or empty target is rejected with CREATE_DIR_PROBLEM before any remote command
        // runs.
        if (targetDir == null || targetDir.equals(""))
        {
            Object[] resourceArgs = new Object[] {this.getClass().getName()};
            ADLogger.sharedlogger.log(Level.SEVERE, "1005045", resourceArgs);
            throw new CopyFileException("1005045", resourceArgs,
                    ITLException.CREATE_DIR_PROBLEM);
        }
        else
        {
            // if the target dir isn't full path string - prefix it with host pwd working directory
            final String targetDirPrefix = FileUtils.getFilePrefix(targetDir);
            // An empty prefix means a relative path. It is resolved against the remote pwd, e.g.
            // "/home/u" + "/" + "tmp" gives "/home/u/tmp".
            if (targetDirPrefix.equals(""))
                fullPathInjectDir = getSessionPwd() + pathSeperator + targetDir;
            else
                fullPathInjectDir = targetDir;
                
            // The stored path has its spaces escaped for shell use, but the returned path is left
            // unescaped; injectFile0 reads the escaped one.
            m_fullPathTargetDir = new EnhancedString(fullPathInjectDir).replaceAll(" ", "\\ ");
            
        }
        
        ADLogger.sharedlogger.finer(this.getClass().getName() + ": Current inject directory: " + fullPathInjectDir);
        return fullPathInjectDir;
    }
    
    /**
     * Create directory. Get full path directory as parameter.
     * First checks if directory exists. if it already exists, nothing will be done.
     * If does not exists, will be created.
     * 
     * @param fullPathDir target directory (full path) to be created
     * @throws SessionException
     * @throws CopyFileException
     */
    protected void createTargetDir0(String fullPathDir) throws SessionException, CopyFileException {
        // check if the dir exist to save time
        if (! m_session.isDirectoryExists(fullPathDir)) {
	        // The start time is taken only when the directory is created, so the performance log
	        // covers creation and chmod.
	        final long startTime = System.currentTimeMillis();
	        
	        try
	        {
	            m_session.createDirectory(fullPathDir);
	        }
	        catch (TimeoutException ex)
	        {
	            Object[] resourceArgs = new Object[] {fullPathDir, m_hostName, this.getClass().getName(), ex.getCause()};
	            ADLogger.sharedlogger.log(Level.SEVERE, "1005004", resourceArgs, ex);
	            
	            // A timeout is rethrown as a CopyFileException, keeping the original exception as
	            // the cause.
	            throw new CopyFileException("1005004", resourceArgs, ITLException.CREATE_DIR_PROBLEM, ex);
	        }
	        catch (SessionException ex)
	        {
	            Object[] resourceArgs = new Object[] {fullPathDir, m_hostName, this.getClass().getName(), ex.getCause()};
	            
	            // A session failure here is rethrown as a CopyFileException and is not logged at
	            // this point.
	            throw new CopyFileException("1005004", resourceArgs, ITLException.CREATE_DIR_PROBLEM, ex);
	        }
	        
	        // A new directory is opened up to 777; a directory that already existed keeps its
	        // permissions.
	        setPermissions(new EnhancedString(fullPathDir).replaceAll(" ", "\\ "), FULL_PERMISSIONS);
	        
	        ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Directory " + fullPathDir + " created successfully on server " + m_hostName, null);
	        
	        final long endTime = System.currentTimeMillis();
	        ADLogger.performanceLogger.log(Level.FINER, "1005026", new Object[]{this.getClass().getName(),  "creating directory " + fullPathDir + " on host " + m_hostName, "" + (endTime - startTime)}, null);
        }
    }

    /**
     * closes connection to remote host.
     * 
     * @throws SessionException
     */
	@Override
	public abstract void close() throws SessionException;

	/** 
	 * @return true if injector is valid
	 */
	@Override
	public abstract boolean isValid() throws SessionException;

	/**
     * connects the session to given active agent.
     * 
     * @param activeAgentHostName
     *            active agent host name to ba connected to
     * @param userName
     *           userName for the session's remote login
     * @param password
     *           password for the session's remote login 
     * @throws SessionException
     * @throws CopyFileException
     */
    @Override
    public void connectAndLogin(String activeAgentHostName, String userName, String password) throws SessionException, CopyFileException
    {
    	// The host name is set before login so that every later log and error message names this
    	// host.
    	m_hostName = activeAgentHostName;
    	connectAndLogin(userName, password);
    }
    
    /**
     * connects the session to host.
     * 
     * @param userName
     *           userName for the session's remote login
     * @param password
     *           password for the session's remote login 
     * @throws SessionException
     * @throws CopyFileException
     */
    protected abstract void connectAndLogin(String userName, String password) throws SessionException, CopyFileException;
	
    /**
     * @return description of the Injector.
     */
	@Override
	public abstract String toString();
	
	/**
	 * Set "chmod" of file/folder to requested permissions
	 * 
	 * @param fullPathTarget
	 *            target file/folder path
	 * @param permissions
	 *            permission to set
	 * @throws SessionException
	 * @throws CopyFileException
	 */
    protected void setPermissions(String fullPathTarget, String permissions) throws SessionException, CopyFileException {
        try
        {
            StringBuffer resultSB = new StringBuffer();
            // The chmod gets a fixed 30-second limit rather than the configured injection timeout.
            m_session.runCommand("chmod " + permissions + " " + fullPathTarget, 30000L, resultSB);
            
            // chmod prints nothing on success, so any output at all is treated as a failure.
            if (resultSB.length() > 0)
            {
                Object[] resourceArgs = new Object[] {this.getClass().getName(), permissions, fullPathTarget, m_hostName, ". Expected empty resultBuffer from runCommand but was: " + resultSB};
                ADLogger.sharedlogger.log(Level.SEVERE, "1005025", resourceArgs);
                throw new CopyFileException("1005025", resourceArgs, ITLException.CHANGE_PERMISSIONS_PROBLEM);
            }
        } 
        catch (TimeoutException ex)
        {
            Object[] resourceArgs = new Object[] {this.getClass().getName(), permissions, fullPathTarget, m_hostName, ex.getCause()};
            ADLogger.sharedlogger.log(Level.SEVERE, "1005025", resourceArgs, ex);
            throw new CopyFileException("1005025", resourceArgs, ITLException.CHANGE_PERMISSIONS_PROBLEM, ex);
        }
    }
    
    /**
     * @return agent session's configured object. All session properties are initialized under it.
     * The default injection run command timeout is one of the properties.
     */
    @Override
    public SessionConfig getSessionConfig() {
        return m_session.getSessionConfig();
    }
    
    /**
     * Retrieves the user's current working directory on the remote host, and trims any extra spaces from the received result
     * 
     * @throws CopyFileException
     *             
     * @throws SessionException
     * @return the pwd result string that was received from command execution
     */
    protected String getSessionPwd() throws CopyFileException, SessionException {
        final String PWD_CMD_LINUX = "pwd";
        StringBuffer resultSB = new StringBuffer();
        
        String returnPwd = null;
        try {
            m_session.runCommand(PWD_CMD_LINUX, m_defaultInjectionRunCommandTimeout, resultSB);
        } catch (TimeoutException ex) {
            Object[] resourceArgs = new Object[] { ex.getCause() };
            ADLogger.sharedlogger.log(Level.SEVERE, "1005039", resourceArgs, ex);
            
            throw new CopyFileException("1005039", resourceArgs, ITLException.CREATE_DIR_PROBLEM, ex);
        }
        
        // Only output starting with '/' is accepted as a path, so empty or error output fails with
        // CREATE_DIR_PROBLEM.
        if (resultSB.length() > 0 && resultSB.charAt(0) == '/')
            returnPwd = resultSB.toString().trim();
        else
        {
            Object[] resourceArgs = new Object[] {"Expected result to start with '/' but got " + resultSB};            
            ADLogger.sharedlogger.log(Level.SEVERE, "1005039", resourceArgs);
            throw new CopyFileException("1005039", resourceArgs, ITLException.CREATE_DIR_PROBLEM);
        }
        
        return returnPwd;
    }
    
    /**
     * Changes directory on the remote host.
     * 
     * @param targetDir
     *           the (full path) target directory to be changed to.
     * @throws CopyFileException
     * @throws SessionException
     */
    protected void changeDirectory(String targetDir) throws SessionException, CopyFileException {
        StringBuffer resultSB = new StringBuffer();
               
        try
        {
            m_session.runCommand("cd " + targetDir, m_defaultInjectionRunCommandTimeout, resultSB);
    
            // A successful cd prints nothing, so any output is reported as a failure.
            if (resultSB.length() > 0)
            {
                Object[] resourceArgs = new Object[] {this.getClass().getName(), targetDir, m_hostName, "Expected empty result buffer but got " + resultSB};
                ADLogger.sharedlogger.log(Level.SEVERE, "1005035", resourceArgs);
                throw new CopyFileException("1005035", resourceArgs, ITLException.CREATE_DIR_PROBLEM);
            }
        } 
        catch (TimeoutException ex)
        {
            Object[] resourceArgs = new Object[] {this.getClass().getName(), targetDir, m_hostName, ex.getCause()};
            ADLogger.sharedlogger.log(Level.SEVERE, "1005035", resourceArgs, ex);
            throw new CopyFileException("1005035", resourceArgs, ITLException.CREATE_DIR_PROBLEM, ex);
        }
    }

    /**
     * @return Full path Target Directory string value
     */
    protected String getFullPathTargetDir() {
        return m_fullPathTargetDir;
    }
}
