/*
 * Singleton that parses an XML file of error elements into a static map from error-code text to
 * error-description text. The file sits in the configured config folder, so initialize must follow
 * FocalPointConfig.initialize, and getInstance returns null until initialize runs. Lookup by
 * numeric code goes through ISLogger and does not read the map.
 */
package com.sydalia.sap.FocalPoint;

import com.sydalia.shared.util.logger.Level;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ErrorHandler 
{
	public static final String NO_DESCRIPTION_FOR_ID = "No message description found for the error id ";
	public static final String NO_DESCRIPTION_FOR_CODE = "No message description found for the error code ";
	
	private static ErrorHandler m_SingletonInstance = null;
	private static String m_ErrorFileName = null;
	private static HashMap m_ErrorHash = null;

	//--------------------------------------------------
	private ErrorHandler()
	{
		m_ErrorHash = new HashMap();
		
		try
		{
			loadErrorFile();
		}
		catch (Exception e)
		{
			ISLogger.writeLogString(Level.SEVERE, "Can't Load error file.");
		}
	}

	//--------------------------------------------------
	public static synchronized void initialize(String filename)
	{
		// Only the first call builds the instance; later calls with another file name are ignored.
		if (m_SingletonInstance == null)
		{
			m_ErrorFileName = new StringBuffer().append(FocalPointConfig.getConfig().getConfigFolder()).append(filename).toString();
			m_SingletonInstance = new ErrorHandler();		
		}
	}


	//--------------------------------------------------
	public static synchronized ErrorHandler getInstance()
	{
		return(m_SingletonInstance);
	}

	//--------------------------------------------------
	private void loadErrorFile()
    {
		SAXBuilder sax = new SAXBuilder();
		try 
		{
			Document doc = sax.build(new File(m_ErrorFileName));
			List ErrorList = doc.getRootElement().getChildren("error");
			for(int index = 0; ErrorList.size() > index; index++) 
			{
				Element error = (Element) ErrorList.get(index);
				m_ErrorHash.put(error.getChild("error-code").getText(),error.getChild("error-description").getText());
			}	
		}
		catch(Exception e)
		{
			// On any failure, including an error element with no error-code or error-description
			// child, the whole map is set to null, dropping entries already added.
			try
			{
				m_ErrorHash = null;
			}
			catch (Exception ee)
			{
			}
	    } 
	} 
	
	public static String getErrorDescriptionByCode(int code)
	{
      return ISLogger.getLogString(code);
	}
}
