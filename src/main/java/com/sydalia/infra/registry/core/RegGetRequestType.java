/*
 * Represents a registry get request: execute reads the data through RegistryGet at the request's
 * version and throws when nothing comes back, and prepareResponse places the result, or an error
 * element, inside a get element tagged with the request id and appends it to the response.
 */
package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.ReqParameters;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
	This class represents 'get' request.
*/
public class RegGetRequestType extends RegistryRequest
{
	public RegGetRequestType( String _requestID , String _path )
	{
		m_requestId = _requestID;
		m_path = _path;
	}
	

    public void prepareResponse(Element resultBeforePrepare, Element responseElement)throws PssInternalException
    {
		List<Element> elementResultList = new LinkedList<Element>();
		Element getResponseElement = new Element("get");

		if( m_requestId != null ){
			getResponseElement.setAttribute("id",m_requestId);
		}
			
		// An error result is logged at fine level and added to the get element as it is, with no
		// succeeded marker.
		if( resultBeforePrepare.getName().equals("error") )
		{
			m_logger.fine("Error: Can't Get request path: " + getPath());
			getResponseElement.addContent(resultBeforePrepare);
			responseElement.addContent(getResponseElement);
		}
		else
		{
			// For a result with children, e.g. a branch holding two values, the result is detached
			// from its parent and followed by the succeeded element, so a caller sees the data and
			// then the success status.
			elementResultList = XmlUtility.getChildren(resultBeforePrepare);
			if( !elementResultList.isEmpty() )
			{
				getResponseElement.addContent(resultBeforePrepare.detach());
				getResponseElement.addContent(ReqParameters.getSucceededElement());
				
			}
			else
			{
				
				if( !resultBeforePrepare.getName().equals("error")  )
				{
					getResponseElement.addContent(resultBeforePrepare.detach());
					getResponseElement.addContent(ReqParameters.getSucceededElement());
				}
				else
				{
					InfraException exception = new InfraException(11170, "no data found");
					exception.setParameter("path",getPath());
					getResponseElement.addContent(ReqParameters.getErrorElement(exception, m_logger));
				}
			}
				
			// The get element is appended to the response only in this non-error path here; the
			// error path appends it above.
			responseElement.addContent(getResponseElement);
		}
	}
	

    public Element execute() throws PssInternalException
    {
		Element result = null;
		RegistryGet registryGet = new RegistryGet(this,getVersion());
		
		result = registryGet.execute();
		
		// A missing result is reported as an error rather than as an empty get.
		if( result == null )
		{
			throw new InfraException(null,"registry data not found");
		}
			
		return result;
	}    

   /**
    * @return error log resource,executed when error ocurred.
    */
    public String getErrorLogResource() throws PssInternalException
    {
    	return "1000307";
    }
}
