package com.sydalia.shared.pres;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The PRES configuration: the properties file that maps each PRES function name
 * (as written in <code>{pss function(...)}</code>) to the name of the class, in this
 * package, that generates its DBMS specific text.
 * The file is read once; by default it is products/dbms/files/pres.properties under the
 * product root folder, and tools running outside the product set its location with
 * {@link #setPresProperties(String)}.
 */
public class Configuration
{
	/** The logger of the PRES package */
	public static final Logger logger = LogService.loadLogger("com.sydalia.shared.pres", null, "IN", "INBA", null, null, false, null);

	private static final String DEFAULT_PRES_FILE_LOCATION = "products/dbms/files/pres.properties";

	/** The function name to class name map; null until it is read */
	private static Properties s_presProperties = null;

	/** The location of the file, when it was set explicitly */
	private static String s_presFileLocation = null;

	public Configuration()
	{
	}

	/**
	 * Sets the location of the PRES properties file and reads it.
	 * @param fileLocation the path of the properties file
	 */
	public static synchronized void setPresProperties(String fileLocation) throws IOException
	{
		s_presFileLocation = fileLocation;
		s_presProperties = load(fileLocation);
	}

	/**
	 * Returns the class name of a PRES function, or null if the function is not configured.
	 * The name is looked up as written, then in lower and upper case.
	 * @param functionName the PRES function name
	 */
	public String getClassName(String functionName) throws IOException
	{
		Properties properties = getPresProperties();
		String className = properties.getProperty(functionName);
		if (className == null)
			className = properties.getProperty(functionName.toLowerCase());
		if (className == null)
			className = properties.getProperty(functionName.toUpperCase());
		return className == null ? null : className.trim();
	}

	private static synchronized Properties getPresProperties() throws IOException
	{
		if (s_presProperties == null)
		{
			String location = s_presFileLocation;
			if (location == null)
				location = CommunicationRootFolder.getFullPath(DEFAULT_PRES_FILE_LOCATION);
			s_presProperties = load(location);
		}
		return s_presProperties;
	}

	private static Properties load(String fileLocation) throws IOException
	{
		Properties properties = new Properties();
		InputStream in = new FileInputStream(fileLocation);
		try
		{
			properties.load(in);
		}
		finally
		{
			in.close();
		}
		logger.fine("PRES configuration was read from " + fileLocation);
		return properties;
	}
}
