package com.sydalia.infra.main.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.federation.FederationRequestor;
import com.sydalia.shared.util.federation.ProxyResponse;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A class to hide some of FederationRequestor's methods that don't
 * apply for i3-FP, and to check the nodes' answers.
 * 
 */
public class I3fpsFederationRequestor
{
	/**
	 * (Internal) federation requestor to communicate with the "in-main" nodes
	 * 
	 */
	private FederationRequestor m_requestor;

	/**
	 * Check whether to check (for the "check no errors" tags) the result.
	 * 
	 */
	private boolean m_check = true;

	/**
	 * Constructor
	 * 
	 * @param serviceId
	 * @param requestType
	 * @param requestData
	 * @param timeout
	 * @throws PssInternalException
	 */
	public I3fpsFederationRequestor( String serviceId, String requestType, Element requestData, int timeout ) throws PssInternalException
	{
		// The Requestor only serves to wrap one request in the standard requests envelope; its
		// name is not used further here.
		Requestor requestor = new Requestor( "dummy" );
		requestor.addRequest( requestType, requestData );
		Document request = new Document( requestor.getRequests() );
		// The timeout argument is ignored; the federation call always uses 30000 ms (30 seconds).
		m_requestor = new FederationRequestor( serviceId, "/product_n_code/IN/FP", request, 30000 );
	}

	/**
	 * Constructor
	 * 
	 * @param serviceId
	 * @param request
	 * @param timeout
	 * @throws PssInternalException
	 */
	public I3fpsFederationRequestor( String serviceId, Element request, int timeout ) throws PssInternalException
	{
		// Detaching first lets the element become the root of a new Document; JDOM rejects an
		// element that still has a parent.
		request.detach();
		// The timeout argument is ignored here as well, always 30000 ms.
		m_requestor = new FederationRequestor( serviceId, "/product_n_code/IN/FP", new Document( request ), 30000 );
	}

	/**
	 * Set the check or_no
	 * 
	 * @param check 
	 */
	public void setCheck( boolean check )
	{
		m_check = check;
	}

	/**
	 * Send to all proxies (or only the enabled ones) and return responses.
	 * Iff not successful -> throw an exception.
	 * 
	 * @param onlyEnabled
	 * @return
	 * @throws PssInternalException
	 */
	public LinkedList<ProxyResponse> sendAndCheckToAll( boolean onlyEnabled ) throws PssInternalException
	{
		LinkedList<ProxyResponse> responses = m_requestor.sendToAllProxies( onlyEnabled );
		Iterator<ProxyResponse> iter = responses.iterator();

		while ( iter.hasNext() )
		{
			ProxyResponse proxyResponse = iter.next();
			// The first failing node throws, so the responses already received are not returned to
			// the caller.
			check( proxyResponse );
		}
		return responses;
	}

	/**
	 * Send to selected proxies and return responses.
	 * Iff not successful -> throw an exception.
	 * 
	 * @param proxiesIds
	 * @return
	 * @throws PssInternalException
	 */
	public LinkedList<ProxyResponse> sendAndCheckToProxies( LinkedList<Integer> proxiesIds ) throws PssInternalException
	{
		LinkedList<ProxyResponse> responses = m_requestor.sendToProxies( proxiesIds );
		Iterator<ProxyResponse> iter = responses.iterator();

		while ( iter.hasNext() )
		{
			ProxyResponse proxyResponse = iter.next();
			check( proxyResponse );
		}
		return responses;
	}

	/**
	 * Send to a specific proxy and return its response.
	 * Iff not successful -> throw an exception.
	 * 
	 * @param proxyId
	 * @return
	 * @throws PssInternalException
	 */
	public ProxyResponse sendAndCheckSpecific( int proxyId ) throws PssInternalException
	{
		ProxyResponse response = m_requestor.sendToProxy( proxyId );
		check( response );
		return response;
	}

	/**
	 * Check if an answer from a proxy is OK.
	 * 
	 * @param response
	 * @throws PssInternalException Will be thrown when an answer is not OK.
	 */
	public void check( ProxyResponse response ) throws PssInternalException
	{
		// With checking off, error responses are returned as is and callers must inspect them
		// themselves.
		if ( !m_check )
		{
			return;
		}

		if ( response.getError() != null )
		{
			// A transport or node-level error is reported before the XML is parsed, since there
			// may be no usable response body.
			throw new InfraException( response.getError(), "error from node " + response.getProxyId() );
		}
		try
		{
			// Any error tag at any depth of the answer counts as a failure, and so does a parse
			// failure of the response.
			XmlAnswer.checkNoErrorAllLevels( response.getResponseAsXml().getRootElement() );
		}
		catch ( Exception e )
		{
			throw new InfraException( e, "error from node " + response.getProxyId() );
		}
	}

}
