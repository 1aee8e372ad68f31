/*
 * Sends the request's XML document through a client requestor built from the request id alone,
 * then returns the XML document from the reply. The HTTP adaptor base handles parsing, caching and
 * fallback.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.agent.adaptors.requests.PreciseHttpAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseHttpXMLAdaptorRequest;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

public class PreciseHttpXMLAdaptor extends PreciseHttpAdaptor {

	@Override
	protected Document runRequest(PreciseHttpAdaptorRequest preciseHttpAdaptorRequest) 
		throws CommunicationException, PssInternalException {
			PreciseHttpXMLAdaptorRequest preciseHttpXMLAdaptorRequest = (PreciseHttpXMLAdaptorRequest)preciseHttpAdaptorRequest;
		ClientData inpData = new ClientData(preciseHttpXMLAdaptorRequest.getRequestDoc());
    	// Unlike the command adaptor, no server name or port is passed; only the request id is
    	// used.
    	ClientRequestor cRequestor = new ClientRequestor(preciseHttpXMLAdaptorRequest.getId());
		ClientData outData = cRequestor.sendAndReceive(inpData); // ??? need the active port
			// The reply's XML is logged in full at finer level before it goes back to the base
			// class.
			Document resultDoc = outData.getReturnedXml();
			preciseHttpXMLAdaptorRequest.getLogger().finer("PreciseHttpXMLAdaptor Response: " + new XMLOutputter().outputString(resultDoc));
			return resultDoc;
	}
}
