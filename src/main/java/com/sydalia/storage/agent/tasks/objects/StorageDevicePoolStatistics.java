/*
 * Serializable record of how many megabytes a named device uses in a named pool, together with the
 * technology type and the unit id. It has only accessors and a text dump, and every field is null
 * or 0 until set.
 */
package com.sydalia.storage.agent.tasks.objects;

import java.io.Serializable;

public class StorageDevicePoolStatistics implements Serializable  {

	private String deviceName;
	private String poolName;
	private long techType;

	private String unitId;
	
	// UsedMB.
	private long usedMB;

	/**
	 * One field per line inside braces. Null names print as the text null.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("StorageDevicePoolStatistics\n{\n");
		builder.append("deviceName=");
		builder.append(deviceName);
		builder.append(",\n");
		builder.append("poolName=");
		builder.append(poolName);
		builder.append(",\n");
		builder.append("techType=");
		builder.append(techType);
		builder.append(",\n");
		builder.append("unitId=");
		builder.append(unitId);
		builder.append(",\n");
		builder.append("usedMB=");
		builder.append(usedMB);
		
		builder.append("\n}\n");
		
		return builder.toString();
	}

	public long getTechType() {
		return techType;
	}

	public void setTechType(long techType) {
		this.techType = techType;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getDeviceName() {      return deviceName; }

	/**
	 * The parameter is named devName but is stored in deviceName, which getDeviceName returns.
	 */
	public void setDeviceName(String devName) { this.deviceName = devName; }

	public String getPoolName() {	      return poolName; }

	public void setPoolName(String poolName) { this.poolName = poolName; }

	
	public long getUsedMB() { return usedMB; }

	public void setUsedMB(long usedMB) { this.usedMB = usedMB; }

	

}
