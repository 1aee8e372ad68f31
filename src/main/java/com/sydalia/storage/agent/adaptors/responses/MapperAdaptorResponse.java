/*
 * Accumulates the results of mapping data onto storage. It holds the device records and logical
 * volume records that were touched, each keyed by a hash, along with map and on-storage flags and
 * an extent count. Each add method first checks the mapping data repository taken from
 * DataRepositoryManager, registering a new device or volume there or reusing a stored one. It then
 * records the entry in this response's own map and returns the record's number. For a new device,
 * details are fetched through the instance's API methods, and which call is used depends on the
 * device-type flag that is set.
 */
package com.sydalia.storage.agent.adaptors.responses;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.EMC.ApiMethodsInitialize;
import com.sydalia.storage.agent.adaptors.MappingAdaptorEMC;
import com.sydalia.storage.agent.repository.DataRepositoryManager;
import com.sydalia.storage.agent.repository.MappingDataRepositoryAPI;
import com.sydalia.storage.agent.repository.objects.FileData;
import com.sydalia.storage.agent.repository.objects.StorageDevData;
import com.sydalia.widersky.symapi.datastructs.consts.APIMETHODS;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_MAP_DEV_FLAGS_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_MAP_LV_CONFIG_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARAPI_DEVICE_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARDEVSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARDEVSHOW_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_DEVICE_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_MAP_LV_INFO_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSHOW_OUTPUT_T;

import java.net.InetAddress;
import java.util.HashMap;

public class MapperAdaptorResponse extends AdaptorResponse
{
	/**
	 * Extent count, starting at 0 and changed only through setNumExtentsData.
	 */
	private long                             numExtentsData = 0L;

	private FileData                         fileData;

	private HashMap<Integer, StorageDevData> storageDevData;

	/**
	 * Volume records, keyed by the hashCode of the volume path name; two paths with equal hash
	 * codes share one entry.
	 */
	private HashMap<Integer, FileData>       storageLvData;

	private LogServices                      logger;

	/**
	 * Obtained once in the constructor and used by every add method to look up or register
	 * records.
	 */
	private MappingDataRepositoryAPI         dataRepositoryManager;

	/**
	 * Both flags default to true and change only through their setters.
	 */
	private boolean                          isMap          = true;

	private boolean                          isOnStorage    = true;

	public MapperAdaptorResponse (LogServices logger)
	{
		this.storageDevData = new HashMap<Integer, StorageDevData>();
		this.storageLvData = new HashMap<Integer, FileData>();
		this.dataRepositoryManager = DataRepositoryManager.getMappingDataFacade();
		this.logger = logger;

	}

	public void setMap (boolean isMap)
	{
		this.isMap = isMap;
	}

	public boolean isMap ()
	{
		return this.isMap;
	}

	public void setFileData (FileData fileData)
	{
		this.fileData = fileData;
	}

	public FileData getFileData ()
	{
		return this.fileData;
	}

	public HashMap<Integer, StorageDevData> getStorageDevData ()
	{
		return this.storageDevData;
	}

	public void setStorageDevData (HashMap<Integer, StorageDevData> storageDevData)
	{
		this.storageDevData = storageDevData;
	}

	public HashMap<Integer, FileData> getStorageLvData ()
	{
		return this.storageLvData;
	}

	public void setStorageLvData (HashMap<Integer, FileData> storageLvData)
	{
		this.storageLvData = storageLvData;
	}

	/**
	 * Looks a device up in the repository by a key made from the array id and device name. A new
	 * device is built, filled in through the device-show call and registered. Either way, the
	 * device is stored in this response and its device number is returned.
	 */
	public long addStorageDevData (LogServices logger, String arrayId, String dev_name, long symapi_extent_flags_t, long symapi_map_dev_flags_t, String instanceId) throws Exception
	{
		APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance(instanceId);

		StorageDevData storageDevData;

		// The key is the sum of the two hash codes, and integer addition wraps on overflow.
		// Distinct id and name pairs with equal sums map to the same key.
		Integer hashcode = arrayId.hashCode() + dev_name.hashCode();

		if (this.dataRepositoryManager.isDevExist(hashcode))
			storageDevData = this.dataRepositoryManager.getDevData(hashcode);
		else
		{
			storageDevData = new StorageDevData();
			storageDevData.setArrayId(arrayId);
			storageDevData.setStorage_devname(dev_name);
			storageDevData.setStorage_type_code(MappingAdaptorEMC.getStorageTypeFromExtentFlags(symapi_extent_flags_t));

			// getLocalHost can throw UnknownHostException, which propagates to the caller. The
			// host name is uppercased and appended to the device name, for example "/dev/sdb
			// (HOSTA)".
			InetAddress inetAddress = InetAddress.getLocalHost();
			String hostName = inetAddress.getHostName();

			// The first flag is tested first, so if both flags are set only that branch runs. If
			// neither flag is set, the record keeps only its array id, name and type code.
			if (SYMAPI_MAP_DEV_FLAGS_T.IsSYMAPI_MAP_DEVFLAG_SYMMETRIX_DEV(symapi_map_dev_flags_t))
			{
				SYMDEVSHOW_INPUT_T symDevShowInput = new SYMDEVSHOW_INPUT_T();
				SYMDEVSHOW_OUTPUT_T symDevShowOutput = new SYMDEVSHOW_OUTPUT_T();
				symDevShowInput.setSymid(arrayId);
				symDevShowInput.setSymdevname(dev_name);

				symDevShowOutput = emcApiMethods.SymDevShow(logger, symDevShowInput);

				SYMAPI_DEVICE_T device = symDevShowOutput.getPDevice();

				// If the call returns no device, the names stay unset, but the record is still
				// registered below.
				if (device != null)
				{
					storageDevData.setP_pdevname(device.getPPdevname() + " (" + hostName.toUpperCase() + ")");
					storageDevData.setLdevname(device.getLdevname());
					storageDevData.setDgname(device.getDgname());
				}
			}
			else if (SYMAPI_MAP_DEV_FLAGS_T.IsSYMAPI_MAP_DEVFLAG_CLARIION_DEV(symapi_map_dev_flags_t))
			{
				CLARDEVSHOW_INPUT_T clarDevShowInput = new CLARDEVSHOW_INPUT_T();
				CLARDEVSHOW_OUTPUT_T clarDevShowOutput = new CLARDEVSHOW_OUTPUT_T();
				clarDevShowInput.setClarid(arrayId);
				clarDevShowInput.setDevname(dev_name);

				clarDevShowOutput = emcApiMethods.ClarDevShow(logger, clarDevShowInput);

				CLARAPI_DEVICE_T device = clarDevShowOutput.getPDevice();
				if (device != null) storageDevData.setP_pdevname(device.getPPdevname() + " (" + hostName.toUpperCase() + ")");

			}

			// Only newly built records reach this point; records found in the repository are
			// reused without re-registering.
			this.dataRepositoryManager.addDevData(storageDevData);
			if (logger.getLevel().intValue() >= Level.FINE.intValue()) logger.finest("Add new Device data to response (Array id: " + storageDevData.getArrayid() + "device name: " + storageDevData.getArray_devname() + ")");
		}

		// New and existing records both enter this response's map. Adding the same device again
		// replaces the earlier entry.
		this.storageDevData.put(storageDevData.getHashCode(), storageDevData);

		return storageDevData.getDevNr();
	}

	/**
	 * Variant for a record the caller has already built. If the repository lacks it, the record is
	 * registered as it is. Otherwise the stored device number is copied into the caller's object.
	 * In both cases the caller's object, not the stored one, goes into this response's map.
	 */
	public long addStorageDevData (StorageDevData storageDevData)
	{
		if (!this.dataRepositoryManager.isDevExist(storageDevData.getHashCode()))
		{
			this.dataRepositoryManager.addDevData(storageDevData);
			this.logger.finest("Add new Device data to response (Array id: " + storageDevData.getArrayid() + "device name: " + storageDevData.getArray_devname() + ")");
		}
		else
			storageDevData.setDevNr(this.dataRepositoryManager.getDevData(storageDevData.getHashCode()).getDevNr());

		this.storageDevData.put(storageDevData.getHashCode(), storageDevData);

		return storageDevData.getDevNr();
	}

	/**
	 * Synchronized. Builds a new volume record from lv_ptr's path name and from fileData's
	 * configuration and size, registers it, and then copies its volume number back into fileData.
	 */
	public synchronized long addStorageLvData (FileData fileData, SYMAPI_MAP_LV_INFO_T lv_ptr)
	{
		FileData lvData = new FileData();
		lvData.setFileName(lv_ptr.getLvpathname());

		lvData.setLv_config(fileData.getLv_config());
		lvData.setLv_size(fileData.getLv_size());

		// The stripe decision reads lv_ptr's configuration, not the lv_config value copied from
		// fileData. Only the striped and mirror-striped cases copy stripe details.
		if (lv_ptr.getLvConfig() == SYMAPI_MAP_LV_CONFIG_T.SYMAPI_LV_CFG_STRIPED.getLong() || lv_ptr.getLvConfig() == SYMAPI_MAP_LV_CONFIG_T.SYMAPI_LV_CFG_MIRROR_STRIPED.getLong())
		{
			lvData.setLv_stripe_size(fileData.getLv_stripe_size());
			// Both stripe-size fields take fileData's LV stripe size, and the column count equals
			// the number of stripe devices.
			lvData.setStripe_size(fileData.getLv_stripe_size());
			lvData.setNum_stripe_devs(fileData.getNum_stripe_devs());
			lvData.setColsNr(fileData.getNum_stripe_devs());
		}
		else
		{
			lvData.setLv_stripe_size(0);
			lvData.setNum_stripe_devs(0);
			lvData.setColsNr(0);
		}

		// getLvNr is read only after addLvData, and that same number is written into fileData so
		// it refers to this volume record.
		this.dataRepositoryManager.addLvData(lvData);

		this.storageLvData.put(lvData.getFileName()
			.hashCode(), lvData);
		this.logger.finest("Add new Logical volume data to response (Name: " + lvData.getFileName() + "lvnr: " + lvData.getLvNr() + ")");
		fileData.setLvNr(lvData.getLvNr());
		return lvData.getLvNr();
	}

	public boolean isOnStorage ()
	{
		return isOnStorage;
	}

	public void setOnStorage (boolean isOnStorage)
	{
		this.isOnStorage = isOnStorage;
	}

	public long getNumExtentsData ()
	{
		return numExtentsData;
	}

	public void setNumExtentsData (long numExtentsData)
	{
		this.numExtentsData = numExtentsData;
	}

}
