/*
 * Opens a telnet connection to a remote host and logs in on it, for a session type built on
 * StreamSession. The constructor fills any unset port and timeout with telnet defaults from the
 * session config, then creates the TelnetClient that all later calls share. Calls are meant to run
 * in this order: connect opens the socket, login works through the prompt dialogue, and close ends
 * the session. Reading the prompts and sending commands go through inherited helpers that read
 * from, and write to, this client's streams.
 */
package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetSession extends StreamSession {

    /**
     * Created once in the constructor and shared by connect, login, the stream getters,
     * isConnected and close.
     */
    private TelnetClient m_telnetClient;

    /**
     * Constructor
     *  
     */
    protected TelnetSession(ConnectionProperties connectionProperties, SessionConfig sessionConfig) throws SessionException {
        // The "telnet" name is handed to the parent; m_connectionProperties, used below, is
        // inherited and must already be set when super returns.
        super(connectionProperties, "telnet", sessionConfig);

        // Default port
        if (m_connectionProperties.getHostPort() == -1) {
            // A value of -1 means "not set", so only unset values take the config default and a
            // caller's explicit port or timeout is kept.
            m_connectionProperties.setHostPort(getSessionConfig().getTelnetPort());
        }
        // Default connection timeout
        if (m_connectionProperties.getConnectionTimeout() == -1) {
            m_connectionProperties.setConnectionTimeout(getSessionConfig().getTelnetConnectionTimeout());
        }
        // Default session socket timeout
        if (m_connectionProperties.getSoTimeout() == -1) {
            m_connectionProperties.setSoTimeout(getSessionConfig().getTelnetSoTimeout());
        }
        m_telnetClient = new TelnetClient();
        
        // Set session details
        m_telnetClient.setDefaultTimeout((int) m_connectionProperties.getConnectionTimeout());
        // connect passes only the host name, so this default port is the port that is actually
        // dialled.
        m_telnetClient.setDefaultPort(m_connectionProperties.getHostPort());
    }

    /**
     * UnknownHostException is a subclass of IOException, so its catch must come first to report
     * UNKNOWN_HOST_PROBLEM rather than COMMUNICATION_PROBLEM.
     */
    protected void connect() throws SessionException {
        try {
            // Send connection request
            m_telnetClient.connect(m_connectionProperties.getHostName());
        } catch (UnknownHostException unkonwHostException) {
            throw new SessionException(
                    "Unable to perform telnet connection to host "
                            + m_connectionProperties.getHostName() 
                            + " with port "
                            + m_connectionProperties.getHostPort()
                            + " due to unknown host exception",
                    ITLException.UNKNOWN_HOST_PROBLEM, unkonwHostException);
        } catch (IOException ioException) {
            throw new SessionException(
                    "Unable to perform telnet connection to host "
                    		+ m_connectionProperties.getHostName() 
							+ " with port "
							+ m_connectionProperties.getHostPort(),
                    ITLException.COMMUNICATION_PROBLEM, ioException);
        }
    }

    /**
     * Implementation of login which by default using as output the first
     * stream as login prompt and the second stream as password prompt.
     *  
     */
    protected void login() throws SessionException {
        // Needs a connected client; each prompt read below takes its prompt text and its timeout
        // from this config.
        SessionConfig config = getSessionConfig();

        try {
            ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                    "TelnetSession: waiting for login", null);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Missing the login prompt is not fatal: a TimeoutException is only logged and the
            // user name is still sent, so hosts that show another prompt can still log in.
            readInputUntil(config.getTelnetLoginPrompt(), 
                    config.getTelnetLoginTimeout(), m_telnetClient
                    .getInputStream(), baos);
            StringBuffer resultStringBuffer = new StringBuffer();
            resultStringBuffer.append(baos.toString());
            ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                    "TelnetSession: result of input is:"
                            + resultStringBuffer.toString(), null);
        }

        catch (TimeoutException sessionException) {
            // Error in timed waiting for the login prompt ...
            ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Unable to get login prompt:"
                    + config.getTelnetLoginPrompt() + " after timeout of:"
                    + getSessionConfig().getTelnetLoginTimeout()
                    + ". Though, the user name will be send", null);

        }

        // Login prompt received - send user name
        ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE,
                        "Sending to login user name:"
                                + m_connectionProperties.getUser(), null);
        
        // Sent whether or not the login prompt was seen.
        sendCommand(m_connectionProperties.getUser());

        // Get password result
        try {
            ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                    "TelnetSession: waiting for password", null);

            // A fresh buffer, so the password-prompt output does not include the text read during
            // the login step.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            readInputUntil(config.getTelnetPasswordPrompt(), config
                    .getTelnetPasswordTimeout(),
                    m_telnetClient.getInputStream(), baos);
            StringBuffer resultStringBuffer = new StringBuffer();
            resultStringBuffer.append(baos.toString());
            ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                    "TelnetSession: result of output from password is:"
                            + resultStringBuffer.toString(), null);

        }

        catch (TimeoutException sessionException) {
            // Error in timed waiting for the password prompt ...
            ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE,
                    "Unable to get password prompt:"
                            + config.getTelnetPasswordPrompt()
                            + " after timeout of:"
                            + getSessionConfig().getTelnetPasswordTimeout()
                            + ". Though, the password will be send", null);

        }

        // Send password and wait for prompt
        ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Sending the password to \"password:\"", null);

        // Like the user name, the password goes out even when no password prompt was matched.
        sendEncryptedCommand(m_connectionProperties.getPassword(), null, true);

        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // With zero or fewer retries the loop never runs, the buffer stays empty and the
            // failure check below finds nothing, so login passes.
            int retries = config.getTelnetPoslLoginRetries();

            while (retries > 0) {
                // The buffer is not reset between attempts, so output from every attempt is
                // collected and checked together.
                retries--;

                try {
                    // This overload has no prompt to wait for, so a timeout is the normal way it
                    // ends; that exception is swallowed below.
                    readInputUntil(config.getTelnetPostLoginTimeout(),
                            m_telnetClient.getInputStream(), baos);
                }

                catch (TimeoutException timeout) {
                    // A timeout is expected here; only the collected
                    // input is checked below
                } // end - catch

                // A reply made of only "\r\n" counts as no reply and leads to another try, while
                // any other text, such as a shell banner, ends the loop at once.
                if (baos.size() > 0
                        && !baos.toString().equalsIgnoreCase("\r\n")) {
                    break;
                } // end - if

                // Logged only after an attempt that gave no usable output.
                ADLogger.sharedlogger.log(Level.FINEST,ADLogger.NO_RESOURCE,
                        "TelnetSession: No input was found after post login, going to try again. retry counter is:"
                                + retries, null);
            }

            StringBuffer resultStringBuffer = new StringBuffer();
            // Unlike the prompt steps, this text is decoded with the configured encoding; an
            // unknown encoding name leads to the GENERAL_PROBLEM exception below.
            resultStringBuffer.append(baos
                    .toString(config.getEncoding()));

            ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                    "TelnetSession: return from login check:"
                            + resultStringBuffer.toString(), null);


            // Login error message?
            if ((EnhancedString.lower(resultStringBuffer.toString())
                    .indexOf("login incorrect") >= 0)
                    || (EnhancedString.lower(resultStringBuffer.toString())
                            .indexOf("invalid login") >= 0)) {
                // User name/password error.
                ADLogger.sharedlogger.log(Level.SEVERE,
                        "1005011", 
                        new Object[] {resultStringBuffer.toString()});
                // Failure is judged only by a case-insensitive search for "login incorrect" or
                // "invalid login"; any other output, or none at all, is taken as a good login.
                throw new SessionException(
                        "Unable to login due to login failure (\"login incorrect\" or \"invalid login\")",
                        ITLException.LOGIN_PROBLEM);
            } // end - if
           
        }

        catch (UnsupportedEncodingException e) {
            throw new SessionException(
                    "Unable to read input stream due to unsupported encoding exception for encoding:"
                            + getSessionConfig().getEncoding(),
                    ITLException.GENERAL_PROBLEM, e);
        } // end - catch
        
    }

    protected OutputStream getOutputStream() {
        return m_telnetClient.getOutputStream();
    }

    /**
     * Call to this method ends the telnet session by sending the exit
     * command and disconnecting the telnet client.
     *  
     */
    public void close() throws SessionException {
        try {
            // The level check avoids building the message string when FINER logging is off.
            if (ADLogger.finerActive(ADLogger.sharedlogger)) {
                ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "session " + this + " is going to be closed",
                        null);
            } // end - if (finer)
            
            // On a client that is not connected, nothing is sent and disconnect is skipped, but
            // the reader thread is still stopped in the finally block.
            if (m_telnetClient.isConnected()) {
                // For normal closing send an exit command to the
                // remote machine; the return stream is not read
                try {
                    // A SessionException while sending "exit" is swallowed so that disconnect
                    // still runs.
                    sendCommand("exit");
                    // Give the remote machine a short time to close the session
                    try {
                        // Pauses for 300 ms before disconnecting, giving the remote side time to
                        // act on "exit".
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                } // end - try

                catch (SessionException se) {
                    // the connection is closed in any case
                } // end - catch
                
                // Disconnect the session
                m_telnetClient.disconnect();

            } // end - if
        } catch (Exception exception) {
        	// Errors from the whole closing sequence, disconnect included, are logged with the
        	// host and port and are not rethrown.
        	ADLogger.sharedlogger.log(Level.SEVERE,
        			"1005003",
        			new Object[] {m_connectionProperties.getHostName(),
        						  m_connectionProperties.getHostPort() + ""},
                    exception);
        } finally {
        	// Shut down session reader thread
            m_sessionReaderThread.exit();
        }
        
    }

    public InputStream getInputStream() {
        return m_telnetClient.getInputStream();
    }

    /**
     * The same config value that login uses as the timeout for each post-login read.
     */
    protected long getPostLoginTimeout() {
        return getSessionConfig().getTelnetPostLoginTimeout();
    }
    
    public boolean isConnected(){
    	return m_telnetClient.isConnected();
    }
}
