package com.sydalia.shared.util.requests;

import org.jdom.Element;

/**
Utility functionality for Messaging usage
 */
public class RequestsUtils
	{
	/**
	Utility to create a proper error response
	@param code error code
	@param msg message
	@return error element
	*/
	public static Element makeError(int code,String msg)
		{
		Element error=new Element("error");
		error.addContent(new Element("code").setText(new Integer(code).toString()));
		// With a null message only the code is written; makeError(-1,"x") gives code -1 with
		// description x.
		if(msg!=null)
			error.addContent(new Element("description").setText(msg));
		return error;
		}
	}
