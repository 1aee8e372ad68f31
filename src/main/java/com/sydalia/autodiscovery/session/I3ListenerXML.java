package com.sydalia.autodiscovery.session;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.XMLUtils;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 *
 * Class for reading the config file of I3Listener entries. Each entry in the
 * config file contains the type attribute which indicates whether this entry
 * is a "Command Line" (CMD) entry. A.D. only considers the CMD entries from
 * the config file.
 *
 */
public class I3ListenerXML {

	/**
	 * Filled once by the static block and only read afterwards; keyed by the entry element's name,
	 * so a later entry with the same name replaces an earlier one.
	 */
	private static Map<String, I3ListenerEntry> m_listenerEntries = new HashMap<String, I3ListenerEntry>();

	/**
	 * Relative path, so it is resolved against the process working directory; if the file cannot
	 * be read the map stays empty and every lookup returns null.
	 */
	private final static String AD_LISTENER_FILE = "./infra/listener/etc/entries/AD.xml";

	private final static String COMMAND_KEY_NAME = "command";

	private final static String ARG_NAME = "arg";

	private final static String WINDOWS_COMMANDLINE_NAME = "win-cmdline";

	private final static String UNIX_COMMANDLINE_NAME = "unix-cmdline";

	private final static String CMD_ATTRIBUTE_VALUE = "CMD";

	private final static String TYPE_ATTRIBUTE_NAME = "type";

	/*
	 * static code initialize listener entries from file
	 */
	static {
		try {
			Element listenerXMLRootElement = XMLUtils.loadElementFromFile(AD_LISTENER_FILE);
			if (listenerXMLRootElement != null) {
				String winCommand = null;
				String unixCommand = null;
				List<String> listOfWinParams = new ArrayList<String>();
				List<String> listOfUnixParams = new ArrayList<String>();

				String argValue;

				List<Element> entriesList = XmlUtility.getChildren(listenerXMLRootElement);
				Iterator<Element> iter = entriesList.iterator();
				while (iter.hasNext()) {
					// resets all variables
					Element entryElement = iter.next();
					// Only the command strings are reset here; the arg lists are replaced only
					// when a platform element is present, so an entry without one reuses the
					// previous entry's args.
					unixCommand = null;
					winCommand = null;

					// skips the entry if it is not a command-line type
					if (!CMD_ATTRIBUTE_VALUE.equals(entryElement.getAttributeValue(TYPE_ATTRIBUTE_NAME))) {
						// Entries whose type attribute is missing or not exactly "CMD" never reach
						// the map.
						continue;
					}
					String msgCode = entryElement.getName();

					// gets windows command-line
					Element winCommandElement = entryElement.getChild(WINDOWS_COMMANDLINE_NAME);
					if (winCommandElement != null) {
						Element commandElement = winCommandElement.getChild(COMMAND_KEY_NAME);
						if (commandElement != null) {
							winCommand = commandElement.getText();
						}

						// gets command-line parameters (if exists)
						listOfWinParams = new ArrayList<String>();
						// Each arg child's text is kept in document order, so the order in the
						// file is the order passed to the command.
						List<Element> args = XmlUtility.getChildren(winCommandElement, ARG_NAME);
						if (args != null) {
							Iterator<Element> argsIter = args.iterator();
							while (argsIter.hasNext()) {
								argValue = argsIter.next().getText();
								listOfWinParams.add(argValue);
							}
						}
					}

					// gets unix command-line
					Element unixCommandElement = entryElement.getChild(UNIX_COMMANDLINE_NAME);
					if (unixCommandElement != null) {
						Element commandElement = unixCommandElement.getChild(COMMAND_KEY_NAME);
						if (commandElement != null) {
							unixCommand = commandElement.getText();
						}

						// gets command-line parameters (if exists)
						listOfUnixParams = new ArrayList<String>();
						List<Element> args = XmlUtility.getChildren(unixCommandElement, ARG_NAME);
						if (args != null) {
							Iterator<Element> argsIter = args.iterator();
							while (argsIter.hasNext()) {
								argValue = argsIter.next().getText();
								listOfUnixParams.add(argValue);
							}
						}
					}

					// The command strings may still be null here; the entry is stored anyway and
					// the null is handled at lookup time.
					if (msgCode != null) {
						String[] winArgs = new String[listOfWinParams.size()];
						listOfWinParams.toArray(winArgs);

						String[] unixArgs = new String[listOfUnixParams.size()];
						listOfUnixParams.toArray(unixArgs);

						// Creates new Listener entry and saves it
						I3ListenerEntry entry = new I3ListenerEntry(msgCode, winCommand, winArgs, unixCommand, unixArgs);
						m_listenerEntries.put(msgCode, entry);
					}
				} // end while
			}
		} catch (IOException ex) {
			// Read or parse failures are logged, not rethrown, so class loading still succeeds
			// with an empty map.
			ADLogger.focalLogger
					.log(
							Level.SEVERE,
							"1005128", new Object[] { AD_LISTENER_FILE }, ex);
		} catch (JDOMException ex) {
			ADLogger.focalLogger
					.log(
							Level.SEVERE,
							"1005129", new Object[] { AD_LISTENER_FILE }, ex);
		}
	}

	/**
	 * Gets the command given in the parameter from listener xml file, according
	 * to the operating system type.
	 *
	 * @param command
	 *            AD command to be executed.
	 *
	 * @param osType
	 *            OS type of command executed (unix/windows).
	 *
	 * @throws ADException
	 *
	 * @return Commands details in order to execute on target machine.
	 */
	public static I3DetectorCommand getCommandByMsgCode(I3DetectorCommand command, String osType) throws ADException {
		// Returns the same command object, filled in, or null when no entry or no command line
		// exists for the requested platform.
		I3ListenerEntry entry = m_listenerEntries.get(command.getMsgCode());

		// if there is an entry for the requested command
		if (entry != null) {

			// finds and gets the relevant os command
			String commandStr;
			String[] args;
			// Any OS type other than exactly "unix" gets the Windows command line.
			if (osType.equals("unix")) {
				commandStr = entry.getUnixCommandLine();
				args = entry.getUnixArgs();
			} else {
				commandStr = entry.getWinCommandLine();
				args = entry.getWinArgs();
			}

			// if the requested command type exists
			if (commandStr != null) {
				command.setCommand(commandStr, args);
			} else {
				// A missing command line for this platform is reported as null rather than as an
				// error.
				command = null;
			}

		} else {
			command = null;
		}

		return command;

	}
}
