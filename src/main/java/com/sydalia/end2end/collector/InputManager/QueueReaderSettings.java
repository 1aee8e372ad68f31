/*
 * Holds one queue reader's technology name, record factory, loop sleep time and counters log path.
 * The constructor creates the counters object that QueueReader increments, and normalizes the log
 * path with File.getPath.
 */
package com.sydalia.end2end.collector.InputManager;

import com.sydalia.end2end.collector.records.AbstractRecordFactory;

import java.io.File;

public class QueueReaderSettings {
	String tech;
	AbstractRecordFactory recordFactory;
	/**
	 * Read and incremented directly by QueueReader through package access; it is created once per
	 * settings object.
	 */
	QueueReaderCounters counters;
	String countersLogName;
	long sleepTime;
	
	public QueueReaderSettings(String tech, AbstractRecordFactory recordFactory, long sleepTime, String countersLogName) {
		super();
		this.tech = tech;
		this.recordFactory = recordFactory;
		this.sleepTime = sleepTime;
		counters = new QueueReaderCounters();
		this.countersLogName = new File(countersLogName).getPath();		
	}

	public String getLogName() 
	{
		return countersLogName;
	}

	public String getTech() {
		return tech;
	}

	public void setTech(String tech) {
		this.tech = tech;
	}

	public AbstractRecordFactory getRecordFactory() {
		return recordFactory;
	}

	public void setRecordFactory(AbstractRecordFactory recordFactory) {
		this.recordFactory = recordFactory;
	}
	
}
