/*
 * Formats log records and appends them to a file, implementing InterfaceThinLogger. Each record
 * holds the level, time, and message, plus a stack trace when one is given. The file sits under
 * the var folder for the instance and technology, prefixed by the static m_folder when that is
 * set. The level starts at CONFIG and is read once from var/<configurationName> under m_folder.
 * Records are also printed to stderr when no folder is set or when writing the file fails.
 */
package com.sydalia.infra.thin.core.client.log;

import com.sydalia.infra.thin.ThinConsts;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.thin.InterfaceThinLogger;
import com.sydalia.shared.util.thin.ThinLogLevel;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.File;

public class ThinClientLoggerApi implements InterfaceThinLogger {
	
	/**
	 * Static, so setFolder and reset change the base folder for every logger instance at once.
	 */
	private static volatile String m_folder;  
	
	private String m_typeSuffix;
	private String m_configurationName;
	private String m_fileName;
	private ThinLogLevel m_level;
	private boolean m_checkedConfiguration;
	private String m_instance;

	public ThinClientLoggerApi(String technology, String configurationName, String fileName, String instanceName) {
		m_typeSuffix = technology;
		m_configurationName = configurationName;
		m_fileName = fileName;
		m_level = ThinLogLevel.CONFIG;
		m_checkedConfiguration = false;
		m_instance = instanceName;
	}
	
	public static void setFolder(String folder) {
		m_folder = folder;
	}
	
	public static void reset() {
		m_folder = null;
	}
	
	@Override
	public void log(ThinLogLevel level, Throwable e, String message) {
		// Until a folder is set, the check returns early without setting the flag, so every later
		// call tries again.
		if (!m_checkedConfiguration) {
			checkConfiguration();
		}
	
		// compare alerts using the level values
		if (!m_level.includes(level)) {
			return;
		}
		
		String record = level + " " + new EnhancedTime().getTimeForTextMessage(true) + " " + message + "\n";
		
		if (e != null) {
			record += PssInternalException.getMessageStackTrace(e, true) + "\n";
		}
	
		String file = ThinConsts.getVarFolder(m_instance, m_typeSuffix) + m_fileName;
		if (m_folder != null) {
			file = m_folder + "/" + file;
		}
		
		boolean loggedToStderr = false;
		try {
			new EnhancedFile(file).createWithData(record, true);
			
		} catch (Throwable logError) {
			record = PssInternalException.getMessageStackTrace(logError, true) + "\n" + record;
			logToStderr(record);
			loggedToStderr = true;
		}

		// When no folder is set, records are echoed to stderr as well. The loggedToStderr flag
		// stops the same record being printed twice after a write failure.
		if ((m_folder == null) && (!loggedToStderr)) {
			logToStderr(record);
		}
	}

	private void checkConfiguration() {
		// if no folder set then we can't use the configuration and leave level at default.
		if (m_folder == null) {
			return;
		}
		
		// Set before reading, so a missing or unreadable configuration file is not tried again. If
		// parsing throws, m_level keeps its previous value.
		m_checkedConfiguration = true;
		
		String file = m_folder + "/" + "var/" + m_configurationName;
		if (!new File(file).exists()) {
			return;
		}
		
		try {
			String level = new EnhancedFile(file).getAllData();
			m_level = ThinLogLevel.produce(level);
			
		} catch (Exception e) {
			logToStderr(PssInternalException.getMessageStackTrace(e, true));
		}
	}

	private static void logToStderr(String record) {
		System.err.print(record);
	}

	@Override
	public void fine(String message)							{ log(ThinLogLevel.FINE, null, message); }
	@Override
	public void info(String message)							{ log(ThinLogLevel.INFO, null, message); }
	@Override
	public void warn(Throwable e, String message)				{ log(ThinLogLevel.WARNING, e, message); }
	@Override
	public void severe(Throwable e, String message)				{ log(ThinLogLevel.SEVERE, e, message); }
}
