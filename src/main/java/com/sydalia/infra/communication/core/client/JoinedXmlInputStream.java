/*
 * Reads as a single stream: an XML document serialized in JDOM raw format, followed by the bytes
 * of another input stream. Every read and close is delegated to a JoinedStringInputStream built in
 * the constructor.
 */
package com.sydalia.infra.communication.core.client;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.streams.JoinedStringInputStream;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.output.Format;

public class JoinedXmlInputStream extends InputStream
{
	private JoinedStringInputStream join;

	public JoinedXmlInputStream( Document doc, InputStream in ) throws CommunicationException
	{
		String xmlString;
		if( doc != null )
		{
			// Raw format adds no indentation or line breaks to the document text.
			xmlString = new XmlPrinter( doc ).setFormat( Format.getRawFormat() ).toString();
		}
		else
		{
			// With no document, a null string is passed; how it is read is decided by
			// JoinedStringInputStream.
			xmlString = null;
		}

		join = new JoinedStringInputStream( xmlString, in );
	}

	@Override
	public int read() throws IOException
	{
		return join.read();
	}

	@Override
	public int read( byte[] buffer ) throws IOException
	{
		return join.read( buffer );
	}

	@Override
	public int read( byte[] buffer, int off, int len ) throws IOException
	{
		return join.read( buffer, off, len );
	}

	public void close() throws IOException
	{
		join.close();
	}
}
