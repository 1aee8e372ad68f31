/*
 * Gathers the files for one InstanceId, each with its counts of missed and total I/O.
 */
package com.sydalia.storage.agent.tasks.objects;

import com.sydalia.storage.agent.repository.objects.InstanceId;

import java.util.ArrayList;
import java.util.List;

public class UnidentifiedIo {

	private InstanceId instanceId;
	/**
	 * List of unidentified i/o files
	 */
	private List<UnidentifiedIoFile> filesList = new ArrayList<UnidentifiedIoFile>();

	/**
	 * Return list of unidentified i/o files
	 * 
	 * @return List<UnidentifiedIoFile>
	 */
	public List<UnidentifiedIoFile> getFilesList() {
		// Returns the list itself, not a copy, so changes made by the caller show up in this
		// object.
		return filesList;
	}

	/**
	 * Appends one file to the list. Duplicates and null are kept as given.
	 */
	public void addFilesList(UnidentifiedIoFile unidentifiedIoFile) {
		this.filesList.add(unidentifiedIoFile);
	}

	public InstanceId getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(InstanceId instanceId) {
		this.instanceId = instanceId;
	}

}
