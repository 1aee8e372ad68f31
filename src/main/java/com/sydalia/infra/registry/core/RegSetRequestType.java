/*
 * Represents a registry set request, holding the value to write and a flag, false by default, for
 * whether directories may be created; execute passes the request to RegistrySet and
 * prepareResponse wraps its result in a set element tagged with the request id.
 */
package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;
import org.jdom.IllegalAddException;

/**
	Represent 'set' request.
*/
public class RegSetRequestType extends RegistryRequest
{
	private String value = null;
	private boolean canCreateDir = false;
	
	
	public RegSetRequestType( String _requestID , String _path , String _value )
	{
		m_path = _path;
		m_requestId = _requestID;
		value = _value;		
	}

	/**
	 * fixPath is called only after the superclass has stored the proxy id.
	 */
	public void setProxyId(String proxyId) throws PssInternalException
	{
		super.setProxyId(proxyId);
		fixPath();
	}
	
	public boolean canCreateDir(){
		return canCreateDir;
	}
	
	public void setCanCreateDirFlag( boolean _canCreateDir )
	{
		canCreateDir = _canCreateDir;
	}
	
	
	public String getValue()
	{
		return value;
	}
	
	public void setValue( String _value )
	{
		value = _value;
	}
	
    public void prepareResponse(Element resultBeforePrepare, Element responseElement) throws PssInternalException
    {
		Element setResponseElement = new Element("set");
		
		if( m_requestId != null ){
			setResponseElement.setAttribute("id",m_requestId);
		}

		// A non-zero code is logged at fine level only; the result is still added to the response.
		if( !resultBeforePrepare.getChildText("code").equals("0") ){
			m_logger.fine("Error: Can't Set request path: " + getPath());
		}
		
		try{
			// detach frees the result from any parent so JDOM accepts the add; an
			// IllegalAddException becomes an InfraException.
			setResponseElement.addContent(resultBeforePrepare.detach());
            responseElement.addContent(setResponseElement);
		}catch (IllegalAddException exceptionForm){
			throw new InfraException(null,"Can't add Illegal element to another element !! ");
		}
    }
	

    public Element execute() throws PssInternalException
    {
		Element res = null;
		RegistrySet registrySet = new RegistrySet(this);
		
		res = registrySet.execute();
		
		if( res == null ){
			throw new InfraException(null,"Registry data not found !!");
		}
			
		return res;
	}
    
    public String getErrorLogResource() throws PssInternalException
    {
    	return "1000304";
    }
}
