/*
 * Serializes either a whole JDOM Document or a single Element to a string, a stream, standard
 * output or a file. It uses pretty formatting unless setFormat replaces it. A printer built from a
 * Document prints that Document; otherwise it prints the Element. Each output builds a fresh
 * XMLOutputter through getOutputter.
 */
package com.sydalia.shared.util.xml;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlPrinter
{
	private Element m_element = null;
	private Document m_document = null;
	private Format m_format = Format.getPrettyFormat();
	
	public XmlPrinter(Element element)
	{
		m_element = element;
	}
	
	public XmlPrinter(Document document)
	{
		m_document = document;
	}

	/**
	 * Returning this allows chaining, e.g. new
	 * XmlPrinter(el).setFormat(Format.getCompactFormat()).toString().
	 */
	public XmlPrinter setFormat(Format format)
	{
		m_format = format;
		return this;
	}
	
	// creates the outputter under the classloader that loaded this class
	public XMLOutputter getOutputter()
	{
		Format format = m_format;
		XMLOutputter result;
		ClassLoader origLoader = Thread.currentThread().getContextClassLoader();
		try
		{
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
			result = new XMLOutputter(format);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(origLoader);
		}
		return result;
	}
	
	public void print(File file) throws PssInternalException
	{
		print(file.getPath());
	}
	
	/**
	 * System.out is written to but never closed.
	 */
	public void print() throws PssInternalException
	{
		print(System.out);
	}
	
	/**
	 * Missing parent folders are created before the file is opened, and an existing file is
	 * overwritten.
	 */
	public void print(String fileName) throws PssInternalException
	{
		try
		{
			new EnhancedFile(fileName).createFoldersForFile();
			FileOutputStream fout = new FileOutputStream(fileName);
			print(fout);
			fout.close();
		}
		catch (IOException e)
		{
			throw new InfraException(e,"failed printing xml to file ("+fileName+")");
		}
	}
	
	public void print(OutputStream out) throws PssInternalException
	{
		try
		{
			if (m_document != null)
			{
				getOutputter().output(m_document,out);
			}
			else
			{
				getOutputter().output(m_element, out);
			}
		}
		catch (IOException e)
		{
			throw new InfraException(e,"io error writting xml");
		}
	}
	
	public String toString()
	{
		String result;
		if (m_document != null)
		{
			result = getOutputter().outputString(m_document);
		}
		else
		{
			result = getOutputter().outputString(m_element);
		}
		return result;
	}
	
}
