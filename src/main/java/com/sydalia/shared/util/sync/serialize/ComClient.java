/*
 * Base client that sends a JDOM document as a request identified by msgID, optionally through an
 * alias, and returns the XML document of the reply; subclasses build on sendXML.
 */
package com.sydalia.shared.util.sync.serialize;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.sync.core.SyncRegistryProperties;

import org.jdom.Document;

public class ComClient {
	protected String msgID;
	protected String alias = null;
	
	public ComClient(String _msgID) {
		msgID = _msgID;
	}

	public ComClient(String _msgID, String _alias) {
		msgID = _msgID;
		alias = _alias;
	}

	protected Document sendXML(Document msg) throws Exception {
		ClientRequestor cq;
		
		// A new requestor is built for every call, and the alias form is used only when an alias
		// was given.
		if (alias == null)
			cq = new ClientRequestor(msgID);
		else
			cq = new ClientRequestor(msgID, alias);
		ClientData cd = new ClientData(msg);
		/*
		 * Requests other than in-sync ones use the notify-only timeout.
		 */
		if (!msgID.startsWith("in-sync")){
			cq.setTimeout(SyncRegistryProperties.getInstance().getNotifyOnlyTimeout());
		}
		ClientData resp = cq.sendAndReceive(cd);
		return resp.getReturnedXml();
	}
}
