/*
 * Base for request handlers that take their settings from the attributes of the request element.
 * setRequest copies every attribute into a Parameters object, and prepareResponse later writes
 * them all back onto a reply element, so setRequest must run first.
 */
package com.sydalia.infra.infraRequest;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Element;

public abstract class AbsRequestBuilder extends AbsRequestHolder 
	{
	protected Parameters theAtributes;
	protected boolean singleNoWrap = false;
	
	public void setRequest(Element _request) throws Exception 
		{
		m_request = _request;
		theAtributes = getRequestIdentifiers(m_request);
		String strTmp = theAtributes.getParameterValue("singleNoWrap",false);
		// Upper-casing makes the check case-insensitive, so "yes" or "Yes" turns the mode on; a
		// missing attribute leaves the default false.
		if (strTmp!=null && EnhancedString.upper(strTmp).equals("YES"))
			{
			singleNoWrap = true;
			}
		}
	
	protected Parameters getRequestIdentifiers(Element requestElement) throws Exception
		{
		Parameters htmp = new Parameters();
		Iterator en = requestElement.getAttributes().iterator();
		while(en.hasNext()){
			Attribute atr = (Attribute) en.next();
			if(atr != null)
				htmp.setParameter(atr.getName(),atr.getValue());
		}
		return htmp;
		}	
		
	public void prepareResponse(Element response) throws PssInternalException
		{
		for (String name : theAtributes.getParameters().keySet())
			{
			response.setAttribute(name, theAtributes.getParameterValue(name, true));
			}
		}
	}
