/*
 * Checks whether remote listeners, agents and local products answer a ping, and records what the
 * answer reports. Each check sends a request through ClientRequestor, reads the returned stream
 * and throws CommunicationException when the reply is missing, malformed or not the expected one.
 * The is- and can- methods turn that exception into false. sendPingRequest stores the text after
 * "PONG" for getFolder, checkListenerId stores the is-i3fp flag for isI3FP, and isAgentUp stores
 * its failure for getLastError. Each getter therefore reflects only the most recent call on this
 * instance that set it.
 */
package com.sydalia.shared.util.communication;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlBuilderTraced;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.jdom.Document;
import org.jdom.Element;

public class CommunicationVerifier {
	/**
	 * Upper bound on the bytes read from a ping reply in sendPingRequest; anything past 1000 bytes
	 * is never read.
	 */
	private static final int MAX_LEN = 1000;

	/**
	 * Text after the leading "PONG" of the last successful sendPingRequest; null until one
	 * succeeds.
	 */
	private String m_pingResultFolder;
	/**
	 * Set only by checkListenerId, so it stays false unless verifyListener ran with pingOnly
	 * false.
	 */
	private boolean m_isI3FP;
	
	/**
	 * Passed to every requestor built in sendPingRequest, whether or not encryption is on for that
	 * call.
	 */
	private String m_encryptionFolder = null;
	/**
	 * Set on failure in isAgentUp and never cleared, so after a later success it still holds the
	 * older error.
	 */
	private Throwable m_lastError;

	public void setEncrytionFolder(String folder) {
		m_encryptionFolder = folder;
	}

	public CommunicationVerifier() {
	}

	/**
	 * Any exception from verifyGetToI3FP, including a failed send, gives false instead of
	 * propagating.
	 */
	public static boolean canGetToI3FP(String remoteServerFullName, int port) throws CommunicationException {
		try {
			verifyGetToI3FP(remoteServerFullName, port);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static void verifyGetToI3FP(String remoteServerFullName, int port) throws PssInternalException {
		InputStream in;
		try {
			in = new ByteArrayInputStream("PING".getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new CommunicationException("encoding problem", e);
		}
		ClientData data = new ClientData(in);
		ClientRequestor req = new ClientRequestor("in-ping-i3fp", remoteServerFullName, port);
		// A failure of the send itself happens outside the try below, so it reaches the caller
		// unwrapped rather than as error 17624.
		data = req.sendAndReceive(data);
		try {

			Element result = new XmlBuilderTraced(data.getReturnedInputStream()).getRoot();

			// Throws when the parsed reply reports an error at any level; that, or XML that won't
			// parse, is rewrapped below with error number 17624 and the server and port as
			// parameters.
			XmlAnswer.checkNoErrorAllLevels(result);

		} catch (Exception e) {
			CommunicationException communicationException = new CommunicationException("server " + remoteServerFullName + " cannot connect to i3 FocalPoint", e);
			communicationException.setErrorNumber(17624);
			communicationException.setParameter("server", remoteServerFullName);
			communicationException.setParameter("port", port);
			throw communicationException;
		}
	}

	/**
	 * Pings the site's configured i3FP server without encryption; only the PONG reply is checked,
	 * and on success getFolder returns the text that followed it.
	 */
	public void verifyI3FP() throws PssInternalException {
		SiteConfigParms site = new SiteConfigParms();
		sendPingRequest(site.getI3FPServerAddress(), site.getI3FPServerPort(), false);

	}

	public boolean isI3fpUp() throws PssInternalException {
		SiteConfigParms site = new SiteConfigParms();
		return isListenerUp(site.getI3FPServerAddress(), site.getI3FPServerPort());
	}

	public  boolean isListenerUp(DbServer server) throws PssInternalException {
		return isListenerUp(server.getFullName(), server.getPort());
	}

	/**
	 * Any failure is logged at fine level and reported as false; unlike isAgentUp, the cause is
	 * not kept in m_lastError.
	 */
	public  boolean isListenerUp(String serverFullName, int port) throws PssInternalException {
		try {
			verifyListener(serverFullName, port);
			return true;
		} catch (Exception e) {
			CommunicationLogger communicationLogger = new CommunicationLogger("IN");
			communicationLogger.logFine("listener (" + serverFullName + ":" + port + ")is down", e);
			return false;
		}
	}

	public void verifyListener(DbServer server) throws PssInternalException {
		verifyListener(server.getFullName(), server.getPort());
	}

	public void verifyListener(String serverFullName, int port) throws PssInternalException {
		verifyListener(serverFullName, port, true, false);
	}

	/**
	 * The ping always comes first, so a busy or silent port fails before any id request is sent;
	 * checkListenerId runs only when pingOnly is false. ensureSameEncryption decides whether the
	 * ping itself is encrypted.
	 */
	public void verifyListener(String serverFullName, int port, boolean pingOnly, boolean ensureSameEncryption) throws PssInternalException {
		sendPingRequest(serverFullName, port, ensureSameEncryption);
		if (pingOnly) {
			return;
		}
		checkListenerId(serverFullName, port);
	}

	public boolean isAgentUp(String agentAlias) {
		try {
			verifyAgentUp(agentAlias);
			return true;
		} catch (Exception e) {
			m_lastError = e;
			CommunicationLogger communicationLogger = new CommunicationLogger("IN");
			communicationLogger.logFine("check agent status returned error", e);
			return false;
		}
	}

	public Throwable getLastError() {
		return m_lastError;
	}

	public void verifyAgentUp(String agentAlias) throws CommunicationException {
		verifyAgentUp(agentAlias, null);
	}

	/**
	 * A null connectTimeOut keeps the requestor's default connect timeout; any failure, including
	 * building the requestor, is wrapped as "agent ... is down".
	 */
	public void verifyAgentUp(String agentAlias, Integer connectTimeOut) throws CommunicationException {
		try {
			ClientRequestor requestor = new ClientRequestor("in-ping-pong", agentAlias);
			verifyAgentUp(requestor, connectTimeOut);
		} catch (Exception e) {
			throw new CommunicationException("agent (" + agentAlias + ") is down", e);
		}
	}

	/**
	 * The port comes from PortsData.getProductPort: the first port registered in this process for
	 * the product, else the one in its port file. The ping goes to the local bind address.
	 */
	public boolean isLocalProductUp(String productCode) {
		try {
			PortsData portsData = new PortsData();
			int port = portsData.getProductPort(productCode);
			ClientRequestor requestor = new ClientRequestor("in-ping-pong", SiteConfigParms.getLocalBindAddress(), port);
			verifyAgentUp(requestor);
			return true;
		} catch (Exception e) {
			CommunicationLogger communicationLogger = new CommunicationLogger("IN");
			communicationLogger.logFine("check agent status returned error", e);
			return false;
		}
	}

	private void verifyAgentUp(ClientRequestor requestor) throws PssInternalException, IOException {
		verifyAgentUp(requestor, null);
	}

	private void verifyAgentUp(ClientRequestor requestor, Integer connectTimeOut) throws PssInternalException, IOException {
		String ping = "PING";
		ClientData data = new ClientData(new ByteArrayInputStream(ping.getBytes("UTF-8")));

		// The read timeout is fixed at this value; only the connect timeout can be set by the
		// caller.
		requestor.setTimeout(30000);
		if (connectTimeOut != null) {
			requestor.setConnectTimeOut(connectTimeOut);
		}
		data = requestor.sendAndReceive(data);

		EnhancedInputStream ein = new EnhancedInputStream(data.getReturnedInputStream());
		// The whole reply is loaded, but only its first four characters are tested: "PONG"
		// followed by anything passes.
		String result = ein.loadToString();

		if (!result.startsWith("PONG")) {
			throw new CommunicationException("listener is not i3 listener. ping result is (" + result + ")");
		}
	}

	private void sendPingRequest(String serverFullName, int port, boolean encrypt) throws PssInternalException {
		String ping = "PING";

		ClientData data;
		try {
			data = new ClientData(new ByteArrayInputStream(ping.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			throw new CommunicationException("encoding problem", e);
		}
		ClientRequestor requestor = new ClientRequestor("in-ping-pong", serverFullName, port);
		requestor.setTimeout(30000);
		requestor.setEncrypt(encrypt);
		requestor.setEncryptionFolder(m_encryptionFolder);
		data = requestor.sendAndReceive(data);

		InputStream in = data.getReturnedInputStream();
		// The loop fills the buffer until end of stream or until 1000 bytes are in, since one read
		// call may return fewer bytes than asked.
		byte buffer[] = new byte[MAX_LEN];
		int got = 0;
		try {
			int left = buffer.length;
			int n;
			while ((n = in.read(buffer, got, left)) != -1) {
				got += n;
				left -= n;
				if (left <= 0)
					break;
			}
			in.close();
		} catch (IOException e) {
			throw new CommunicationException("io error during result - might be port is busy", e);
		}

		String result = new String(buffer, 0, got);
		if (!result.startsWith("PONG")) {
			throw new CommunicationException("the port is busy (got a result that was different from PONG. result was(" + result + ") )");
		}

		// For a reply "PONG/data/in" the folder becomes "/data/in"; a bare "PONG" gives an empty
		// string.
		m_pingResultFolder = result.substring(4);
	}

	private void checkListenerId(String serverFullName, int port) throws PssInternalException {
		// Sends <request id="check"/> unencrypted, whatever the ping used.
		Document request = new Document(new Element("request").setAttribute("id", "check"));
		ClientData data = new ClientData(request);
		ClientRequestor requestor = new ClientRequestor("in-check-listener-id", serverFullName, port);
		requestor.setEncrypt(false);
		data = requestor.sendAndReceive(data);
		String allData = null;
		String result;
		try {
			allData = new EnhancedInputStream(data.getReturnedInputStream()).loadToString();
			Element root = XmlBuilder.loadString(allData).getRoot();
			// A missing is-i3fp element throws here; the catch reports it with the raw reply
			// appended whenever the reply was read.
			result = root.getChild("is-i3fp").getText();
		} catch (Exception e) {
			String error = "error during building xml result - might be port is busy.";
			if (allData != null) {
				error += ". received data is \n" + allData;
			}
			throw new CommunicationException(error, e);
		}

		// Only the exact text "0" means not i3FP; any other value, including an empty one, sets
		// true.
		if (result.equals("0")) {
			m_isI3FP = false;
		} else {
			m_isI3FP = true;
		}
	}

	public String getFolder() {
		return m_pingResultFolder;
	}

	public boolean isI3FP() {
		return m_isI3FP;
	}

	/**
	 * Without i3fp.xml in the config folder the caller's default is returned unchanged; otherwise
	 * the site configuration decides.
	 */
	public boolean isI3fpMachine(boolean defaultForNewServer) throws PssInternalException {
		String filePath = CommunicationConsts.PATH_CONFIG + File.separator + "i3fp.xml";
		if (!new File(filePath).exists()) {
			return defaultForNewServer;
		}
		SiteConfigParms siteConfigParms = new SiteConfigParms();
		if (siteConfigParms.isI3fpMachine()) {
			return true;
		}
		return false;
	}

}
