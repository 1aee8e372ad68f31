/*
 * Runs at servlet context startup. It loads log4j settings from nuf.log4j.properties on the class
 * path, prints a startup banner to standard output and then calls configLogger. configLogger
 * flushes and closes TomcatMain.m_out, points ProductJavaLog output at logs/infra.gui.out under
 * the I3_ROOT_FOLDER system property, and starts the "UI" scheduler. The shutdown, session and
 * attribute callbacks do nothing.
 */
package com.sydalia.nuf.web;

import com.sydalia.nuf.uxlogger.UxLogger;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.scheduler.SchedulerManager;
import com.sydalia.tomcat.bootstrap.TomcatMain;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.PropertyConfigurator;

/**
 * Welcome message when starting up.
 * 
 *
 */

public class WelcomeListener implements ServletContextListener, HttpSessionListener, HttpSessionAttributeListener {
	
	/**
	 * Taken once when the class loads, from the logger that UxLogger shares.
	 */
	private static Logger logger = UxLogger.getLogger();
	/**
	 * This method is invoked as part of the framework's shutdown procedure
	 * 
	 * @param event The servlet context event
	 */
	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}
	
	/**
	 * This method is invoked as part of the framework's startup routine
	 * 
	 * @param event Passed in context.
	 */
	@Override
	public void contextInitialized(ServletContextEvent event) {
		
		// Only an IOException from loading is caught; it is logged with a message code, and
		// startup goes on without the log4j properties.
		try {
			//configure log4j
			
			Properties p = new Properties();
			InputStream inStream = getClass().getClassLoader().getResourceAsStream("nuf.log4j.properties");
			p.load(inStream);
            PropertyConfigurator.configure(p);
            
		} catch (IOException e) {
			logger.log(Level.SEVERE, "1500100", e);
		}
		
		// The banner is written straight to System.out, not through the logger.
		System.out.println("                 _");
		System.out.println(" _ __ _ _ ___ __(_)___ ___");
		System.out.println("| '_ \\ '_/ -_) _| (_-</ -_)");
		System.out.println("| .__/_| \\___\\__|_/__/\\___|");
		System.out.println("|_| _                   _    __                                   _");
		System.out.println("| \\| |_____ __ __  _  _(_)  / _|_ _ __ _ _ __  _____ __ _____ _ _| |__");
		System.out.println("| .` / -_) V  V / | || | | |  _| '_/ _` | '  \\/ -_) V  V / _ \\ '_| / /");
		System.out.println("|_|\\_\\___|\\_/\\_/   \\_,_|_| |_| |_| \\__,_|_|_|_\\___|\\_/\\_/\\___/_| |_\\_\\\t\t");
		System.out.println(" Presenatation Server ver.9.0.x");
		System.out.println("-------------------------------------------------------------------------------- ");
		System.out.println(" ");

		// Runs last, after log4j is configured and the banner is printed.
		configLogger();
	}
	
	/**
	 * This method is public and static, so code outside the listener can also call it. The order
	 * matters: the old TomcatMain output is flushed, closed and cleared before the new log path is
	 * set and the scheduler starts.
	 */
	static public void configLogger() {
		try
		{
			System.out.println(" ====== initializing infra.gui.out log file ======");

            System.setOut(System.out);
            System.setErr(System.err);

            //reset TomcatMain.m_out : for closing the old log files
            TomcatMain.m_out.flush();
            TomcatMain.m_out.close();
            TomcatMain.m_out  = null;

			// The path is the I3_ROOT_FOLDER property followed by /logs/infra.gui.out; if the
			// property is unset, string concatenation gives "null/logs/infra.gui.out".
			ProductJavaLog.setOutLogPath(System.getProperty("I3_ROOT_FOLDER") + "/logs/infra.gui.out");
			SchedulerManager.startScheduler("UI");
			
			System.out.println(" ====== infra.gui.out log file initialized ======");
		}
		catch(Throwable t)
		{
			// Any Throwable, errors included, is only printed to the error stream, so a failure
			// here does not stop the context from starting.
			t.printStackTrace();
		}
	}

	/**
	 * These session and attribute events come through the implemented interfaces, and every
	 * handler ignores them.
	 */
	public void attributeAdded(HttpSessionBindingEvent arg0) {
			
	}

	public void attributeRemoved(HttpSessionBindingEvent arg0) {
	}

	public void attributeReplaced(HttpSessionBindingEvent arg0) {
	}

	public void sessionCreated(HttpSessionEvent arg0) {
		//do nothing		
	}

	public void sessionDestroyed(HttpSessionEvent arg0) {
	}
}
