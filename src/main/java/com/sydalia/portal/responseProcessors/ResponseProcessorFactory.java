package com.sydalia.portal.responseProcessors;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Gives the response processor of a renderer. The renderers read the response data as the
 * adapter returned it.
 */
public class ResponseProcessorFactory
{
	/**
	 * @param strRendererClass renderer class name (e.g. "Table", "RXPie")
	 * @param responseData the rowsets of the adapter response
	 */
	public static ResponseProcessor getResponseProcessor(String strRendererClass, final Document responseData)
	{
		return new ResponseProcessor() {
			public String getProcessedResponseString()
			{
				return new XMLOutputter(Format.getCompactFormat()).outputString(responseData);
			}
		};
	}
}
