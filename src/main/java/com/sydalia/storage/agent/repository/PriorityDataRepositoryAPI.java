package com.sydalia.storage.agent.repository;

import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.storage.agent.repository.objects.File;
import com.sydalia.storage.agent.repository.objects.FileId;

/**
 * Updates the per-file state read by the priority conditions; each setter persists even when the
 * file is not found.
 */
public interface PriorityDataRepositoryAPI {

	/**
	 * This method sets the mapping status of the given file
	 * @param fileId
	 * @param status
	 */
	public void setFileMappingStatus(FileId fileId, File.MappingStatus status);
	/**
	 * This method sets the mapping start time of the given file
	 * @param fileId
	 * @param time in milliseconds since epoch (since January 1, 1970, 00:00:00)
	 */
	public void setFileMappingStartTime(FileId fileId, long time);
	
	/**
	 * This method sets the mapping end time of the given file
	 * @param fileId
	 * @param time in milliseconds since epoch (since January 1, 1970, 00:00:00)
	 */
	public void setFileMappingEndTime(FileId fileId, long time);
	
	/**
	 * Adds the given amount of missed IO to the file's unidentified IO.
	 * 
	 * @param fileId
	 * @param ioMissed
	 * @return false if no such file exists
	 * @throws IllegalMTSOperationException
	 */
	public boolean refreshUnidentifiedIOActivity(FileId fileId , long ioMissed)throws IllegalMTSOperationException;
}
