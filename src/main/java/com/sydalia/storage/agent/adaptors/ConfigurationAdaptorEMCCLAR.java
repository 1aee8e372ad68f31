/*
 * Builds a StorageArrayConfiguration for one CLAR array through the EMC APIMETHODS calls and
 * returns it in a ConfigurationAdaptorResponse. execute syncs the array, then fills the unit
 * fields from ClarShow, then converts the device list, then adds the storage pools. setDeviceList
 * and setPoolList read the array id back from the configuration rather than from the request.
 * Devices are streamed: CLARAPI_DEVICE_T objects are read from a per-array temp file, converted to
 * StorageDevice objects and written to a second temp file, and the input file is deleted
 * afterwards. Pool and device fields are mapped to neutral values by the two lookup helpers
 * getDiskTypeCLAR and getDevConfCLAR. Any failure reaches the caller as an AdaptorException.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.EMC.ApiMethodsInitialize;
import com.sydalia.storage.agent.adaptors.requests.ConfigurationAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.ConfigurationAdaptorResponse;
import com.sydalia.storage.agent.tasks.objects.ClarDevEfdCacheStateEnum;
import com.sydalia.storage.agent.tasks.objects.StorageArrayConfiguration;
import com.sydalia.storage.agent.tasks.objects.StorageDevice;
import com.sydalia.storage.agent.tasks.objects.StorageDiskTypesEnum;
import com.sydalia.storage.agent.tasks.objects.StoragePool;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;
import com.sydalia.widersky.symapi.datastructs.consts.APIMETHODS;
import com.sydalia.widersky.symapi.datastructs.consts.CLARAPI_DISK_TYPE_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_DEV_CONFIG_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARAPI_CONFIG_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARAPI_DEVICE_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARAPI_SP_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARAPI_STORAGE_POOL_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARDEVSHOWLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARDEVSHOWLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSHOW_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSTORAGEPOOLSHOWLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSTORAGEPOOLSHOWLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSYNC_INPUT_T;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps no fields; execute and each helper call ApiMethodsInitialize.getEmcApiMethodsInstance()
 * themselves, and each call builds a new APIMETHODS that shares the cached local machine details.
 */
public class ConfigurationAdaptorEMCCLAR implements AdaptorAPI<ConfigurationAdaptorRequest, ConfigurationAdaptorResponse> {

	/**
	 * The steps must run in this order, sync then unit then devices then pools; an exception from
	 * any of them is rethrown as an AdaptorException holding only its message, which for
	 * setDeviceList already includes the stack text.
	 */
	@Override
	public ConfigurationAdaptorResponse execute(ConfigurationAdaptorRequest request) throws AdaptorException{
		APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
		LogServices logger = request.getLogger(); 
		logger.fine("Start Execute: EMC CLAR ConfigurationAdaptor\n" + request.toString());
		long start = System.currentTimeMillis();
		ConfigurationAdaptorResponse response = new ConfigurationAdaptorResponse();
		StorageArrayConfiguration configuration = new StorageArrayConfiguration();
		try {
			
			// Sync the array before reading its configuration
			CLARSYNC_INPUT_T input = new CLARSYNC_INPUT_T();
			input.setClarid(request.getArrayId());
			// The sync comes before any show call, so the reads that follow run against a synced
			// array.
			emcApiMethods.ClarSync(logger, input);
			setUnit(logger, configuration,request.getArrayId(),request);
		
			setDeviceList(logger, configuration);
			
			setPoolList(logger, configuration);
			
		} catch (Exception e) {
			throw new AdaptorException(e.getMessage());
			
		}
		// Integer division gives whole seconds, so a run of 2500 ms is logged as 2.
		long totalTime = (System.currentTimeMillis() - start) / 1000;
		logger.fine("Finish Execute EMC CLAR ConfigurationAdaptor total time in sec: " + totalTime);
		response.setConfiguration(configuration);
		return response;
	}

/**
 * Fills the unit fields from the ClarShow result and marks the configuration as sampled by the
 * server with the EMCCLAR unit type.
 */
private void setUnit(LogServices logger, StorageArrayConfiguration configuration, String arrayId, ConfigurationAdaptorRequest request) throws Exception{
		
		APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
		
		// CLARAPI: Show array
		CLARSHOW_OUTPUT_T clarShow_output = new CLARSHOW_OUTPUT_T();
		CLARSHOW_INPUT_T clarShow_input = new CLARSHOW_INPUT_T();
		clarShow_input.setClarid(arrayId);
		clarShow_output = emcApiMethods.ClarShow(logger, clarShow_input);	
		
		CLARAPI_CONFIG_T config_data = clarShow_output.getPConfig();
	
		configuration.setSampledByServer(true);
		configuration.setUnitType(OSAdaptor.StorageVendorsType.EMCCLAR);
		configuration.getCfgUnit().setSymid(config_data.getClarid());

		
		configuration.getCfgUnit().setModel(config_data.getModel());
		configuration.getCfgUnit().setNum_disks(config_data.getNumDisks());
		configuration.getCfgUnit().setNum_symdevs(config_data.getNumDevs());
		configuration.getCfgUnit().setNum_pdevs(config_data.getNumPdevs());
		// Microcode version and cache size come from the first SP in the list only; the cache size
		// is that SP's read cache plus its write cache, so 1024 plus 2048 gives 3072.
		if((clarShow_output.getPConfig().getSpList() != null) && (clarShow_output.getPConfig().getSpList().get(0) != null)){
			configuration.getCfgUnit().setMc_version(clarShow_output.getPConfig().getSpList().get(0).getMicrocodeVersion());
			configuration.getCfgUnit().setCache_size((clarShow_output.getPConfig().getSpList().get(0).getReadCache() + clarShow_output.getPConfig().getSpList().get(0).getWriteCache()));
		}
		// The SE version is read from the registry as an int with 0 as the default. It is the raw
		// registry value, not capped at 73 the way ApiMethodsInitialize caps its local details.
		configuration.getCfgUnit().setSymapi_version(Util.getRegistryParameterInt("EmcSolutionsEnablerVersion", true, 0, request.getLoggerType(),request.getLoggerIdentifier()));
		
	}


/**
 * The device count from ClarDevShowList sets how many objects are read from the input file. If the
 * file holds fewer objects, readUnshared throws and the catch block below takes over.
 */
private void setDeviceList(LogServices logger, StorageArrayConfiguration configuration) throws Exception{

APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
String arrayId = configuration.getArrayId();
ObjectInputStream devicesInput = null;
ObjectOutputStream devicesOutput = null;
try {

	CLARDEVSHOWLIST_INPUT_T clarDevList_input = new CLARDEVSHOWLIST_INPUT_T();
	CLARDEVSHOWLIST_OUTPUT_T clarDevList_output = new CLARDEVSHOWLIST_OUTPUT_T();
	clarDevList_input.setClarid(configuration.getCfgUnit().getArrayid());
	clarDevList_output = emcApiMethods.ClarDevShowList(logger, clarDevList_input);
	long devNum = clarDevList_output.getNumDevices();
	
	// The input file is named after the array id with special characters removed plus
	// ".emc.device.ser", and the output file gets ".storage.device.ser"; both live in
	// Util.STORAGE_TEMP_FOLDER.
	devicesInput = FileUtil.openObjectInput(Util.STORAGE_TEMP_FOLDER,
			FileUtil.removeSpecialChars(arrayId) + ".emc.device" + ".ser");

	devicesOutput = FileUtil
			.openObjectOutput(Util.STORAGE_TEMP_FOLDER,
					FileUtil.removeSpecialChars(arrayId)
							+ ".storage.device" + ".ser");
	
	
	
	while (devNum > 0) {
		// readUnshared and writeUnshared keep each device out of the streams' shared-object
		// tables, so every record is a separate object.
		CLARAPI_DEVICE_T emcDevice = (CLARAPI_DEVICE_T) devicesInput
				.readUnshared();

		// Convert the original emc object to a common neutral object
		StorageDevice clarDevice = createStorageDevice(emcDevice);
				
		
		devicesOutput.writeUnshared(clarDevice);

		// reset clears the output stream's table of written objects so they can be collected; with
		// 2000 devices the reset happens when the countdown reaches 1600 and 800.
		if (devNum % 800 == 0) { // Avoid memory leaks
			devicesOutput.reset(); 
		}
		devNum--;

	}
	// The output is flushed and reset before closing so every converted device is written out.
	devicesInput.close();
	devicesOutput.flush();
	devicesOutput.reset();
	devicesOutput.close();
	// The input file is deleted only on this success path; when an exception occurs it stays in
	// the temp folder.
	File deleteFile = new File(Util.STORAGE_TEMP_FOLDER
			+ File.separator + FileUtil.removeSpecialChars(arrayId)
			+ ".emc.device" + ".ser");

	if (deleteFile.exists()) {
		deleteFile.delete();
	}
	configuration.setNumOfDevices(clarDevList_output.getNumDevices());
} catch (Exception e) {
	// Both streams are closed before rethrowing. The exception text gets the full stack trace
	// appended, one frame per line, after a tab and "Stack = ".
	if (devicesInput != null) {
		devicesInput.close();
	}
	if (devicesOutput != null) {
		devicesOutput.flush();
		devicesOutput.reset();
		devicesOutput.close();
	}
	StackTraceElement[] stackElements = e.getStackTrace();
	StringBuilder cause = new StringBuilder();
	
	for (int i = 0; i < stackElements.length; i++) {
		cause.append(stackElements[i].toString() + "\n");
	}
	throw new AdaptorException(e.getMessage() + "\tStack = " + cause.toString());
}

	}

	/**
	 * All three SSD codes map to EFD, NL-SAS and SAS both map to SAS, and both SATA codes map to
	 * SATA. Any code not listed, for example one added by a newer API, falls through to MIXED.
	 * Callers store the ordinal() of the result, so the order of StorageDiskTypesEnum matters.
	 */
	private StorageDiskTypesEnum getDiskTypeCLAR(long clarapiTechType) { 

	StorageDiskTypesEnum techType;

	if (clarapiTechType == CLARAPI_DISK_TYPE_T.CLARAPI_DISK_TYPE_FC.getLong()) { // FC
	techType = StorageDiskTypesEnum.DISK_TYPE_FC;
	} else if (clarapiTechType == CLARAPI_DISK_TYPE_T.CLARAPI_DISK_TYPE_FC_SSD.getLong()) { // FC
		// SSD
	techType = StorageDiskTypesEnum.DISK_TYPE_EFD;
	} else if (clarapiTechType == CLARAPI_DISK_TYPE_T.CLARAPI_DISK_TYPE_NL_SAS.getLong()) { // NL-SAS
	techType = StorageDiskTypesEnum.DISK_TYPE_SAS;
	} else if (clarapiTechType == CLARAPI_DISK_TYPE_T.CLARAPI_DISK_TYPE_SAS.getLong()) { // SAS
	techType = StorageDiskTypesEnum.DISK_TYPE_SAS; 
	} else if (clarapiTechType == CLARAPI_DISK_TYPE_T.CLARAPI_DISK_TYPE_SAS_SSD.getLong()) { // SAS
		// SSD
	techType = StorageDiskTypesEnum.DISK_TYPE_EFD;
	} else if (clarapiTechType == CLARAPI_DISK_TYPE_T.CLARAPI_DISK_TYPE_SATA.getLong()) { // SATA
	techType = StorageDiskTypesEnum.DISK_TYPE_SATA;
	} else if (clarapiTechType == CLARAPI_DISK_TYPE_T.CLARAPI_DISK_TYPE_SATA2.getLong()) { // SATA
	techType = StorageDiskTypesEnum.DISK_TYPE_SATA;
	} else if (clarapiTechType == CLARAPI_DISK_TYPE_T.CLARAPI_DISK_TYPE_SATA2_SSD.getLong()) { // SATA
		// SSD
	techType = StorageDiskTypesEnum.DISK_TYPE_EFD;
	} else {
	techType = StorageDiskTypesEnum.DISK_TYPE_MIXED;
	}
	return techType;
	
	}

	/**
	 * Takes an int, so callers cast the long RAID type first; only the even codes 2 through 10 are
	 * mapped, and a code such as 3 returns SYMAPI_DC_UNPROTECTED.
	 */
	private SYMAPI_DEV_CONFIG_T getDevConfCLAR(int DevConf) {
	switch (DevConf) {
	case 2:
	return SYMAPI_DEV_CONFIG_T.SYMAPI_DC_RAID5;
	case 4:
	return SYMAPI_DEV_CONFIG_T.SYMAPI_DC_MIRR_2;
	case 6:
	return SYMAPI_DEV_CONFIG_T.SYMAPI_DC_RAID_S_MIRR;
	case 8:
	return SYMAPI_DEV_CONFIG_T.SYMAPI_DC_SPARE;
	case 10:
	return SYMAPI_DEV_CONFIG_T.SYMAPI_DC_RAID6;
	// any other RAID type is treated as unprotected
	default:	
	return SYMAPI_DEV_CONFIG_T.SYMAPI_DC_UNPROTECTED;
	}
	}

	/**
	 * Adds one StoragePool per entry of ClarStoragePoolShowList to the pool table. An empty list
	 * adds nothing, and any failure is rethrown as an AdaptorException with only the message.
	 */
	private void setPoolList(LogServices logger, StorageArrayConfiguration configuration) throws AdaptorException {
		APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
		try {
			// CLARAPI: Show storage pools
			CLARSTORAGEPOOLSHOWLIST_INPUT_T clarPoolShowList_input = new CLARSTORAGEPOOLSHOWLIST_INPUT_T();
			CLARSTORAGEPOOLSHOWLIST_OUTPUT_T clarPoolShowList_output = new CLARSTORAGEPOOLSHOWLIST_OUTPUT_T();
			clarPoolShowList_input.setClarid(configuration.getCfgUnit().getArrayid());
			clarPoolShowList_output = emcApiMethods.ClarStoragePoolShowList(logger, clarPoolShowList_input);
			
		
			
			for (CLARAPI_STORAGE_POOL_T pool : clarPoolShowList_output.getPoolsList()) {
			
				StoragePool storagePool = new StoragePool(configuration.getCfgUnit().getArrayid());
				storagePool.setPool_name(pool.getName());	
				storagePool.setTech_type(getDiskTypeCLAR(pool.getDiskType()).ordinal()); 	
				storagePool.setData_device_no_max(pool.getNumDevices());
				// User and consumed capacities come from the API in blocks and are turned into MB
				// by dividing by Util.getBlocks2MbRatio().
				storagePool.setMb_max(pool.getUserCapacity() / Util.getBlocks2MbRatio());	
				storagePool.setMb_used_max(pool.getConsumedCapacity() / Util.getBlocks2MbRatio()); 
				// Oversubscription is always set to 0 for these pools.
				storagePool.setOver_substiption_max(0L);
				storagePool.setConfiguration((getDevConfCLAR((int) pool.getRaidType())).getLong());
				configuration.getPool_tbl().add(storagePool);
				
			}
			
		} catch (Exception e) {
			throw new AdaptorException(e.getMessage());
		}
		
	}

	@Override
	public String getIdentifier() {
		return null;
	}

	/**
	 * Maps one CLAR device onto the neutral StorageDevice. Size is the 64-bit capacity in blocks
	 * turned into MB and rounded to the nearest whole MB rather than truncated, so 1.5 MB becomes
	 * 2.
	 */
	private StorageDevice createStorageDevice(CLARAPI_DEVICE_T emcDevice) {
		
		
		StorageDevice device = new StorageDevice();
		
			device.setArrayId(emcDevice.getClarid());
			device.setDevName(emcDevice.getDevname());
			device.setPhysicalName(Util.getValOrNA(null));
			device.setLogicalName(Util.getValOrNA(emcDevice.getName()));  // 'N/A' as default logical name
			device.setDevConfiguration((getDevConfCLAR((int) emcDevice.getType())).getLong());
			device.setSize(Math.round((double) emcDevice.getCapacity64() / Util.getBlocks2MbRatio()));
			// A pool LUN gets "FAST Cache" only when its FAST cache state is enabled or dirty. A
			// non-pool LUN gets "Enabled" when its read plus write cache is above zero. Every
			// other case, including a pool LUN with FAST cache in any other state, gets
			// "Disabled". The API value is compared with enum ordinals, so
			// ClarDevEfdCacheStateEnum must keep the API's numbering order.
			if ((emcDevice.getIsPoolLun() != 0)
					&& ((emcDevice.getFASTCache() == ClarDevEfdCacheStateEnum.CLARAPI_DEV_EFD_CACHE_STATE_ENABLED
							.ordinal())
							|| (emcDevice.getFASTCache() == ClarDevEfdCacheStateEnum.CLARAPI_DEV_EFD_CACHE_STATE_CACHE_DIRTY
									.ordinal()))) {
				device.setCachePartitionName("FAST Cache");
			}

			else if ((emcDevice.getIsPoolLun() == 0) && ((emcDevice.getWriteCache() + emcDevice.getReadCache())>0)) { // NON-poolLun
				device.setCachePartitionName("Enabled");
			} else {
				device.setCachePartitionName("Disabled");
			}
			// The pool count is the raw isPoolLun flag value, so a non-pool LUN records 0.
			device.setNumOfPools(emcDevice.getIsPoolLun());
			device.setPolicy(Util.getValOrNA("N/A"));
			device.setTechType(getDiskTypeCLAR(emcDevice.getDriveType()).ordinal());
			// Any nonzero thin-device value marks the device as thin.
			device.setIsThinDevice(emcDevice.getThinDevInfo() != 0);
			
			
			if(emcDevice.getMetaDevInfo() == null){
				device.setDeviceParameters("N/A"); // Device Parameter is "N/A" when there is no meta device
			}else {
			device.setDeviceParameters(emcDevice.getMetaDevInfo().getMetaDevname());
			}
			
			
			// A non-pool LUN is grouped by its RAID group and a pool LUN by its pool name;
			// getValOrNA handles a missing value.
			String rGroupOrPool = null;
			if (emcDevice.getIsPoolLun()==0) {
				rGroupOrPool = emcDevice.getRaidGroup();
			} else {
				rGroupOrPool = emcDevice.getPoolName();
			} 
			
			device.setGroupName(Util.getValOrNA(rGroupOrPool));
		
		

		return device;
	}	
}
