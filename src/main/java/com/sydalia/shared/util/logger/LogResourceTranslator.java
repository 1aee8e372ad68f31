/*
 * Resolves a message id against a properties dictionary file and fills in the message's
 * parameters. The constructor calls load, which reuses a dictionary already parsed for the same
 * path from a static cache, or else parses the file. Parsing also pulls in files named in include
 * tags on lines that start with '!'. getMessage chooses the text, and replaceParams then
 * substitutes %d and %s parameters in order, then #name# constants, then converts ~ into line
 * delimiters.
 */
package com.sydalia.shared.util.logger;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.SafeFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;

public class LogResourceTranslator implements LogResource
{
	public static final String PARAMETER_D_DELIMITER 		= ("%d");
	public static final String PARAMETER 					= ("%");
	public static final String CONST		 				= ("#");
	
	public static final String PARAMETER_S_DELIMITER 		= ("%s");
	public static final String NEW_LINE_DELIMITER	 		= ("~");
	public static final String CANNOT_LOAD_MESSAGE	 		= ("Cannot load message from resource file.Path is:");
	public static final String CANNOT_LOAD_MESSAGE_BAD_CONT	= ("Cannot load message %s.Bad number or content.");
	public static final String INCLUDE						= ("<include ");
	public static final String INCLUDE_OPTIONAL				= ("<includeoptional "); //this is for tag of optional includes. Only existing properties files will be included

	/**
	 * Cache keyed by dictionary path. An entry is stored before its file is read, so a file whose
	 * load fails stays cached with whatever was read and is not read again.
	 */
	private static volatile Hashtable <String,Properties> m_parsedFiles = new Hashtable <String,Properties>();
	/**
	 * Values for #name# placeholders, shared by every translator.
	 */
	public static volatile Hashtable <String,String> m_consts = new Hashtable <String,String>();

	private String m_id;
	private String m_message;
	
	private Object[] m_parameters;
	private Properties m_dictionary = null;
	private String m_file;

	protected LogResourceTranslator(String DictionaryFile,String id,String message,Object[] parameters)
	{
		m_id = id;
		m_message = message;
		m_parameters = parameters;
		
		m_file = DictionaryFile;

		load();
	}

	private void load()
	{
		// The id "-1" marks a literal message, so no dictionary is needed and m_dictionary stays
		// null; getMessage then uses m_message.
		if ("-1".equals(m_id))
			return;
		
		if (m_file == null)
			return;

		m_dictionary = m_parsedFiles.get(m_file);
		if (m_dictionary != null)
		{
			//The file its already loaded
			return;
		}
		
		m_dictionary = new Properties();
		// Included files are loaded into this same Properties object, so their keys merge with the
		// main file's keys, and a later load of a key overwrites an earlier one.
		m_parsedFiles.put(m_file, m_dictionary);
		load(m_file);
	}

	private void load(String file)
	{
		FileInputStream fis = null;
		try
		{
			// In the first pass Properties treats lines starting with '!' as comments, so include
			// lines never become entries; the second pass reads them as tags.
			fis = new FileInputStream (file);
			m_dictionary.load(fis);
			fis.close();
			
			// second pass: lines starting with '!' may hold include tags
			fis = new FileInputStream (file);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(fis));
			String line;
			while ((line = in.readLine()) != null) 
			{
				if((line.length() > 0) &&
						(line.charAt(0) ==  '!'))
				{
					// The leading '!' is stripped, and the rest is tried against both tag forms; a
					// line matching neither is ignored.
					loadInclude(line.substring(1));					
				}
			}
			in.close();
			fis.close();

			fis = null;
		}
		catch (Exception e)
		{
			try
			{
				if (fis != null)
				{
					fis.close();
					fis = null;
				}
			}
			catch(Exception closeException)
			{}
			
			// Failures are logged at SEVERE through a local logger rather than thrown, and the
			// dictionary keeps whatever was loaded before the error.
			LogService.loadLoggerLocal("Logger.creating").log(Level.SEVERE,"-1","Loading failed for error dictionary file :" + file,null,e);
		}
	}
	
	private void loadInclude(String include)
	{
		loadInclude(include, INCLUDE, false);
		loadInclude(include, INCLUDE_OPTIONAL, true);
	}
		
	
	private void loadInclude(String include,String prefix, boolean isOptional)
	{
		// end is the first '>' anywhere in the line. For "<include a.properties>", begin is 0 and
		// end is 21, so the path is substring(9, 21), which is "a.properties".
		int     begin = include.indexOf(prefix);
	    int     end   = include.indexOf(">");
	    
	    if(begin < 0)
	    {
	    	return;
	    }

	    if(end < prefix.length())
	    {
	    	return;
	    }

	    String  path;
	    
	    path = include.substring(begin + prefix.length(),end);
	    // The path goes through logger name translation and is made absolute; any exception gives
	    // null and the include is skipped.
	    path = FilePathTranslation(path);
	    if(path == null)
	    {
	    	return;
	    }
	    
	    // Only optional includes are checked for existence; a missing mandatory include fails
	    // inside load and is logged there.
	    if (isOptional)
	    	if (!new File(path).exists()) //in case it is optional, the file should exist
		    	return;
	    
	    load(path);	    
	}

	
	
	public static String  FilePathTranslation(String DictionaryPath)
	{
		try
		{
			return	new SafeFile(
						LoggerOperations.loggerNameTranslate(	
												null,
												DictionaryPath,
												null,
												null,
												null,
												null,
												null,
												null,
												false,
												null)).getAbsolutePath();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.logger.LogResource#getID()
	 */
	public String getID()
	{
		return m_id;
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.logger.LogResource#getMessage()
	 */
	public String getMessage()
	{
		String Message;
		Object[] parameters = m_parameters;
		// A null id produces the bad-content message, with " Null id " as its only parameter.
		if (m_id == null)
		{
		    Message = CANNOT_LOAD_MESSAGE_BAD_CONT;
		    parameters = new Object[] { " Null id " };
		}
		else
			if (m_id.equals("-1") || m_dictionary == null)
				Message = this.m_message;
			else
				Message = m_dictionary.getProperty(m_id);
		
		// When the id is not found in the dictionary, Message is null, and replaceParams then
		// returns the cannot-load text.
		return replaceParams(Message, parameters);
	}
	
	private String replaceParams(String message,Object[] parameters)
	{
		// The error text contains the dictionary path, the non-null parameters and a stack trace
		// of the current call.
		if (message == null)
		{
			return CANNOT_LOAD_MESSAGE + m_file + getParams(parameters) + 
			"Stack: " + PssInternalException.getMessageStackTrace(new Exception(), true);   
		}
		
		StringBuffer sb = new StringBuffer(message);
		int index = -1;
		int lastConstDel = -1;
		String strTmp = null;
		char chrTmp;
		
		if(parameters != null)
		{
			int i = 0;
			while (i < parameters.length) 
			{
				index = message.indexOf(PARAMETER,index+1);
				// The loop stops when no '%' is left or one ends the message; surplus parameters
				// are ignored and surplus placeholders stay in the text.
				if (index <= -1 || message.length() <= index + 1)
				{
					break;
				}
				
				//chrTmp must be d or s, forming %d or %s
				chrTmp = message.charAt(index + 1);
				// A '%' followed by any other character is skipped without consuming a parameter.
				// For example, "%x %s" with ["a"] becomes "%x a".
				if(chrTmp != 'd' && chrTmp != 's')
				{
					continue;
				}						
				
				if (parameters[i] == null)
				{
					strTmp = "";
				}
				else
				{
					strTmp = parameters[i].toString();
				}

				sb.replace(index, (index + 2), strTmp);
				// Moves index to the last inserted character, so the next search starts just after
				// the inserted value and a '%' inside a value is never substituted.
				index = index - 1 + strTmp.length();
				message = sb.toString();
				i++;
			}
		}

		index = -1;
		do
		{
			// Replaces #name# with its m_consts value. For example, with APP mapped to X, "run
			// #APP# now" becomes "run X now". An unknown name is left unchanged, and its closing
			// '#' is then tried as an opening one.
			index = message.indexOf(CONST, index + 1);
			if(index > -1)
			{
				lastConstDel = message.indexOf(CONST, index + 1);
				if(lastConstDel > index && message.length() > lastConstDel)
				{
					strTmp = m_consts.get(message.substring(index + 1, lastConstDel));
					if (strTmp != null)
					{
						sb.replace(index, lastConstDel + 1, strTmp);
						message = sb.toString();
					}
				}
			}
		}
		while(index > -1);

		// Each ~ not preceded by '@' becomes the formatter delimiter, and then "@~" becomes a
		// literal ~. For example, "a~b@~c" becomes a, delimiter, "b~c".
		String temp = message.replaceAll("(?<!@)" + NEW_LINE_DELIMITER, PssFormatter.DELIMETER);
		temp = temp.replaceAll("@" + NEW_LINE_DELIMITER, NEW_LINE_DELIMITER);
		
		return temp;
	}
	
	private String getParams(Object[] parameters)
	{
		// Lists only non-null parameters, each with its original index; an empty string is
		// returned when parameters is null.
		StringBuffer strTmp = new StringBuffer();
		if(parameters != null)
		{
			strTmp.append(" parameters:");
			for (int i = 0; i < parameters.length; i++)
			{
				if(parameters[i] != null)
				{
					strTmp.append(" parameter[");
					strTmp.append(i);
					strTmp.append("]-");
					strTmp.append(parameters[i].toString());
				}
			}			
		}
		return strTmp.toString();
	}
}
