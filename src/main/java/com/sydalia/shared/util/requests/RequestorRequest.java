package com.sydalia.shared.util.requests;

import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/** -abstract-
Basic component when sending several requests to one PSS server via
{@link com.sydalia.shared.util.requests.Requestor}. It encapsulates an action (the command,
via {@link #m_type}), and the parameters of the command.

@see com.sydalia.shared.util.requests.Requestor
*/
public class RequestorRequest
	{
	private String m_type;
	private Element m_data;
	/**
	Create a new <code>RequestorRequest</code>. This class serves
	for encapsulating two components. One String component is the type
	of the command. The data portion is the parameter list (if more than one
	parameter is required, put it all in <code>data</code>); a copy of it is kept.
	*/
	public RequestorRequest(String type,Element data)
		{
		m_type=type;
		// With null data the request carries only its type attribute.
		if(data!=null)
			m_data=(Element)data.clone();
		}
	/**
	Get the <code>&lt;request&gt;</code> element that represents the instance
	of this object.
	@return An element in the following format:
	<pre>
	&lt;request type=""&gt;
		&lt;data&gt;..&lt;/data&gt;
	&lt;/request&gt;
	</pre>
	*/
	public Element toXml()
		{
		Element request=new Element("request");
		request.setAttribute("type",m_type);
		if(m_data!=null)
			{
			// The data element itself is not added; its attributes and content are moved onto the
			// request element.
			XmlUtility.copyAttributes(m_data,request);
			// Works on a fresh copy so m_data keeps its content and toXml can be called more than
			// once.
			XmlUtility.deleteAndAddContent((Element)m_data.clone(),request);
			}
		return request;
		}
	}
