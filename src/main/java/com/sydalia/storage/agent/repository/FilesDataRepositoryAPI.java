package com.sydalia.storage.agent.repository;

import com.sydalia.storage.agent.repository.objects.File;
import com.sydalia.storage.agent.repository.objects.FileId;
import com.sydalia.storage.agent.repository.objects.Instance;
import com.sydalia.storage.agent.repository.objects.InstanceId;

import java.util.List;

/**
 * Files are stored per instance, so file operations need the file's instance to be registered
 * first.
 */
public interface FilesDataRepositoryAPI {

	/**
	 * 
	 * Adds an instance to this repository.
	 * 
	 * @param instance
	 */
	public boolean addInstance(Instance instance);	

	/**
	 * 
	 * This method is used in order to check whether a given instanceId
	 * already exists in this repository.
	 * 
	 * @param instanceId
	 */
	public boolean isInstanceExist(InstanceId instanceId);	
	
	/**
	 * 
	 * Removes the instance which is designated by the  given instanceId from this repository.
	 * 
	 * @param instanceId
	 */
	public boolean removeInstance(InstanceId instanceId);

	/**
	 * 
	 * Adds a file to this repository.
	 * 
	 * @param file
	 */
	public boolean addFile(File file);
	
	/**
	 * 
	 * Updates an existing file in this repository.
	 * 
	 * @param file
	 */
	public boolean updateFile(File file);
	
	/**
	 * 
	 * This method is used in order to check whether a given file 
	 * already exists in this repository.
	 * 
	 * @param file
	 * @return
	 */
	public boolean isFileExist(File file);	
	
	
	/**
	 * 
	 * Removes the file which is designated by the  given fileId from this repository.
	 * 
	 * @param fileId
	 */
	public boolean removeFile(FileId fileId);
	
	/**
	 * 
	 * This method returns a list of the instances ids that are now in this repository.
	 *    	 
	 * @return
	 */
	public List<InstanceId> getInstanceIds();
	
	/**
	 * Returns the instance designated by the given instanceId.
	 * 
	 * @param instanceId
	 * @return
	 */
	public Instance getInstance(InstanceId instanceId);
	
	/**
	 * 
	 * This method returns a list of the files ids that are now configured in this repository.
	 * 
	 * @param instanceId
	 * @return
	 */
	public List<FileId> getFileIds(InstanceId instanceId);
	
	/**
	 * Returns null if either the instance or the file is unknown.
	 */
	public File getFile(FileId fileId);




}
