/*
 * The id string is "Data File Cleaner-" plus the file name, and equals compares strings, so
 * FileIds sharing a file name produce equal ids.
 */
package com.sydalia.storage.agent.tasks.id;

import com.sydalia.storage.agent.repository.objects.FileId;

public class FileCleaningTaskId extends TaskId {
	
	FileId fileId;
	
	private String taskId="Data File Cleaner-";
	
	public FileCleaningTaskId(FileId fileId) {
		this.fileId=fileId;
	}

	public boolean equals(Object other){
		return getTaskIdString().equals(((FileCleaningTaskId)other).toString());
	}
	
	public String getTaskIdString() {
		return taskId+fileId.getFileName();
	}

	public FileId getFileId() {
		return fileId;
	}


}
