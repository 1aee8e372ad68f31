/*
 * Builds a shell command line from an XML command description and runs it as a child process,
 * feeding it an input stream and returning its merged output. The constructor reads the platform's
 * cmdline element into an argument array and reads any env name/value pairs. It then checks the
 * program path and rewrites the array into a three-element shell call, which runCommand executes
 * in the working folder. runLocal looks up the command XML for a service id, optionally adds an
 * I3_XML_LEN variable, and chains both steps.
 */
package com.sydalia.shared.util.communication;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.communication.core.MessageParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.os.LocalOsDetailsPlain;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class CommandRunner {
	private static final String ARG = "arg";

	private String[] m_cmdArray = null;
	/**
	 * Holds name=value entries, or null when the XML has no env element.
	 */
	private String[] m_envArray = null;
	private String m_product;
	private String m_msgCode;
	private String m_clientAddress;
	private String m_workingFolder;
	/**
	 * Program and arguments joined by single spaces, without the shell, the variable prefixes or
	 * the stderr redirect.
	 */
	private String m_cleanCommand;

	/**
	 * 
	 * @param commandConfig
	 *            the command parameters
	 * @param product
	 * @param theMsgCode
	 * @param theClientAddress
	 * @param workingFolder
	 *            the folder we will use as working folder, or null for the
	 *            communication root folder
	 * @throws PssInternalException
	 */
	public CommandRunner(Element commandConfig, String product,
			String theMsgCode, String theClientAddress, String workingFolder)
			throws PssInternalException {
		m_msgCode = theMsgCode;
		m_clientAddress = theClientAddress;
		m_product = product;
		if (workingFolder == null) {
			m_workingFolder = CommunicationRootFolder.getRootFolder();
		} else {
			m_workingFolder = workingFolder;
		}
		// Order matters: securityCheck tests m_cmdArray[0] as the bare program path, before
		// combineArrays prefixes it with variable assignments and wraps it in a shell call.
		collectCmdLine(commandConfig);
		collectEnvironment(commandConfig);
		securityCheck(m_cmdArray[0]);
		combineArrays();
	}

	private void collectCmdLine(Element commandConfig)
			throws CommunicationException {
		// A plain cmdline child wins over the win-cmdline or unix-cmdline choice, so one entry can
		// serve both platforms.
		String osTagName = getCmdLineTag(commandConfig);
		Element osElement = commandConfig.getChild(osTagName);
		if (osElement == null) {
			throw new CommunicationException("missing " + osTagName
					+ " in entries file for service id " + m_msgCode);
		}
		Element cmdlineElement = osElement.getChild("command");

		List<?> argsList = osElement.getChildren(ARG);
		StringBuilder cleanCommand = new StringBuilder();

		m_cmdArray = new String[argsList.size() + 1];
		// The program is always made relative, so it resolves against the working folder that is
		// later passed to exec.
		m_cmdArray[0] = "." + File.separator + cmdlineElement.getText();
		cleanCommand.append(m_cmdArray[0]);

		Iterator<?> argsIterator = argsList.iterator();
		for (int i = 1; i < m_cmdArray.length; i++) {
			Element arg = (Element) argsIterator.next();
			m_cmdArray[i] = arg.getText();
			cleanCommand.append(" " + m_cmdArray[i]);
		}
		m_cleanCommand = cleanCommand.toString();
	}

	public String getCleanCommand() {
		return m_cleanCommand;
	}

	private void collectEnvironment(Element commandConfig) {
		Element envElement = commandConfig.getChild("env");
		if (envElement == null) {
			return;
		}
		List<?> varsList = envElement.getChildren();
		m_envArray = new String[varsList.size()];
		Iterator<?> varsIterator = varsList.iterator();
		for (int i = 0; i < m_envArray.length; i++) {
			Element e = (Element) varsIterator.next();
			String name = e.getChild("name").getText();
			String value = e.getChild("value").getText();
			// E.g. a var with name FOO and value bar gives FOO=bar.
			m_envArray[i] = name + "=" + value;
		}
	}

	private void securityCheck(String cmd) throws CommunicationException {
		if (cmd.indexOf("..") != -1) {
			throw new CommunicationException(
					"security restriction: use of '..' in command line in disallowed");
		}
		if (!new File(m_workingFolder + File.separator + cmd).exists()) {
			throw new CommunicationException("cmdline file not found: "
					+ m_cmdArray[0]);
		}
	}

	/**
	 * Returns a's elements plus one more element that holds b joined by spaces and ending in 2>&1,
	 * so stderr merges into the stdout that runCommand returns. E.g. a={/bin/ksh,-c} and
	 * b={./run,x} give {/bin/ksh,-c,"./run x 2>&1"}.
	 */
	private String[] specialJoinArray(String[] a, String[] b) {
		String all = "";
		String[] ret = new String[a.length + 1];

		int curr = 0;
		for (int i = 0; i < a.length; i++) {
			all += "\"" + a[i] + "\" ";
			ret[curr++] = a[i];
		}

		String run = "";
		for (int i = 0; i < b.length; i++) {
			run += b[i] + " ";
		}
		run += "2>&1";
		ret[curr++] = run;
		all += "\"" + run + "\"";
		new CommunicationLogger(m_product).logFine(m_msgCode, m_clientAddress,
				"running command: " + all);
		return ret;
	}

	private void combineArrays() throws PssInternalException {
		String shell;
		String shellSwitch;
		String varSet;
		String cmdSep;

		if ((new LocalOsDetails()).isWindowsMachine()) {
			String folder = System.getenv("windir");
			shell = folder + "\\system32\\cmd.exe";
			shellSwitch = "/c";
			varSet = "set ";
			cmdSep = "&";
		} else {
			shell = "/bin/ksh";
			shellSwitch = "-c";
			varSet = "export ";
			cmdSep = ";";
		}

		if (m_envArray != null) {
			for (int i = 0; i < m_envArray.length; i++) {
				// Each assignment is prepended, so variables end up in reverse order: env
				// {A=1,B=2} on Unix yields export B=2;export A=1;./run.
				String set = varSet + m_envArray[i] + cmdSep;
				m_cmdArray[0] = set + m_cmdArray[0];
			}
		}
		// add shell and shell switches in the beginning of the command
		String[] newArray = new String[2];
		newArray[0] = shell;
		newArray[1] = shellSwitch;
		m_cmdArray = specialJoinArray(newArray, m_cmdArray);
	}

	public String getCommand() throws CommunicationException {
		String ret = "";
		for (int i = 0; i < m_cmdArray.length; i++) {
			// Quotes the command text that follows the shell and switch, e.g. /bin/ksh -c "./run x
			// 2>&1 " with a trailing space inside the quotes.
			if (i == 2) {
				ret += "\"";
			}
			ret += m_cmdArray[i] + " ";
		}
		ret += "\"";
		return ret;
	}

	public InputStream runCommand(InputStream input)
			throws PssInternalException {
		Runtime rt = Runtime.getRuntime();
		Process process;
		try {
			// A null environment makes the child inherit this process's environment; the XML
			// variables travel in the command text instead.
			process = rt.exec(m_cmdArray, null, new File(m_workingFolder));
		} catch (Exception e) {
			throw new InfraException(e, "error running command");
		}

		InputStream cmdIn = new BufferedInputStream(process.getInputStream());

		BufferedOutputStream cmdOut = new BufferedOutputStream(process
				.getOutputStream());
		// copy the input to the command's stdin
		try {
			byte[] buffer = new byte[64000];
			int n;
			while ((n = input.read(buffer)) != -1)
				cmdOut.write(buffer, 0, n);
			// Closing stdin lets the script see end of input; the caller's input stream is left
			// open.
			cmdOut.close();
		} catch (IOException e) {
			// it is o.k. if the scripts don't read all input
			new CommunicationLogger(m_product).logFine(
					"Command line for msgcode (" + m_msgCode
							+ ") did not read all input from stdin. "
							+ "Continue to run command anyway", e);
		}

		try {
			// stderr is already redirected into stdout by the shell, so its stream is closed
			// unread.
			process.getErrorStream().close();
		} catch (Exception e) {
			new CommunicationLogger(m_product).logFine(
					"error closing error stream", e);
		}

		return cmdIn;
	}

	private String getCmdLineTag(Element elem) {
		if (elem == null) {
			return "cmdline";
		}
		if (elem.getChild("cmdline") != null) {
			return "cmdline";
		}

		if (LocalOsDetailsPlain.isWindows()) {
			return "win-cmdline";
		}
		return "unix-cmdline";
	}

	public static InputStream runLocal(String input, String serviceId,
			Integer xmlLen) throws PssInternalException {
		InputStream in = (new EnhancedString("dummy")).getInputStream();
		return runLocal(in, serviceId, xmlLen);
	}

	public static InputStream runLocal(InputStream input, String serviceId,
			Integer xmlLen) throws PssInternalException {

		MessageParms parms = new MessageParms(serviceId);
		if (!parms.getAction().equals("CMD")) {
			throw new InfraException(null,
					"Internal error - cmd not found for service id ("
							+ serviceId + ")");
		}
		Element cmdXml = parms.getCmdParms();
		// Must run before the CommandRunner is built, since the constructor reads the env element.
		addI3XmlLen(cmdXml, xmlLen);

		// Uses product code IN, client address local, and a null folder, which means the
		// communication root folder.
		CommandRunner runner = new CommandRunner(cmdXml, "IN", serviceId,
				"local", null);
		return runner.runCommand(input);
	}

	private static void addI3XmlLen(Element parms, Integer xmlLen)
			throws PssInternalException {
		// A null length adds nothing; otherwise the element is changed in place, and an env child
		// is created if absent.
		if (xmlLen == null) {
			return;
		}
		Element env = parms.getChild("env");
		if (env == null) {
			env = new Element("env");
			parms.addContent(env);
		}
		Element var = new Element("var");
		var.addContent((new Element("name")).setText("I3_XML_LEN"));
		var.addContent((new Element("value")).setText((new Integer(xmlLen))
				.toString()));
		env.addContent(var);
	}
}
