package com.sydalia.shared.unloader;

import java.io.StringWriter;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class is an extension of UnloaderException, and is thrown by the unloader module (internally).
 * It adds into the UnloaderException message information of the xml element that was being processed
 * when the exception was thrown. 
 */
public class UnloaderXMLException extends UnloaderException
{

	/**
	 * Construct the Exception with specific message
	 */
	public UnloaderXMLException(String message)
	{
		super(message);
	}

	/**
	* Construct new Exception in relation with a throwable.<BR>
	*/
	public UnloaderXMLException(String message, Throwable cause)
	{
		
		super(message,cause);
	}

	/**
	 * This method adds in the message the xml element given to the exception string representation
	 */
	public static String toMessage(String message, Element element)
	{
		/**
		 * Output the string representation.
		 */
		StringWriter sw = new StringWriter();
		
		try
		{
			// The element is pretty-printed after the message; if serializing fails, only the
			// plain message is returned.
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
			outputter.output(element,sw);
			return new String(message + " in element :\n" + sw.toString());
		}
		catch (Exception e)
		{
			return message;
		}		
	}
	
}
