/*
 * Copies local files to a remote host over FTP with Apache Commons Net. connectAndLogin opens the
 * control connection on the configured port and logs in, createTargetDir0 builds the target path
 * one directory at a time, and injectFile0 uploads each file in binary passive mode and then sets
 * mode 755. isValid checks that the client is connected and that FTP sees the same absolute paths
 * as the shell session. close logs out, disconnects and drops the client.
 */
package com.sydalia.autodiscovery.shared.injection;

import com.sydalia.autodiscovery.shared.CopyFileException;
import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.session.Session;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.FileUtils;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * This FileInjector uses FTP to copy a file to a remote host.
 *
 */
public class FTPFileInjector extends AbstractFileInjector
{
	/**
	 * Owned by this injector; close sets it to null, after which isValid returns false.
	 */
	private FTPClient m_ftpClient = null;
	/**
	 * Read from the session config once at construction and reused in log arguments.
	 */
	private int m_ftpPort;
	private static final String FTP_INJECTOR = "FTP";

	/**
	 * @param session
	 * @throws SessionException
	 * @throws CopyFileException
	 */
	protected FTPFileInjector(Session session) throws SessionException, CopyFileException
	{
		super(session);
		m_ftpClient= new FTPClient();
		m_ftpPort = getSessionConfig().getFtpPort();
		// Makes connect(hostName) use the configured port instead of the FTP default.
		m_ftpClient.setDefaultPort(m_ftpPort);	

	}
	
	/**
	 * Connects to remote host,
	 */
	private void connect(String hostName) throws SessionException, CopyFileException 
	{		
		int reply;
		try
		{
			// Elapsed milliseconds up to a successful reply go to the performance logger.
			long startTime = System.currentTimeMillis();
			m_ftpClient.connect(hostName);
			reply = m_ftpClient.getReplyCode();
			// The socket can open while the server greeting is negative, so the reply code is
			// checked separately.
			if (!FTPReply.isPositiveCompletion(reply))
			{
				// Drop the socket before throwing so a refused connection does not stay open.
				m_ftpClient.disconnect();
				Object [] resourceArgs = new Object [] {hostName,new Integer(m_ftpPort),"ftp",m_ftpClient.getReplyString()};
				ADLogger.sharedlogger.log(Level.CONFIG,"1005000",resourceArgs);	
				throw new CopyFileException("1005000",resourceArgs,ITLException.CREATE_INJECTOR_PROBLEM);
			}
			ADLogger.sharedlogger.log(Level.FINER,ADLogger.NO_RESOURCE,
			"FTP connected successfully to server "+hostName+" on port "+m_ftpPort,null);
			long endTime = System.currentTimeMillis();
			ADLogger.performanceLogger.log(
				Level.FINER,
				"1005026",
				new Object[] {FTP_INJECTOR,"connecting",""+(endTime - startTime)},
				null);
		}
		catch (IOException ioex)
		{
			String replyString="";
			if (m_ftpClient != null)
			{
				replyString = m_ftpClient.getReplyString();
			}
			// The reply string is read first because close sets the client to null.
			close();
			Object [] resourceArgs = new Object [] {hostName,new Integer(m_ftpPort),"ftp",replyString};
			ADLogger.sharedlogger.log(Level.CONFIG,"1005000",resourceArgs,ioex);	
			throw new CopyFileException("1005000",resourceArgs,ITLException.CREATE_INJECTOR_PROBLEM,ioex);
		}
	}
	
	/**
	 * Performs login, after connect has been performed.
	 */
	private void login(String hostName,String user, String password) throws SessionException, CopyFileException 
	{
		try {
			long startTime = System.currentTimeMillis();
			// login returns false, rather than throwing, when the server rejects the credentials.
			if (!m_ftpClient.login(user, password)) 
			{
				String replyString="";
				if (m_ftpClient != null)
				{
					replyString = m_ftpClient.getReplyString();
				}
				// Closing here also sets the client to null, which isValid then treats as not
				// connected.
				close();	
				Object [] resourceArgs = new Object [] {hostName,user,"ftp",replyString};		
				ADLogger.sharedlogger.log(Level.CONFIG,"1005001",resourceArgs);
				throw new CopyFileException("1005001",resourceArgs,ITLException.CREATE_INJECTOR_PROBLEM);
			}
			ADLogger.sharedlogger.log(Level.FINER,ADLogger.NO_RESOURCE,
			"FTP login successful to server "+hostName+" with user "+user,null);
			long endTime = System.currentTimeMillis();
			ADLogger.performanceLogger.log(
				Level.FINER,
				"1005026",
				new Object[] {FTP_INJECTOR,"login",""+(endTime - startTime)},
				null);
		} 
		catch (IOException ex) 
		{
			Object [] resourceArgs = new Object [] {hostName,user,"ftp",m_ftpClient.getReplyString()};		
			ADLogger.sharedlogger.log(Level.CONFIG,"1005001",resourceArgs,ex);
			throw new CopyFileException("1005001",resourceArgs,ITLException.CREATE_INJECTOR_PROBLEM,ex);

		}
	}
	
	/**
	 * Copies a single file into the target dir and sets its permissions.
	 */
	protected void injectFile0(String sourceFile,boolean isAscii) throws SessionException, CopyFileException 
	{
		String remoteFileFullName="";
		InputStream in = null;
		boolean success=false;
		long startTime = System.currentTimeMillis();
		
		try 
		{
			m_ftpClient.setFileType(FTP.BINARY_FILE_TYPE); //isAscii is ignored, files are always sent as binary
			// Set on every upload; the client opens each data connection to the server.
			m_ftpClient.enterLocalPassiveMode();		
			// For example, source "/data/scan.sh" with target "/opt/ad" gives "/opt/ad/scan.sh";
			// only the source's file name is kept.
			remoteFileFullName = getFullPathTargetDir()+"/"+new File(sourceFile).getName();
			in = new FileInputStream(sourceFile);
			// storeFile reports a rejected transfer by returning false, so success is tested
			// below, after the stream is closed.
			success = m_ftpClient.storeFile(remoteFileFullName,in);

			
		}
		catch (IOException ex)
		{
			Object [] resourceArgs = new Object [] {this.getClass().getName(),sourceFile,getFullPathTargetDir(),m_hostName,ex.getCause()};
			ADLogger.sharedlogger.log(Level.SEVERE,"1005002",resourceArgs,ex);	
			throw new CopyFileException("1005002",resourceArgs,ITLException.INJECT_FILE_PROBLEM,ex);
		}
		finally 
		{
			try
			{
				if (in != null)
				{
					in.close();	
				}
				
			}
			catch (Exception ex){}
		} 
		if (!success)
		{
			ADLogger.sharedlogger.log(Level.SEVERE,"1005002",new Object [] {"FTPInjector",sourceFile,
				getFullPathTargetDir(),m_hostName,m_ftpClient.getReplyString()});
			throw new CopyFileException("Failed to inject file "+sourceFile+" to "+remoteFileFullName+":\n"+
				m_ftpClient.getReplyString(),ITLException.INJECT_FILE_PROBLEM);
		}
		long endTime = System.currentTimeMillis();
		ADLogger.performanceLogger.log(
			Level.FINER,
			"1005026",
			new Object[] {FTP_INJECTOR,"injecting file "+new File(sourceFile).getAbsolutePath(),""+(endTime - startTime)},
			null);
		// Permissions are set only after a successful upload, since every failure path above
		// throws.
		setPermissions(remoteFileFullName, "755");
	}
	
	
	private void createSingleDir(String dirToCreate) throws SessionException, CopyFileException
	{
		boolean indDirCreated=false;
		// The existence check goes through the shell session, so an FTP call is made only for
		// directories it reports missing.
		if (!m_session.isDirectoryExists(dirToCreate))
		{
			long startTime = System.currentTimeMillis();
			try
			{
				indDirCreated = m_ftpClient.makeDirectory(dirToCreate);
				// Lowercased and trimmed so the exists-phrases below match regardless of case or
				// surrounding whitespace.
				String stReply = EnhancedString.lower(m_ftpClient.getReplyString().trim());				
				if (!indDirCreated)
				{
					// A refused mkdir whose reply says the path already exists is treated as
					// success and falls through to the success log.
					if (stReply.indexOf("file exists") > -1 || stReply.indexOf("directory exists") > -1)
					{
						//the directory already exists, nothing to do
					}
					else
					{
						Object [] resourceArgs = new Object [] { dirToCreate,m_hostName,this.getClass().getName(),stReply};
						ADLogger.sharedlogger.log(Level.SEVERE,"1005004",resourceArgs);
						throw new CopyFileException("1005004",resourceArgs,ITLException.CREATE_DIR_PROBLEM);
					}
				}
				ADLogger.sharedlogger.log(Level.FINER,ADLogger.NO_RESOURCE,
				"Directory "+dirToCreate+" created successfully on server "+m_hostName,null);
				long endTime = System.currentTimeMillis();
				ADLogger.performanceLogger.log(
					Level.FINER,
					"1005026",
					new Object[] {FTP_INJECTOR,"creating dir "+dirToCreate,""+(endTime - startTime)},
					null);
			}
			catch (IOException ex)
			{
				Object [] resourceArgs = new Object [] {dirToCreate,m_hostName,this.getClass().getName(),m_ftpClient.getReplyString()};
				ADLogger.sharedlogger.log(Level.SEVERE,"1005004",resourceArgs,ex);
				throw new CopyFileException("1005004",resourceArgs,ITLException.CREATE_DIR_PROBLEM,ex);
			}
		}
	}
	

	/**
	 * Creates every directory along the given absolute path.
	 */
	protected void createTargetDir0(String fullPathTargetDir) throws SessionException, CopyFileException 
	{
		
		// The path must be absolute: index 0, the empty text before the leading slash, is skipped.
		// For "/opt/ad/tmp" the loop creates "/opt", "/opt/ad" and "/opt/ad/tmp", parents first.
		String [] directories = fullPathTargetDir.split("/");
		String directoryToCreate = "";
		for (int i=1 ; i<directories.length ; i++)
		{
			directoryToCreate = directoryToCreate.concat("/"+directories[i]);
			createSingleDir(directoryToCreate);
		}

	}

	public boolean isValid() throws SessionException
	{
		boolean rc = false;
		if (m_ftpClient != null && m_ftpClient.isConnected())
		{
			try
			{
				// Valid only when FTP and the shell see the same root; a CopyFileException from
				// the probe is logged and leaves the result false.
				rc = !hasLogicalMapping();
			}
			catch (CopyFileException ex)
			{
				ADLogger.sharedlogger.log(Level.CONFIG,
					"1005034",
					new Object [] {"ftp",m_hostName,"it has logical mapping"});
			}
		}
		
		if (rc)
		{
			ADLogger.sharedlogger.log(Level.FINER,ADLogger.NO_RESOURCE,"FTP Inejector is valid",null);			
		}
		else
		{
			ADLogger.sharedlogger.log(Level.CONFIG,
				"1005034",
				new Object [] {"ftp",m_hostName,"it is null or not connected while performing isValid test"});
		}
		
		return rc;
	}
	
	/**
	 * @see com.sydalia.autodiscovery.shared.injection.FileInjector#close()
	 */
	public void close() throws SessionException
	{
		if (m_ftpClient != null)
		{
			ADLogger.sharedlogger.finer("closing the ftp injector to host: " + m_hostName);
			try
			{
				// logout is tried only on a live connection; its failure is logged at FINER and
				// not rethrown.
				if (m_ftpClient.isConnected())
				{
					m_ftpClient.logout();
				}				
			}
			catch (IOException ex) 
			{	
				ADLogger.sharedlogger.log(Level.FINER,
					ADLogger.NO_RESOURCE,
					"FTP Logout failed on server "+m_hostName+
					". StackTrace: "+StringUtils.getStackTraceStr(ex),
					null);
			}
			finally
			{				
				// Runs even if logout failed, so the socket is released before the client is
				// dropped.
				if (m_ftpClient.isConnected())
				{
					try
					{
						m_ftpClient.disconnect();
					}
					catch (IOException ioe)
					{}
				}
				
			}
	
			m_ftpClient = null;
		}
	}
	
	/**
	 * @see com.sydalia.autodiscovery.shared.injection.AbstractFileInjector#connectAndLogin(String,String)
	 */
	protected void connectAndLogin(String userName,String password) throws SessionException, CopyFileException
	{
		// Order matters: login needs the control connection that connect opens; both throw
		// CopyFileException on failure.
		connect(m_hostName);
		login(m_hostName,userName,password);
	}

	/**
	 *
	 * @return true if there is logical mapping (aka chroot), false otherwise
	 * @throws SessionException
	 * @throws CopyFileException
	 */
	private boolean hasLogicalMapping()throws SessionException,CopyFileException
	{
		// The touch command uses this configured timeout; the later rm uses a fixed 3500 ms.
		long timeout = getSessionConfig().getInjectionRunCommandTimeout();
		// A unique name under /tmp so the probe does not collide with an existing file.
		String fileName = "/tmp/"+FileUtils.generateUniqueFileName();
		boolean fileWasFound;
		try
		{
			StringBuffer stBuffer = new StringBuffer();
			// The file is created through the shell session, not FTP, so its path is the shell's
			// view of the file system.
			m_session.runCommand("touch "+fileName,timeout,stBuffer);
			String []names;

			try
			{
				// The same absolute path is listed over FTP; exactly one name means FTP and the
				// shell share a root, while null or any other count means they do not.
				names = m_ftpClient.listNames(fileName);	
				fileWasFound = (names != null && m_ftpClient.listNames(fileName).length==1);
			}
			catch (IOException ex)
			{
				throw new CopyFileException("Could not list files on FTP injector on folder "+fileName,
					ITLException.CREATE_INJECTOR_PROBLEM);
				
			}
			m_session.runCommand("rm -f "+fileName,3500,stBuffer);	
			// Inverted: a file not found over FTP returns true, which makes isValid return false.
			return !fileWasFound;
		}
		catch (TimeoutException ex)
		{		
			// A timeout of either shell command becomes a CopyFileException, which isValid logs
			// and treats as invalid.
			throw new CopyFileException("Unable to determine logical mapping (Chroot) for FTP injector on host "+m_hostName,
				ITLException.CREATE_INJECTOR_PROBLEM);
		}

	}
	
	public String toString()
	{
		return "FTP Injector. \nFTPPort "+m_ftpPort+"\nSession: "+m_session;
	}
	
	public String getInjectorNiceName()
	{
		return FTP_INJECTOR;
	}


}
