/*
 * Opens an interactive SSH shell on a Windows host through the j2ssh library and hands its streams
 * to the inherited stream-session logic. The constructor fills in an unset port and timeout from
 * the session config, sets the library's own logger level and builds the SshClient. connect() then
 * opens the transport, authenticates by password, and requests a pseudo terminal and a shell on
 * one session channel. The streams and the SFTP/SCP clients all come from that same connection,
 * and close() sends exit to the shell before disconnecting. login() does nothing because
 * authentication already happens inside connect().
 */
package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.CopyFileException;
import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sshtools.j2ssh.ScpClient;
import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.configuration.ConfigurationException;
import com.sshtools.j2ssh.configuration.ConfigurationLoader;
import com.sshtools.j2ssh.configuration.SshConnectionProperties;
import com.sshtools.j2ssh.session.SessionChannelClient;
import com.sshtools.j2ssh.transport.IgnoreHostKeyVerification;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the SSH protocol session for Windows hosts
 **/
public class SSHSessionWindows extends StreamSessionWindows {
	
    /**
     * Constructor
     * @param connectionProperties which contains a set of parameters used for running/initiating an auto-discovery operation against remote host
     * @param sessionConfig which reflect changes made for SessionConfiguration Xml (it can include new commands or new prompt )
     * @throws SessionException
     */
	protected SSHSessionWindows(ConnectionProperties connectionProperties, SessionConfig sessionConfig) throws SessionException {
		// Passes SSH_SESSION as the session type; m_connectionProperties, m_sessionContext and
		// m_sessionReaderThread used in this class are inherited fields.
		super(connectionProperties, Session.SSH_SESSION ,sessionConfig);
		try {

			Logger internalLogger = Logger.getLogger("com.sshtools");
			// With parent handlers turned off, records from the "com.sshtools" logger no longer
			// reach the root handlers.
			internalLogger.setUseParentHandlers(false);
			// Level.parse accepts a level name such as "FINE" or a number and throws on anything
			// else; the catch below turns that into a logged warning, so construction goes on.
			Level internalLevel = Level.parse(sessionConfig.getSSHLoggerLevel()); // configured level name to Java log level
			internalLogger.setLevel(internalLevel);
		} catch (Exception exception) {
			ADLogger.sharedlogger.log(com.sydalia.shared.util.logger.Level.WARNING, "1005028", new Object[0], exception);
		}
		
		// -1 means the caller gave no port, so only then is the configured SSH port used; an
		// explicit port always wins.
		if(m_connectionProperties.getHostPort() == -1){
			this.m_connectionProperties.setHostPort(sessionConfig.getSSHPort());
		}
		// The same rule applies to the timeout: -1L means unset.
		if (this.m_connectionProperties.getConnectionTimeout() == -1L) {
			m_connectionProperties.setConnectionTimeout(sessionConfig.getSSHConnectionTimeout());
		}
		
		// Builds only a descriptive string such as " terminal: vt100 cols: 80 rows: 24"; the real
		// terminal is requested in connect() from the same config values.
		m_sessionContext.setTerminalOptions(" terminal: " + sessionConfig.getSSHTerminalTerm() + " " + "cols: " + sessionConfig.getSSHTerminalCols() + " " + "rows: " + sessionConfig.getSSHTerminalRows());

		try {
			// The j2ssh configuration is initialized before any SshClient is created; if it fails,
			// construction aborts with CREATE_SESSION_PROBLEM.
			ConfigurationLoader.initialize(false);
		} catch (ConfigurationException e) {
			ADLogger.sharedlogger.log(com.sydalia.shared.util.logger.Level.FINER, ADLogger.NO_RESOURCE, "Unable to initialize SSH ConfigurationLoader. Check commons-logging.jar file exist", null, e);
			throw new SessionException("Unable to initialize SSH ConfigurationLoader. Check commons-logging.jar file exist", ITLException.CREATE_SESSION_PROBLEM, e);
		}
		
		m_sshClient = new SshClient();
		m_sshClient.setSocketTimeout((int) m_connectionProperties.getConnectionTimeout()); // Set timeout so next operation returns with error if time reached
	}

	/* (non-Javadoc)
	 * @see com.sydalia.autodiscovery.shared.session.Session#connect()
	 */
	@Override
	protected void connect() throws SessionException {
		SshConnectionProperties sshConnectionProperties = new SshConnectionProperties();
		sshConnectionProperties.setHost(m_connectionProperties.getHostName());
		// Asks the server to prefer the DSA host-key algorithm.
		sshConnectionProperties.setPrefPublicKey("ssh-dss"); // use the DSA
															  // algorithm for keys
															  // creation
		sshConnectionProperties.setPort(m_connectionProperties.getHostPort());
		try {
			// IgnoreHostKeyVerification accepts whatever host key the server presents, so no
			// known-hosts check is made.
			m_sshClient.connect(sshConnectionProperties, new IgnoreHostKeyVerification());
			
			PasswordAuthenticationClient pwd = new PasswordAuthenticationClient();
			pwd.setUsername(m_connectionProperties.getUser());
			pwd.setPassword(m_connectionProperties.getPassword());
			int result = m_sshClient.authenticate(pwd);

			// A session channel is opened only on COMPLETE. The pseudo terminal must be granted
			// before the shell starts, and each refusal throws CREATE_SESSION_PROBLEM, so
			// SessionFactory can move on to its next session type.
			if (result ==  AuthenticationProtocolState.COMPLETE) { // Login and password are ok
				/* We will start an interactive shell session */
				m_sessionImpl = m_sshClient.openSessionChannel();
				// The trailing 0, 0, "" are the pixel width, pixel height and terminal modes.
				if (!m_sessionImpl.requestPseudoTerminal(getSessionConfig().getSSHTerminalTerm(), getSessionConfig()
																							  .getSSHTerminalCols(), getSessionConfig()
																																			  .getSSHTerminalRows(), 0, 0, "")) {
					throw new SessionException("Unable to get a pseudo terminal",ITLException.CREATE_SESSION_PROBLEM);
				} else if(!m_sessionImpl.startShell()){
					ADLogger.sharedlogger.log(com.sydalia.shared.util.logger.Level.FINER, ADLogger.NO_RESOURCE, "SSH Shell has failed to start", null);
					throw new SessionException("Failed to start the users shell",ITLException.CREATE_SESSION_PROBLEM);
				}
				ADLogger.sharedlogger.log(com.sydalia.shared.util.logger.Level.FINER, ADLogger.NO_RESOURCE, "SSH Shell has started successfully", null);
			} else if(result ==  AuthenticationProtocolState.FAILED){
				throw new SessionException("SSH Session failed to connect for user:"+m_connectionProperties.getUser()+
										   " authentication result is: "+result,ITLException.CREATE_SESSION_PROBLEM);
			}
		}
		catch (UnknownHostException e) {
			ADLogger.sharedlogger.log(com.sydalia.shared.util.logger.Level.FINER, ADLogger.NO_RESOURCE, "Unable to connect session through SSH due to UnknownHostException", null, e);
			// The UnknownHostException is kept as the cause; SessionFactory checks getCause() for
			// it and stops trying other session types for this host.
			throw new SessionException("Unable to connect session through SSH due to unknown host exception", ITLException.CREATE_SESSION_PROBLEM, e);
		}
		catch (IOException e) {
			ADLogger.sharedlogger.log(com.sydalia.shared.util.logger.Level.FINER, ADLogger.NO_RESOURCE, "Unable to connect session through SSH due to IOException", null, e);
			throw new SessionException("Unable to authenticate session through SSH due to IOException", ITLException.CREATE_SESSION_PROBLEM, e);
		}
	}

	/* (non-Javadoc)
	 * @see com.sydalia.autodiscovery.shared.session.Session#login()
	 */
	@Override
	protected void login() throws SessionException {
		// nothing to do in SSH
	}

	/* (non-Javadoc)
	 * @see com.sydalia.autodiscovery.shared.session.Session#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return m_sshClient.isConnected();
	}

	/* (non-Javadoc)
	 * @see com.sydalia.autodiscovery.shared.session.StreamSession#getOutputStream()
	 */
	@Override
	protected OutputStream getOutputStream() {
		// Returns null until connect() has opened the channel, so callers must allow for null.
		if( m_sessionImpl != null){
			return m_sessionImpl.getOutputStream();
		} else {
			return null;
		}
	}
	/**
	 *  Use this method to get the input stream of the ssh session channel
	 * 
	 * @return InputStream of the open ssh Session
	 */
	@Override
	public InputStream getInputStream(){
		// There is no null check here, so this requires a successful connect() first.
		return m_sessionImpl.getInputStream();
	}
	
	/**
	 * Open and Return {@link SftpClient} in order to copy
	 * files between local host and remote host
	 * @return SftpClient
	 * @throws CopyFileException
	 */
	public SftpClient getSftpClient() throws CopyFileException {
		SftpClient rcSftpClient = null; 
		try {
			// Each call opens a new SFTP client over the already connected SshClient.
			rcSftpClient = m_sshClient.openSftpClient();
		} catch (IOException ex) {
			// The session itself is the message argument.
			Object[] resourceArgs = {this};
			ADLogger.sharedlogger.log(com.sydalia.shared.util.logger.Level.CONFIG, "1005049", resourceArgs, ex);
			throw new CopyFileException("1005049", resourceArgs, ITLException.CREATE_INJECTOR_PROBLEM, ex);
		}
		return rcSftpClient;
	} 

	/**
	 * Open and Return {@link ScpClient} in order to copy
	 * files between remote and local hosts
	 * @return ScpClient
	 * @throws CopyFileException
	 */
	public ScpClient getScpClient() throws CopyFileException {
		ScpClient rcScpClient = null; 
		try {
			// Each call opens a new SCP client over the same connection.
			rcScpClient = m_sshClient.openScpClient();
		} catch (IOException ex) {
			Object[] resourceArgs = {this};
			ADLogger.sharedlogger.log(com.sydalia.shared.util.logger.Level.WARNING, "1005050", resourceArgs, ex);
			throw new CopyFileException("1005049", resourceArgs, ITLException.CREATE_INJECTOR_PROBLEM, ex);
		}
		return rcScpClient;
	} 
	
	/* (non-Javadoc)
	 * @see com.sydalia.autodiscovery.shared.session.Session#close()
	 */
	@Override
	public void close() throws SessionException {
		try {
			if (ADLogger.finerActive(ADLogger.sharedlogger))
				ADLogger.sharedlogger.log(com.sydalia.shared.util.logger.Level.FINER, ADLogger.NO_RESOURCE, "session "+this+" is going to be closed "+
											 "m_sessionImpl is "+((m_sessionImpl != null)?"existing+"+m_sessionImpl.isOpen():"null"), 
										  null);
					
			// Only a live transport is shut down; if it is already gone, only the reader thread is
			// stopped below.
			if(m_sshClient.isConnected()){
				if( m_sessionImpl != null && m_sessionImpl.isOpen()) {
					// exit is sent twice while the channel is open, and the 300 ms sleep gives the
					// remote side time to act on it before the transport is dropped.
					sendCommand("exit");
					sendCommand("exit");
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						//ignore it
					}
				}
				m_sshClient.disconnect();
			}
		}catch(Exception exception ){
			// Any error during close is logged as SEVERE with the host and port and is not
			// rethrown.
			ADLogger.sharedlogger.log(com.sydalia.shared.util.logger.Level.SEVERE, "1005016", new Object[]{m_connectionProperties.getHostName(), ""+m_connectionProperties.getHostPort()}, exception);
		} finally {
			// Runs on every path, so the reader thread stops even when disconnect fails or the
			// client was never connected.
			m_sessionReaderThread.exit();
		}//try 
	}

	@Override
	protected long getPostLoginTimeout(){
		// Uses the SSH-specific post-login timeout from the config.
		return getSessionConfig().getSSHPostLoginTimeout();
	}
	
	/**
	 * Data members
	 */
	private SshClient m_sshClient;
	/**
	 * Set only in connect() after authentication completes; it is null before that, which
	 * getOutputStream() and close() check for.
	 */
	private SessionChannelClient m_sessionImpl;
}
