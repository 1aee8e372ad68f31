package com.sydalia.ifweb.Shared.ConfigurationManager;

import java.io.Serializable;

/**
 * This class represent a ApptierName-Env Name pair 
 */
public class ApptierEnvPair implements Comparable<ApptierEnvPair>, Serializable {
	/**
	 * Part of the serialized map format written by ApptierEnvSettings.persist; changing fields or
	 * this value makes files written earlier unreadable.
	 */
	private static final long serialVersionUID = 6231952898041688011L;
	
	protected String apptierName;
	protected String envName;
	protected int envId;
	

	public ApptierEnvPair(String apptierName, String envName, int envId) {
		this.apptierName = apptierName;
		this.envName = envName;
		this.envId = envId;
	}

	/**
	 * @return the apptierName
	 */
	public String getApptierName() {
		return apptierName;
	}

	/**
	 * @param apptierName the apptierName to set
	 */
	public void setApptierName(String apptierName) {
		this.apptierName = apptierName;
	}

	/**
	 * @return the envName
	 */
	public String getEnvName() {
		return envName;
	}

	/**
	 * @param envName the envName to set
	 */
	public void setEnvName(String envName) {
		this.envName = envName;
	}

	/**
	 * @return the envId
	 */
	public int getEnvId() {
		return envId;
	}

	/**
	 * @param envId the envId to set
	 */
	public void setEnvId(int envId) {
		this.envId = envId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder(envName).append("(").append(apptierName).append(")").toString();
	}
	
	/**
	 * 
	 * @return the obj in format [envID] envName(apptierName)
	 */
	public String toLogString() {
		return new StringBuilder("[").append(envId).append("] ").append(envName).append("(").append(apptierName).append(")").toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(ApptierEnvPair o) {
		//first compare env name
		//in case of match, compare apptier names
		if (this.envName.equalsIgnoreCase(o.envName)) {
			// Names are compared ignoring case, so "Prod"/"prod" pairs order together; envId never
			// takes part, so two pairs differing only in envId count as the same element in a
			// TreeSet.
			return this.apptierName.compareToIgnoreCase(o.apptierName);
		}
		return this.envName.compareToIgnoreCase(o.envName);
	}
	
	@Override
	public boolean equals(Object obj) {
		ApptierEnvPair pair = (ApptierEnvPair) obj;
		// Same case-insensitive rule as compareTo, so a TreeSet and equals agree; the cast throws
		// ClassCastException for a non-pair argument, and hashCode is not overridden to match.
		return this.envName.equalsIgnoreCase(pair.envName) && this.apptierName.equalsIgnoreCase(pair.apptierName);
	}

}
