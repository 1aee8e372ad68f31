package com.sydalia.oracle.shared;

import com.sydalia.db.shared.PssInspectRunTimeException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

// Reads the PSS temp directory from an XML config file;
// the file is read in the constructor and the value is then available through the getter


public final class PssConfigFileParams
{

	// parameters used by I4O
	private final String pssTempDir;

	public PssConfigFileParams(String xmlConfigFileName, boolean exceptionOnFileNotFound)
	{
		// open the XML format config file
		FileInputStream xmlInputFileStream;
		String newPssTempDir = null;
		PssOracleFpLoggers.mainLogger.fine("Opening XML config file " + xmlConfigFileName);
		try
		{
			xmlInputFileStream = new FileInputStream(xmlConfigFileName);
		}	
		catch(FileNotFoundException e)
		{
			// When the caller allows a missing file, the temp directory stays null and callers
			// must handle that.
			if (exceptionOnFileNotFound)
				throw new PssInspectRunTimeException("PssConfigFileParams:PssConfigFileParams - Cant open the xml config file " + xmlConfigFileName, e);
			pssTempDir = null;
			return;
		}

		// parse the file as XML document
		Document inputXmlDoc;
		try
		{
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			inputXmlDoc = builder.build(xmlInputFileStream);
		}
		catch(JDOMException e)
		{
			// On a parse or read failure the stream is not closed.
			throw new PssInspectRunTimeException("PssConfigFileParams:PssConfigFileParams Cannot read input XML document", e);
		}
		catch(IOException e)
		{
			throw new PssInspectRunTimeException("PssConfigFileParams:PssConfigFileParams Cannot read input XML document", e);
		}
		
		XmlUtilities.checkRootElement(inputXmlDoc, "config");			
		
		// read XML params
		Element pssTempDirElement = inputXmlDoc.getRootElement().getChild("pss-temp-dir");
		// A missing pss-temp-dir element throws NullPointerException.
		newPssTempDir = pssTempDirElement.getText();		

		this.pssTempDir = newPssTempDir;

		PssOracleFpLoggers.mainLogger.fine("Closing XML config file " + xmlConfigFileName);
		// close input XML file
		try
		{
			xmlInputFileStream.close();
		}
		catch(IOException ioe)
		{
			throw new PssInspectRunTimeException("PssConfigFileParams:PssConfigFileParams - Can't close the config xml file " + xmlConfigFileName, ioe);
		}
	}

	public String getPssTempDir()
	{
		return pssTempDir;
	}
}
