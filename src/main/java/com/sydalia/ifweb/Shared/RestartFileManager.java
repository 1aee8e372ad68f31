/*
 * Watches one file by polling its last-modified time on a daemon Timer and tells listeners when
 * the file is created, updated or deleted. setFile must come before startMonitoring or
 * createRestartFile, since both use the file. lastModifiedTime is guarded by the instance lock,
 * with -1 meaning the file is absent. createRestartFile and deleteRestartFile update it
 * themselves, so the next poll does not report their own change.
 */
package com.sydalia.ifweb.Shared;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RestartFileManager {

	private Timer timer;
	private String timerName;
	private File file;
	private long lastModifiedTime;
	private final List listeners = new ArrayList();

    public interface FileListener {
    	public void fileDeleted();
    	public void fileUpdated();
    	public void fileCreated();
    }

	public RestartFileManager() {
		
	}
	public synchronized void setFile(File file) {
		this.file = file;
		lastModifiedTime = file.exists() ? file.lastModified() : -1;
	}
	
	public synchronized void startMonitoring(String name, long pollingInterval) {
		if (timer == null) {
			timerName = name;
			timer = new Timer(true);
			FileMonitorNotifier fmn = new FileMonitorNotifier();
			timer.schedule(fmn, 
					0, // no initial delay
					pollingInterval);
			System.out.println("Started Timer '" + name + "'- " + timer.toString() + ", File Monitor = " + fmn.toString());
		}
	}
	
	public synchronized void stopMonitoring() {
		if (timer != null) {
			timer.cancel();
			System.out.println("Stopped Timer '" + timerName + "'- " + timer.toString());
			timer = null;
		}
	}
	public synchronized void addListener(FileListener fileListener) {
		listeners.add(fileListener);
	}
	/**
	 * Removes only the first entry that is the very same object; equals is not used.
	 */
	public synchronized void removeListener(FileListener fileListener) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			FileListener listener = (FileListener)i.next();
			if (listener == fileListener) {
				i.remove();
				break;
			}
		}
	}
	
	public synchronized void createRestartFile() throws IOException {
		file.createNewFile();
		lastModifiedTime = file.lastModified();
	}
	
	public synchronized boolean deleteRestartFile() {
		if (file.exists()) {
			boolean res = file.delete();
			// A failed delete records the file's current time, so the next poll sees no change.
			lastModifiedTime = res ? -1 : file.lastModified();
			return res;
		}
		lastModifiedTime = -1;
		return true;
	}
	
	private class FileMonitorNotifier extends TimerTask {
		
		public void run() {
			boolean fileJustCreated = false;
			FileListener[] l = null;
			long newModifiedTime;
			// Detection and the listener snapshot happen under the lock, but callbacks run outside
			// it. Example: a recorded -1 and a new time of 5000 give fileCreated; 5000 then 6000
			// give fileUpdated; a time of 0 becomes -1 and gives fileDeleted.
			synchronized(RestartFileManager.this) {
				newModifiedTime = file.lastModified();
				// File.lastModified is documented as returning either the modification time in milliseconds since January 1, 1970 or 0L if the file does not exist or if an I/O error occurs
				if (newModifiedTime == 0) newModifiedTime = -1;
				if (newModifiedTime != lastModifiedTime) {
					l = (FileListener[])listeners.toArray(new FileListener[listeners.size()]);
					fileJustCreated = lastModifiedTime == -1;
					lastModifiedTime = newModifiedTime;
				}
			}
			if (l != null) {
				for (int i = 0; i < l.length; i++) {
					FileListener listener = l[i];
					if (newModifiedTime == -1) {
						listener.fileDeleted();
					} else if (fileJustCreated) {
						listener.fileCreated();
					} else {
						listener.fileUpdated();
					}
				}
			}
		}	
	}	
}
