/*
 * Adds error detail to XmlBuilder parsing: input given to the one-argument initialize is wrapped
 * in a TracedInputStream. When parsing fails, the data read so far goes into the InfraException
 * message, or "no data exists" if nothing was read.
 */
package com.sydalia.shared.util.xml;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.TracedInputStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class XmlBuilderTraced extends XmlBuilder
{
	public XmlBuilderTraced(String fileName) throws PssInternalException
	{
		super(fileName);
	}

	public XmlBuilderTraced(InputStream is) throws PssInternalException
	{
		super(is);
	}
	
	/**
	 * This runs from the XmlBuilder(InputStream) constructor, before any subclass constructor
	 * body, so it must not depend on subclass state.
	 */
	protected void initialize(InputStream is) throws PssInternalException
	{
		TracedInputStream tracedInputStream = new TracedInputStream(is);
		try
		{
			super.initialize(tracedInputStream);
		}
		catch(Exception ex)
		{
			String sdata = tracedInputStream.getReadData();
			if (sdata.length() ==0 )
			{
				throw new InfraException(ex,"no data exists");
			}
			
			throw new InfraException(ex,"data read was:\n"+sdata);
		}
	}
	
	/**
	 * A static method hides rather than overrides XmlBuilder.loadString, so only calls made
	 * through XmlBuilderTraced get the traced parse.
	 */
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
		return new XmlBuilderTraced(is);
	}
	
	/**
	 * The whole stream is read first so the full text can be quoted on failure; parsing uses the
	 * plain XmlBuilder.loadString.
	 */
	public static XmlBuilder loadStream(InputStream is) throws PssInternalException
	{
		String data = new EnhancedInputStream(is).loadToString();
		try
		{
			return XmlBuilder.loadString(data);
		}
		catch(Exception ex)
		{
			throw new InfraException(ex,"error loading XML:\n"+data);
		}
	}

}
