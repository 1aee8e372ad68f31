/*
 * Sends a text request as a byte stream to the product port on the local server and parses the
 * reply stream into a JDOM document. The port is looked up from the request's alias. Any
 * communication or parse error propagates to the HTTP adaptor base, which then falls back to its
 * cached copy.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.storage.agent.adaptors.requests.PreciseHttpAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseHttpStreamAdaptorRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

public class PreciseHttpCMDAdaptor extends PreciseHttpAdaptor {
	
	@Override
	protected Document runRequest(PreciseHttpAdaptorRequest preciseHttpAdaptorRequest) throws CommunicationException, PssInternalException, UnsupportedEncodingException {
		PreciseHttpStreamAdaptorRequest preciseHttpStreamAdaptorRequest = (PreciseHttpStreamAdaptorRequest)preciseHttpAdaptorRequest;
		// getBytes() without an argument encodes the request text with the platform default
		// charset.
		ClientData inpData = new ClientData(new ByteArrayInputStream(preciseHttpStreamAdaptorRequest.getRequest().getBytes()));
    	String serverFullName = new SiteConfigParms().getLocalName();
		// The request's alias picks the product port, so requests with different aliases reach
		// different services on the same host.
		int thePort = new PortsData().getProductPort(preciseHttpStreamAdaptorRequest.getAlias());
		ClientRequestor cRequestor = new ClientRequestor(preciseHttpStreamAdaptorRequest.getId(), serverFullName, thePort);
		ClientData outData = cRequestor.sendAndReceive(inpData); // TO DO  add exception handling
		InputStream result = outData.getReturnedInputStream();
		// The reply stream is parsed as XML; a non-XML reply fails here and falls back to the
		// cached copy in the base class.
		Document ans = new XmlBuilder(result).getDocument();
		preciseHttpStreamAdaptorRequest.getLogger().finer("Response: " + new XMLOutputter().outputString(ans.getRootElement()));
		return ans;
	}

}
