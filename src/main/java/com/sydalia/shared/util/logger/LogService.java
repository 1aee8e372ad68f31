/*
 * Hands out loggers by name. Each variant builds a full logger name from the base name and a
 * server name, adding the technology code and instance name when both are given. If LogManager
 * already knows a logger by that name, it is returned. Otherwise JUnit and no-logger modes get a
 * DummyLogger, and any other mode gets a logger built by LoggerUpdate. The static initializer sets
 * a default logging properties path unless one is already set, and the remaining methods read
 * configuration, refresh registry loggers, list file handler names and control the server
 * sub-folder flag.
 */
package com.sydalia.shared.util.logger;

import com.javelin.util.logging.Handler;
import com.javelin.util.logging.LogManager;
import com.sydalia.infra.logger.core.FileHandlerExt;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.time.I3Time;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

public class LogService
{
	static final String		LOGGER_PROPERTIES		= "logging.properties";
	static final char 		LOGER_NAME_DELIMITER 	= '.';

	public static final int REGULAR_MODE			=	0;
	public static final int JUNIT_MODE				=	1;
	public static final int NO_LOGGER_MODE			=	3;

	/**
	 * Checked only after the existence test, so loggers that are already registered are still
	 * returned in JUnit and no-logger modes.
	 */
	public static int loggerMode = REGULAR_MODE;

	private static volatile boolean	m_useServerSubFolder;

	/**
	 * Runs once when the class loads, so a logging.properties system property set earlier is kept.
	 */
	static
	{

		//set the file or a runtime logging properties file if not yet defined
		if (System.getProperty(LOGGER_PROPERTIES) == null)		
		{
			System.setProperty(LOGGER_PROPERTIES, "./java/3rd_party/jlogger.jar/com/javelin/util/logging/logging.properties");
		}
		
		m_useServerSubFolder =	true;
	}
	
	public static Logger loadLogger(String loggerName)
	{
		return loadLogger(loggerName,null,null,null,null,null,false,null);
	}
	
	public static Logger loadLogger(String loggerName, 
									String serverName, 
									String productCode, 
									String installationCode, 
									String instanceName,
									String technologyCode,
									boolean useSubFoldersPerInstance,
									String loggerAlias)
	{
		if (I3Time.isThin())
		{
			// In thin mode this delegates to loadLoggerLocal, which passes true where this method
			// passes false as the ninth argument to getUpdatedLogger.
			return loadLoggerLocal(loggerName, serverName, productCode, installationCode, instanceName, technologyCode, useSubFoldersPerInstance, loggerAlias);
		}

		String	newLoggerName = getLoggerName(loggerName, serverName, productCode, installationCode, instanceName, technologyCode, useSubFoldersPerInstance);
		
		if (isLoggerExist(newLoggerName))
		{
			return (Logger) PssLogger.getLogger(newLoggerName);
		}

		if ((loggerMode == JUNIT_MODE) ||
			(loggerMode == NO_LOGGER_MODE))
		{
			return new DummyLogger(newLoggerName);
		}

		return new LoggerUpdate().getUpdatedLogger(newLoggerName, serverName, productCode, installationCode, instanceName, technologyCode, useSubFoldersPerInstance, loggerAlias, false, null);
	}

	/**
	 * Unlike the eight-argument variant, this one has no thin-mode branch, and it forwards the
	 * translator to LoggerUpdate.
	 */
	public static Logger loadLogger(String loggerName, 
									String serverName, 
									String productCode, 
									String installationCode, 
									String instanceName,
									String technologyCode,
									boolean useSubFoldersPerInstance,
									String loggerAlias,
									InstanceNameTranslator instanceNameTranslator)
	{
		String	newLoggerName = getLoggerName(loggerName, serverName, productCode, installationCode, instanceName, technologyCode, useSubFoldersPerInstance);
		
		if (isLoggerExist(newLoggerName))
		{
			return (Logger) PssLogger.getLogger(newLoggerName);
		}

		if ((loggerMode == JUNIT_MODE) ||
			(loggerMode == NO_LOGGER_MODE))
		{
			return new DummyLogger(newLoggerName);
		}

		return new LoggerUpdate().getUpdatedLogger(newLoggerName, serverName, productCode, installationCode, instanceName, technologyCode, useSubFoldersPerInstance, loggerAlias, false, instanceNameTranslator);
	}

	public static Logger loadLogger(String loggerName, 
									String serverName, 
									String productCode, 
									String installationCode, 
									String instanceName,
									String technologyCode,
									boolean useSubFoldersPerInstance)
	{
		return loadLogger(loggerName, serverName, productCode, installationCode, instanceName, technologyCode, useSubFoldersPerInstance, null);
	}
	
	public static Logger loadLoggerUniqueComponent(String loggerName, 
													String productCode, 
													String installationCode, 
													String technologyCode)
	{
		// The instance name is null here, so the full name is always base name plus server, with
		// no technology or instance suffix.
		return loadLogger(loggerName, null, productCode, installationCode, null, technologyCode, false, null);
	}
	
	public static Logger loadLoggerLocal(String loggerName)
	{
		return loadLoggerLocal(loggerName,null,null,null,null,null,false,null);		
	}
	

	public static Logger loadLoggerLocal(String loggerName, 
										 String serverName, 
										 String productCode, 
										 String installationCode, 
										 String instanceName, 
										 String technologyCode,
										 boolean useSubFoldersPerInstance,
										 String loggerAlias)
	{
		
		// loggerName is replaced by the full name, and both the existence check and the new logger
		// use that full name.
		loggerName = getLoggerName(loggerName, serverName, productCode, installationCode, instanceName, technologyCode, useSubFoldersPerInstance);
		
		if (isLoggerExist(loggerName))
		{
			return (Logger)PssLogger.getLogger(loggerName);
		}

		if ((loggerMode == JUNIT_MODE) ||
			(loggerMode == NO_LOGGER_MODE))
		{
			return new DummyLogger(loggerName);
		}
		
		return new LoggerUpdate().getUpdatedLogger(loggerName, serverName, productCode, installationCode, instanceName, technologyCode, useSubFoldersPerInstance, loggerAlias, true, null);
	}
	
	private static String getLoggerName(String loggerName, 
									    String serverName, 
									    String productCode, 
									    String installationCode, 
									    String instanceName, 
									    String technologyCode, 
									    boolean useSubFoldersPerInstance)
	{
		// For example, with a local site name of "srv", technology "db" and instance "inst1", the
		// name is "app.srv.db.inst1"; with a null instance it is "app.srv". If the site lookup
		// throws, "local" is used.
		if(serverName == null)
		{
			serverName = "local";
			if (!I3Time.isThin())
			{
				try
				{
					serverName = new SiteConfigParms().getLocalName();
				}
				catch(CommunicationException cex)
				{
					//Ignore
				}
			}
		}
		
		if(instanceName != null &&
		   technologyCode != null)
		{
			return loggerName + LOGER_NAME_DELIMITER + serverName + LOGER_NAME_DELIMITER + technologyCode + LOGER_NAME_DELIMITER + instanceName;
		}
		
		return loggerName + LOGER_NAME_DELIMITER + serverName;
	}

	

	/**
	 * Linear scan of every name registered with LogManager, using exact equals.
	 */
	private static boolean isLoggerExist(String name)
	{
		String strTmp;

		for (Enumeration<?> e = LogManager.getLogManager().getLoggerNames(); e.hasMoreElements(); )
		{
			strTmp = (String) e.nextElement();
			if (name.equals(strTmp))
			{
				return true;
			}
		}

		return false;
	}
	
	public static void initLogConfiguration(String configurationFilename) throws FileNotFoundException
	{
		// A missing file throws FileNotFoundException before LogManager is touched.
		FileInputStream inputStream = new FileInputStream(configurationFilename);
		
		LogManager.getLogManager().readConfiguration(inputStream);
	}

	public static void updateRegistryLoggers() throws Exception
	{
		new LoggerUpdate().updateLoggers(true);
	}
    
	/**
	 * The logger must be a com.javelin Logger or the cast fails. Only FileHandlerExt handlers
	 * contribute, each by its file name.
	 */
	static Collection<String> getLoggerDirectories(Logger logger) throws Exception
	{
		Collection<String> dirList = new ArrayList<String>();
		Handler[] handlers = ((com.javelin.util.logging.Logger) logger).getHandlers();
		for (int i = 0; i < handlers.length; i++)
		{
			if (handlers[i] instanceof FileHandlerExt)
			{
				dirList.add(((FileHandlerExt) handlers[i]).getFileName());
			}
		}
		return dirList;
	}
	
	/**
	 * One-way switch: only false is applied and true is ignored, so once turned off the flag stays
	 * off.
	 */
	public static void setUseServerSubFolder(boolean use)
	{
		if (!use)
		{
			m_useServerSubFolder = false;
		}
	}
	
	public static boolean getUseServerSubFolder()
	{
		return m_useServerSubFolder;
	}
}
