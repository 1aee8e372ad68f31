/*
 * Wraps one remote session obtained from SessionFactory and adds the auto-discovery steps around
 * it. connectAndLogin0 must run first: it opens the session, creates the working folder on the
 * target, and detects the OS platform. Only after all of these succeed does it mark the login
 * successful, which isConnected requires. Message-code commands are resolved through I3ListenerXML
 * against the detected OS type and then run on the wrapped session. physicalClose cleans up the
 * injected machine before closing the session.
 */
package com.sydalia.autodiscovery.session;

import com.sydalia.autodiscovery.ADConfig;
import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.injection.InjectorMgr;
import com.sydalia.autodiscovery.injection.MachineFactory;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.session.Command;
import com.sydalia.autodiscovery.shared.session.ConnectionProperties;
import com.sydalia.autodiscovery.shared.session.Session;
import com.sydalia.autodiscovery.shared.session.SessionFactory;
import com.sydalia.autodiscovery.shared.util.OSPlatform;

/**
 *
 * Used to wrapped infra session
 *
 */
public class InfraSessionWrapper extends AbstractADTransportSession {

	/**
	 * Message code of the listener entry that postLoginActions runs on unix hosts to pass the sudo
	 * setting.
	 */
	private final static String AD_SET_SUDO_MSG_CODE = "ad-set-sudo";
	public final static String INJECTED_UNZIP_FOLDER = "products/auto-discovery/toolkit";

	/**
	 * Represents the A.D working directory.
	 */
	private String m_workingDir;

	/**
	 * Set by basicInitOSPlatform during login; runCommandByMsgCode reads its OS type, so that
	 * method needs a completed login.
	 */
	private OSPlatform m_osPlatform;

	protected long m_lastUsedTime;

	private Session m_infraSession;

	/**
	 * Stays false until every step of connectAndLogin0 has finished, so a session that opened but
	 * failed later still reports not connected.
	 */
	private boolean m_successfulLogin = false;

	protected InfraSessionWrapper(ConnectionProperties properties) {
		super(properties);
	}

	public boolean hasSessionSeverErrorOccurred() {
		return m_infraSession.hasSevereErrorOccurred();
	}
	
	@Override
	public boolean isConnected() {
		return (m_successfulLogin && m_infraSession.isConnected());
	}

	/**
	 * Access method for the infra session object
	 * 
	 * @return Session - the infra session api instance
	 */
	public Session getInfraSession() {
		return m_infraSession;
	}

	/**
	 * The injector cleanup runs before the session is closed, so it still has an open session to
	 * work with; only a failure of the close itself becomes an ADException.
	 */
	@Override
	public void physicalClose() throws ADException {
		// Uninject session from machine
		InjectorMgr.cleanupMachine(this);
		try {
			m_infraSession.close();
		} catch (SessionException e) {
			throw new ADException("Unable to close session", ADException.GENERAL_PROBLEM, e);
		}
	}

	@Override
	public String runCommandByMsgCode(com.sydalia.autodiscovery.session.I3DetectorCommand command, long timeout)
			throws ADException {

		String response = null;
		try {
			// Returns null when no listener entry matches the message code, or when the entry has
			// no command line for this OS type; in that case nothing runs and the method returns
			// null.
			command = I3ListenerXML.getCommandByMsgCode(command, m_osPlatform.getOSType());

			// if no command-line entry found by msg-code
			if (command != null) {
				response = m_infraSession.runCommand(command, null, null,
						timeout);
			}

		} catch (SessionException e) {
			// Session failures use code 1005124 and timeouts use 1005125; both carry the command
			// line and the host name.
			throw new ADException
			(
					"1005124",
					new Object[] { command.getCommandwithArgs(), m_connectionProperties.getHostName() },
					ADException.RUN_COMMAND_PROBLEM,
					e
			);
		} catch (TimeoutException e) {
			throw new ADException
			(
					"1005125",
					new Object[] { command.getCommandwithArgs(), m_connectionProperties.getHostName() },
					ADException.RUN_COMMAND_PROBLEM,
					e
			);
		}

		return response;
	}

	/**
	 * <p>
	 * Gets the OS flavor and sets the OS type and flavor.
	 * </p>
	 * 
	 * @throws ADException
	 */
	private void basicInitOSPlatform() throws ADException {
		// The flavor lookup below reads the OS type from m_osPlatform, so the platform object has
		// to be built first.
		m_osPlatform = new OSPlatform(m_connectionProperties.getHostOSType());
		String osFlavor = getOSFlavor();
		m_osPlatform.setOSFlavor(osFlavor);
	}

	/**
	 * Runs 'uname' command to get OS flavor
	 * 
	 * @return OS flavor
	 * 
	 * @throws ADException
	 */
	private String getOSFlavor() throws ADException {
		// Only unix hosts are queried. For example, a unix host whose uname prints "Linux" gets
		// that text as its flavor.
		if (m_osPlatform.getOSType().equals("unix")) {
			StringBuffer resultSB = new StringBuffer();
			try {
				// Runs with a timeout of 10000 and collects the command output in resultSB.
				m_infraSession.runCommand("uname", 10000L, resultSB);
			} catch (SessionException e) {
				throw new ADException
				(
						"1005124",
						new Object[] { "uname", m_connectionProperties.getHostName() },
						ADException.RUN_COMMAND_PROBLEM,
						e
				);
			} catch (TimeoutException e) {
				throw new ADException
				(
						"1005125",
						new Object[] { "uname", m_connectionProperties.getHostName() },
						ADException.RUN_COMMAND_PROBLEM,
						e
				);
			}
			return resultSB.toString();
		}
		// Any OS type other than "unix" gets the fixed flavor "windows" without a remote call.
		return "windows";
	}

	@Override
	public void connectAndLogin0() throws ADException {
		try {
			// The session has to exist before the working-folder step and the uname call, since
			// both run through it.
			initInfraSession();

			// Creates the A.D working folder on the remote machine
			m_workingDir = MachineFactory.createMachine(this).createAndLoginADWorkingFolder();

			basicInitOSPlatform();
		} catch (SessionException e) {
			throw new ADException
			(
					"1005127",
					null,
					ADException.CREATE_SESSION_PROBLEM,
					e
			);
		} catch (ADException e) {
			// A failure after the session was opened closes it so it does not stay open. Any error
			// from the close is dropped so the first error is the one reported. Session-creation
			// failures caught above are wrapped without this close.
			if (m_infraSession != null) {
				try {
					m_infraSession.close();
				} catch (SessionException closeException) {
					; // do nothing. Already on error situation.
				}
			}
			throw new ADException
			(
					"1005127",
					null,
					ADException.CREATE_SESSION_PROBLEM,
					e
			);
		}

		// Reached only when the session, the working folder and the OS platform have all been set
		// up.
		m_successfulLogin = true;
	}

	private void initInfraSession() throws SessionException {
		String hostName = m_connectionProperties.getHostName();
		String user = m_connectionProperties.getUser();
		String password = m_connectionProperties.getPassword();
		String osType = m_connectionProperties.getHostOSType();
		SessionFactory factory = SessionFactory.getInstanceByi3RegistryConfig();

		m_infraSession = factory.getSession(hostName, osType, user, password);
	}

	public long getLastUsedTime() {
		return m_lastUsedTime;
	}

	/**
	 * Wraps the raw string in a Command and returns the output, without a message-code lookup.
	 */
	public String runCommandByITL(String command, long timeout) throws SessionException, TimeoutException {
		return m_infraSession.runCommand(new Command(command), null, null, timeout);
	}

	/**
	 * Writes the output into the caller's buffer instead of returning it.
	 */
	public void runCommandByITL(String command, long timeout, StringBuffer resultStringBuffer) throws SessionException,
	TimeoutException {
		m_infraSession.runCommand(command, timeout, resultStringBuffer);
	}

	@Override
	protected long getDefaultSessionTransportSessionTimeout() {
		return ADConfig.getADConfig().getInfraSessionTimeout();
	}

	@Override
	public String getWorkingDir() {
		return m_workingDir;
	}

	/**
	 * Returns null until a session has been created.
	 */
	public String getInfraSessionType() {
		String sessionType = null;
		if (m_infraSession != null) {
			sessionType = m_infraSession.getSessionType();
		}
		return sessionType;
	}

	@Override
	public String getSessionType() {
		return getInfraSessionType();
	}

	@Override
	public String getLastUsedInjector() {
		String injectorType = null;
		if (m_infraSession != null) {
			injectorType = m_infraSession.getInjectorName();
		}

		return injectorType;
	}

	@Override
	protected void postLoginActions() throws ADException
	{
		// Decided by the host OS type in the connection properties, not by the detected platform.
		// The configured sudo flag is sent as 1 or 0, for example "USE_SUDO 1" when sudo is
		// enabled.
		if (m_connectionProperties.getHostOSType().equals("unix")) {
			int useSudo = 0;
			if (ADConfig.getADConfig().getUseSudo()) {
				useSudo = 1;
			}
			runCommandByMsgCode(AD_SET_SUDO_MSG_CODE, "USE_SUDO " + useSudo);
		}
	}
}
