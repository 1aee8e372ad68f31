package com.sydalia.tomcat.bootstrap;

import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.scheduler.SchedulerManager;

import java.io.File;
import java.io.PrintStream;

import org.apache.catalina.startup.Bootstrap;

public class TomcatMain {

	/**
	 * The stream of the log file that main sends System.out and System.err to; the web
	 * application closes it when it moves the output to its own log file.
	 */
	public static PrintStream m_out;

	private static void set_I3_ROOT_FOLDER(){
		// Takes the fifth parent of the working directory. For example, /a/b/c/d/e/f/g gives /a/b.
		String I3_ROOT_FOLDER = new File(System
				.getProperty("user.dir")).getParentFile()
				.getParentFile().getParentFile().getParentFile()
				.getParentFile().getAbsolutePath();
		System.setProperty("I3_ROOT_FOLDER", I3_ROOT_FOLDER);
	}

	public static void main(String[] args){

	    try {
		    // put the output stream log into logs/infra.j2ee.gui.out
			set_I3_ROOT_FOLDER();
			// Must run after set_I3_ROOT_FOLDER, which sets the property read here.
			ProductJavaLog.setOutLogPath(System.getProperty("I3_ROOT_FOLDER") +"/logs/infra.j2ee.gui.out");
			m_out = System.out;
			SchedulerManager.startScheduler("UI");
		} catch (Exception ex1) {
			ex1.printStackTrace();
		}
		
		// Runs even if the setup above failed, so Tomcat starts in either case.
		Bootstrap.main(args);
	}

	@SuppressWarnings("unused")
	private static void set_j2ee_home(){
		String indepth_j2ee_home = new File(System
				.getProperty("user.dir")).getParentFile()
				.getParentFile().getParentFile()
				.getAbsolutePath();
		System.setProperty("indepth.j2ee.home", indepth_j2ee_home);
	}

}
