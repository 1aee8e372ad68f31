/*
 * Tracks one database file's mapping progress, its count of unidentified IO, its size and the
 * start and end times of its last mapping run. getKPI divides unidentified IO by size, and
 * compareTo orders files from highest KPI to lowest. The duration and end-time string methods
 * treat a zero time as never run. toString and toStringKPI render the state for logs, the first
 * with status and both times, the second shorter.
 */
package com.sydalia.storage.agent.repository.objects;

import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.util.Util;

import java.io.Serializable;
import java.lang.reflect.Type;

public class File extends BasicObject implements Serializable, Comparable<File>{

	private static final long serialVersionUID = 1L;

	/**
	 * A new File always starts at NeverMapped; other states are set only through setMappingStatus.
	 */
	public enum MappingStatus {NeverMapped, MapInProgress, Mapped, RemapNeeded, Failed};	
	public enum FileType {DATA, LOG, OTHER};
	
	private FileId fileId;
	
	private MappingStatus mappingStatus;
	/**
	 * Numerator of the KPI; size is its denominator.
	 */
	private long unidentifiedIO = 0;
	private FileType fileType;
	private long size;
	
	/**
	 * Zero means the time was never recorded, and the duration methods check for it before
	 * subtracting.
	 */
	private long lastExecutionStart = 0;
	private long lastExecutionEnd = 0;
	
	/**
	 * When false, toString shows "Not storage file" in place of the mapping status.
	 */
	private boolean onStorage = true;
	
	/**
	 * Unidentified IO per byte, e.g. 500 / 1000 gives 0.5; a zero size returns 0 instead of the
	 * Infinity or NaN that double division would give.
	 */
	public Double getKPI(){
		if (size == 0)
			return new Double(0);
		
		return new Double(unidentifiedIO) / new Double(size);
	}
	
	/**
	 * The FileId is built from the instance, name, numeric id and db id, and the status starts at
	 * NeverMapped.
	 */
	public File(InstanceId instanceId, String fileName, int fileId, int dbId, Type adaptorType,
			OSAdaptor.StorageVendorsType storageVendorsType, long size) {
		this.size = size;
		this.fileId = new FileId(instanceId, fileName, fileId, dbId);
		setMappingStatus(MappingStatus.NeverMapped);
	}
	
	public MappingStatus getMappingStatus(){
		return mappingStatus;
	}
	
	public synchronized void setMappingStatus(MappingStatus mappingStatus){
		this.mappingStatus = mappingStatus;
	}
	
	public FileId getFileId(){
		return fileId;
	}
	
	public long getSize() {
		return size;
	}
	
	public FileType getFileType(){
		return fileType;
	}
	
	public long getUnidentifiedIO() {
		return unidentifiedIO;
	}
	
	public void setUnidentifiedIO(long unidentifiedIO){
		this.unidentifiedIO = unidentifiedIO;
	}
	
	@Override
	public int compareTo(File o) {
		// Operands are reversed so sorting is descending, e.g. a file with KPI 0.5 comes before
		// one with 0.2.
		return  o.getKPI().compareTo(getKPI());
	}

	public long getLastExecutionStart() {
		return lastExecutionStart;
	}

	public void setLastExecutionStart(long lastExecutionStart) {
		this.lastExecutionStart = lastExecutionStart;
	}

	public long getLastExecutionEnd() {
		return lastExecutionEnd;
	}
	
	/**
	 * Reports "Never Mapped" only while the end time is unset, even if a start time exists.
	 */
	public String getLastExecutionEndString(){
		if (lastExecutionEnd == 0)
			return "Never Mapped";
		return Util.getDateFormat(lastExecutionEnd);
	}

	public void setLastExecutionEnd(long lastExecutionEnd) {
		this.lastExecutionEnd = lastExecutionEnd;
	}
	
	/**
	 * Returns 0 unless both times are set, so a run still in progress reports no duration.
	 */
	public long getLastExecutionDuration() {
		if (lastExecutionStart == 0 || lastExecutionEnd == 0)
			return 0;
		return lastExecutionEnd - lastExecutionStart;	
	}
	
	public String getLastExecutionDurationString(){
		if (lastExecutionStart == 0 || lastExecutionEnd == 0)
			return "Never Mapped";
		// Divides by 1000 then 60, turning milliseconds into whole minutes with truncation, e.g.
		// 150000 gives "2 Min.".
		return String.valueOf((lastExecutionEnd - lastExecutionStart) / 1000 / 60) + " Min.";	
	}

	public String toString(){
		String status = null;
		
		// Off-storage files hide their mapping status behind a fixed label.
		if (isOnStorage()){
			status = mappingStatus.toString();
		}else{
			status = "Not storage file";
		}
		StringBuilder fileDetailes = new StringBuilder()
			.append(fileId)
			.append(", ")
			.append("status=")
			.append(status)
			.append(", ")
			.append("uIO=")
			.append(unidentifiedIO)
			.append(", ")
			.append("type=")
			.append(fileType)
			.append(", ")
			.append("size=")
			.append(size)
			.append("(Bytes), ")
			.append("lastExecution (")
			.append(Util.getDateFormat(lastExecutionStart))
			.append(" - ")
			.append(Util.getDateFormat(lastExecutionEnd))
			.append("), ")
			.append("KPI=")
			.append(Util.getDoubleFormat(getKPI(),10));
		return fileDetailes.toString();
	}
	
	public String toStringKPI(){
		StringBuilder fileDetailes = new StringBuilder()
			.append(fileId)
			.append(", ")
			.append("uIO=")
			.append(unidentifiedIO)
			.append(", ")
			.append("size=")
			.append(size)
			.append("(Bytes) ")
			.append(Util.getDateFormat(lastExecutionEnd))
			.append("), ")
			.append("KPI=")
			.append(Util.getDoubleFormat(getKPI(),10));
		return fileDetailes.toString();
	}
	
	public boolean isOnStorage() {
		return onStorage;
	}
	
	public void setOnStorage(boolean onStorage) {
		this.onStorage = onStorage;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
