/*
 * Immutable holder for a named data set: a name, a start and end time, a folder, a host and a JVM
 * id. It has private fields, is set only in the constructor and has getters only.
 */
package com.sydalia.javaperf.analysis.model;

public class NamedDataSet {
	
	private String name;
	private long startTime;
	private long endTime;
	private String folder;
	private String host;
	private String jvmid;
	
	
	/**
	 * No argument is checked, so nulls are stored as given and startTime is not compared with
	 * endTime.
	 */
	public NamedDataSet(
		String name,
		long startTime,
		long endTime,
		String folder,
		String host,
		String jvmid
	) {
		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
		this.folder = folder;
		this.host = host;
		this.jvmid = jvmid;
	}
	
	public String getName() { return this.name; }
	public long getStartTime() { return this.startTime; }
	public long getEndTime() { return this.endTime; }
	public String getFolder() { return this.folder; }
	public String getHost() { return this.host; }
	public String getJvmId() { return this.jvmid; }
	
}
