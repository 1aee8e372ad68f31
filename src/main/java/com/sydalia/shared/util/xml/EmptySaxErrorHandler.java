package com.sydalia.shared.util.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A SAX error handler that does not print anything (the default handling prints the errors to
 * the console). The parser still stops on a fatal error.
 */
public class EmptySaxErrorHandler implements ErrorHandler
{
	public void warning(SAXParseException exception) throws SAXException
	{
	}

	public void error(SAXParseException exception) throws SAXException
	{
	}

	public void fatalError(SAXParseException exception) throws SAXException
	{
	}
}
