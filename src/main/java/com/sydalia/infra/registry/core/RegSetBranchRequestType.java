/*
 * Represents a set-branch request that carries the branch element to write: execute runs
 * RegistrySetBranch on this request and prepareResponse wraps its result in a set-branch element.
 */
package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;
import org.jdom.IllegalAddException;

/**
	Represent 'set branch' request.
*/
public class RegSetBranchRequestType extends RegistryBranchType
{
	
	public RegSetBranchRequestType( String _requestID , String _path , Element _branchData )
	{
		super( _requestID , _path , _branchData );
	}

	public Element getBranchData()
	{
		return branchData;
	}
	
    public void prepareResponse(Element resultBeforePrepare, Element responseElement) throws PssInternalException
    {
		Element setResponseElement = new Element("set-branch");

        try{
            
			if( m_requestId != null ){
				setResponseElement.setAttribute("id",m_requestId);
			}

            // The result is detached first because JDOM refuses an element that still has a
            // parent; that failure is rethrown as InfraException before the response is touched.
            setResponseElement.addContent(resultBeforePrepare.detach());
        }catch (IllegalAddException exceptionForm){
			throw new InfraException(null,"Can't add Illegal element to another element !! ");
		}
        
        responseElement.addContent(setResponseElement);
    }
	
    public Element execute() throws PssInternalException
    {
		Element res = null;
		RegistrySetBranch registrySetBranch = new RegistrySetBranch(this);
		
		res = registrySetBranch.execute();
		
		// A missing result is treated as an error rather than an empty response.
		if( res == null ){
			throw new InfraException(null,"Registry data not found !!");
		}
			
		return res;
	}
    
    public String getErrorLogResource() throws PssInternalException
    {
    	return "1000305";
    }
}
