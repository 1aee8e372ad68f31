package com.sydalia.javaperf.db.access;

import com.sydalia.javaperf.db.cache.StatusColor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Serializable status of one collector, holding the status of each of its JVMs in the jvms map.
 */
public class CollectorStatus implements Serializable {

	private static final long serialVersionUID = 2391686517841125401L;
	/**
	 * Collectors with a version at or above this number report reverse statuses.
	 */
	private static final int BUILD_NUMBER_SUPPORT_REVERSE_STATUSES = 8582;
	
	String host;
	int port;
	int version;
	int numOfActiveJvms = 0;

	int status;
	long timestamp;

	HashMap jvms;
	
	public CollectorStatus() {
		// bean
	}

	/**
	 * The new map is empty, and version is one past the threshold, so supportsReverseStatuses() is
	 * true for objects built this way.
	 */
	public CollectorStatus(String host, int port, int status, long timestamp) {
		super();
		this.port = port;
		this.host = host;
		this.status = status;
		this.timestamp = timestamp;
		this.jvms = new HashMap();
		this.version = BUILD_NUMBER_SUPPORT_REVERSE_STATUSES + 1;
	}

	/**
	 * Gets the jvms.
	 * @return HashMap
	 */
	public HashMap getJvms() {
		// Through the bean constructor jvms stays null and this returns null.
		if (jvms == null) {
			// no default map is created here
		}
		return jvms;
	}
	
	/**
	 * Sets the jvms.
	 * @param jvms The jvms to set
	 */
	public void setJvms(HashMap jvms) {
		this.jvms = jvms;
	}
	
	/**
	 * Gets the host.
	 * @return String
	 */
	public String getHost() {
		return host;
	}
	
	/**
	 * Sets the host.
	 * @param host The host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}
	
	/**
	 * Gets the port.
	 * @return int
	 */
	public int getPort() {
		return port;
	}
	
	/**
	 * Sets the port.
	 * @param port The port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * Gets the status.
	 * @return int
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * Sets the status.
	 * @param status The status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void incNumOfActiveJvms() {
		numOfActiveJvms++;
	}
	
	/**
	 * The count never goes below zero; extra decrements are ignored.
	 */
	public void decNumOfActiveJvms() {
		if (numOfActiveJvms > 0) {
			numOfActiveJvms--;
		}
	}
	
	public int getNumOfActiveJvms() {
		return numOfActiveJvms;
	}
	
	public void setNumOfActiveJvms(int num) {
		this.numOfActiveJvms = num;
	}
	
	/**
	 * Compares host, port and status; host must not be null here or a NullPointerException
	 * is thrown. hashCode is not overridden to match.
	 */
	public boolean equals( Object aThat ) {
		if ( this == aThat ) return true;
		if ( !(aThat instanceof CollectorStatus) ) return false;
		CollectorStatus that = (CollectorStatus)aThat;
		return 
		(this.host.equals(that.host))
		&&
		(this.port == that.port)
		&&
		(this.status == that.status)
		;
	}
	
	/**
	 * Concatenates each JVM status after a leading space; throws NullPointerException when jvms is
	 * null.
	 */
	private String toStringJvms()
	{
		
		String jvmsString = " ";
		Iterator iter = jvms.values().iterator();
		while (iter.hasNext())
		{
			JvmStatus element = (JvmStatus) iter.next();
			jvmsString = jvmsString + element.toString();
		}
		return jvmsString; 
	}

	public String toString()
	{
		// status is printed as its StatusColor found by index.
		return   "<CollectorStatus "  + " host="+"\""+host+"\"" + " port="   +"\""+port+"\""            + " status="+"\"" + StatusColor.findByIndex(status) +"\""        + " timestamp="+"\"" + timestamp + "\"" + ">" +toStringJvms() + " </CollectorStatus>";
	}

	/**
	 * Example: version 8582 returns true, 8581 returns false.
	 */
	public boolean supportsReverseStatuses() {
		return version >= BUILD_NUMBER_SUPPORT_REVERSE_STATUSES; 
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
