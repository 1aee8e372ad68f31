/*
 * Mutable serializable record for one extent: file and database ids, device and logical-volume
 * numbers, an int start/end pair, a filesystem offset, a byte count, a column number and a device
 * name. Callers create it with the no-argument constructor and fill it through setters, since
 * nothing is validated or derived. The updated flag travels with the data, and toString prints
 * every value on its own line.
 */
package com.sydalia.storage.agent.tasks.objects;

import java.io.Serializable;

public class ExtentData implements Serializable
{

	private static final long serialVersionUID = 1L;
	private long fileId;
	private long dbId;
	private long fileNr;
	/**
	 * Kept as a long rather than a boolean, and isLv() returns that raw number, so callers decide
	 * which values count as true.
	 */
	private long isLv;
	/**
	 * start and end are the only int fields; every other number here is a long, so wider values
	 * must be narrowed before setStart or setEnd.
	 */
	private int start;
	private int end;
	private long devNr;
	private long lvNr;
	private long fsOff;
	private long bytes;
	private long col_num;
	/**
	 * Starts false, and only setUpdated changes it; serialization carries its current value with
	 * the rest of the record.
	 */
	private boolean updated = false;
	private String deviceName;
	
	/**
	 * Leaves every numeric field at zero and deviceName at null until the matching setter runs.
	 */
	public ExtentData()
	{

	}
	
	public long getFileId()
	{
		return fileId;
	}
	
	// The file number is reported as the file id
	public long getFileNr()
	{
		return fileId;
	}
	
	public long isLv()
	{
		return isLv;
	}
	
	public long getDevNr()
	{
		return devNr;
	}
	
	public long getLvNr()
	{
		return lvNr;
	}
	
	public long getFsOff()
	{
		return fsOff;
	}
	
	public long getCol_num()
	{
		return col_num;
	}
	
	public void setFileId(long fileId)
	{
		this.fileId = fileId;
	}
	
	public void setFileNr(long fileNr)
	{
	}
	
	public void setIsLv(long isLv)
	{
		this.isLv = isLv;
	}
	
	public void setStart(int start)
	{
		this.start = start;
	}
	
	public void setEnd(int end)
	{
		this.end = end;
	}
	
	public void setDevNr(long devNr)
	{
		this.devNr = devNr;
	}
	
	public void setLvNr(long lvNr)
	{
		this.lvNr = lvNr;
	}
	
	public void setFsOff(long fsOff)
	{
		this.fsOff = fsOff;
	}
	
	public void setBytes(long bytes)
	{
		this.bytes = bytes;
	}
	
	public void setCol_num(long col_num)
	{
		this.col_num = col_num;
	}
	
	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}
	
	public int getStart()
	{
		return start;
	}
	
	public int getEnd()
	{
		return end;
	}
	
	public long getBytes()
	{
		return bytes;
	}
	
	public String getDeviceName()
	{
		return deviceName;
	}
	
	public void setDbId(long dbId)
	{
		this.dbId=dbId;
	}
	
	public long getDbId()
	{
		return dbId;
	}
	
	/**
	 * Prints fields in name order, one per line between braces, with a null deviceName shown as
	 * the text null. The fileNr line is read through getFileNr, so it shows the value held in
	 * fileId.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("ExtentData");
		builder.append("\n{\n");
		builder.append("bytes=");
		builder.append(bytes);
		builder.append(",\n");
		builder.append("col_num=");
		builder.append(col_num);
		builder.append(",\n");
		builder.append("dbId=");
		builder.append(dbId);
		builder.append(",\n");
		builder.append("devNr=");
		builder.append(devNr);
		builder.append(",\n");
		builder.append("deviceName=");
		builder.append(deviceName);
		builder.append(",\n");
		builder.append("end=");
		builder.append(end);
		builder.append(",\n");
		builder.append("fileId=");
		builder.append(fileId);
		builder.append(",\n");
		builder.append("fileNr=");
		builder.append(getFileNr());
		builder.append(",\n");
		builder.append("fsOff=");
		builder.append(fsOff);
		builder.append(",\n");
		builder.append("isLv=");
		builder.append(isLv);
		builder.append(",\n");
		builder.append("lvNr=");
		builder.append(lvNr);
		builder.append(",\n");
		builder.append("start=");
		builder.append(start);
		builder.append(",\n");
		builder.append("updated=");
		builder.append(updated);
		builder.append("\n}\n");
		return builder.toString();
	}
	
	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}
}
