/*
 * Serializable value holder that describes one device of an array: its names, array id,
 * configuration code, size, port and pool counts, cache partition, parameter text, policy,
 * technology type and thin flag. The class has only accessors and a text dump and does no
 * checking. Every field starts as null, 0 or false until it is set.
 */
package com.sydalia.storage.agent.tasks.objects;

import java.io.Serializable;

/**
 * Every field is a String, long or boolean, so default Java serialization covers the whole object.
 */
public class StorageDevice implements Serializable  {

	private String devName;
	private String arrayId;

	private String physicalName;

	// Group Name
	private String groupName;
	
	//Logical name
	private String logicalName;

	/**
	 * Kept as a raw number, exactly as set; nothing in this class decodes it.
	 */
	private long devConfiguration;
	
	// Device size 
	private long size;
	
	//Number of ports
	private long numOfPorts;

	private String cachePartitionName;

	private long numOfPools;

	/**
	 * Free text stored as given; this class does not parse it.
	 */
	private String deviceParameters;
	
	// Policy name
	private String policy;
	
	// Volume Technology Type
	private long techType;
	
	/**
	 * Read and written through getIsThinDevice and setIsThinDevice, and false until set.
	 */
	private boolean isThinDevice;
	
	public String getDevName() {      return devName; }

	public void setDevName(String devName) { this.devName = devName; }

	public String getArrayId() {	      return arrayId; }

	public void setArrayId(String arrayId) { this.arrayId = arrayId; }

	public String getPhysicalName() { return physicalName; }

	public void setPhysicalName(String physicalName) { this.physicalName = physicalName; }

	public String getGroupName() { return groupName; }

	public void setGroupName(String groupName) { this.groupName = groupName; }
	
	public String getLogicalName() {return logicalName;	}

	public void setLogicalName(String logicalName) { this.logicalName = logicalName; }

	public long getDevConfiguration() { return devConfiguration; }

	public void setDevConfiguration(long devConfiguration) { this.devConfiguration = devConfiguration; }

	public long getSize() { return size; }

	public void setSize(long size) { this.size = size; }

	public long getNumOfPorts() { return numOfPorts; }

	public void setNumOfPorts(long numOfPorts) { this.numOfPorts = numOfPorts; }

	public String getCachePartitionName() { return cachePartitionName; }

	public void setCachePartitionName(String cachePartitionName) {this.cachePartitionName = cachePartitionName;	}

	public long getNumOfPools() {return  numOfPools; }

	public void setNumOfPools(long numOfPools) {this.numOfPools = numOfPools; }

	public String getDeviceParameters() {return  deviceParameters; }

	public void setDeviceParameters(String deviceParameters) {this.deviceParameters = deviceParameters;	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}
	
	public long getTechType() {
		return techType;
	}
	
	public void setTechType(long techType) {
		this.techType = techType;
	}
	
	
	public boolean getIsThinDevice() {
		return isThinDevice;
	}

	public void setIsThinDevice(boolean isThinDevice) {
		this.isThinDevice = isThinDevice;
	}

	/**
	 * Prints one field per line in alphabetical order of label. The thin flag does not appear in
	 * this output.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("StorageDevice\n{\n");
		builder.append("arrayId=");
		builder.append(arrayId);
		builder.append(",\n");
		builder.append("cachePartitionName=");
		builder.append(cachePartitionName);
		builder.append(",\n");
		builder.append("devConfiguration=");
		builder.append(devConfiguration);
		builder.append(",\n");
		// The label here is dev_name rather than the field name devName, so any reader of this
		// text must look for dev_name.
		builder.append("dev_name=");
		builder.append(devName);
		builder.append(",\n");
		builder.append("deviceParameters=");
		builder.append(deviceParameters);
		builder.append(",\n");
		builder.append("groupName=");
		builder.append(groupName);
		builder.append(",\n");
		builder.append("logicalName=");
		builder.append(logicalName);
		builder.append(",\n");
		builder.append("numOfPools=");
		builder.append(numOfPools);
		builder.append(",\n");
		builder.append("numOfPorts=");
		builder.append(numOfPorts);
		builder.append(",\n");
		builder.append("physicalName=");
		builder.append(physicalName);
		builder.append(",\n");
		builder.append("policy=");
		builder.append(policy);
		builder.append(",\n");
		builder.append("size=");
		builder.append(size);
		builder.append(",\n");
		builder.append("techType=");
		builder.append(techType);
		builder.append("\n}\n");
		return builder.toString();
	}

}
