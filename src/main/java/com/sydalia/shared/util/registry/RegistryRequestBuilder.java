package com.sydalia.shared.util.registry;

import com.sydalia.infra.communication.core.client.SiteConfiguration;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.registry.core.RegistryHandler;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;

public class RegistryRequestBuilder {

	public static int NO_TIMEOUT = -1;
	/**
	 * Cached result of the I3FP liveness check, shared by all instances; null means it has never
	 * been checked.
	 */
	private static Boolean m_i3fpUp = null;
	private static long m_lastCheck = 0;
	protected Element root;
	private Document doc;
	protected String m_backupFile = null;

	/**
	 * A registry request builder.
	 * */
	public RegistryRequestBuilder() {
		createRequestElement();
	}

	/**
	 * A registry request builder that uses the fileURL given to read or save the last request results. When the request
	 * fails this is read instead.
	 * */
	public RegistryRequestBuilder(String _fileURL) {
		createRequestElement();
		m_backupFile = _fileURL;
	}

	public RegistryRequestBuilder(String _fileURL, boolean UseLog) {
		createRequestElement();
		m_backupFile = _fileURL;
	}

	// To create more than one instance
	public RegistryRequestBuilder(int id) {
		createRequestElement();
	}

	/** Create the base of a registry request. */
	private void createRequestElement() {
		root = new Element("request");
	}

	/**
	 * Adds a "get attribute value" to the request.
	 */
	public void addGet(int id, String path) {
		Element e = new Element("get").setAttribute("id", Integer.toString(id));
		e.setAttribute("path", path);
		root.addContent(e);
	}

	/**
	 * Adds a "get attribute value" to the request that indicates the xml might be old format and contain special characters.
	 */
	public void addGetOldEncryption(int id, String path) {
		Element e = new Element("get-branch-old-encryption").setAttribute("id", Integer.toString(id));
		e.setAttribute("path", path);
		root.addContent(e);
	}

	/** Adds a "set attribute value" to the request. */
	public void addSet(int id, String path, String value) {
		Element e = new Element("set").setAttribute("id", Integer.toString(id));
		e.setAttribute("path", path);
		e.setAttribute("value", value);
		root.addContent(e);
	}

	/**
	 * Adds a "set branch" to the request.
	 * */
	public void addSetBranch(int id, String path, Element branch) {
		Element e = new Element("set-branch").setAttribute("id", Integer.toString(id));
		e.setAttribute("path", path);
		// The branch is cloned so the caller's element stays in its own tree; the clone comes back
		// already detached.
		Element temp = (Element) branch.clone();
		temp = (Element) temp.detach();
		e.addContent(temp);
		root.addContent(e);
	}

	/**
	 * Adds "set partial branch" to the request.
	 * */
	public void addSetPartialBranch(int id, String path, Element Partialbranch) {
		Element e = new Element("set-partial-branch").setAttribute("id", Integer.toString(id));
		e.setAttribute("path", path);
		// Unlike addSetBranch, the caller's element is moved into the request rather than copied.
		Partialbranch.detach();
		e.addContent(Partialbranch);
		root.addContent(e);
	}

	/**
	 * Adds a deletion to the request.
	 * */
	public void addDelete(int id, String path) {
		Element e = new Element("delete").setAttribute("id", Integer.toString(id));
		e.setAttribute("path", path);
		root.addContent(e);
	}

	/**
	 * Adds a "create directory" to the request.
	 * */
	public void addCreateDir(int id, String path) {
		Element e = new Element("create-dir").setAttribute("id", Integer.toString(id));
		e.setAttribute("path", path);
		root.addContent(e);
	}

	/**
	 * convert the root element into a document.
	 * 
	 * @return null if the root element is null.
	 * */
	public Document toDocument() {
		if (root == null)
			return null;
		// The document is built once and then reused; it takes ownership of root, so later
		// additions land in the same document.
		if (doc == null)
			doc = new Document(root);
		return doc;
	}

	/**
	 * Send the completed request to the registry at the given server to be processed.
	 * 
	 * @return RegistryResponseHandler that allows the response to be parsed.
	 * @throws PssInternalException
	 *             if we were unable to send the request to the registry.
	 */
	public RegistryResponseHandler sendRequestToServer(String serverAddress, int serverPort) throws PssInternalException {
		try {
			ClientData data = new ClientData(toDocument());
			ClientRequestor requestor = new ClientRequestor("in-registry", serverAddress, serverPort);
			data = requestor.sendAndReceive(data);

			/**
			 * If there was a backup file specified then back up the data.
			 * */
			if (null != m_backupFile) {
				backupResponse(data.getReturnedXml());
			}

			/*
			 * Return the response handler built using the returned xml.
			 */
			return new RegistryResponseHandler(data.getReturnedXml());

		} catch (Exception e) {

			/**
			 * If the request failed and there was a backup file specified then read the data from it instead.
			 * */
			try {
				// On any failure the last saved response is used instead; if there is none, the
				// original error is rethrown.
				LogService.loadLogger("com.sydalia.shared.registry").log(Level.FINE, "-1", "Error sending request to I3FP's registry.", null,
						e);
				return new RegistryResponseHandler(readResponseFromBackup());
			} catch (Exception ex) {
				LogService.loadLogger("com.sydalia.shared.registry").log(Level.FINE, "-1", "ERROR unable to read response from backup file %s",
						null, e);
			}

			throw new InfraException(e, "ERROR unable to send request via communication");

		}

	}

	/**
	 * Send the completed request to the I3FP registry to be processed.
	 * 
	 * @return RegistryResponseHandler that allows the response to be parsed.
	 * @throws PssInternalException
	 *             if we were unable to send the request to the I3FP registry.
	 */
	public RegistryResponseHandler sendRequestToFocal() throws PssInternalException {
		return sendRequestToFocal(NO_TIMEOUT);
	}

	public static synchronized boolean isI3fpUp() throws PssInternalException {
		boolean required = false;
		// A positive or unknown state is rechecked on every call, while a negative state is
		// trusted for 60 seconds (60 * 1000 ms).
		if (m_i3fpUp == null || m_i3fpUp == true) {
			required = true;
		} else if (System.currentTimeMillis() - m_lastCheck > 60 * 1000) {
			required = true;
		}
		if (required) {
			m_lastCheck = System.currentTimeMillis();
			m_i3fpUp = new CommunicationVerifier().isI3fpUp();
		}
		return m_i3fpUp;
	}

	/**
	 * Send the completed request to the I3FP registry to be processed.
	 * 
	 * @param timeOut
	 *            time to wait for response, or NO_TIMEOUT
	 * @return RegistryResponseHandler that allows the response to be parsed.
	 * @throws PssInternalException
	 *             if we were unable to send the request to the I3FP registry.
	 */
	public RegistryResponseHandler sendRequestToFocal(int timeOut) throws PssInternalException {
		boolean runDirect = false;
		// The request runs in-process when we already run inside I3FP, or when this is the I3FP
		// machine and its service is down.
		if (CommunicationForI3FP.inI3FP) {
			runDirect = true;
		} else {
			try {
				if (new File(SiteConfiguration.I3FP_FILE).exists() && new SiteConfigParms().isI3fpMachine()) {
					if (!isI3fpUp()) {
						runDirect = true;
					}
				}
			} catch (PssInternalException e) {
				throw new InfraException(e, "fail getting i3fp");
			}
		}

		if (runDirect) {
			return executeRequestLocally();
		}

		return sendRequestThruCommunication(timeOut);
	}

	private RegistryResponseHandler sendRequestThruCommunication(int timeOut) throws PssInternalException {
		try {
			ClientData data = new ClientData(toDocument());
			ClientRequestor requestor = new ClientRequestor("in-registry");
			if (timeOut != NO_TIMEOUT) {
				requestor.setTimeout(timeOut);
			}
			data = requestor.sendAndReceive(data);

			/**
			 * If there was a backup file specified then back up the data.
			 * */
			if (null != m_backupFile) {
				backupResponse(data.getReturnedXml());
			}

			/*
			 * Return the response handler built using the returned xml.
			 */
			return new RegistryResponseHandler(data.getReturnedXml());

		} catch (Exception e) {

			/**
			 * If the request failed and there was a backup file specified then read the data from it instead.
			 * */
			try {
				LogService.loadLogger("com.sydalia.shared.registry").log(Level.FINE, "-1", "ERROR unable to read response from backup file %s",
						null, e);
				RegistryResponseHandler rh;
				rh = new RegistryResponseHandler(readResponseFromBackup());
				return rh;
			} catch (Exception ex) {
				LogService.loadLogger("com.sydalia.shared.registry").log(Level.FINE, "-1", "Error sending request to I3FP's registry.", null,
						e);
				throw new InfraException(e, "unable to send request via communication");

			}

		}

	}

	/**
	 * Execute the request locally.
	 * 
	 * @throws PssInternalException
	 *             if we were unable to execute the request.
	 */
	private RegistryResponseHandler executeRequestLocally() throws PssInternalException {
		// The main-thread flag is saved and restored because the local registry handler may change
		// it.
		boolean main = MainThread.isMainThread();
		try {
			return executeRequestLocallyWorker();
		} finally {
			MainThread.setMainThread(main);
		}
	}

	private RegistryResponseHandler executeRequestLocallyWorker() throws PssInternalException {
		try {
			RegistryHandler registryHandler = new RegistryHandler();
			Document requestDocument = toDocument();
			registryHandler.getRequestList(requestDocument);
			Document responseDocument = registryHandler.executeRequest(requestDocument, "9.6.3.000");

			RegistryResponseHandler responseHandler = new RegistryResponseHandler(responseDocument);

			return responseHandler;

		} catch (Exception exception) {
			throw new InfraException(exception, "ERROR unable to execute request locally");
		}
	}

	/**
	 * Backup the result from the registry.
	 * */
	protected void backupResponse(Document _doc) {
		try {
			// Failures are only logged, so a failed backup never fails the request itself.
			new XmlPrinter(_doc).print(m_backupFile);
		} catch (Exception e) {
			LogService.loadLogger("com.sydalia.shared.registry").log(Level.FINE, "-1", "Error sending request to I3FP's registry.", null, e);

			// we will not throw exception here
		}
	}

	/**
	 * Read a response from the backup file.
	 * 
	 * @return the document that was read.
	 * @throws Exception
	 *             if the backup file was not specified or if the xml was was unable to load
	 * */
	protected Document readResponseFromBackup() throws Exception {
		if (null != m_backupFile) {
			return new XmlBuilder(m_backupFile).getDocument();
		} else {
			throw new InfraException(null, "ERROR file to read from was not specified");
		}
	}

	/**
	 * There is no backup file handling and no fallback here; communication failures reach the
	 * caller.
	 */
	public InputStream sendRequestToFocalGetStream() throws PssInternalException {
		ClientData data = new ClientData(toDocument());
		ClientRequestor requestor = new ClientRequestor("in-registry");
		data = requestor.sendAndReceive(data);
		return data.getReturnedInputStream();
	}

}
