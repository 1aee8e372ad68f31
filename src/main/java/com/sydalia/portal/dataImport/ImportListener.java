/*
 * Runs the import once when the web application starts: it resets the import log appender, runs
 * the ASD22 import and logs whether it returned true or false.
 */
package com.sydalia.portal.dataImport;

import com.sydalia.portal.data.utility.Utils;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

/**
 *This class is Servlet Listener listen to start of application and start import process 
 *
 */
public class ImportListener implements ServletContextListener
{
	private static final Logger m_loggerImportListener = Logger.getLogger(ImportListener.class.getName());
	
	/**
	 * Nothing to release at shutdown, because the import runs entirely inside contextInitialized.
	 */
	public void contextDestroyed(ServletContextEvent arg0) {
	}

	public void contextInitialized(ServletContextEvent arg0) 
	{
		Utils.resetImportAppender();
		ImportASD22 importASD22 = new ImportASD22();
		
		m_loggerImportListener.info("Start import process");
		
		if (importASD22.executeAction())
		{
			m_loggerImportListener.info("Successfully finish import process");
		}
		else
		{
			m_loggerImportListener.info("Failed to finish import process");
		}
	}
}
