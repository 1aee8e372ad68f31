/*
 * Serializable holder that links a device and an array to a director, its interface, a disk SCSI
 * id, a hyper number and type, a RAID group, and the backing disk's vendor, product, serial number
 * and capacity. All getters come first, then all setters, and then a text dump. The class has no
 * logic or validation, and fields stay null or 0 until set.
 */
package com.sydalia.storage.agent.tasks.objects;

import java.io.Serializable;

/**
 * All fields are Strings or longs, so default serialization covers the whole object.
 */
public class StorageHyper implements Serializable{
	private String arrayId;
	private String devName;
	/**
	 * Kept as text exactly as set; this class never parses it into a number.
	 */
	private String directorId;
	/**
	 * A raw numeric code that this class stores without interpreting it.
	 */
	private long hyperType;
	private String directorInterface;
	private long diskScsiId;
	private long hyperNumber;
	private String raidGroup;
	private String diskVendorId;
	private String diskProductId;
	private String diskSerialId;
	/**
	 * Stored as given; no unit conversion happens in this class.
	 */
	private long diskCapacity;

	public String getArrayId() {
		return arrayId;
	}

	public String getDevName() {
		return devName;
	}

	public String getDirectorId() {
		return directorId;
	}

	public long getHyperType() {
		return hyperType;
	}

	public String getDirectorInterface() {
		return directorInterface;
	}

	public long getDiskScsiId() {
		return diskScsiId;
	}

	public long getHyperNumber() {
		return hyperNumber;
	}

	public String getRaidGroup() {
		return raidGroup;
	}

	public String getDiskVendorId() {
		return diskVendorId;
	}

	public String getDiskProductId() {
		return diskProductId;
	}

	public String getDiskSerialId() {
		return diskSerialId;
	}

	public long getDiskCapacity() {
		return diskCapacity;
	}

	/**
	 * The setters overwrite their field without any checks. A null String is accepted and later
	 * prints as null in toString.
	 */
	public void setArrayId(String arrayId) {
		this.arrayId = arrayId;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public void setDirectorId(String directorId) {
		this.directorId = directorId;
	}

	public void setHyperType(long hyperType) {
		this.hyperType = hyperType;
	}

	public void setDirectorInterface(String directorInterface) {
		this.directorInterface = directorInterface;
	}

	public void setDiskScsiId(long diskScsiId) {
		this.diskScsiId = diskScsiId;
	}

	public void setHyperNumber(long hyperNumber) {
		this.hyperNumber = hyperNumber;
	}

	public void setRaidGroup(String raidGroup) {
		this.raidGroup = raidGroup;
	}

	public void setDiskVendorId(String diskVendorId) {
		this.diskVendorId = diskVendorId;
	}

	public void setDiskProductId(String diskProductId) {
		this.diskProductId = diskProductId;
	}

	public void setDiskSerialId(String diskSerialId) {
		this.diskSerialId = diskSerialId;
	}

	public void setDiskCapacity(long diskCapacity) {
		this.diskCapacity = diskCapacity;
	}
	
	/**
	 * Prints the fields in alphabetical order of label, not in declaration order, one per line
	 * inside braces.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("StorageHyper\n{\n");
		builder.append("arrayId=");
		builder.append(arrayId);
		builder.append(",\n");
		builder.append("devName=");
		builder.append(devName);
		builder.append(",\n");
		builder.append("directorId=");
		builder.append(directorId);
		builder.append(",\n");
		builder.append("directorInterface=");
		builder.append(directorInterface);
		builder.append(",\n");
		builder.append("diskCapacity=");
		builder.append(diskCapacity);
		builder.append(",\n");
		builder.append("diskProductId=");
		builder.append(diskProductId);
		builder.append(",\n");
		builder.append("diskScsiId=");
		builder.append(diskScsiId);
		builder.append(",\n");
		builder.append("diskSerialId=");
		builder.append(diskSerialId);
		builder.append(",\n");
		builder.append("diskVendorId=");
		builder.append(diskVendorId);
		builder.append(",\n");
		builder.append("hyperNumber=");
		builder.append(hyperNumber);
		builder.append(",\n");
		builder.append("hyperType=");
		builder.append(hyperType);
		builder.append(",\n");
		builder.append("raidGroup=");
		builder.append(raidGroup);
		builder.append("\n}\n");
		return builder.toString();
	}
}
