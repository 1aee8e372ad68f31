/*
 * Samples one storage array's configuration through the array API methods and builds a
 * StorageArrayConfiguration, which is returned inside the adaptor response. execute runs four
 * steps in a fixed order: unit and directors, FAST policies, thin data pools, then devices. Each
 * step catches and logs its own exceptions, so a failure in one step does not stop the steps after
 * it. The unit step goes first because the policy and pool steps read the array id from the
 * configuration unit it fills. Device data is streamed between serialized temp files, and the
 * configuration keeps only the counts of devices, hypers and ports written.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.EMC.ApiMethodsInitialize;
import com.sydalia.storage.agent.adaptors.requests.ConfigurationAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.ConfigurationAdaptorResponse;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData;
import com.sydalia.storage.agent.tasks.objects.StorageArrayConfiguration;
import com.sydalia.storage.agent.tasks.objects.StorageDevice;
import com.sydalia.storage.agent.tasks.objects.StorageDirector;
import com.sydalia.storage.agent.tasks.objects.StorageHyper;
import com.sydalia.storage.agent.tasks.objects.StoragePolicy;
import com.sydalia.storage.agent.tasks.objects.StoragePool;
import com.sydalia.storage.agent.tasks.objects.StoragePort;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;
import com.sydalia.widersky.symapi.datastructs.consts.APIMETHODS;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_DEV_CONFIG_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_DEV_FLAGS_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_DEV_TYPE_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_DIRSTATUS_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_DIRTYPE_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_EMULATION_TYPE_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_FAST_POLICY_GET_FLAGS_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_POOLLIST_FLAGS_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_POOLTYPE_T;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_SCSI_WIDTH_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_CONFIG_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_DEVICE_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_DIRECTOR_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_FAST_POLICY_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_FAST_POLICY_TIER_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_HYPER_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_PORT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_SAVEPOOL_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSHOWLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSHOWLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMFASTPOLICYGET_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMFASTPOLICYGET_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMPOOLSHOWLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMPOOLSHOWLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMSHOW_OUTPUT_T;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Keeps no fields, so each execute call builds its result from scratch and shares nothing with
 * other calls except the API methods singleton and the temp folder.
 */
public class ConfigurationAdaptorEMCSYMM
		implements AdaptorAPI<ConfigurationAdaptorRequest, ConfigurationAdaptorResponse> {

	/**
	 * Runs the sampling steps in order on one configuration object. The response is returned even
	 * if some steps failed, so a caller sees missing data as null director and unit tables, empty
	 * policy and pool tables, or zero counts rather than as an exception.
	 */
	@Override
	public ConfigurationAdaptorResponse execute(ConfigurationAdaptorRequest request) throws AdaptorException {
		LogServices logger = request.getLogger();
		logger.fine("Start Execute: EMC SYMM ConfigurationAdaptor\n" + request.toString());
		long start = System.currentTimeMillis();
		ConfigurationAdaptorResponse response = new ConfigurationAdaptorResponse();

		StorageArrayConfiguration configuration = new StorageArrayConfiguration();
		String arrayId = request.getArrayId();
		// Must stay first: setPolicyList and setPoolList read getCfgUnit().getArrayid(). If this
		// step fails it sets the unit to null, and those later reads then throw inside their own
		// try blocks and are only logged.
		setUnitAndDirectors(logger, configuration, arrayId, request.getLoggerType(), request.getLoggerIdentifier());
		setPolicyList(logger, arrayId, configuration);
		setPoolList(logger, arrayId, configuration);
		setDeviceList(logger, arrayId, configuration);

		// Elapsed time is whole seconds, truncated by long division, so a run of 2999 ms logs 1.
		long totalTime = (System.currentTimeMillis() - start) / 1000;
		logger.fine("Finish Execute EMC SYMM ConfigurationAdaptor total time in sec: " + totalTime);
		response.setConfiguration(configuration);
		return response;
	}

	/**
	 * Fills the array-level unit fields from one SymShow call and then builds the three director
	 * tables from the same result.
	 */
	private void setUnitAndDirectors(LogServices logger, StorageArrayConfiguration configuration, String arrayId,
			AspectLogger.LoggerType loggerType, String loggerIdentifier) {
		APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
		try {
			logger.fine("Starting sampling of array configuration");
			SYMSHOW_INPUT_T symShow_input = new SYMSHOW_INPUT_T();
			symShow_input.setSymid(arrayId);
			SYMSHOW_OUTPUT_T symShow_output = new SYMSHOW_OUTPUT_T();
			// The SYMSHOW_OUTPUT_T built on the previous line is replaced by the object SymShow
			// returns.
			symShow_output = emcApiMethods.SymShow(logger, symShow_input);

			SYMAPI_CONFIG_T config_data = symShow_output.getPConfig();
			configuration.setSampledByServer(true);
			configuration.setUnitType(OSAdaptor.StorageVendorsType.EMCSYMM);
			configuration.getCfgUnit().setSymid(config_data.getSymid());
			configuration.getCfgUnit().setModel(config_data.getSymmetrixModel());
			configuration.getCfgUnit().setMc_version(config_data.getMicrocodeVersion());
			configuration.getCfgUnit().setCache_size(config_data.getCacheSize());
			configuration.getCfgUnit().setNum_disks(config_data.getNumDisks());
			configuration.getCfgUnit().setNum_symdevs(config_data.getNumSymdevs());
			configuration.getCfgUnit().setNum_pdevs(config_data.getNumPdevs());
			configuration.getCfgUnit().setMax_wr_pend_slots(config_data.getMaxWrPendSlots());
			configuration.getCfgUnit().setMax_da_wr_pend_slots(config_data.getMaxDaWrPendSlots());
			configuration.getCfgUnit().setMax_dev_wr_pend_slots(config_data.getMaxDevWrPendSlots());
			// The API version comes from an agent registry parameter, not from the array's SymShow
			// result.
			configuration.getCfgUnit()
					.setSymapi_version(Util.getRegistryParameterInt("EmcSolutionsEnablerVersion", true, 0,
							loggerType, loggerIdentifier));
			// Directors are built last so that the unit fields above are already set when
			// setDirectorList reads the array id from the unit.
			setDirectorList(config_data.getDirectorsList(), configuration);
		} catch (Exception e) {
			// On any failure the unit and all three director tables are nulled, so a half-filled
			// unit is never reported. The other sampling steps still run afterwards.
			configuration.setCfgUnit(null);
			configuration.setDir_tbl_front_end(null);
			configuration.setDir_tbl_back_end(null);
			configuration.setDir_tbl_ra_dir(null);
			logger.log(1, "7900354", e);
		}
		logger.fine("Finished sampling of array configuration");
	}

	/**
	 * Streams devices rather than holding them in memory. It reads the number of devices reported
	 * by SymDevShowList from the "<arrayId>.emc.device.ser" temp file, skips those that
	 * shouldFilter rejects, and writes the converted devices, hypers and ports into three
	 * "<arrayId>.storage.*.ser" files. Only the counts are stored in the configuration.
	 */
	private void setDeviceList(LogServices logger, String arrayId, StorageArrayConfiguration configuration) {
		APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
		ObjectInputStream devicesInput = null;
		ObjectOutputStream devicesOutput = null;
		ObjectOutputStream hypersOutput = null;
		ObjectOutputStream portsOutput = null;
		try {
			SYMDEVSHOWLIST_INPUT_T symDevList_input = new SYMDEVSHOWLIST_INPUT_T();
			SYMDEVSHOWLIST_OUTPUT_T symDevList_output = new SYMDEVSHOWLIST_OUTPUT_T();
			symDevList_input.setSymid(arrayId);
			symDevList_output = emcApiMethods.SymDevShowList(logger, symDevList_input);
			// The loop reads exactly this many objects from the input file, so the file must hold
			// at least devNum serialized SYMAPI_DEVICE_T objects. Reading past its end throws,
			// which sends control to the catch block.
			long devNum = symDevList_output.getNumDevices();
			// These counters count only written objects: filtered devices add nothing, and one
			// device can add several hypers and ports.
			long hypersNum = 0;
			long portsNum = 0;
			long deviceNum = 0;

			// The array id passes through removeSpecialChars before it becomes part of a file
			// name. The delete step below builds the input path the same way so that it finds this
			// file again.
			devicesInput = FileUtil.openObjectInput(Util.STORAGE_TEMP_FOLDER,
					FileUtil.removeSpecialChars(arrayId) + ".emc.device" + ".ser");
			devicesOutput = FileUtil.openObjectOutput(Util.STORAGE_TEMP_FOLDER,
					FileUtil.removeSpecialChars(arrayId) + ".storage.device" + ".ser");
			hypersOutput = FileUtil.openObjectOutput(Util.STORAGE_TEMP_FOLDER,
					FileUtil.removeSpecialChars(arrayId) + ".storage.hyper" + ".ser");
			portsOutput = FileUtil.openObjectOutput(Util.STORAGE_TEMP_FOLDER,
					FileUtil.removeSpecialChars(arrayId) + ".storage.port" + ".ser");

			while (devNum > 0) {
				// readUnshared and writeUnshared keep each object out of the stream's shared
				// back-reference handling, so every device, hyper and port is serialized as its
				// own copy.
				SYMAPI_DEVICE_T emcDevice = (SYMAPI_DEVICE_T) devicesInput.readUnshared();
				if (!shouldFilter(emcDevice)) {
					StorageDevice symmDevice = createStorageDevice(emcDevice);
					devicesOutput.writeUnshared(symmDevice);
					deviceNum++;

					List<StorageHyper> hyperList = createStorageHyperList(emcDevice);
					// The lists are drained from the head while writing. The hyper and port
					// builders return LinkedLists, so each remove(0) is cheap.
					while (hyperList.size() > 0) {
						hypersOutput.writeUnshared(hyperList.get(0));
						hyperList.remove(0);
						hypersNum++;
					}
					List<StoragePort> portList = createStoragePortsList(emcDevice);
					while (portList.size() > 0) {
						portsOutput.writeUnshared(portList.get(0));
						portList.remove(0);
						portsNum++;
					}
				}
				// ObjectOutputStream keeps a table of every object it has written, and reset
				// clears that table so memory does not grow with the number of devices. The test
				// uses the remaining count: for 2000 devices, the streams reset when 1600 and 800
				// devices remain.
				if (devNum % 800 == 0) {
					devicesOutput.reset();
					hypersOutput.reset();
					portsOutput.reset();
				}
				devNum--;
			}

			// The counts are set before the streams are closed, so a failure while closing sends
			// control to the catch block, which zeroes them again.
			configuration.setNumOfDevices(deviceNum);
			configuration.setNumOfHypers(hypersNum);
			configuration.setNumOfPorts(portsNum);

			devicesInput.close();
			devicesOutput.flush();
			devicesOutput.reset();
			devicesOutput.close();
			hypersOutput.flush();
			hypersOutput.reset();
			hypersOutput.close();
			portsOutput.flush();
			portsOutput.reset();
			portsOutput.close();

			// The input temp file is deleted only after a full pass succeeds. On failure it stays
			// on disk.
			File deleteFile = new File(Util.STORAGE_TEMP_FOLDER + File.separator
					+ FileUtil.removeSpecialChars(arrayId) + ".emc.device" + ".ser");
			if (deleteFile.exists()) {
				deleteFile.delete();
			}
		} catch (Exception e) {
			// Zero counts mark the device, hyper and port files as unusable after a failure, even
			// if some objects were already written to them.
			configuration.setNumOfDevices(0);
			configuration.setNumOfHypers(0);
			configuration.setNumOfPorts(0);

			// Each stream is closed in its own try, so an IOException on one stream is logged and
			// does not keep the others from being closed.
			if (devicesInput != null) {
				try {
					devicesInput.close();
				} catch (IOException e1) {
					logger.log(2, "7900358", new Object[] { "devices input" }, e1);
				}
			}
			if (devicesOutput != null) {
				try {
					devicesOutput.flush();
					devicesOutput.reset();
					devicesOutput.close();
				} catch (IOException e1) {
					logger.log(2, "7900358", new Object[] { "devices output" }, e1);
				}
			}
			if (hypersOutput != null) {
				try {
					hypersOutput.flush();
					hypersOutput.reset();
					hypersOutput.close();
				} catch (IOException e1) {
					logger.log(2, "7900358", new Object[] { "hypers output" }, e1);
				}
			}
			if (portsOutput != null) {
				try {
					portsOutput.flush();
					portsOutput.reset();
					portsOutput.close();
				} catch (IOException e1) {
					logger.log(2, "7900358", new Object[] { "ports output" }, e1);
				}
			}
			logger.log(1, "7900355", e);
		}
	}

	/**
	 * Converts each director and sorts it by its mapped type into front-end, back-end or RA lists.
	 * Directors of any other type are dropped. Each list is sorted by StorageDirector's natural
	 * order before it is stored.
	 */
	private void setDirectorList(List<SYMAPI_DIRECTOR_T> directors, StorageArrayConfiguration configuration) {
		List<StorageDirector> listSAdir = new ArrayList<>();
		List<StorageDirector> listDAdir = new ArrayList<>();
		List<StorageDirector> listRAdir = new ArrayList<>();
		for (SYMAPI_DIRECTOR_T symDir : directors) {
			// The raw director type is mapped to its enum value first. That value decides which
			// table the director goes into, through the switch below.
			PerformanceStatisticsData.DirectorType type = PerformanceStatisticsData
					.getDirectorFromEMCType(new SYMAPI_DIRTYPE_T().getEnum(symDir.getDirectorType()).getLong());
			StorageDirector symmDirector = new StorageDirector(type);
			symmDirector.setDirector_num(symDir.getDirectorNum());
			// Reads the array id from the unit filled just before this method is called in
			// setUnitAndDirectors.
			symmDirector.getCfgDir().setSymid(configuration.getCfgUnit().getArrayid());
			symmDirector.getCfgDir().setIdent(symDir.getDirectorIdent());
			symmDirector.getCfgDir().setType(new SYMAPI_DIRTYPE_T().getEnum(symDir.getDirectorType()));
			symmDirector.getCfgDir().setStatus(new SYMAPI_DIRSTATUS_T().getEnum(symDir.getDirectorStatus()));
			symmDirector.getCfgDir().setNum_da_volumes(symDir.getNumDaVolumes());
			symmDirector.getCfgDir().setRemote_symid(symDir.getRemoteSymid());
			symmDirector.getCfgDir().setRemote_director_ident(symDir.getRemoteDirectorIdent());
			symmDirector.getCfgDir().setSlot_num(symDir.getSlotNum());
			symmDirector.getCfgDir().setDirector_num(symDir.getDirectorNum());
			symmDirector.getCfgDir().setNum_ports(symDir.getNumPorts());
			symmDirector.getCfgDir()
					.setScsi_capability(new SYMAPI_SCSI_WIDTH_T().getEnum(symDir.getScsiCapability()));
			symmDirector.getCfgDir().setRa_group_num(symDir.getRaGroupNum());
			symmDirector.getCfgDir().setRemote_ra_group_num(symDir.getRemoteRaGroupNum());
			symmDirector.getCfgDir().setRemote_ra_director_num(symDir.getRemoteRaDirectorNum());
			switch (type) {
			case FRONT_END:
				listSAdir.add(symmDirector);
				break;
			case BACK_END:
				listDAdir.add(symmDirector);
				break;
			case RA_DIR:
				listRAdir.add(symmDirector);
				break;
			default:
				break;
			}
		}
		Collections.sort(listSAdir);
		Collections.sort(listDAdir);
		Collections.sort(listRAdir);
		configuration.setDir_tbl_front_end(listSAdir);
		configuration.setDir_tbl_back_end(listDAdir);
		configuration.setDir_tbl_ra_dir(listRAdir);
	}

	/**
	 * Flattens FAST policies into one StoragePolicy row per policy and tier pair: two policies
	 * with three tiers each give six rows. Rows are appended to the existing policy table, and a
	 * failure part way through leaves the rows already added.
	 */
	private void setPolicyList(LogServices logger, String arrayId, StorageArrayConfiguration configuration) {
		APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
		try {
			SYMFASTPOLICYGET_INPUT_T symPolicyShowList_input = new SYMFASTPOLICYGET_INPUT_T();
			SYMFASTPOLICYGET_OUTPUT_T symPolicyShowList_output = new SYMFASTPOLICYGET_OUTPUT_T();
			symPolicyShowList_input.setSymId(arrayId);
			// The request passes SYMAPI_FAST_PL_GET_THIN as its flags value, so the rows reflect
			// what SymFastPolicyGet returns under that flag.
			symPolicyShowList_input.setFlags(SYMAPI_FAST_POLICY_GET_FLAGS_T.SYMAPI_FAST_PL_GET_THIN.getLong());
			symPolicyShowList_output = emcApiMethods.SymFastPolicyGet(logger, symPolicyShowList_input);

			for (SYMAPI_FAST_POLICY_T policy : symPolicyShowList_output.getPPolicyList()) {
				for (SYMAPI_FAST_POLICY_TIER_T tier : policy.getPolicyTiers()) {
					StoragePolicy storagePolicy = new StoragePolicy(configuration.getCfgUnit().getArrayid());
					storagePolicy.setPolicy_name(policy.getPolicyName());
					storagePolicy.setTier_name(tier.getTierName());
					storagePolicy.setTech_type(tier.getTechType());
					storagePolicy.setRaid_type(tier.getTgtRaidType());
					storagePolicy.setCapacity(tier.getCapacity());
					configuration.getPolicy_tbl().add(storagePolicy);
				}
			}
		} catch (Exception e) {
			logger.log(1, "7900356", e);
		}
	}

	/**
	 * Adds one StoragePool row per pool returned by SymPoolShowList. As with policies, rows are
	 * appended, and a failure keeps those already added.
	 */
	private void setPoolList(LogServices logger, String arrayId, StorageArrayConfiguration configuration) {
		APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
		try {
			SYMPOOLSHOWLIST_INPUT_T symPoolShowList_input = new SYMPOOLSHOWLIST_INPUT_T();
			SYMPOOLSHOWLIST_OUTPUT_T symPoolShowList_output = new SYMPOOLSHOWLIST_OUTPUT_T();
			symPoolShowList_input.setSymId(arrayId);
			symPoolShowList_input.setFlags(SYMAPI_POOLLIST_FLAGS_T.SYMAPI_POOLLIST_FLG_NA.getLong());
			// The request asks only for the SYMAPI_POOLTYPE_TP_DATA pool type.
			symPoolShowList_input.setPoolType(SYMAPI_POOLTYPE_T.SYMAPI_POOLTYPE_TP_DATA.getLong());
			symPoolShowList_output = emcApiMethods.SymPoolShowList(logger, symPoolShowList_input);

			for (SYMAPI_SAVEPOOL_T pool : symPoolShowList_output.getSavepools()) {
				StoragePool storagePool = new StoragePool(configuration.getCfgUnit().getArrayid());
				storagePool.setPool_name(pool.getSavepoolName());
				storagePool.setTech_type(pool.getPoolTechType());
				storagePool.setData_device_no_max(pool.getNumSavedevs());
				// Track counts are converted to megabytes with the shared ratio, and the cast to
				// long drops any fractional megabyte.
				storagePool.setMb_max((long) (Util.getTracks2MbRatio() * pool.getTotalEnabledTracks()));
				storagePool.setMb_used_max((long) (Util.getTracks2MbRatio() * pool.getTotalUsedTracks()));
				storagePool.setOver_substiption_max(pool.getMaxSubsPercent());
				storagePool.setConfiguration(pool.getPoolConfiguration());
				configuration.getPool_tbl().add(storagePool);
			}
		} catch (Exception e) {
			logger.log(1, "7900357", e);
		}
	}

	@Override
	public String getIdentifier() {
		return null;
	}

	/**
	 * Returns true for devices to leave out: devices with any nonzero thin data info, devices with
	 * vault emulation, devices flagged as SFS, and devices whose capacity comes to less than 10
	 * MB. Checks run in that order, and the first match returns.
	 */
	private boolean shouldFilter(SYMAPI_DEVICE_T emcDevice) {
		if (emcDevice.getTpDataInfo() != 0) {
			return true;
		}
		if (new SYMAPI_EMULATION_TYPE_T().getEnum(emcDevice.getDevEmulationType())
				.getLong() == SYMAPI_EMULATION_TYPE_T.SYMAPI_EMULATION_VAULT_DEVICE.getLong()) {
			return true;
		}
		if (new SYMAPI_DEV_FLAGS_T().getEnum(emcDevice.getDevParameters()).IsSYMAPI_DEVFLAG_SFS_DEVICE()) {
			return true;
		}
		// Capacity is converted from blocks to megabytes with the shared ratio before it is
		// compared with the 10 MB limit.
		if (emcDevice.getDevCapacity64() / Util.getBlocks2MbRatio() < 10) {
			return true;
		}
		return false;
	}

	/**
	 * Copies the device fields into a StorageDevice. Optional names go through getValOrNA, and the
	 * meta device list is kept only when meta info is present.
	 */
	private StorageDevice createStorageDevice(SYMAPI_DEVICE_T emcDevice) {
		StorageDevice device = new StorageDevice();
		device.setArrayId(emcDevice.getSymid());
		device.setDevName(emcDevice.getSymDevname());
		device.setPhysicalName(Util.getValOrNA(emcDevice.getPPdevname()));
		device.setGroupName(Util.getValOrNA(emcDevice.getDgname()));
		device.setLogicalName(Util.getValOrNA(emcDevice.getLdevname()));
		device.setDevConfiguration(new SYMAPI_DEV_CONFIG_T().getEnum(emcDevice.getDevConfig()).getLong());
		// Here capacity is divided as a double and rounded to the nearest megabyte, unlike the
		// comparison in shouldFilter.
		device.setSize(Math.round((double) emcDevice.getDevCapacity64() / Util.getBlocks2MbRatio()));
		device.setCachePartitionName(emcDevice.getCachePartitionName());
		device.setNumOfPools(emcDevice.getTpTdevInfoT().getNumPools());
		device.setPolicy(Util.getValOrNA(emcDevice.getPolicy()));
		device.setTechType(emcDevice.getTechType());
		// The port count covers alternate ports only, so it can differ from the number of
		// StoragePorts built for this device.
		device.setNumOfPorts(emcDevice.getAlternatePortInfo().size());
		// A device counts as thin when it belongs to at least one thin pool.
		device.setIsThinDevice(emcDevice.getTpTdevInfoT().getNumPools() > 0);
		String devParam = null;
		if (emcDevice.getMetaInfo() != null) {
			devParam = emcDevice.getMetaInfo().getMetaSymdevslist();
		}
		device.setDeviceParameters(devParam);
		return device;
	}

	/**
	 * A device whose config maps to SYMAPI_DC_TDEV gets a single placeholder hyper with zero or
	 * null disk fields. Any other device gets one hyper per entry in its mirror-set hyper list, so
	 * an empty list yields no hypers.
	 */
	private List<StorageHyper> createStorageHyperList(SYMAPI_DEVICE_T emcDevice) {
		List<StorageHyper> hypersList = new LinkedList<StorageHyper>();
		// The config enum is matched by name, case-insensitively, not by numeric value.
		if (new SYMAPI_DEV_CONFIG_T().getEnum(emcDevice.getDevConfig()).getName().equalsIgnoreCase("SYMAPI_DC_TDEV")) {
			StorageHyper hyper = new StorageHyper();
			hyper.setArrayId(emcDevice.getSymid());
			hyper.setDevName(emcDevice.getSymDevname());
			hyper.setDirectorId(null);
			hyper.setHyperType(SYMAPI_DEV_TYPE_T.SYMAPI_DT_TDEV.getLong());
			hyper.setDiskScsiId(0);
			hyper.setHyperNumber(0);
			hyper.setRaidGroup("0");
			hyper.setDiskVendorId(null);
			hyper.setDiskProductId(null);
			hyper.setDiskSerialId(null);
			hyper.setDiskCapacity(0);
			hyper.setDirectorInterface("0");
			hypersList.add(hyper);
		} else {
			for (SYMAPI_HYPER_T currHyper : emcDevice.getMsetHyperInfo()) {
				StorageHyper hyper = new StorageHyper();
				hyper.setArrayId(emcDevice.getSymid());
				hyper.setDevName(emcDevice.getSymDevname());
				hyper.setDirectorId(Util.getValOrNA(currHyper.getDirectorIdent()));
				hyper.setHyperType(new SYMAPI_DEV_TYPE_T().getEnum(currHyper.getHyperType()).getLong());
				hyper.setDiskScsiId(currHyper.getDiskScsiId());
				hyper.setHyperNumber(currHyper.getHyperNumber());
				hyper.setDiskVendorId(Util.getValOrNA(currHyper.getDiskVendorId()));
				hyper.setDiskProductId(Util.getValOrNA(currHyper.getDiskProductId()));
				hyper.setDiskSerialId(Util.getValOrNA(currHyper.getDiskSerialId()));
				// Disk capacity is converted from blocks to megabytes with the same ratio used for
				// devices.
				hyper.setDiskCapacity(currHyper.getDiskCapacity() / Util.getBlocks2MbRatio());
				String raidGroup = null;
				// Only RAID-S data and parity hypers keep their RAID group, written as uppercase
				// hex: group 26 becomes "1A". All other hypers use "0".
				if ((new SYMAPI_DEV_TYPE_T().getEnum(currHyper.getHyperType())
						.getLong() == SYMAPI_DEV_TYPE_T.SYMAPI_DT_RAID_S_DATA.getLong())
						|| (new SYMAPI_DEV_TYPE_T().getEnum(currHyper.getHyperType())
								.getLong() == SYMAPI_DEV_TYPE_T.SYMAPI_DT_RAID_S_PARITY.getLong())) {
					raidGroup = String.format("%X", currHyper.getRaidGroup());
				} else {
					raidGroup = "0";
				}
				hyper.setRaidGroup(raidGroup);
				String dirInterface = null;
				// Only interface values 0xC to 0xF are kept, as a single hex digit: 13 becomes
				// "D". Any other value is stored as "0".
				if ((currHyper.getDaInterface() >= 0xC) && (currHyper.getDaInterface() <= 0xF)) {
					dirInterface = String.format("%X", currHyper.getDaInterface());
				} else {
					dirInterface = "0";
				}
				hyper.setDirectorInterface(dirInterface);
				hypersList.add(hyper);
			}
		}
		return hypersList;
	}

	/**
	 * Builds the device's ports from its primary director, if it has one, plus each alternate
	 * port. A HashSet drops duplicates according to StoragePort's equals and hashCode, and it does
	 * not keep insertion order, so the returned list has no guaranteed order.
	 */
	private List<StoragePort> createStoragePortsList(SYMAPI_DEVICE_T emcDevice) {
		Set<StoragePort> portSet = new HashSet<StoragePort>();
		// A director number of 0 means no primary port is added, and only the alternate ports are
		// used.
		if (emcDevice.getDirectorNum() != 0) {
			StoragePort port = new StoragePort();
			port.setArrayId(emcDevice.getSymid());
			port.setDevName(emcDevice.getSymDevname());
			port.setDirectorId(emcDevice.getDirectorIdent());
			port.setPhysicalName(null);
			port.setDirectorNum(emcDevice.getDirectorNum());
			port.setPortNum(emcDevice.getDirectorPortNum());
			port.setScsiTargetId(emcDevice.getTid());
			port.setScsiLuNum(emcDevice.getLun());
			port.setScsiWidth(new SYMAPI_SCSI_WIDTH_T().getEnum(emcDevice.getScsiNegotiation()).getLong());
			portSet.add(port);
		}
		for (SYMAPI_PORT_T currPort : emcDevice.getAlternatePortInfo()) {
			StoragePort port = new StoragePort();
			port.setArrayId(emcDevice.getSymid());
			port.setDevName(emcDevice.getSymDevname());
			port.setDirectorId(currPort.getDirectorIdent());
			port.setPhysicalName(null);
			port.setDirectorNum(currPort.getDirectorNum());
			port.setPortNum(currPort.getPortNum());
			port.setScsiTargetId(currPort.getTid());
			port.setScsiLuNum(currPort.getLun());
			port.setScsiWidth(new SYMAPI_SCSI_WIDTH_T().getEnum(currPort.getScsiNegotiation()).getLong());
			portSet.add(port);
		}
		// A LinkedList is returned so that setDeviceList can drain it cheaply from the head.
		return new LinkedList<>(portSet);
	}
}
