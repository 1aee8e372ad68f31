package com.sydalia.storage.agent.repository;

import com.sydalia.storage.agent.repository.objects.FileData;
import com.sydalia.storage.agent.repository.objects.StorageDevData;

/**
 * Holds logical volume and device data used for mapping, keyed by volume name and device number.
 */
public interface MappingDataRepositoryAPI {

	/**
	 *
	 * Adds a logical volume object data to this repository.
	 *
	 * @param fileData
	 * @return if data successfully (and all non-existent field were successfully) saved in data structure
	 */
	public boolean addLvData(FileData fileData);

	/**
	 *
	 * This method is used in order to check whether a given lv
	 * already exists in this repository.
	 *
	 * @param lvName
	 */
	public boolean isLvExist(String lvName);

	/**
	 *
	 * Adds a device object data to this repository.
	 *
	 * @param storageDevData
	 * @return if data successfully (and all non-existent field were successfully) saved in data structure
	 */
	public boolean addDevData(StorageDevData storageDevData);

	/**
	 *
	 * This method is used in order to check whether a given device or dmdevice
	 * already exists in this repository.
	 *
	 * @param deviceNr
	 */
	public boolean isDevExist(Integer deviceNr);


	/**
	 * Returns the device object data according to given key.
	 *
	 * @param deviceNr
	 * @return
	 */
	public StorageDevData getDevData(Integer deviceNr);


}
