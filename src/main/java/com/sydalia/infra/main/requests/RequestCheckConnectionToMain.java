/*
 * Handles the check-connection-to-main request by verifying that the "/main" agent is reachable.
 * Nothing is written to response, so the result rests on whether verifyAgentUp returns or throws.
 */
package com.sydalia.infra.main.requests;

import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Check the connection to the main server (online/offline)
 */
public class RequestCheckConnectionToMain implements InterfaceRequestXml
{

	/**
	 * Request type value.
	 */
	public static final String REQUEST_TYPE = "check-connection-to-main"; 
	
	@Override
	public void doWork(Element request, Element response) throws Throwable
	{	
		CommunicationVerifier verifier = new CommunicationVerifier();
		verifier.verifyAgentUp("/main");
	}
	
	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

}
