/*
 * Represents a registry delete request: execute hands the request to RegistryDelete and returns
 * its result element, and prepareResponse wraps that result in a delete element tagged with the
 * request id.
 */
package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;
import org.jdom.IllegalAddException;

/**
	this class represents 'delete' request.
*/
public class RegDeleteRequestType extends RegistryRequest
{
	
	public RegDeleteRequestType( String _requestID , String _path )
	{
		m_requestId = _requestID;
		m_path = _path;
	}

	/**
	 * fixPath is called only after the superclass call, once the proxy id is set.
	 */
	public void setProxyId(String proxyId) throws PssInternalException
	{
		super.setProxyId(proxyId);
		fixPath();
	}
	
    public void prepareResponse(Element resultBeforePrepare, Element responseElement) throws PssInternalException
    {
		Element deleteResponseElement = new Element("delete");
		
		if( m_requestId != null ){
			deleteResponseElement.setAttribute("id",m_requestId);
		}
		
		// A result whose code child is not 0 is only logged at fine level; it is still added to
		// the response.
		if( !resultBeforePrepare.getChildText("code").equals("0") ){
			m_logger.fine("Error: Can't Delete request path: " + getPath());
		}
		
		try{
			// detach frees the result from any current parent, since JDOM rejects adding an
			// element that already has one; an add failure becomes an InfraException.
			deleteResponseElement.addContent(resultBeforePrepare.detach());
            responseElement.addContent(deleteResponseElement);
		}catch (IllegalAddException exceptionForm){
			throw new InfraException(null,"Can't add Illegal element to another element !! ");
		}
    }
	
    public Element execute() throws PssInternalException
    {
		Element res = null;
		RegistryDelete registryDelete = new RegistryDelete(this);
		
		res = registryDelete.execute();
		
		if( res == null ){
			throw new InfraException(null,"Registry data not found !!");
		}
			
		return res;
	}	
    
    
    public String getErrorLogResource() throws PssInternalException
    {
    	return "1000306";
    }
}
