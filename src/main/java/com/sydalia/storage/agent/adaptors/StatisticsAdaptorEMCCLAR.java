/*
 * Samples performance counters from an array through the shared EMC API methods instance and turns
 * them into statistics. Per-device counters come from ClarDevStatList and unit counters from
 * ClarSpStat. Each is mapped into PerformanceStatisticsData and stored unchanged in a "previous
 * sample". When the request already carries an earlier sample, the inherited calculation methods
 * combine old and new values into the reported statistics. Device pools are read on every call.
 * The response returns both objects, so the raw sample can be passed back as the request's
 * previous sample on a later call.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.EMC.ApiMethodsInitialize;
import com.sydalia.storage.agent.adaptors.requests.StatisticsAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.StatisticsAdaptorResponse;
import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData;
import com.sydalia.storage.agent.tasks.objects.StorageDevicePoolStatistics;
import com.sydalia.storage.agent.tasks.objects.StorageDiskTypesEnum;
import com.sydalia.storage.agent.tasks.objects.StoragePerformanceStatistics;
import com.sydalia.widersky.symapi.datastructs.consts.APIMETHODS;
import com.sydalia.widersky.symapi.datastructs.consts.CLARAPI_SP_IDENT_T;
import com.sydalia.widersky.symapi.datastructs.consts.CLARAPI_STAT_FLAGS_T;
import com.sydalia.widersky.symapi.datastructs.consts.EXCEPTION;
import com.sydalia.widersky.symapi.datastructs.entities.CLARAPI_DEV_STAT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARAPI_SP_STAT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARDEVSTATLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARDEVSTATLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSPSTAT_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSPSTAT_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSHOWLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.WIDERSKY_DEVICE_POOL_T;
import com.sydalia.widersky.symapi.datastructs.entities.WIDERSKY_GETDEVICEPOOLS_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.WIDERSKY_GETDEVICEPOOLS_OUTPUT_T;

import java.util.ArrayList;
import java.util.List;

public class StatisticsAdaptorEMCCLAR extends StatisticsAdaptorEMC {

    @Override
    public StatisticsAdaptorResponse execute(StatisticsAdaptorRequest request) throws AdaptorException {

        APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
        LogServices logger = request.getLogger(); 
        logger.fine("Start Execute: EMC CLAR Statistics Adaptor for array "+ request.getArrayId());
        long start = System.currentTimeMillis();
        StatisticsAdaptorResponse statisticsAdaptorResponse = new StatisticsAdaptorResponse();

        try {
            StoragePerformanceStatistics clarStatistics = new StoragePerformanceStatistics();
            StoragePerformanceStatistics clarPrevSample = new StoragePerformanceStatistics();
            
            // This empty output object is replaced by the value that ClarDevStatList returns.
            CLARDEVSTATLIST_OUTPUT_T clardevstat_output_t = new CLARDEVSTATLIST_OUTPUT_T();
            CLARDEVSTATLIST_INPUT_T clardevstat_input_t = new CLARDEVSTATLIST_INPUT_T();
            clardevstat_input_t.setClarid(request.getArrayId());
            clardevstat_output_t = emcApiMethods.ClarDevStatList(logger, clardevstat_input_t);

            List<PerformanceStatisticsData> deviceList = sampleDevicesPerfData(logger, clardevstat_output_t.getPDeviceList(), request.getArrayId());
            clarPrevSample.setDevicesPerformanceStatistics(deviceList);
            // Statistics need two samples; the first call only primes clarPrevSample with the
            // counters for the next call.
            if (request.getPrevStorageSample() != null) {
                List<PerformanceStatisticsData> devicesStatistics = calculateDevicesStatistics(deviceList, request.getPrevStorageSample().getDevicesPerformanceStatistics(), request.getArrayId(), logger);
                clarStatistics.setDevicesPerformanceStatistics(devicesStatistics);
                logger.fine("Finished calculating statistics for " + devicesStatistics.size() + " Clariion devices.");
            }

            PerformanceStatisticsData unitPerfData = sampleUnitPerfData(request.getArrayId(), false, logger);
            //in ClarSpStat doesn't support the following metrics- override and set to zero 
            unitPerfData.setRwhits(0L);
            unitPerfData.setRhits(0L);
            unitPerfData.setWhits(0L);
            clarPrevSample.setUnitPerformanceStatistics(unitPerfData);
            if (request.getPrevStorageSample() != null) {
                PerformanceStatisticsData prevUnitPerfData = request.getPrevStorageSample().getUnitPerformanceStatistics();
                // The object reported as unit statistics is the previous sample's own unit object,
                // after setUnitStatisicsData has run with the new sample. The request's stored
                // previous sample is therefore the same object that goes into the response.
                setUnitStatisicsData(unitPerfData, prevUnitPerfData, request.getArrayId(), logger);
                clarStatistics.setUnitPerformanceStatistics(prevUnitPerfData);
                // Both log lines print the same object, because clarStatistics now refers to
                // prevUnitPerfData.
                logger.fine("Old UnitStatisicsData: " + request.getPrevStorageSample().getUnitPerformanceStatistics().toString());
                logger.fine("After setUnitStatisicsData: " + clarStatistics.getUnitPerformanceStatistics().toString());
            } 

            logger.fine("Finish sample Statistics for the Array: " + request.getArrayId());
            
            // Pools are attached only to the computed statistics, never to clarPrevSample, so they
            // are not carried into the next call.
            List<StorageDevicePoolStatistics> storDevPools = sampleDevPools(request.getArrayId(), logger);
            clarStatistics.setDevicePoolPerformanceStatistics(storDevPools);

            statisticsAdaptorResponse.setStorageStatistics(clarStatistics);
            statisticsAdaptorResponse.setPrevSample(clarPrevSample);

        } catch (EXCEPTION e) {
            // Both branches log under the same code. The API's EXCEPTION supplies its text through
            // getErrorMessage, while any other exception uses getMessage.
            logger.log(1, "7900402", e);
            throw new AdaptorException(e.getErrorMessage());
        } catch (Exception e) {
            logger.log(1, "7900402", e);
            throw new AdaptorException(e.getMessage());
        }
        // Integer division truncates to whole seconds, so 2999 ms is logged as 2.
        long totalTime = (System.currentTimeMillis() - start) / 1000L;
        logger.fine("Finish Execute: EMC CLAR Statistics Adaptor for array " + request.getArrayId() + " total time in sec: "+totalTime);
        return statisticsAdaptorResponse;
    }

    /**
     * Copies one device's raw counters, using read plus write for the combined fields. For
     * example, 120 read requests and 30 write requests give rwreqs 150. The device timestamp is
     * stored in time_interval. Sequential reads and deferred writes are always 0, and the device
     * name comes from getDevName.
     */
    private void setDevicesStatisicsDataInit(CLARAPI_DEV_STAT_T p_stat, PerformanceStatisticsData deviceClarPerfStat, String arrayId, LogServices logger) {
        logger.fine("Start setDevicessStatisicsDataInit()");
        deviceClarPerfStat.setTime_interval(p_stat.getTimestamp());
        deviceClarPerfStat.setRwreqs(p_stat.getNumReadReqs() + p_stat.getNumWriteReqs());
        deviceClarPerfStat.setReads(p_stat.getNumReadReqs());
        deviceClarPerfStat.setWrites(p_stat.getNumWriteReqs());
        deviceClarPerfStat.setRwhits(p_stat.getReadCacheHits() + p_stat.getWriteCacheHits());
        deviceClarPerfStat.setRhits(p_stat.getReadCacheHits());
        deviceClarPerfStat.setWhits(p_stat.getWriteCacheHits());
        deviceClarPerfStat.setRblocks(p_stat.getNumBlocksRead());
        deviceClarPerfStat.setWblocks(p_stat.getNumBlocksWritten());
        deviceClarPerfStat.setSeq_read_reqs(0L);
        deviceClarPerfStat.setDefrd_writes(0L);
        deviceClarPerfStat.setArray_id(arrayId);
        deviceClarPerfStat.setName(p_stat.getDevName());
        deviceClarPerfStat.setTime_for_reads(p_stat.getReadResponseTime());
        deviceClarPerfStat.setTime_for_writes(p_stat.getWriteResponseTime());
        logger.fine("Finish setDevicessStatisicsDataInit()");
    } 

    /**
     * The unit-level mapping adds reads and writes the same way as the device mapping, but it
     * differs in three ways. All hit counts are 0. No response times or deferred writes are set.
     * The array id serves as both array id and name.
     */
    private void setUnitStatisicsDataInit(CLARAPI_SP_STAT_T clarapi_sp_stat_t, PerformanceStatisticsData unitClarPerfStat, String arrayId, LogServices logger) {

        logger.fine("Start setUnitStatisicsDataInit()");
        unitClarPerfStat.setTime_interval(clarapi_sp_stat_t.getTimestamp());
        unitClarPerfStat.setRwreqs(clarapi_sp_stat_t.getNumReadReqs() + clarapi_sp_stat_t.getNumWriteReqs());
        unitClarPerfStat.setReads(clarapi_sp_stat_t.getNumReadReqs());
        unitClarPerfStat.setWrites(clarapi_sp_stat_t.getNumWriteReqs());
        unitClarPerfStat.setRwhits(0L);
        unitClarPerfStat.setRhits(0L);
        unitClarPerfStat.setWhits(0L);
        unitClarPerfStat.setRblocks(clarapi_sp_stat_t.getNumBlocksRead());
        unitClarPerfStat.setWblocks(clarapi_sp_stat_t.getNumBlocksWritten());
        unitClarPerfStat.setSeq_read_reqs(0L);
        unitClarPerfStat.setArray_id(arrayId);
        unitClarPerfStat.setName(arrayId);
        logger.fine("Finish setUnitStatisicsDataInit()");
    }

    /**
     * Asks ClarSpStat for the stat identified by CLARAPI_SP_IDENT_ALL and maps only its getPSpStat
     * result. isImplicit selects the implicit-statget flag instead of no flags; execute always
     * passes false.
     */
    private PerformanceStatisticsData sampleUnitPerfData(String arrayId, boolean isImplicit, LogServices logger) throws Exception {
        APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
        
        PerformanceStatisticsData unitPerfData = new PerformanceStatisticsData();
     
        logger.fine("Start sample Statistics for the Array: " + arrayId);
        CLARSPSTAT_OUTPUT_T clarspstat_output_t = new CLARSPSTAT_OUTPUT_T();
        CLARSPSTAT_INPUT_T clarspstat_input_t = new CLARSPSTAT_INPUT_T();
        clarspstat_input_t.setClarid(arrayId);
        clarspstat_input_t.setSpident(CLARAPI_SP_IDENT_T.CLARAPI_SP_IDENT_ALL.getLong());
        if (isImplicit) {
            clarspstat_input_t.setFlags(CLARAPI_STAT_FLAGS_T.CLARAPI_STAT_FLAGS_IMPLICIT_STATGET.getLong());
        } else {
            clarspstat_input_t.setFlags(CLARAPI_STAT_FLAGS_T.CLARAPI_STAT_FLAGS_NONE.getLong());
        }

        clarspstat_output_t = emcApiMethods.ClarSpStat(logger, clarspstat_input_t);

        setUnitStatisicsDataInit(clarspstat_output_t.getPSpStat(), unitPerfData, arrayId, logger);
        logger.fine("Sampling statistics for the array: " + arrayId + " completed.");

        return unitPerfData;
    }
    
    /**
     * Builds one entry per device, in the order the API listed them. An empty list gives an empty
     * result, and a null list throws a NullPointerException at devices.size().
     */
    private List<PerformanceStatisticsData> sampleDevicesPerfData(LogServices logger, List<CLARAPI_DEV_STAT_T> devices, String arrayId) throws EXCEPTION {

        List<PerformanceStatisticsData> devicePerfDataList = new ArrayList<>();
        logger.fine("Update statistics data structures for " + devices.size() + " Devices");
        for (CLARAPI_DEV_STAT_T device : devices) {
            PerformanceStatisticsData devicePerformanceStatisticsData = new PerformanceStatisticsData();
            setDevicesStatisicsDataInit(device, devicePerformanceStatisticsData, arrayId, logger);
            logger.fine("After setDevicessStatisicsDataInit: " + devicePerformanceStatisticsData.toString());
            devicePerfDataList.add(devicePerformanceStatisticsData);
        }
        logger.fine("Finish sample Statistics for " + devices.size() + " Devices");
        return devicePerfDataList;
    }


    
    /**
     * Returns whatever pools were collected before any exception. A failure mid-loop, such as a
     * null tech type, leaves a partial list and only logs at fine level.
     */
    private List<StorageDevicePoolStatistics> sampleDevPools(String arrayId, LogServices logger) {
        APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
        List<StorageDevicePoolStatistics> pools = new ArrayList<StorageDevicePoolStatistics>();

        WIDERSKY_GETDEVICEPOOLS_INPUT_T input = new WIDERSKY_GETDEVICEPOOLS_INPUT_T();
        input.setUnitId(arrayId);
        SYMDEVSHOWLIST_INPUT_T symdevshowlist_input_t = new SYMDEVSHOWLIST_INPUT_T();
        symdevshowlist_input_t.setSymid(arrayId);

        try {
            WIDERSKY_GETDEVICEPOOLS_OUTPUT_T output = emcApiMethods.ClarGetDevicePools(logger, input); 
            for (WIDERSKY_DEVICE_POOL_T tierData : output.getDevicePoolsList()) {
                // With usedMb 2 the pool is kept; with 0 or 1 it is skipped.
                if (tierData.getUsedMb() > 1) { //filter cases where dev pool that shown but not in use (if usedMb == 0, or == 1) 
                    StorageDiskTypesEnum techType = StorageDiskTypesEnum.DISK_TYPE_UNKNOWN;
                    StorageDevicePoolStatistics newPool = new StorageDevicePoolStatistics();
                    newPool.setDeviceName(tierData.getDeviceName());
                    // Matching ignores case. Any other value, such as an empty string, leaves
                    // DISK_TYPE_UNKNOWN.
                    if (tierData.getTechType().equalsIgnoreCase("FC")) {
                        techType = StorageDiskTypesEnum.DISK_TYPE_FC;
                    } else {
                        if (tierData.getTechType().equalsIgnoreCase("FLASH")) {
                            techType = StorageDiskTypesEnum.DISK_TYPE_EFD;
                        } else {
                            if (tierData.getTechType().equalsIgnoreCase("SATA")) {
                                techType = StorageDiskTypesEnum.DISK_TYPE_SATA;
                            } else {
                                if (tierData.getTechType().equalsIgnoreCase("SAS")) {
                                    techType = StorageDiskTypesEnum.DISK_TYPE_SAS;
                                } 
                            }
                        }
                    }
                    // The enum's ordinal is stored, so reordering StorageDiskTypesEnum changes the
                    // numbers written for each type.
                    newPool.setTechType(techType.ordinal());
                    newPool.setPoolName(tierData.getPoolName());
                    newPool.setUnitId(tierData.getUnitId());
                    newPool.setUsedMB(tierData.getUsedMb());
                    pools.add(newPool);
                }
            }
            logger.fine("Sampling storage device pools for EMC Symm " + arrayId + " completed.");
        } catch (Exception e) {
            logger.fine("Sampling storage device pools for EMC Symm " + arrayId + " failed due to error: " + e.getMessage() + ".");
        }
        return pools;
    }
}
