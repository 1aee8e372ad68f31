package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;
import org.jdom.IllegalAddException;

/**
 * the XML type set .
 */
public class RegistrySetPartialBranchRequestType extends RegistryBranchType
{
    
    /**
     * set object .
     * 
     * @param _requestID request id .
     * @param _path path of the registry .
     * @param _branchData the branch that entered in the set operation .    
     *
     */
    public RegistrySetPartialBranchRequestType(String _requestID,String _path,Element _branchData)
    {
        super(_requestID, _path, _branchData);
    }
    
    /**
     * create the response XML .
     * 
     * @param resultBeforePrepare class result .
     * @param responseElement element of the response .
     */
     @Override
     public void prepareResponse(Element resultBeforePrepare,Element responseElement) throws PssInternalException
     {
          //
          // create the set-partial-branch tag element with the result class include as child.
          //
          Element setResponseElement = new Element("set-partial-branch");
          try
          {
               // The id attribute is written only when the request carries one.
               if(m_requestId != null)
                    setResponseElement.setAttribute("id",m_requestId);
               //
               // add the child to the set response element.
               //
               setResponseElement.addContent(resultBeforePrepare.detach());
          }
          catch(IllegalAddException e)
          {
               throw new InfraException(null,"Can't add Illegal element to another element !! ");
          }
          //
          // insert the  element to the return element .
          //
          responseElement.addContent(setResponseElement); 
     }

     /**
      * execute this set request .
      *
      */
     @Override
     public Element execute() throws PssInternalException
     {
          Element res = null;
          //
          //  set instance .
          //
          RegistrySetPartialBranch registrySetPartialBranch = new RegistrySetPartialBranch(this);
          // 
          // execute the set partual branch 
          //
          res = registrySetPartialBranch.execute();
          // A null result becomes an exception, so callers never receive null.
          if(res == null)
               throw (new InfraException(null , "Registry data not found !!"));
          else
               return res;
     }
     
	/**
	 * get the error log resource
	 */
	@Override
	public String getErrorLogResource() throws PssInternalException
	{
		// Log resource key used for errors raised by this request type.
		return "1000305";
	}

}
