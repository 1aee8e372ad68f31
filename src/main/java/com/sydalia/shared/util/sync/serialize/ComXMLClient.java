/*
 * Passes a document straight to sendXML and returns the reply document unchanged.
 */
package com.sydalia.shared.util.sync.serialize;

import org.jdom.Document;

public class ComXMLClient extends ComClient {

	public ComXMLClient(String _msgID) {
		super(_msgID);
	}

	public Document send(Document msg) throws Exception {
		return sendXML(msg);
	}
}
