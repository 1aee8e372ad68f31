package com.sydalia.autodiscovery.shared.injection;

import com.sydalia.autodiscovery.shared.CopyFileException;
import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.session.SSHSession;
import com.sydalia.autodiscovery.shared.session.Session;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.OSPlatform;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;
import com.sshtools.j2ssh.ScpClient;

import java.io.File;
import java.io.IOException;

/**
 * This FileInjector uses the SCP client of an SSH session to copy a file to a remote host.
 *
 */
public class SCPFileInjector extends AbstractFileInjector
{
	private ScpClient m_scpClient = null;
	private static final String SCP_INJECTOR = "SCP";

	protected SCPFileInjector(Session session) 
		throws SessionException, CopyFileException
	{
		super(session);
		// Only SSH sessions can supply an ScpClient, so other session types are rejected at
		// construction with resource 1005023.
		if ( ! (session instanceof SSHSession))
		{
			Object [] resourceArgs023 = new Object [] { this.getClass().getName(),session.getSessionType() };
			ADLogger.sharedlogger.log(Level.CONFIG,"1005023",resourceArgs023);
			throw new CopyFileException("1005023",resourceArgs023,ITLException.CREATE_INJECTOR_PROBLEM);		
		}
	}
	
	/**
	 * Copies a single file into the target dir and sets its permissions.
	 */
	protected void injectFile0(String sourceFile,boolean isAscii) throws SessionException, CopyFileException 
	{
		File localFile = new File(sourceFile);
		String fileName = localFile.getName();
		String remoteFileFullName = getFullPathTargetDir()+"/"+fileName;		

		// m_scpClient is null until connectAndLogin runs, and again after close(); copying in that
		// state fails with resource 1005027.
		if (m_scpClient != null)
		{
			long startTime = System.currentTimeMillis();
			try
			{
				//J2SSH already throws an exception if copy did not succeed
				m_scpClient.put(localFile.getAbsolutePath(),remoteFileFullName,false);
			} 
			catch (IOException ex)
			{
				throw handleSCPException(sourceFile, ex); 
			}
			long endTime = System.currentTimeMillis();		
			ADLogger.performanceLogger.log(
				Level.FINER,
				"1005026",
				new Object[] {SCP_INJECTOR,"injecting file "+new File(sourceFile).getAbsolutePath(),""+(endTime - startTime)},
				null);
			setPermissions(remoteFileFullName, "755");
		}
		else
		{
			//We should not get here...maybe SSH session is null or not connected?
			Object [] resourceArgs = new Object [] { "scp",sourceFile,remoteFileFullName};
			ADLogger.sharedlogger.log(Level.SEVERE,"1005027",resourceArgs);
			throw new CopyFileException(
				"1005027",
				resourceArgs,ITLException.INJECT_FILE_PROBLEM);
		}
	}
	
	/**
	 * Creates a CopyFileException out of the original ex, but using some heuristics
	 * for intuitively cathing if openssh is in use
	 * @param sourceFile
	 * @param ex
	 * @return
	 */
	private CopyFileException handleSCPException(String sourceFile, Exception ex)
	{
		CopyFileException rcException = null;
		StringBuffer osName = new StringBuffer();
		String errorMessageStack = EnhancedString.lower(StringUtils.getStackTraceStr(ex));
		String causeMessage;
		int injectionExceptionType;
		OSPlatform.OSFlavor osFlavor = null;
		
		// Only an unexpected-EOF error triggers the OS probe. It is classified as type 18 when the
		// remote uname reports OSF1, and as the generic type 10 otherwise, including when the
		// probe fails.
		if (errorMessageStack.indexOf("scp returned unexpected eof") >= 0 )
		{
			try
			{
				m_session.runCommand("uname -s",3000,osName);
				osFlavor = OSPlatform.translateOSNameToFlavor(osName.toString());
			}
			catch (ITLException e)
			{
				ADLogger.sharedlogger.log(Level.FINE,"unable to determine remote host os flavor. Session:"+this,null,e);
				//simply drop it without further fail
			}
			if (osFlavor == OSPlatform.OSFlavor.OSF1)
			{
				causeMessage = "scp is not supported on OSF1 servers, unless open ssh is installed. SCP error: "+ex.getMessage();
				injectionExceptionType = ITLException.SCP_NOT_SUPPORTED_ON_OSF1;
			}
			else
			{
				// ex.getMessage() may be null, so it is converted with String.valueOf rather than
				// dereferenced.
				causeMessage = String.valueOf(ex.getMessage());
				injectionExceptionType = ITLException.INJECT_FILE_PROBLEM;	
			}
		} 						
		else
		{
			causeMessage = String.valueOf(ex.getMessage());
			injectionExceptionType = ITLException.INJECT_FILE_PROBLEM;	
		} 
		Object [] resourceArgs = new Object [] {this.getClass().getName(),sourceFile,getFullPathTargetDir(),m_hostName,causeMessage};
		ADLogger.sharedlogger.log(Level.SEVERE,"1005002",resourceArgs,ex);
		rcException = new CopyFileException("1005002",resourceArgs,injectionExceptionType,ex);
		return rcException;
	}	
	

	/**
	 * @see com.sydalia.autodiscovery.shared.injection.FileInjector#close()
	 */
	public void close() throws SessionException
	{
		//We shall not close the SSh session..it may be used afterwards by others.
		m_scpClient = null;

	}

	/**
	 * @see com.sydalia.autodiscovery.shared.injection.FileInjector#isValid()
	 */
	
	public boolean isValid() throws SessionException
	{
		boolean rc = false;
		try {
			// When the session cannot find scp, validation still passes. Only a timeout makes the
			// result false.
			rc = m_session.checkProgramExists("scp");
			if (!rc)
			{
				//scp was not found by the session; the j2ssh-core 0.2.9 ScpClient has no scp path
				//setting and runs "scp" as the remote shell finds it
				rc = true;
			}
		} catch (TimeoutException ex){
			ADLogger.sharedlogger.log(Level.WARNING,"1005014",new Object [] {"scp",m_hostName},ex);
		}
		
	
		return rc;
	}

	/**
	 * 
	 * @see com.sydalia.autodiscovery.shared.injection.AbstractFileInjector#connectAndLogin(String, String)
	 * 
	 */
	protected void connectAndLogin(String userName, String password) throws SessionException, CopyFileException 
	{
		// Nothing is connected and the credentials are unused; the SCP client comes from the
		// already connected SSH session.
		m_scpClient = ((SSHSession)m_session).getScpClient();		
	}
		
	public String toString()
	{
		return "SCP Injector.\nSession: "+m_session;
	}

	public String getInjectorNiceName()
	{
		return SCP_INJECTOR;
	}


}
