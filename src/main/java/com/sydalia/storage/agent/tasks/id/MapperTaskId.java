/*
 * Identifies one mapping task per file. Equality compares FileIds and returns false for any other
 * type, and the id string adds the file name and owning instance.
 */
package com.sydalia.storage.agent.tasks.id;

import com.sydalia.storage.agent.repository.objects.FileId;

public class MapperTaskId extends TaskId {

	private FileId fileId;

	public MapperTaskId(FileId fileId) {
		this.fileId=fileId;
	}

	public FileId getFileId() {
		return fileId;
	}

	public boolean equals(Object other){
		if (!(other instanceof MapperTaskId)){
			return false;
		}
		return fileId.equals(((MapperTaskId)other).getFileId());
	}
	
	public String getTaskIdString() {
		return "MapperTask-"+fileId.getFileName()+" of " +fileId.getInstanceId().toString();
	}


}
