/*
 * Inspects the "xdRows" element for an error child, first on the element itself and then on its
 * "rowset" child. A code other than "0" is turned into a message from the application-scoped
 * Resource. Callers read the result through foundError and toString.
 */
package com.sydalia.portal.uiObjects.renderers;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;

import org.jdom.Element;

public class XmlError {
	/**
	 * Null means no error, so toString then returns null.
	 */
	private String _strXmlErr = null;
	
	public XmlError(HashMap hmParams) {
		Element xdRows = (Element)hmParams.get("xdRows");
		_setXmlErr(xdRows, hmParams);
	}
	
	public boolean foundError(){
		return _strXmlErr != null;
	}
	
	
	/**
	 * The outer element is checked first, so its error wins over one in the rowset; the return
	 * value is ignored by the constructor.
	 */
	private boolean _setXmlErr(Element elxRowSets, HashMap hmParams){
		
		//test outermost element 
		if(_checkErrElement(elxRowSets, hmParams))
			return true;
		//test element of the form rowset
		if(_checkErrElement(elxRowSets.getChild("rowset"), hmParams))
			return true;
		
		return false;
		
	}
	
	private boolean _checkErrElement(Element elxSrc, HashMap hmParams){		
		Element elxErr = null;
		// When there is no rowset child, elxSrc is null and the exception is caught, printed and
		// treated as no error.
		try{
			elxErr = elxSrc.getChild("error");
		}
		catch(Exception err){
			System.out.print(err.getMessage());
		}
		if (elxErr == null)
			return false;
		String strErrCode = elxErr.getChild("code").getText();
		// Code "0" means success, so it sets no message.
		if(!strErrCode.equals("0")){
			javax.portlet.PortletSession portletSession = 
				((RenderRequest)hmParams.get("renderRequest")).getPortletSession();
			Resource res = (Resource)portletSession.getAttribute("_res", PortletSession.APPLICATION_SCOPE);
			_strXmlErr = res.get(strErrCode);
			return true;
		}		
		return false;
	}

	public String toString() { return _strXmlErr; }	
}
