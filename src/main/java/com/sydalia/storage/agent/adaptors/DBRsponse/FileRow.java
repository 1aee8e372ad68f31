/*
 * Maps one XML row element, read through JDOM, onto a file record: RowToObject copies named child
 * texts into fields and parses the numeric ones, and the getters then expose them. The child names
 * are the constant strings held in the final fields, so a row's element tags must match them
 * exactly.
 */
package com.sydalia.storage.agent.adaptors.DBRsponse;

import java.io.Serializable;

import org.jdom.Element;

public class  FileRow implements RowAPI ,Serializable  {
	private static final long serialVersionUID = 1L;

	/**
	 * Tag names of the child elements that RowToObject reads; toString prints these names as well
	 * as the parsed values.
	 */
	private final String BLK_SIZE = "BLK_SIZE";
	private final String FILENAME = "FILENAME";
	private final String FILETYPE = "FILETYPE";
	private final String FILEID = "FILEID";
	private final String DBID = "DBID";
	private final String DBNAME = "DB_NAME";
	private final String GROUPNAME = "GROUPNAME";
	private final String LOGICALFILENAME = "LOGICALFILENAME";
	private final String FILE_SIZE = "FILE_SIZE";
	
	private String fileName;
	private int blockSize;
	private int fileId;
	private int fileType;
	private int dbId = 0;
	private String dbName;
	private String groupName;
	private String logicalFielName;
	private long file_size;
	

	@Override
	public void RowToObject(Element row) {
	
		// Text fields are assigned directly, so an absent child sets them to null. Each numeric
		// field is parsed only when its child exists; otherwise it keeps its prior value, which is
		// zero on a fresh object. Non-numeric text, e.g. a BLK_SIZE of "8k", makes valueOf throw
		// NumberFormatException.
		this.fileName = row.getChildText(FILENAME);
		if(row.getChildText(BLK_SIZE)!=null)
		this.blockSize = Integer.valueOf(row.getChildText(BLK_SIZE));
		if(row.getChildText(FILEID)!=null)
		this.fileId =Integer.valueOf( row.getChildText(FILEID)); 
		if(row.getChildText(FILETYPE)!=null)
		this.fileType = Integer.valueOf(row.getChildText(FILETYPE));
		if(row.getChildText(DBID)!=null)
		this.dbId = Integer.valueOf(row.getChildText(DBID));
		if(row.getChildText(FILE_SIZE)!=null)
			this.file_size = Long.valueOf(row.getChildText(FILE_SIZE));
		dbName = row.getChildText(DBNAME);
		groupName = row.getChildText(GROUPNAME);
		logicalFielName =row.getChildText(LOGICALFILENAME);		
	
	}
	
	public String getFileName() {
		return fileName;
	}
	public int getBlockSize() {
		return blockSize;
	}
	public int getFileId() {
		return fileId;
	}
	public int getFileType() {
		return fileType;
	}
	public int getDbId() {
		return dbId;
	}
	public String getDbName() {
		return dbName;
	}
	public String getGroupName() {
		return groupName;
	}
	public String getLogicalFielName() {
		return logicalFielName;
	}

	public long getFile_size() {
		return file_size;
	}

	/**
	 * Lets callers replace the size parsed from FILE_SIZE.
	 */
	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}
	
	@Override
	public String toString() {
		return "FileRow [BLK_SIZE=" + BLK_SIZE + ", FILENAME=" + FILENAME
				+ ", FILETYPE=" + FILETYPE + ", FILEID=" + FILEID + ", DBID="
				+ DBID + ", DBNAME=" + DBNAME + ", GROUPNAME=" + GROUPNAME
				+ ", LOGICALFILENAME=" + LOGICALFILENAME + ", FILE_SIZE="
				+ FILE_SIZE + ", fileName=" + fileName + ", blockSize="
				+ blockSize + ", fileId=" + fileId + ", fileType=" + fileType
				+ ", dbId=" + dbId + ", dbName=" + dbName + ", groupName="
				+ groupName + ", logicalFielName=" + logicalFielName + ", file_size="
				+ file_size + "]";
	}
}
