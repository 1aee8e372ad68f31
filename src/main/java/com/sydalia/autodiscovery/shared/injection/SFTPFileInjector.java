/*
 * Copies local files to a remote host over the SFTP client of an SSH session and grants them full
 * permissions. The constructor rejects any session that is not an SSHSession. connectAndLogin must
 * run before the other operations, because it assigns m_sftpClient, which injectFile0,
 * createTargetDir0, setPermissions, isDirExists and close all dereference. isValid checks the
 * channel by uploading an empty temporary file and then removing it with a shell command on the
 * session. close quits the client and clears the field.
 */
package com.sydalia.autodiscovery.shared.injection;

import com.sydalia.autodiscovery.shared.CopyFileException;
import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.session.SSHSession;
import com.sydalia.autodiscovery.shared.session.Session;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.FileUtils;
import com.sydalia.shared.util.logger.Level;
import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.sftp.FileAttributes;

import java.io.File;
import java.io.IOException;

/**
 * The SFTP Injector. Uses J2SSH library to inject files to remote machines.
 * 
 */
public class SFTPFileInjector extends AbstractFileInjector {

	/**
	 * Null until connectAndLogin takes it from the SSH session; close sets it back to null, and
	 * isValid then reports false without any I/O.
	 */
	SftpClient m_sftpClient = null;
	private static final String SFTP_INJECTOR = "SFTP";
	
    /**
     * Octal literal, 511 in decimal: read, write and execute for owner, group and others.
     */
    public static final int FULL_PERMISSIONS_OCTAL = 0777;

	protected SFTPFileInjector(Session session) throws SessionException ,CopyFileException {
		super(session);
		// connectAndLogin casts the session to SSHSession to get its SFTP client, so a wrong
		// session type fails here at creation with CREATE_INJECTOR_PROBLEM.
		if(!(session instanceof SSHSession)){
			Object[] resourceArgs = {getClass().getName(),session.getSessionType()};
			ADLogger.sharedlogger.log(Level.CONFIG, "1005023", resourceArgs);			
			throw new CopyFileException("1005023", resourceArgs,ITLException.CREATE_INJECTOR_PROBLEM);
		}
		
	}

	protected void injectFile0(String sourceFile, boolean isAscii) throws SessionException,
			CopyFileException {
		long startTime =System.currentTimeMillis(); 
		File localFile = new File(sourceFile);
		String fileName = localFile.getName();
		// The remote path always uses "/", whatever the local separator; e.g. target dir
		// "/tmp/inj" and source "/home/u/b.sh" give "/tmp/inj/b.sh".
		String remoteFileFullName = getFullPathTargetDir() + "/" + fileName;
		
		try{
			m_sftpClient.put(localFile.getAbsolutePath(), remoteFileFullName);
			// A chmod failure leaves setPermissions as a CopyFileException, which the IOException
			// handler below does not catch, so it propagates with its own message code.
			setPermissions(remoteFileFullName, "777");
		}catch(IOException ex){
			Object[] resourceArgs = {getClass().getName(), sourceFile,getFullPathTargetDir(),m_hostName,ex.getCause()};
			ADLogger.sharedlogger.log(Level.SEVERE, "1005002", resourceArgs, ex);
			throw new CopyFileException("1005002", resourceArgs,ITLException.INJECT_FILE_PROBLEM,ex);
		}
		long endTime =System.currentTimeMillis();
		// Timing is logged only on success, since both failure paths throw before this line.
		ADLogger.performanceLogger.log(Level.FINER, "1005026", new Object[]{"Sftp" , "injecting file " + new File(sourceFile).getAbsolutePath(),""+(endTime-startTime)}, null);
	}


	/* (non-Javadoc)
	 * @see com.sydalia.autodiscovery.shared.injection.FileInjector#close()
	 */
	public void close() throws SessionException {
		// quit is skipped for an already closed client; a quit failure is only logged, and the
		// field is cleared either way.
		if(!m_sftpClient.isClosed()){
			ADLogger.sharedlogger.finer("closing the sftp injector to host: " + m_hostName);
			try {
				m_sftpClient.quit();
			} catch (IOException ex) {
				ADLogger.sharedlogger.finer("Unable to close sftp session.", ex);
			}
		}
		m_sftpClient = null;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.autodiscovery.shared.injection.FileInjector#isValid()
	 */
	public boolean isValid() throws SessionException {
		boolean rc = false;
		if(m_sftpClient != null){
			if(!m_sftpClient.isClosed()){
				long startTime =System.currentTimeMillis();
				// The same generated name is used for the local probe and the remote probe.
				String fileName = FileUtils.generateUniqueFileName();
				String localTempFileName = getSessionConfig().getLocalTempFolder() + File.separator + fileName;
				String remoteTempFileName = getSessionConfig().getUnixRemoteInjectFolder() + "/" + fileName;
				try {
					File localFile = new File(localTempFileName);
					// Creates an empty file; the boolean result is ignored, so an existing file
					// with this name is uploaded as is.
					localFile.createNewFile();					
					ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "SftpFileInjector injecting file for validating injector for host: "+m_hostName, new Object[0]);
					m_sftpClient.put(localTempFileName, remoteTempFileName);
					ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "SftpFileInjector succedded injecting temp file. Injector valid for host: "+m_hostName, new Object[0]);
					rc = true;
				}catch (IOException ex) {
					ADLogger.sharedlogger.log(Level.CONFIG, "1005034", new Object[]{"sftp",m_hostName,ex.getCause()}, ex);
				}
				finally{
					// Cleanup runs whether or not the upload succeeded. rm -f makes a missing
					// remote file harmless. Only TimeoutException is caught, so a SessionException
					// from runCommand escapes isValid.
					StringBuffer sb =new StringBuffer();
					FileUtils.deleteFile(localTempFileName);
					try {
						m_session.runCommand("rm -f " + remoteTempFileName, getSessionConfig().getInjectionRunCommandTimeout(), sb);
					}
					catch (TimeoutException ex) {
						ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Could not cleanup after isValid check. Tried to remove "+remoteTempFileName,new Object[0],ex);
					}
				}			
				long endTime =System.currentTimeMillis();
				ADLogger.performanceLogger.log(Level.FINER, "1005026", new Object[]{"Sftp" , "validation check(is valid)",""+(endTime-startTime)}, null);
			}
			else{
				ADLogger.sharedlogger.log(Level.CONFIG, "1005034", new Object[]{"sftp",m_hostName,"injector was closed"});
			}
		}
		else{
			ADLogger.sharedlogger.log(Level.CONFIG, "1005034", new Object[]{"sftp",m_hostName,"injector was closed"});
		}
		return rc;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.autodiscovery.shared.injection.FileInjector#connectAndLogin(java.lang.String, java.lang.String)
	 */
	protected void connectAndLogin(String userName, String password) throws SessionException , CopyFileException{
		// userName and password are unused; the SFTP client comes from the already logged-in SSH
		// session.
		m_sftpClient = ((SSHSession)m_session).getSftpClient();
	}

	public String toString(){
		return "SFTP Injector.\nSession: " + m_session  ;
	}

	protected void createTargetDir0(String fullPathDir) throws SessionException, CopyFileException {
		long startTime =System.currentTimeMillis();
		// An existing directory is left untouched: no chmod and no timing log.
		if(!isDirExists(fullPathDir)){
			m_sftpClient.mkdirs(fullPathDir);
			// The result of mkdirs is confirmed by a second stat, and a missing directory
			// afterwards becomes CREATE_DIR_PROBLEM.
			if(!isDirExists(fullPathDir)){
				Object[] resourceArgs = {fullPathDir ,m_hostName, getClass().getName(), "creation failed"};
				ADLogger.sharedlogger.log(Level.SEVERE, "1005004", resourceArgs);			
				throw new CopyFileException("1005004", resourceArgs,ITLException.CREATE_DIR_PROBLEM);
			}
			setPermissions(fullPathDir,"777");
			long endTime =System.currentTimeMillis();
			ADLogger.performanceLogger.log(Level.FINER, "1005026", new Object[]{"Sftp" ,"creating dir "+ fullPathDir,""+(endTime-startTime)}, null);
		}
	}

	/* (non-Javadoc)
	 * @see com.sydalia.autodiscovery.shared.injection.AbstractFileInjector#setPermissions(java.lang.String, java.lang.String)
	 */
	@Override
	protected void setPermissions(String target, String permissions) throws SessionException, CopyFileException {
		// Only the string "777" is accepted. For example, "755" throws CopyFileException with
		// CHANGE_PERMISSIONS_PROBLEM without contacting the server.
		if(permissions.equals("777")){
			try {
				m_sftpClient.chmod(FULL_PERMISSIONS_OCTAL, target);
			}
			catch (IOException ex) {
				Object[] resourceArgs025 = {getClass().getName(), FULL_PERMISSIONS_OCTAL+"" ,target ,m_hostName, ex.getCause()};
				ADLogger.sharedlogger.log(Level.SEVERE, "1005025", resourceArgs025, ex);
				throw new CopyFileException("1005025", resourceArgs025,ITLException.CHANGE_PERMISSIONS_PROBLEM,ex);
			}			
		} 
		else{
			throw new CopyFileException("1005025",new Object[]{getClass().getName(), FULL_PERMISSIONS_OCTAL+"" ,target ,m_hostName,"only full permissions allowed for sftp since it is using octal base"},ITLException.CHANGE_PERMISSIONS_PROBLEM);
			
		}
		
	}
	
	protected boolean isDirExists(String targetDir){
		boolean rc = false;
		FileAttributes dirAttributes = null;
		try{
			// stat throws IOException for a missing path, which this method logs and turns into
			// false. A path that exists as a regular file also yields false through isDirectory.
			dirAttributes = m_sftpClient.stat(targetDir);
		}
		catch(IOException ex){
			ADLogger.sharedlogger.finer("SFTP: Stat method failed. Probably Directory does not exist which is correct behaviour. StackTrace:"+ex);
		}
		if(dirAttributes != null && dirAttributes.isDirectory()){
			rc = true;
		}
		return rc;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.autodiscovery.shared.injection.FileInjector#getInjectorNiceName()
	 */
	public String getInjectorNiceName() {
		// copyFile in the session stores this name through setInjectorType after a successful
		// injection.
		return SFTP_INJECTOR;
	}
}
