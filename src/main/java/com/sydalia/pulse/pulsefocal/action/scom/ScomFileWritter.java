/*
 * Appends comma-separated alert records to three rotating files under the pulse userprograms
 * directory, through one shared, lazily created instance. Before each write it checks the current
 * file's size. Past the limit it moves to the next index (0, 1, 2, then back to 0) and deletes the
 * file two steps back, leaving the previous and the new current file.
 */
package com.sydalia.pulse.pulsefocal.action.scom;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;

import java.io.File;

public class ScomFileWritter {
	private static ScomFileWritter m_sfw = null;
	private static String fileSeparator = System.getProperty("file.separator");
	/**
	 * Must stay below fileSeparator: static fields initialize in textual order, so a separator
	 * declared after this line would still be null here.
	 */
	private static final String SCOM_FILE_PREXIX = "."+
		fileSeparator+"products"+fileSeparator+"pulse"+fileSeparator+
		"userprograms"+fileSeparator+"precise_alerts_";
	
	private EnhancedFile m_file;
	private int m_currentFileIndex = 0;
	private int m_prevFileIndex = -1;
	/**
	 * 104,857,600 bytes (100 MiB); the product fits in an int.
	 */
	private final long recycleParam = 100*1024*1024;
	
	private ScomFileWritter(){
		m_file = new EnhancedFile(SCOM_FILE_PREXIX+m_currentFileIndex+".csv");
	}
	
	public static ScomFileWritter getInstance(){
		if (m_sfw == null){
			synchronized (ScomFileWritter.class) {
				if (m_sfw == null){
					m_sfw = new ScomFileWritter();
				}
			}
		}
		return m_sfw;
	}
	
	private void checkSwitchFile(){
		File file = new File(SCOM_FILE_PREXIX+m_currentFileIndex+".csv");
		if (file.length() > recycleParam){
			File prevFile = new File(SCOM_FILE_PREXIX+m_prevFileIndex+".csv");
			prevFile.delete();
			m_prevFileIndex = m_currentFileIndex;
			m_currentFileIndex++;
			if (m_currentFileIndex == 3){
				m_currentFileIndex = 0;
			}
			m_file = new EnhancedFile(SCOM_FILE_PREXIX+m_currentFileIndex+".csv");
		}
	}
	
	public synchronized void writeLine(String metricName, String serverMachineName, String instanceName, String statusAlertString, String itemsList) throws PssInternalException{
		// The size check runs after the line is built and before it is written, so the line lands
		// in the file chosen after any rotation.
		String line = "precise,"+metricName+","+serverMachineName+","+instanceName+","+statusAlertString+","+itemsList+","+System.currentTimeMillis()+"\n";
		checkSwitchFile();
		m_file.createWithData(line, true);
	}
}
