package com.sydalia.javaperf.db.access;

import java.io.Serializable;

/**
 * A monitored JVM, identified by its host name and JVM id.
 */
public class JVM implements Serializable {

	private static final long serialVersionUID = 1L;

	String hostName;
	String jvmId;

	public JVM() {
		//bean
	}

	public String getHostName() {
		return hostName;
	}

	public String getJvmId() {
		return jvmId;
	}

	/**
	 * Equal when host name and JVM id are equal (two nulls count as equal).
	 */
	public boolean equals(Object aThat) {
		if (this == aThat) return true;
		if (!(aThat instanceof JVM)) return false;
		JVM that = (JVM) aThat;
		return (hostName == null ? that.hostName == null : hostName.equals(that.hostName))
			&& (jvmId == null ? that.jvmId == null : jvmId.equals(that.jvmId));
	}

	public int hashCode() {
		return (hostName == null ? 0 : hostName.hashCode()) * 31 + (jvmId == null ? 0 : jvmId.hashCode());
	}
}
