/*
 * Identifies one database file by its owning InstanceId, file name, numeric file id and db id.
 * equals needs all four to match, and hashCode and compareTo both work from toString text, which
 * includes all four. Instances serve as keys of the file map in Instance.
 */
package com.sydalia.storage.agent.repository.objects;

import com.sydalia.storage.agent.adaptors.DBRsponse.FileRow;
import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;

import java.io.Serializable;

public class FileId extends BasicObject implements Comparable<FileId>, Serializable {

	private static final long serialVersionUID = 1L;
	
	private InstanceId instanceId;
	private String fileName;
	private int fileId;
	private int dbId;
	
	/**
	 * The row is cast to FileRow, so a row of any other type throws ClassCastException here.
	 */
	public FileId(InstanceId instanceId, RowAPI row) {
		FileRow fileRow = (FileRow)row;
		
		this.instanceId = instanceId;
		
		this.fileName = (fileRow).getFileName();
		this.fileId = (fileRow).getFileId();
		this.dbId = (fileRow).getDbId();
	}
	
	public FileId(InstanceId instanceId, String fileName, int fileId, int dbid) {
		this.instanceId = instanceId;
		
		this.fileName = fileName;
		
		this.fileId = fileId;
		this.dbId = dbid;
	}
	
	public InstanceId getInstanceId(){
		return instanceId;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FileId))
			return false;
		
		if (!instanceId.equals(((FileId)obj).getInstanceId()))
			return false;
		
		// The single & evaluates every comparison, and the result is true only when name, file id
		// and db id all match.
		return (fileName.equals(((FileId)obj).getFileName()) & (fileId == ((FileId)obj).getFileId()) & (dbId == ((FileId)obj).getDbId()));
	}
	
	public int hashCode(){
		// toString includes every field that equals checks, so equal ids always hash alike.
		return toString().hashCode();
	}

	@Override
	public int compareTo(FileId o) {
		if (equals(o))
			return 0;
		
		// Unequal ids order by their text, so files of one name sort before those of a later name.
		return toString().compareTo(o.toString());
	}
	
	public String toString() {
		return new StringBuilder().append("File ").append(fileName).append(" (Id=").append(fileId).
				append(" dbId=").append(dbId).append(") of ").append(instanceId.toString()).toString();
	}

	public int getFileId() {
		return fileId;
	}

	/**
	 * Changing this alters equals and hashCode, so an id held as a map key must not be changed
	 * while stored.
	 */
	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}
}
