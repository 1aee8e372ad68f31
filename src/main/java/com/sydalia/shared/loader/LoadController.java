package com.sydalia.shared.loader;

import com.sydalia.shared.util.time.I3Time;

import java.sql.Timestamp;
import java.util.HashMap;

public class LoadController {

	protected static boolean isSet = false;
	private static LoadController instance = null;
	private HashMap<String, LoaderTimer> hb = new HashMap<String, LoaderTimer>();
	
	private LoadController() {
	}

	public static LoadController getInstance() {
		synchronized (LoadController.class) {
			// Created lazily under the class lock, so every caller shares one instance.
			if (!isSet) {
				try {
					instance = new LoadController();
				} catch (Exception e) {					
				}
				if (null != instance) {
					isSet = true;
				}
			}
		}
		return instance;
	}

	/**
	 * add new entry to list
	 * @param key - string representing the table handles the load
	 * @param tableName - the table name
	 */
	public synchronized void addEntry(String key, String tableName) {
		// Adding a key again replaces its earlier entry and start time.
		Timestamp startTime =  new Timestamp(I3Time.getTime());
		hb.put(key, new LoaderTimer(tableName, startTime));
	}

	/**
	 * remove entry with matching key
	 */
	public synchronized void removeEntry(String key) {
		hb.remove(key);
	}

	/**
	 * find minimum start time for all loads worked on this table
	 * @return Timestamp of minimum start time. null if no start time found
	 */
	public synchronized Timestamp getMinStartTimeForTable(String tableName) {
		Timestamp minTime = null;
		for (LoaderTimer lt : hb.values()) {
			// Table names are matched without case; a null argument matches no entry.
			if (lt.m_tableName.equalsIgnoreCase(tableName) && (minTime == null || minTime.after(lt.m_startTime))) {
				minTime = lt.m_startTime;
			}
		}
		return minTime;
	}
	
	private class LoaderTimer {
		public String m_tableName=null;
		public Timestamp m_startTime=null;
		public LoaderTimer(String tableName, Timestamp startTime) {
			m_tableName=tableName;
			m_startTime=startTime;
		}
	}	
}
