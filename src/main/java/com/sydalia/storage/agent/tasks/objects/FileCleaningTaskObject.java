/*
 * Wraps a FileId for a cleanup task and reads the file name and owning instance name through that
 * id on each call.
 */
package com.sydalia.storage.agent.tasks.objects;

import com.sydalia.storage.agent.repository.objects.FileId;

public class FileCleaningTaskObject extends BasicTaskObject
{
	private FileId fileId;
	
	public FileCleaningTaskObject(FileId fileId)
	{
		this.fileId = fileId;
	}

	public String getFileName()
	{
		return this.fileId.getFileName();
	}
	
	/**
	 * Chains through getInstanceId, so both the FileId and its instance id must be non-null.
	 * toString calls this getter too.
	 */
	public String getInstanceName()
	{
		return this.fileId.getInstanceId().getInstanceName();
	}
	
	@Override
	public String toString()
	{
		return "FileCleaningTaskObject [fileName=" + getFileName() +
		", instanceName=" + getInstanceName() + "]";
	}
}
