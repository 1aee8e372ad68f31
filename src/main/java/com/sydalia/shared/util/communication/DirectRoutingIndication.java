/*
 * Tells a listener at a given server and port to turn direct routing off or back on by sending
 * <data><disable>true|false</disable></data> as an "in-disable-direct-rout" request. The reply is
 * ignored, so only failures of the send itself reach the caller.
 */
package com.sydalia.shared.util.communication;

import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Document;
import org.jdom.Element;

public class DirectRoutingIndication {
	String m_serverFullName;
	int m_port;

	public DirectRoutingIndication(String serverFullName, int port) {
		m_serverFullName = serverFullName;
		m_port = port;
	}

	/**
	 * Sends disable=true; deleteIndication sends false.
	 */
	public void createIndication() throws PssInternalException {
		sendRequest(true);
	}

	public void deleteIndication() throws PssInternalException {
		sendRequest(false);

	}

	private void sendRequest(boolean disable) throws PssInternalException {
		Element data = new Element("data");
		data.addContent(new Element("disable").setText(String.valueOf(disable)));
		ClientData cd = new ClientData(new Document(data));
		ClientRequestor cr = new ClientRequestor("in-disable-direct-rout", m_serverFullName, m_port);
		cr.sendAndReceive(cd);
	}
}
