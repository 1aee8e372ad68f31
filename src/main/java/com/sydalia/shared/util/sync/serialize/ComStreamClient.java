/*
 * Sends a request document for msgID and returns the reply as an input stream rather than as
 * parsed XML; unlike ComClient it takes no alias and sets no timeout.
 */
package com.sydalia.shared.util.sync.serialize;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;

import java.io.InputStream;

import org.jdom.Document;

public class ComStreamClient {
	protected String msgID;

	public ComStreamClient(String _msgID) {
		msgID = _msgID;
	}

	public InputStream sendStream(Document msg) throws Exception {
		ClientRequestor cq = new ClientRequestor(msgID);
		ClientData cd = new ClientData(msg);
		ClientData resp = cq.sendAndReceive(cd);
		return resp.getReturnedInputStream();
	}
}
