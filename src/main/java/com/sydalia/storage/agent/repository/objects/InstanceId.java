/*
 * Identifies a database instance by name and type code and also carries a precise id. Both
 * constructors normalize backslashes in the name, so ids built from a row and from strings compare
 * alike. Only name and type take part in equality, hashing and ordering.
 */
package com.sydalia.storage.agent.repository.objects;

import com.sydalia.storage.agent.adaptors.DBRsponse.InstanceRow;

import java.io.Serializable;

public class InstanceId extends BasicObject implements Comparable<InstanceId>, Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Predefined type codes; instanceType is a plain string, so any code may be stored.
	 */
	public static final String OR_INSTANCE_TYPE = "OR";	
	public static final String	SY_INSTANCE_TYPE = "SY"; 
	public static final String UD_INSTANCE_TYPE = "UD"; 
	public static final String SQ_INSTANCE_TYPE = "SQ";
	
	private String instanceName;
	private String instanceType;
	private String preciseInstanceId;
	
	public InstanceId(InstanceRow row){
		// Backslashes become '$', e.g. "HOST\DB1" is stored as "HOST$DB1"; a null name throws
		// NullPointerException.
		this.instanceName = row.getName().replace("\\", "$");
		this.instanceType = row.getProductCode();
		this.preciseInstanceId = row.getId();
	}

	public InstanceId(String instanceName, String instanseType, String preciseInastanceId) {
		this.instanceName = instanceName.replace("\\", "$");
		this.instanceType = instanseType;
		this.preciseInstanceId = preciseInastanceId;		
	}
	
	public String getInstanceName(){
		return instanceName;
	}
	
	public String getInstanceType(){
		return instanceType;
	}
	
	public String getPreciseInstanceId(){
		return preciseInstanceId;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof InstanceId))
			return false;
		
		// The precise id is ignored, so two ids that differ only there are equal.
		if (!instanceType.equals(((InstanceId)obj).getInstanceType()))
			return false;
		
		return (instanceName.equals(((InstanceId)obj).getInstanceName()));
	}
	
	public int hashCode(){
		// toString contains exactly the name and type that equals compares, so the hash agrees
		// with equals.
		return toString().hashCode();
	}

	@Override
	public int compareTo(InstanceId o) {
		if (equals(o))
			return 0;
		
		return toString().compareTo(o.toString());
	}
	
	public String toString() {
		return new StringBuilder().append("Instance ").append(instanceName).append("(").append(instanceType).append(")").toString();
	}
}
