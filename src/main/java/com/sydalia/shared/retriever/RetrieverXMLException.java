package com.sydalia.shared.retriever;

import java.io.StringWriter;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This is an exception class that indicate errors occuread during xml validation.
 * for a <SQL-REQUEST> XML document before it's being transformed to sql text.
 */
public class RetrieverXMLException extends RetrieverException
{

	/**
	 * Creates a <code>RetrieverXMLException</code> instance.
	 *
	 * @param message the message to print out
	 */
	public RetrieverXMLException(String message)
	{
		super(message);
	}

	/**
	 * Creates a <code>RetrieverXMLException</code> with the specified detail
	 * message and cause.
	 *
	 * @param message the message to print out
	 * @param cause   the Throwable of the cause
	 */
	public RetrieverXMLException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	/**
	 * Used to create a string form of the exception.
	 * containing the exception message and the xml tag where it ocuured.
	 * 
	 * @param exceptionMessage the exception message
	 * @param element the xml tag the exception ocuured in
	 * @return the exception message
	 */
	public static String toMessage(String exceptionMessage, Element element)
	{
		StringWriter sw = new StringWriter();
		try 
		{
		// The element is pretty-printed after the message, e.g. "msg in element
		// :\n<predicate>...". If serialising fails, only the plain message is returned, so
		// building the message never throws.
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		outputter.output(element, sw);
		return new String(exceptionMessage + " in element :\n" + sw.toString());
		}
		catch (Exception e) 
		{
			return exceptionMessage;
		}	
	}
}
