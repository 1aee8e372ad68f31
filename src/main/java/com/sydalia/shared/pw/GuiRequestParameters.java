package com.sydalia.shared.pw;

import org.jdom.Element;

/**
 * This class holds values which are returned as a part of response
 * to a request.
 *
 */
public class GuiRequestParameters 
{
	//parameter names
	private static final String RESPONSE = "response";
	
	private static final String DESC = "desc";
	private static final String ID = "id";
	
	
	String m_id = null;
	String m_desc = null;
	
	/**
	 * Constructor
	 * 
	 * @param id
	 * @param desc
	 */
	public GuiRequestParameters(String id, String desc)
	{
		m_id = id;
		m_desc = desc;	
	}
	
	public String getId()
	{
		return m_id;
	}
	
	/**
	 * Builds a fresh element on every call, echoing the request id and desc so the GUI can match
	 * the reply to its request.
	 */
	public Element buildResponse()
	{
		Element response = new Element(RESPONSE).setAttribute(ID, m_id);
		response.setAttribute(DESC, m_desc);
		return response;
	} 
}
