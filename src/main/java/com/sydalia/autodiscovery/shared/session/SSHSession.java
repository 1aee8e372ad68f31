/*
 * Opens a password-authenticated SSH shell through the j2ssh library and gives StreamSession its
 * streams; SFTP and SCP clients can be opened on the same connection. The constructor quiets the
 * library's logger, fills in the default port and timeout from SessionConfig, initializes
 * ConfigurationLoader and creates the client. connect then does connection, authentication,
 * pseudo-terminal and shell in one step, so login is empty. close sends "exit" at most once per
 * session, disconnects and always stops the inherited reader thread.
 */
package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.CopyFileException;
import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public class SSHSession extends StreamSession {
	/*
	 * SSH Session
	 */
	private SshClient m_sshClient;
	/**
	 * Stays null until connect authenticates; a close that throws sets it back to null.
	 */
	private SessionChannelClient m_sessionImpl;
    /**
     * Set before "exit" is sent, so later close calls on this session skip the exit command.
     */
    private AtomicBoolean m_hasRunExit = new AtomicBoolean(false);
 

	/**
	 * Initializes the SSH session
	 * 
	 * @param properties ConnectionProperties
	 * @param sessionConfig SessionConfig
	 * @throws SessionException
	 */
	protected SSHSession(ConnectionProperties properties, SessionConfig sessionConfig) throws SessionException {
		super(properties, "ssh", sessionConfig);

		ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Initializing SSH session to server " + properties.getHostName() + " with user " + properties.getUser(), null);

        try {
            Logger sshtoolsLogger = Logger.getLogger("com.sshtools");
            // Keeps the library's log records away from the root logger's handlers. The level
            // comes from the configured name; a bad or null name is caught below, logged as a
            // warning, and construction goes on.
            sshtoolsLogger.setUseParentHandlers(false);
            java.util.logging.Level level = java.util.logging.Level.parse( sessionConfig.getSSHLoggerLevel());
            sshtoolsLogger.setLevel(level);
                  
        } catch (Exception e) {
            ADLogger.sharedlogger.log(Level.WARNING, "1005028", new Object[]{}, e);
        }

		// Populating connection properties if not set
		if (m_connectionProperties.getHostPort() == -1) {
			m_connectionProperties.setHostPort(sessionConfig.getSSHPort());
		}
		if (m_connectionProperties.getConnectionTimeout() == -1) {
			m_connectionProperties.setConnectionTimeout(sessionConfig.getSSHConnectionTimeout());
		}

		// Records the same term, cols and rows that connect later uses in its pseudo-terminal
		// request.
		m_sessionContext.setTerminalOptions(" terminal: " + sessionConfig.getSSHTerminalTerm() +
											" cols: " + sessionConfig.getSSHTerminalCols() +
											" rows: " + sessionConfig.getSSHTerminalRows());

		// Initializing SSH ConfigurationLoader
		try {
			ConfigurationLoader.initialize(false);
		} catch (ConfigurationException e) {
			ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Unable to initialize SSH ConfigurationLoader. Check commons-logging.jar file exist", null, e);  
			// Construction cannot go on without the loader, so failure aborts with a session
			// creation error.
			throw new SessionException("Unable to initialize SSH ConfigurationLoader. Check commons-logging.jar file exist", ITLException.CREATE_SESSION_PROBLEM, e);
		}

        m_sshClient = new SshClient();
        // The connection timeout, defaulted above when unset, is narrowed to int for the socket
        // timeout.
        m_sshClient.setSocketTimeout((int)m_connectionProperties.getConnectionTimeout());
	}

	/**
	 * Connect session - SSH session does not accept login, 
	 * so connect and login are in same step
	 * 
	 * @throws SessionException
	 */
	protected void connect() throws SessionException {
        SshConnectionProperties sshProperties = new SshConnectionProperties();
        sshProperties.setHost(m_connectionProperties.getHostName());
        sshProperties.setPrefPublicKey("ssh-dss");
        sshProperties.setPort(m_connectionProperties.getHostPort());
        int result = AuthenticationProtocolState.FAILED; // authentication failed

		try {
			m_sshClient.connect(sshProperties, new IgnoreHostKeyVerification());

	        /*
	         * Authenticate the user using password authentication
	         */
	        PasswordAuthenticationClient pwd = new PasswordAuthenticationClient();
	        pwd.setUsername(m_connectionProperties.getUser());
	        pwd.setPassword(m_connectionProperties.getPassword());
	        // COMPLETE opens the shell and FAILED throws. Any other state returns without an
	        // exception and leaves m_sessionImpl null.
	        result = m_sshClient.authenticate(pwd);

	        /*
	         * If the authentication was successful then proceed
	         */
	        if( result == AuthenticationProtocolState.COMPLETE) { // authentication complete


	        	m_sessionImpl = m_sshClient.openSessionChannel();
				// The pseudo terminal must be granted before startShell, so the shell runs with
				// the configured terminal size.
				if (!m_sessionImpl.requestPseudoTerminal(getSessionConfig().getSSHTerminalTerm(), getSessionConfig().getSSHTerminalCols(), getSessionConfig().getSSHTerminalRows(), 0, 0, "")) {
	                throw new SessionException("Unable to get a pseudo terminal", ITLException.CREATE_SESSION_PROBLEM);
	            }

	        	if (!m_sessionImpl.startShell()) {
	    			ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "SSH Shell has failed to start", null);  
	            	throw new SessionException("Failed to start the users shell", ITLException.CREATE_SESSION_PROBLEM);
	    		}else{
	    			ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "SSH Shell has started successfully", null);  
	    		}
	        }
	        else if( result == AuthenticationProtocolState.FAILED) { // authentication failed
	            throw new SessionException("\nSSH Session failed to connect for user:" + m_connectionProperties.getUser()+" authentication result is: "+result, ITLException.CREATE_SESSION_PROBLEM);
	        }
        } catch (UnknownHostException e) {
			ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Unable to connect session through SSH due to UnknownHostException", null, e);  
			throw new SessionException("Unable to connect session through SSH due to unknown host exception", ITLException.CREATE_SESSION_PROBLEM, e);
		} catch (IOException e) {
			ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Unable to connect session through SSH due to IOException", null, e);  
			throw new SessionException("Unable to authenticate session through SSH due to IOException", ITLException.CREATE_SESSION_PROBLEM, e);
		} 
	}

	/**
	 * Login session - SSH session does not accept login, 
	 * so connect and login are in same step
	 * 
	 * @throws SessionException
	 */
	protected void login() throws SessionException {
	}

	/**
	 * See if session is connected
	 * 
	 * @return true if connected
	 */
	public boolean isConnected() {
		return m_sshClient.isConnected();
	}

	/**
	 * Returns null before a successful connect, so callers must check for it.
	 */
	protected OutputStream getOutputStream() {
		if(m_sessionImpl != null) {
			return m_sessionImpl.getOutputStream();
		}
		else {
			return null;
		}
	}
	
	/**
	 * Dereferences the channel directly, so it is valid only after connect has authenticated.
	 */
	public InputStream getInputStream() {
		return m_sessionImpl.getInputStream();
	}
	
	/**
	 * Each call opens a new SFTP client on the existing SSH connection; an IOException becomes a
	 * CopyFileException tagged as an injector creation error.
	 */
	public SftpClient getSftpClient() throws CopyFileException {

       SftpClient rcSftpClient = null;

        try {
            rcSftpClient = m_sshClient.openSftpClient();
        } catch (IOException ex) {
            Object[] resourceArgs = { this };
            ADLogger.sharedlogger.log(Level.CONFIG, "1005049", resourceArgs, ex);
            throw new CopyFileException("1005049", resourceArgs, ITLException.CREATE_INJECTOR_PROBLEM, ex);
        }

        return rcSftpClient;
	}
	
	/**
	 * Like getSftpClient, but opens a new SCP client each call and logs failures at WARNING.
	 */
	public ScpClient getScpClient() throws CopyFileException {
        ScpClient rcScpClient = null;
        try {
        	rcScpClient = m_sshClient.openScpClient();
        } catch (IOException ex) {
            Object[] resourceArgs = { this };
            ADLogger.sharedlogger.log(Level.WARNING, "1005050", resourceArgs, ex);
            throw new CopyFileException("1005049", resourceArgs, ITLException.CREATE_INJECTOR_PROBLEM, ex);
        }

        return rcScpClient;

	}
	
	/**
	 * the implementation of ssh close 
	 *  <p>
	 *	1. if the channel is still open, we send the 'exit' command once
	 *	2. we disconnect the sshClientSession(m_sshClient)
	 *	3. we stop the session reader thread
	 */
	public void close() throws SessionException {
        try {
            if (ADLogger.finerActive(ADLogger.sharedlogger)){
                ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "session "+this+" is going to be closed "+
                        "m_sessionImpl is "+ (m_sessionImpl != null ? "existing+"+m_sessionImpl.isOpen(): "null"), null);
            }

    		// An unconnected client skips both the exit and the disconnect; only the reader thread
    		// is stopped.
    		if(m_sshClient.isConnected()){

    			if(m_sessionImpl != null && m_sessionImpl.isOpen() && !m_hasRunExit.get()) { 
                    m_hasRunExit.set(true);
                    String command = "exit";
                    // Asks the remote shell to end; the output goes to a throwaway buffer.
                    this.runCommand(command, 4000, new StringBuffer());
    				
                    // wait additional time for normal exit
                    try {
                        // Gives the shell 300 ms to finish exiting before the disconnect; an
                        // interruption just ends the wait early.
                        Thread.sleep(300);
                    } catch (InterruptedException iex) {
                    }
    			}  

        		m_sshClient.disconnect();
    		}
		}catch(Exception exception){
			 ADLogger.sharedlogger.log(Level.SEVERE, "1005016",
					 new Object[] { m_connectionProperties.getHostName(), ""+m_connectionProperties.getHostPort()}, 
					 exception);

	         try{
	        	 // After any failure in the normal path, a second disconnect is tried. Its own
	        	 // failure is only logged, so close does not throw from here.
	        	 m_sshClient.disconnect();
	         }catch(Exception ex2){
                 ADLogger.sharedlogger.log(Level.WARNING, "1005016",
                     new Object[] { m_connectionProperties.getHostName(), ""+m_connectionProperties.getHostPort()}, 
                     ex2); 
	         }
             m_sessionImpl = null;
        }finally {
			// Runs on every path, so the reader thread stops whether or not the disconnect
			// succeeded.
			m_sessionReaderThread.exit();
        }
    }

	protected long getPostLoginTimeout() {
		return getSessionConfig().getSSHPostLoginTimeout();
	}
	
	public  String getLineSeparetor(){
		// Lines from the shell started on the pseudo terminal are taken to end in carriage return
		// plus line feed.
		return "\r\n";
	}
}
