/*
 * Runs a Requests batch against one database server, either in this process or over the network.
 * perform rejects servers that are not monitored, then uses the site configuration to decide how
 * to run the batch. For a local address each request runs directly. Otherwise the batch is turned
 * into XML and sent through a ClientRequestor addressed by the server id, and the returned stream
 * is checked for a server error before going back to the same Requests for processing. perform
 * stores the batch in a field that handleReturnedInput reads later, so perform must be the entry
 * point.
 */
package com.sydalia.infra.harvester.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;

/**
 * controls the communication between client and server
 */
public class HarvesterRequestor {
	private DbServer m_dbServer;
	private Requests m_requests;

	public HarvesterRequestor(DbServer dbServer) {
		m_dbServer = dbServer;
	}

	/**
	 * performs the requests locally, or sends them as xml to the remote server and processes the returned stream
	 */
	public void perform(Requests requests) throws PssInternalException {
		// The check comes before anything is sent or run, so an unmonitored server gets no request
		// at all.
		if (!m_dbServer.getMonitored()) {
			HarvesterLogger.logInfo("1000959", new String[] { m_dbServer.getName() });
			throw new InfraException(new UiMessage("cannot harvest from an unmonitored server (" + m_dbServer.getName() + ")"));
		}
		// Stored here because handleReturnedInput, reached later through remotePerform, reads it
		// to process the result.
		m_requests = requests;
		SiteConfigParms site;
		try {
			site = new SiteConfigParms();
		} catch (CommunicationException e) {
			throw new InfraException(e, "cannot get site config data");
		}
		if (site.isLocalAddress(m_dbServer))
			localPerform(requests);
		else
			remotePerform(requests);
	}

	/***************************************** PRIVATE ***********************************************/
	private void localPerform(Requests requests) throws PssInternalException {
		requests.localPerform();
	}

	private void remotePerform(Requests requests) throws PssInternalException {
		Element sendData = requests.toXml();
		HarvesterLogger.logFine("sending xml to server(" + m_dbServer.getName() + ")", sendData);
		InputStream in = sendXml(new Document(sendData));
		handleReturnedInput(in);
	}

	private InputStream sendXml(Document doc) throws PssInternalException {
		InputStream in;
		try {
			in = sendDataExceptionSafe(doc);
		} catch (CommunicationException e) {
			throw new InfraException(e, "error in communication with server (" + m_dbServer.getName() + ")");
		}
		return in;
	}

	private InputStream sendDataExceptionSafe(Document doc) throws PssInternalException {
		// The target path is built from the server id; for example, id 42 gives /server_id/42.
		ClientRequestor req = new ClientRequestor("in-harvester", "/server_id/" + m_dbServer.getId());
		ClientData data = new ClientData(doc);
		data = req.sendAndReceive(data);
		return data.getReturnedInputStream();
	}

	private void handleReturnedInput(InputStream in) throws PssInternalException {
		ErrorCheckInputStream checkIn = new ErrorCheckInputStream(in);
		try {
			// An IOException from doChecks is treated as an error returned by the server;
			// otherwise the same wrapped stream goes on to processResult.
			checkIn.doChecks();
		} catch (IOException e) {
			try {
				checkIn.close();
			} catch (Exception ignored) {
			}
			String message = "error returned from server (" + m_dbServer.getName() + ")";
			InfraException infraException = new InfraException(e, message);
			// Long messages are split: the full exception goes to the fine log, and the thrown
			// exception, with no cause attached, carries only the first 100 characters. A
			// 350-character message is shown as its first 100.
			if (e.getMessage().length() > 300) {
				HarvesterLogger.logFine(message, null, e); //Log all the Exception
				infraException = new InfraException(null, "error returned from server (" +
						m_dbServer.getName() + ") Error: " + e.getMessage().substring(0, 100)); //display just some part of the error message to client
			}
			throw infraException;
		}
		m_requests.processResult(checkIn);
	}

}
