/*
 * Parses XML from a file name, a File, a String or an InputStream into a JDOM Document held in
 * m_document. Every constructor ends in initialize, which builds the document with a SAXBuilder
 * and closes the given stream whether parsing succeeds or not. Failures surface as InfraException.
 * Callers read the result through getDocument or take the detached root through getRoot.
 */
package com.sydalia.shared.util.xml;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XmlBuilder
{
	private Document m_document;
	
	public XmlBuilder(InputStream is) throws PssInternalException
	{
		initialize(is);
	}

	public XmlBuilder(String fileName) throws PssInternalException
	{
		this(fileName,null);
	}
	
	/**
	 * Any non-null sxmlParser selects the Xerces SAX parser by its fixed class name; the string's
	 * content is never read.
	 */
	public XmlBuilder(String fileName, String sxmlParser) throws PssInternalException
	{
		try
		{
			FileInputStream fis = new FileInputStream(fileName);
			try
			{
				initialize(new BufferedInputStream(fis), sxmlParser);
			}
			finally
			{
				try
				{
					fis.close();
				}
				catch (Exception ex1)
				{
					//do nothing
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure lands here, including a missing file. Whether the file exists decides if
			// the message blames the XML content or reports the absolute path as missing.
			File file = new File(fileName);
			if ((file != null) && (file.exists()))
			{
				throw new InfraException(ex,"failed parsing file ("+fileName+"), verify the file contains valid XML format");
			}
			
			throw new InfraException(ex,"file ("+file.getAbsolutePath()+") does not exist");
		}
	}
	
	public XmlBuilder(File file)throws PssInternalException
	{
		try
		{
			initialize(new BufferedInputStream(new FileInputStream(file)));
		}
		catch(Exception ex)
		{
			throw new InfraException(ex,"failed parsing file ("+file.getPath()+")");
		}
	}
	
	public static XmlBuilder loadString(String data) throws PssInternalException
	{
		InputStream is = null;
		try
		{
			is = new ByteArrayInputStream(data.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new InfraException(e,"encoding problem");
		}
		return new XmlBuilder(is);
		
	}
	
	/**
	 * Parses data on a worker thread named "XML Load" and blocks until it finishes or the timeout
	 * elapses, then returns the root element the worker stored.
	 */
	public static Element loadStringWithTimeout(String data, long timeout) throws PssInternalException
	{
		XmlLoadingThread thread = new XmlLoadingThread(data,timeout);
		thread.start("XML Load");
		thread.waitUntilCompleteOrTimeout();
		return thread.getElement();
	}

	protected void initialize(InputStream is) throws PssInternalException
	{
		initialize(is, null);
	}

	protected void initialize(InputStream is, String sxmlParser) throws PssInternalException
	{
		// store the thread's current context classloader
		ClassLoader originalLoader = Thread.currentThread().getContextClassLoader();
		// Swapping the context classloader makes any parser lookup that consults it resolve
		// against this class's loader. The finally block restores it even when parsing throws.
		try
		{
			// set the classloader to the classloader that loaded this class
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
			try
			{
				SAXBuilder saxBuilder;
				if (sxmlParser == null)
				{
					saxBuilder = new SAXBuilder();
				}
				else
				{
					saxBuilder = new SAXBuilder(
							"org.apache.xerces.parsers.SAXParser");
				}
				// keep external entities and DTDs from being loaded
				saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				m_document = saxBuilder.build(is);
			}
			catch (Exception e)
			{
				throw new InfraException(e,"error ocurred while building xml from stream");
			}
		}
		finally
		{
			// set the thread's context classloader back to the original classloader
			Thread.currentThread().setContextClassLoader(originalLoader);
			try
			{
				// The stream is closed in every case, so callers must not reuse a stream they pass
				// in; an IOException from close becomes an InfraException.
				is.close();
			}
			catch (IOException e)
			{
				throw new InfraException(e,"failed closing stream");
			}
		}
	}

	public Document getDocument()
	{
		return m_document;
	}
	
	/**
	 * Detaching lets the root be attached under another parent, but it leaves m_document without
	 * that element, so call this at most once per builder.
	 */
	public Element getRoot()
	{
		Element result = m_document.getRootElement();
		result.detach();
		return result;
	}
	
	
}
