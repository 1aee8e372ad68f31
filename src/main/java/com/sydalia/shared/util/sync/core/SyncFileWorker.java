/*
 * Runs the table synchronizations listed in one XML sync file as a Runnable. run sets the
 * main-thread flag from the file name, calls performTables, stores the result and sets the
 * volatile completion flag last. waitToComplete polls that flag, after which getIsSuccess can be
 * read. performTables builds a TableConfig and a TableSync for each table element in document
 * order, and all of them share one list of dependency tables.
 */
package com.sydalia.shared.util.sync.core;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.SyncLogger;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class SyncFileWorker implements Runnable {
	
	private File m_syncFile;
	/**
	 * Written last in run, and volatile, so a caller returning from waitToComplete also sees the
	 * m_isSuccess value written before it.
	 */
	private volatile boolean m_isComplete = false;
	private boolean m_isSuccess = true;
	private boolean m_isFull = false;

	public SyncFileWorker(File syncFile, boolean isFull) {
		m_syncFile = syncFile;
		m_isFull = isFull;
	}
	
	public void run() {
		try {
			// The thread is marked as main only for files whose name contains "MAIN".
			if (m_syncFile.getName().indexOf("MAIN") != -1) {
				MainThread.setMainThread(true);
			}
			else {
				MainThread.setMainThread(false);
			}
	
			m_isSuccess = performTables();
			
			if (m_syncFile.getName().indexOf("MAIN") != -1) {
				MainThread.setMainThread(false);
			}
		}
		catch (Throwable th) {
			SyncLogger.getLogger().warning("1001104", th);
			m_isSuccess = false;
		}
		m_isComplete = true;
	}
	
	private boolean performTables() throws PssInternalException {
		boolean isSuceess = true;
		boolean firstSyncInFile = true;
		List<String> dependenciesSynchronizedTables = new ArrayList<String>(); 
		Element root = new XmlBuilder(m_syncFile).getRoot();
		for(Iterator<?> tables = root.getChildren("table").iterator(); tables.hasNext();) {
			Element element = (Element)tables.next();
			
			// IF OUR MODE IS "FULL" OR IF THE FILE .../path/to/file_full EXISTS THEN LOAD FULL
			if (m_isFull || (new File(m_syncFile.getPath() + "_full").exists()))	{
				element.setAttribute("sync_type", "full");
			}
			
			TableConfig tc = new TableConfig(element);
			// firstSyncInFile is true only for the first table element.
			TableSync ts = new TableSync(tc, dependenciesSynchronizedTables, firstSyncInFile);
			// A failed table marks the file as failed but does not stop the tables after it.
			if(!ts.run(true)) {
				isSuceess = false;
			}
			firstSyncInFile = false;
		}
		// The _full marker stays when any table failed, so the next run loads in full again.
		if (isSuceess) {
			// DELETE THE FILE ONLY IF THERE WAS NO FAILURE
			LocalFilesUtility lfu = new LocalFilesUtility();
			lfu.deleteFileRecursive(m_syncFile.getPath() + "_full");
		}
		return isSuceess; 
	}

	public boolean getIsSuccess() {
		return m_isSuccess;
	}
	
	public void waitToComplete() {
		// Blocks the caller, checking once per second.
		while (!m_isComplete) {
			EnhancedTime.sleep(1000);
		}
	}

	public File getSyncFile() {
		return m_syncFile;
	}

}
