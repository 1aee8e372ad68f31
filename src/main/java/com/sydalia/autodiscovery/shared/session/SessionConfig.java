package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.ConfigUtils;
import com.sydalia.autodiscovery.shared.util.I3Util;
import com.sydalia.autodiscovery.shared.util.XMLUtils;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The session configuration, read from the sessionConfiguration xml file (from the file system or
 * from the i3 registry). Holds the sessions that may be tried for each OS type, the file injectors
 * that may be tried for each session type, the prompts and post login commands, and the timeouts
 * and sizes the sessions and injectors use. A value that the file leaves out gets its built-in
 * default.
 * <p>
 * File layout:
 * <pre>
 * &lt;sessionConfiguration&gt;
 *   &lt;encoding&gt;UTF-8&lt;/encoding&gt;
 *   &lt;primaryPrompt&gt;...&lt;/primaryPrompt&gt; ... (the general values below, one element each)
 *   &lt;postLoginCommands&gt;&lt;command&gt;...&lt;/command&gt;&lt;/postLoginCommands&gt;
 *   &lt;sessions&gt;&lt;os name="unix"&gt;&lt;protocol class="...SSHSession" secured="true"/&gt;&lt;/os&gt;&lt;/sessions&gt;
 *   &lt;injectors&gt;&lt;session type="ssh"&gt;&lt;protocol class="...SCPFileInjector" secured="true"/&gt;&lt;/session&gt;&lt;/injectors&gt;
 *   &lt;ssh&gt;...&lt;/ssh&gt; &lt;telnet&gt;...&lt;/telnet&gt; &lt;ftp&gt;...&lt;/ftp&gt; &lt;lbl&gt;...&lt;/lbl&gt;
 * &lt;/sessionConfiguration&gt;
 * </pre>
 * Sessions and injectors are kept in the order of the file, which is the order they are tried in.
 */
public class SessionConfig {

	// ENTRIES
	private static final String ENTRY_ENCODING = "encoding";
	private static final String ENTRY_PRIMARY_PROMPT = "primaryPrompt";
	private static final String ENTRY_SECONDARY_PROMPT = "secondaryPrompt";
	private static final String ENTRY_POST_LOGIN_COMMANDS = "postLoginCommands";
	private static final String ENTRY_COMMAND = "command";
	private static final String ENTRY_SEND_COMMAND_SLEEP_TIME = "sendCommandSleepTime";
	private static final String ENTRY_SYNC_PROMPT_TIMEOUT = "syncPromptTimeout";
	private static final String ENTRY_SYNC_PROMPT_POST_LOGIN_TIMEOUT = "syncPromptPostLoginTimeout";
	private static final String ENTRY_MAX_LINE_SIZE = "maxLineSize";
	private static final String ENTRY_READER_THREAD_BUFFER_SIZE = "readerThreadBufferSize";
	private static final String ENTRY_INJECTION_RUN_COMMAND_TIMEOUT = "injectionRunCommandTimeout";
	private static final String ENTRY_LOCAL_TEMP_FOLDER = "localTempFolder";
	private static final String ENTRY_UNIX_REMOTE_INJECT_FOLDER = "unixRemoteInjectFolder";
	private static final String ENTRY_WINDOWS_REMOTE_INJECT_FOLDER = "windowsRemoteInjectFolder";

	private static final String ENTRY_SESSIONS = "sessions";
	private static final String ENTRY_OS = "os";
	private static final String ENTRY_INJECTORS = "injectors";
	private static final String ENTRY_SESSION = "session";
	private static final String ENTRY_PROTOCOL = "protocol";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_CLASS = "class";
	private static final String ATTR_SECURED = "secured";

	private static final String ENTRY_SSH = "ssh";
	private static final String ENTRY_TELNET = "telnet";
	private static final String ENTRY_FTP = "ftp";
	private static final String ENTRY_LBL = "lbl";
	private static final String ENTRY_PORT = "port";
	private static final String ENTRY_CONNECTION_TIMEOUT = "connectionTimeout";
	private static final String ENTRY_POST_LOGIN_TIMEOUT = "postLoginTimeout";
	private static final String ENTRY_LOGGER_LEVEL = "loggerLevel";
	private static final String ENTRY_TERMINAL_TERM = "terminalTerm";
	private static final String ENTRY_TERMINAL_COLS = "terminalCols";
	private static final String ENTRY_TERMINAL_ROWS = "terminalRows";
	private static final String ENTRY_SO_TIMEOUT = "soTimeout";
	private static final String ENTRY_LOGIN_PROMPT = "loginPrompt";
	private static final String ENTRY_LOGIN_TIMEOUT = "loginTimeout";
	private static final String ENTRY_PASSWORD_PROMPT = "passwordPrompt";
	private static final String ENTRY_PASSWORD_TIMEOUT = "passwordTimeout";
	private static final String ENTRY_POST_LOGIN_RETRIES = "postLoginRetries";
	private static final String ENTRY_READ_BUFFER_SIZE = "readBufferSize";
	private static final String ENTRY_WRITE_BUFFER_SIZE = "writeBufferSize";
	private static final String ENTRY_INJECTION_BUFFER_SIZE = "injectionBufferSize";
	private static final String ENTRY_SLEEP_INTERVAL = "sleepInterval";
	private static final String ENTRY_DECODE_TIMEOUT = "decodeTimeout";
	private static final String ENTRY_ENABLE_CLEANUP = "enableCleanup";

	private static final String XML_SUFFIX = ".xml";

	/**
	 * Data members
	 */
	private String m_encoding;
	private String m_primaryPrompt;
	private String m_secondaryPrompt;
	private List<String> m_postLoginCommands;
	private long m_sendCommandSleepTime;
	private long m_syncPromptTimeout;
	private long m_syncPromptPostLoginTimeout;
	private int m_maxLineSize;
	private int m_readerThreadBufferSize;
	private long m_injectionRunCommandTimeout;
	private String m_localTempFolder;
	private String m_unixRemoteInjectFolder;
	private String m_windowsRemoteInjectFolder;

	private int m_sshPort;
	private long m_sshConnectionTimeout;
	private long m_sshPostLoginTimeout;
	private String m_sshLoggerLevel;
	private String m_sshTerminalTerm;
	private int m_sshTerminalCols;
	private int m_sshTerminalRows;

	private int m_telnetPort;
	private long m_telnetConnectionTimeout;
	private long m_telnetSoTimeout;
	private String m_telnetLoginPrompt;
	private long m_telnetLoginTimeout;
	private String m_telnetPasswordPrompt;
	private long m_telnetPasswordTimeout;
	private long m_telnetPostLoginTimeout;
	private int m_telnetPostLoginRetries;

	private int m_ftpPort;

	private int m_lblReadBufferSize;
	private int m_lblWriteBufferSize;
	private int m_lblInjectionBufferSize;
	private long m_lblSleepInterval;
	private long m_lblDecodeTimeout;
	private boolean m_lblEnableCleanup;

	// OS type to the sessions available for it, in the order they should be tried
	private Map<String, List<Protocol>> m_availableSessions = new LinkedHashMap<String, List<Protocol>>();
	// session type to the file injectors available for it, in the order they should be tried
	private Map<String, List<Protocol>> m_availableFileInjectors = new LinkedHashMap<String, List<Protocol>>();

	/**
	 * Loads the configuration. A file that cannot be loaded is logged, and every value then gets
	 * its default, with no sessions or injectors available (so getting a session fails with a
	 * SessionException).
	 * 
	 * @param configurationFileName the configuration file name, a registry path (e.g.
	 * 		"/registry/products/auto-discovery/sessionConfiguration.xml") when fromRegistry is set
	 * @param fromRegistry true to read the file from the i3 registry, false to read it from the file system
	 */
	public SessionConfig(String configurationFileName, boolean fromRegistry) {
		Element rootElement = null;
		try {
			if (fromRegistry) {
				// the root element is named after the file, e.g. sessionConfiguration
				String rootElementName = configurationFileName;
				if (rootElementName.endsWith(XML_SUFFIX)) {
					rootElementName = rootElementName.substring(0, rootElementName.length() - XML_SUFFIX.length());
				}
				rootElement = I3Util.loadElementFromRegistry(configurationFileName, rootElementName);
			} else {
				rootElement = XMLUtils.loadElementFromFile(configurationFileName);
			}
		} catch (PssInternalException e) {
			logLoadFailure(configurationFileName, fromRegistry, e);
		} catch (JDOMException e) {
			logLoadFailure(configurationFileName, fromRegistry, e);
		} catch (IOException e) {
			logLoadFailure(configurationFileName, fromRegistry, e);
		}
		loadConfiguration(rootElement);
	}

	private static void logLoadFailure(String configurationFileName, boolean fromRegistry, Exception e) {
		ADLogger.sharedlogger.log(Level.SEVERE, ADLogger.NO_RESOURCE, "Unable to load session configuration file:" + configurationFileName
				+ (fromRegistry ? " from the i3 registry" : " from the file system")
				+ ". Default values are used and no sessions or file injectors are available", null, e);
	}

	/**
	 * Reads every value from the given root element; a null element gives all the defaults.
	 */
	private void loadConfiguration(Element rootElement) {
		m_encoding = ConfigUtils.getStringValue(rootElement, ENTRY_ENCODING, "UTF-8");
		m_primaryPrompt = ConfigUtils.getStringValue(rootElement, ENTRY_PRIMARY_PROMPT, "AD_PROMPT>");
		m_secondaryPrompt = ConfigUtils.getStringValue(rootElement, ENTRY_SECONDARY_PROMPT, ">");
		m_postLoginCommands = XMLUtils.getChildrenTextList(rootElement == null ? null : rootElement.getChild(ENTRY_POST_LOGIN_COMMANDS), ENTRY_COMMAND);
		m_sendCommandSleepTime = ConfigUtils.getLongValue(rootElement, ENTRY_SEND_COMMAND_SLEEP_TIME, 100L);
		m_syncPromptTimeout = ConfigUtils.getLongValue(rootElement, ENTRY_SYNC_PROMPT_TIMEOUT, 10000L);
		m_syncPromptPostLoginTimeout = ConfigUtils.getLongValue(rootElement, ENTRY_SYNC_PROMPT_POST_LOGIN_TIMEOUT, 20000L);
		m_maxLineSize = ConfigUtils.getIntValue(rootElement, ENTRY_MAX_LINE_SIZE, 1024);
		m_readerThreadBufferSize = ConfigUtils.getIntValue(rootElement, ENTRY_READER_THREAD_BUFFER_SIZE, 8192);
		m_injectionRunCommandTimeout = ConfigUtils.getLongValue(rootElement, ENTRY_INJECTION_RUN_COMMAND_TIMEOUT, 60000L);
		m_localTempFolder = ConfigUtils.getStringValue(rootElement, ENTRY_LOCAL_TEMP_FOLDER, System.getProperty("java.io.tmpdir"));
		// The $localHostName (and for windows $hostName) placeholders are kept as read and replaced
		// by the getters.
		m_unixRemoteInjectFolder = ConfigUtils.getStringValue(rootElement, ENTRY_UNIX_REMOTE_INJECT_FOLDER, "/tmp/auto-discovery/$localHostName");
		m_windowsRemoteInjectFolder = ConfigUtils.getStringValue(rootElement, ENTRY_WINDOWS_REMOTE_INJECT_FOLDER, "c:\\tmp\\$localHostName");

		Element sshElement = rootElement == null ? null : rootElement.getChild(ENTRY_SSH);
		m_sshPort = ConfigUtils.getIntValue(sshElement, ENTRY_PORT, 22);
		m_sshConnectionTimeout = ConfigUtils.getLongValue(sshElement, ENTRY_CONNECTION_TIMEOUT, 30000L);
		m_sshPostLoginTimeout = ConfigUtils.getLongValue(sshElement, ENTRY_POST_LOGIN_TIMEOUT, 20000L);
		// a java.util.logging level name, for the ssh library logger
		m_sshLoggerLevel = ConfigUtils.getStringValue(sshElement, ENTRY_LOGGER_LEVEL, "OFF");
		m_sshTerminalTerm = ConfigUtils.getStringValue(sshElement, ENTRY_TERMINAL_TERM, "vt100");
		m_sshTerminalCols = ConfigUtils.getIntValue(sshElement, ENTRY_TERMINAL_COLS, 256);
		m_sshTerminalRows = ConfigUtils.getIntValue(sshElement, ENTRY_TERMINAL_ROWS, 24);

		Element telnetElement = rootElement == null ? null : rootElement.getChild(ENTRY_TELNET);
		m_telnetPort = ConfigUtils.getIntValue(telnetElement, ENTRY_PORT, 23);
		m_telnetConnectionTimeout = ConfigUtils.getLongValue(telnetElement, ENTRY_CONNECTION_TIMEOUT, 30000L);
		m_telnetSoTimeout = ConfigUtils.getLongValue(telnetElement, ENTRY_SO_TIMEOUT, 60000L);
		m_telnetLoginPrompt = ConfigUtils.getStringValue(telnetElement, ENTRY_LOGIN_PROMPT, "login:");
		m_telnetLoginTimeout = ConfigUtils.getLongValue(telnetElement, ENTRY_LOGIN_TIMEOUT, 10000L);
		m_telnetPasswordPrompt = ConfigUtils.getStringValue(telnetElement, ENTRY_PASSWORD_PROMPT, "assword:");
		m_telnetPasswordTimeout = ConfigUtils.getLongValue(telnetElement, ENTRY_PASSWORD_TIMEOUT, 10000L);
		m_telnetPostLoginTimeout = ConfigUtils.getLongValue(telnetElement, ENTRY_POST_LOGIN_TIMEOUT, 10000L);
		m_telnetPostLoginRetries = ConfigUtils.getIntValue(telnetElement, ENTRY_POST_LOGIN_RETRIES, 3);

		Element ftpElement = rootElement == null ? null : rootElement.getChild(ENTRY_FTP);
		m_ftpPort = ConfigUtils.getIntValue(ftpElement, ENTRY_PORT, 21);

		Element lblElement = rootElement == null ? null : rootElement.getChild(ENTRY_LBL);
		m_lblReadBufferSize = ConfigUtils.getIntValue(lblElement, ENTRY_READ_BUFFER_SIZE, 4096);
		m_lblWriteBufferSize = ConfigUtils.getIntValue(lblElement, ENTRY_WRITE_BUFFER_SIZE, 1024);
		m_lblInjectionBufferSize = ConfigUtils.getIntValue(lblElement, ENTRY_INJECTION_BUFFER_SIZE, 100);
		m_lblSleepInterval = ConfigUtils.getLongValue(lblElement, ENTRY_SLEEP_INTERVAL, 100L);
		m_lblDecodeTimeout = ConfigUtils.getLongValue(lblElement, ENTRY_DECODE_TIMEOUT, 60000L);
		m_lblEnableCleanup = ConfigUtils.getBooleanValue(lblElement, ENTRY_ENABLE_CLEANUP, true);

		if (rootElement != null) {
			loadProtocols(rootElement.getChild(ENTRY_SESSIONS), ENTRY_OS, ATTR_NAME, m_availableSessions);
			loadProtocols(rootElement.getChild(ENTRY_INJECTORS), ENTRY_SESSION, ATTR_TYPE, m_availableFileInjectors);
		}
	}

	/**
	 * Reads groups of protocols, e.g. &lt;os name="unix"&gt;&lt;protocol class="..." secured="true"/&gt;&lt;/os&gt;,
	 * into the given map, keyed by the group attribute.
	 */
	private static void loadProtocols(Element parentElement, String groupElementName, String keyAttributeName, Map<String, List<Protocol>> protocolsMap) {
		if (parentElement == null) {
			return;
		}
		List<Element> groupElements = XmlUtility.getChildren(parentElement, groupElementName);
		for (Element groupElement : groupElements) {
			String key = groupElement.getAttributeValue(keyAttributeName);
			List<Protocol> protocols = protocolsMap.get(key);
			if (protocols == null) {
				protocols = new ArrayList<Protocol>();
				protocolsMap.put(key, protocols);
			}
			List<Element> protocolElements = XmlUtility.getChildren(groupElement, ENTRY_PROTOCOL);
			for (Element protocolElement : protocolElements) {
				String className = protocolElement.getAttributeValue(ATTR_CLASS);
				boolean secured = Boolean.valueOf(protocolElement.getAttributeValue(ATTR_SECURED)).booleanValue();
				protocols.add(new Protocol(className, secured));
			}
		}
	}

	/**
	 * Builds the ordered list of class names to try: the secured ones only when enforceSecured is
	 * set, and the one that last worked for this host (if still allowed) moved to the front.
	 */
	private static List<String> getAvailableClassNames(List<Protocol> protocols, String cachedClassName, boolean enforceSecured) {
		List<String> rc = new ArrayList<String>();
		if (protocols != null) {
			for (Protocol protocol : protocols) {
				if (!enforceSecured || protocol.isSecured()) {
					rc.add(protocol.getProtocolClassName());
				}
			}
		}
		if (cachedClassName != null && rc.remove(cachedClassName)) {
			rc.add(0, cachedClassName);
		}
		return rc;
	}

	/**
	 * @return the session class names to try for a host of the given OS type, in order
	 */
	public List<String> getAvailableSessions(String osType, Integer serverId, String hostName, boolean enforceSecuredSession) {
		return getAvailableClassNames(m_availableSessions.get(osType), HostsTransportCache.getSessionFromCache(serverId, hostName), enforceSecuredSession);
	}

	/**
	 * @return the OS type to sessions map, as configured
	 */
	public Map<String, List<Protocol>> getAvailableSessions() {
		return m_availableSessions;
	}

	/**
	 * @return the file injector class names to try for a session of the given type, in order
	 */
	public List<String> getAvailableFileInjectors(String sessionType, Integer serverId, String hostName, boolean enforceSecuredSession) {
		return getAvailableClassNames(m_availableFileInjectors.get(sessionType), HostsTransportCache.getFileInjectorFromCache(serverId, hostName), enforceSecuredSession);
	}

	public String getEncoding() {
		return m_encoding;
	}

	public String getPrimaryPrompt() {
		return m_primaryPrompt;
	}

	public String getSecondaryPrompt() {
		return m_secondaryPrompt;
	}

	public List<String> getPostLoginCommands() {
		return m_postLoginCommands;
	}

	public long getSendCommandSleepTime() {
		return m_sendCommandSleepTime;
	}

	public long getSyncPromptTimeout() {
		return m_syncPromptTimeout;
	}

	public long getSyncPromptPostLoginTimeout() {
		return m_syncPromptPostLoginTimeout;
	}

	public int getMaxLineSize() {
		return m_maxLineSize;
	}

	public int getReaderThreadBufferSize() {
		return m_readerThreadBufferSize;
	}

	public long getInjectionRunCommandTimeout() {
		return m_injectionRunCommandTimeout;
	}

	public String getLocalTempFolder() {
		return m_localTempFolder;
	}

	/**
	 * The local host name replaces $localHostName in the configured folder.
	 */
	public String getUnixRemoteInjectFolder() {
		return ConfigUtils.replaceLocalHostNameVariable(m_unixRemoteInjectFolder);
	}

	/**
	 * The given host name replaces $hostName, and the local host name $localHostName, in the
	 * configured folder.
	 */
	public String getWindowsRemoteInjectFolder(String hostName) {
		return ConfigUtils.replaceHostNameVariable(m_windowsRemoteInjectFolder, hostName);
	}

	public int getSSHPort() {
		return m_sshPort;
	}

	public long getSSHConnectionTimeout() {
		return m_sshConnectionTimeout;
	}

	public long getSSHPostLoginTimeout() {
		return m_sshPostLoginTimeout;
	}

	public String getSSHLoggerLevel() {
		return m_sshLoggerLevel;
	}

	public String getSSHTerminalTerm() {
		return m_sshTerminalTerm;
	}

	public int getSSHTerminalCols() {
		return m_sshTerminalCols;
	}

	public int getSSHTerminalRows() {
		return m_sshTerminalRows;
	}

	public int getTelnetPort() {
		return m_telnetPort;
	}

	public long getTelnetConnectionTimeout() {
		return m_telnetConnectionTimeout;
	}

	public long getTelnetSoTimeout() {
		return m_telnetSoTimeout;
	}

	public String getTelnetLoginPrompt() {
		return m_telnetLoginPrompt;
	}

	public long getTelnetLoginTimeout() {
		return m_telnetLoginTimeout;
	}

	public String getTelnetPasswordPrompt() {
		return m_telnetPasswordPrompt;
	}

	public long getTelnetPasswordTimeout() {
		return m_telnetPasswordTimeout;
	}

	public long getTelnetPostLoginTimeout() {
		return m_telnetPostLoginTimeout;
	}

	public int getTelnetPoslLoginRetries() {
		return m_telnetPostLoginRetries;
	}

	public int getFtpPort() {
		return m_ftpPort;
	}

	public int getLBLReadBufferSize() {
		return m_lblReadBufferSize;
	}

	public int getLBLWriteBufferSize() {
		return m_lblWriteBufferSize;
	}

	public int getLBLInjectionBufferSize() {
		return m_lblInjectionBufferSize;
	}

	public long getLBLSleepInterval() {
		return m_lblSleepInterval;
	}

	public long getLBLdecodeTimeout() {
		return m_lblDecodeTimeout;
	}

	public boolean getLBLenableCleanup() {
		return m_lblEnableCleanup;
	}
}
