/*
 * Collects performance counters from a storage array through the shared API methods instance and
 * turns them into per-interval deltas for the array unit, its front-end, back-end and RA directors
 * and its devices, plus a snapshot of device pool usage. execute fills two objects: the new raw
 * sample, which the caller keeps as the next baseline, and the statistics computed against the
 * baseline passed in with the request. For each category the raw sample is stored first and then
 * differenced against the matching earlier raw data, whose objects are overwritten with the deltas
 * and returned as the statistics. Sampling failures are caught per category, so one failed call
 * blanks only that category's results. Pool data is neither differenced nor carried into the
 * baseline.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.EMC.ApiMethodsInitialize;
import com.sydalia.storage.agent.adaptors.requests.StatisticsAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.StatisticsAdaptorResponse;
import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData;
import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData.DirectorType;
import com.sydalia.storage.agent.tasks.objects.StorageDevicePoolStatistics;
import com.sydalia.storage.agent.tasks.objects.StoragePerformanceStatistics;
import com.sydalia.widersky.symapi.datastructs.consts.APIMETHODS;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_STAT_FLAGS_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_BACKEND_DIR_STAT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_DEV64_STAT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_DIRECTOR_STAT64_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_FRONTEND_DIR_STAT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_RA_DIR_STAT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_STAT64_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSHOWLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSTATLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSTATLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDIRSTATLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDIRSTATLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMSTAT64_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMSTAT64_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.WIDERSKY_DEVICE_POOL_T;
import com.sydalia.widersky.symapi.datastructs.entities.WIDERSKY_GETDEVICEPOOLS_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.WIDERSKY_GETDEVICEPOOLS_OUTPUT_T;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Statistics adaptor that samples one array per execute call and relies on the caller to pass back
 * the previous raw sample so that counters can be turned into deltas.
 */
public class StatisticsAdaptorEMCSYMM extends StatisticsAdaptorEMC {

    /**
     * Runs the four category handlers in a fixed order on the same pair of result objects:
     * symmPrevSample receives fresh raw counters and symmStatistics receives deltas. On a first
     * call the request's previous sample is null, so only raw data is recorded and no unit,
     * director or device statistics are set. The objects inside the request's previous sample are
     * mutated in place and end up inside symmStatistics, so the caller must not reuse that old
     * sample after this returns. Pool data goes only into symmStatistics.
     */
    @Override
    public StatisticsAdaptorResponse execute(StatisticsAdaptorRequest request) throws AdaptorException {
        LogServices logger = request.getLogger();
        logger.fine("Start Execute: EMC SYMM Statistics Adaptor for array " + request.getArrayId());
        
        long start = System.currentTimeMillis();
        StatisticsAdaptorResponse statisticsAdaptorResponse = new StatisticsAdaptorResponse();

        StoragePerformanceStatistics symmStatistics = new StoragePerformanceStatistics();
        StoragePerformanceStatistics symmPrevSample = new StoragePerformanceStatistics();

        handleUnitStatistics(request.getPrevStorageSample(), symmPrevSample, symmStatistics, request.getArrayId(), logger);
        handleDirectorStatistics(request.getPrevStorageSample(), symmPrevSample, symmStatistics, request.getArrayId(), logger);
        handleDeviceStatistics(request.getPrevStorageSample(), symmPrevSample, symmStatistics, request.getArrayId(), logger);
        handlePoolStatistics(request.getPrevStorageSample(), symmPrevSample, symmStatistics, request.getArrayId(), logger);
        
        statisticsAdaptorResponse.setStorageStatistics(symmStatistics);
        statisticsAdaptorResponse.setPrevSample(symmPrevSample);
        
        // Whole seconds by integer division; for example, 2500 ms elapsed is logged as 2.
        long totalTime = (System.currentTimeMillis() - start) / 1000;
        logger.fine("Finish Execute: EMC SYMM Statistics Adaptor for array " + request.getArrayId() + " total time in sec: " + totalTime);
        return statisticsAdaptorResponse;
    }

    /**
     * Copies one device's raw counters into a fresh data object. Reads and writes each combine the
     * plain and sequential request counts, and hits do the same. For example, 500 read requests
     * plus 100 sequential read requests give reads of 600.
     */
    private void setDevicesStatisicsDataInit(SYMAPI_DEV64_STAT_T symapi_dev64_stat_t, PerformanceStatisticsData deviceSymmPerfStat,
            String arrayId, String device_name, LogServices logger) {

        logger.fine("Start setDevicessStatisicsDataInit()");
        deviceSymmPerfStat.setTime_interval(symapi_dev64_stat_t.getTimeStamp());
        deviceSymmPerfStat.setReads(symapi_dev64_stat_t.getNumReadReqs() + symapi_dev64_stat_t.getNumSeqReadReqs());
        deviceSymmPerfStat.setRhits(symapi_dev64_stat_t.getNumReadHits() + symapi_dev64_stat_t.getNumSeqReadHits());
        deviceSymmPerfStat.setSeq_read_reqs(symapi_dev64_stat_t.getNumSeqReadReqs());
        deviceSymmPerfStat.setNum_seq_read_hits(symapi_dev64_stat_t.getNumSeqReadHits());
        deviceSymmPerfStat.setWrites(symapi_dev64_stat_t.getNumWriteReqs() + symapi_dev64_stat_t.getNumSeqWriteReqs());
        deviceSymmPerfStat.setWhits(symapi_dev64_stat_t.getNumWriteHits() + symapi_dev64_stat_t.getNumSeqWriteHits());
        deviceSymmPerfStat.setNum_seq_write_reqs(symapi_dev64_stat_t.getNumSeqWriteReqs());
        deviceSymmPerfStat.setNum_seq_write_hits(symapi_dev64_stat_t.getNumSeqWriteHits());
        // Must run after setReads and setWrites because it sums the values already stored; for
        // example, reads 600 and writes 300 give 900 total requests.
        deviceSymmPerfStat.setRwreqs(deviceSymmPerfStat.getReads() + deviceSymmPerfStat.getWrites());
        // Depends in the same way on setRhits and setWhits having run first.
        deviceSymmPerfStat.setRwhits(deviceSymmPerfStat.getRhits() + deviceSymmPerfStat.getWhits());
        deviceSymmPerfStat.setTime_for_reads(symapi_dev64_stat_t.getTimeForReads());
        deviceSymmPerfStat.setTime_for_writes(symapi_dev64_stat_t.getTimeForWrites());
        deviceSymmPerfStat.setTime_for_dev_read(symapi_dev64_stat_t.getTimeForDevRead());
        deviceSymmPerfStat.setTime_for_dev_write(symapi_dev64_stat_t.getTimeForDevWrite());
        deviceSymmPerfStat.setDev_write_waits(symapi_dev64_stat_t.getDevWriteWaits());
        deviceSymmPerfStat.setDev_read_waits(symapi_dev64_stat_t.getDevReadWaits());
        deviceSymmPerfStat.setDefrd_writes((symapi_dev64_stat_t.getNumDeferredWrites()));
        deviceSymmPerfStat.setRblocks(symapi_dev64_stat_t.getNumBlocksRead());
        deviceSymmPerfStat.setWblocks(symapi_dev64_stat_t.getNumBlocksWritten());
        deviceSymmPerfStat.setNumPrefetchedTracks(symapi_dev64_stat_t.getNumPrefetchedTracks());
        deviceSymmPerfStat.setArray_id(arrayId);
        deviceSymmPerfStat.setName(device_name);
        logger.fine("Finish setDevicessStatisicsDataInit()");
    }

    /**
     * Copies one director's counters into a data object and fills the type-specific fields from
     * whichever sub-statistics block is present. The front-end, RA and back-end blocks are checked
     * in that order; when more than one is non-null, later blocks overwrite rhits, defrd_writes,
     * rmisses or dir_type set by earlier ones.
     */
    private void setDirectorsStatisicsDataInit(SYMAPI_DIRECTOR_STAT64_T symapi_director_stat_t, PerformanceStatisticsData directorsSymmPerformanceStatistics, String arrayId, String director_name, LogServices logger) {
        logger.fine("Start setDirectorsStatisicsDataInit() for director " + symapi_director_stat_t.getDirectorNumber());
        directorsSymmPerformanceStatistics.setTime_interval(symapi_director_stat_t.getTimeStamp());
        directorsSymmPerformanceStatistics.setRwreqs(symapi_director_stat_t.getNumRwReqs());
        directorsSymmPerformanceStatistics.setReads(symapi_director_stat_t.getNumReadReqs());
        directorsSymmPerformanceStatistics.setWrites(symapi_director_stat_t.getNumWriteReqs());
        directorsSymmPerformanceStatistics.setRwhits(symapi_director_stat_t.getNumRwHits());

        // These five fields are set to 0 first so that they read 0 when the sub-statistics block
        // that would fill them is null.
        directorsSymmPerformanceStatistics.setRhits(0L);
        directorsSymmPerformanceStatistics.setDefrd_writes(0L);
        directorsSymmPerformanceStatistics.setNumPrefetchedTracks(0L);
        directorsSymmPerformanceStatistics.setNumPrefetchedTracksUsed(0L);
        directorsSymmPerformanceStatistics.setRmisses(0L);

        SYMAPI_FRONTEND_DIR_STAT_T symapi_front_end_port_t = symapi_director_stat_t.getFeDirStat();
        if (symapi_front_end_port_t != null) {
            logger.fine("Initializing front-end data...");
            // For front-end directors the read-hit figure is taken from the combined read/write
            // hit count, not from a separate read-hit counter.
            directorsSymmPerformanceStatistics.setRhits(symapi_director_stat_t.getNumRwHits());
            // Deferred writes are write requests minus device and system write-pending
            // disconnects. For example, 1000 writes with 30 device and 20 system disconnects give
            // 950.
            directorsSymmPerformanceStatistics.setDefrd_writes(
                    symapi_director_stat_t.getNumWriteReqs()-
                                    symapi_front_end_port_t.getNumDeviceWpDisconnects()-
                                            symapi_front_end_port_t.getNumSystemWpDisconnects());
            directorsSymmPerformanceStatistics.setRmisses(symapi_front_end_port_t.getNumReadMisses());
            directorsSymmPerformanceStatistics.setDir_type(DirectorType.FRONT_END);
        }

        SYMAPI_RA_DIR_STAT_T symapi_ra_dir_stat_t = symapi_director_stat_t.getRaDirStat();
        if (symapi_ra_dir_stat_t != null) {
            logger.fine("Initializing remote-end data...");
            // The RA block follows the same rules as the front-end block, but uses the RA
            // disconnect and read-miss counters.
            directorsSymmPerformanceStatistics.setRhits(symapi_director_stat_t.getNumRwHits());
            directorsSymmPerformanceStatistics.setDefrd_writes(
                    symapi_director_stat_t.getNumWriteReqs()-
                    symapi_ra_dir_stat_t.getNumDeviceWpDisconnects()-
                            symapi_ra_dir_stat_t.getNumSystemWpDisconnects());
            directorsSymmPerformanceStatistics.setRmisses(symapi_ra_dir_stat_t.getNumReadMisses());
            directorsSymmPerformanceStatistics.setDir_type(DirectorType.RA_DIR);
        }

        SYMAPI_BACKEND_DIR_STAT_T symapi_backend_dir_stat_t = symapi_director_stat_t.getBeDirStat();
        if (symapi_backend_dir_stat_t != null) {
            logger.fine("Initializing back-end data...");
            // Back-end directors get only the two prefetch counters; their rhits, defrd_writes and
            // rmisses stay at the zero set above.
            directorsSymmPerformanceStatistics.setNumPrefetchedTracks(symapi_backend_dir_stat_t.getNumPfTracks());
            directorsSymmPerformanceStatistics.setNumPrefetchedTracksUsed(symapi_backend_dir_stat_t.getNumPfTracksUsed());
            directorsSymmPerformanceStatistics.setDir_type(DirectorType.BACK_END);
        }

        directorsSymmPerformanceStatistics.setArray_id(arrayId);
        directorsSymmPerformanceStatistics.setName(director_name);
        logger.fine("Finish setDirectorsStatisicsDataInit()");
    }

    /**
     * Copies array-wide counters into the unit data object. Only the fields set here come from the
     * sample; the other fields keep whatever the new object was constructed with.
     */
    private void setUnitStatisicsDataInit(SYMAPI_STAT64_T symapi_stat_t, PerformanceStatisticsData unitSymmPerformanceStatistics, String arrayId, LogServices logger) {
        logger.fine("Start setUnitStatisicsDataInit()");
        unitSymmPerformanceStatistics.setTime_interval(symapi_stat_t.getTimeStamp());
        unitSymmPerformanceStatistics.setRwreqs(symapi_stat_t.getNumRwReqs());
        unitSymmPerformanceStatistics.setReads(symapi_stat_t.getNumReadReqs());
        unitSymmPerformanceStatistics.setWrites(symapi_stat_t.getNumWriteReqs());
        unitSymmPerformanceStatistics.setRwhits(symapi_stat_t.getNumRwHits());
        unitSymmPerformanceStatistics.setRhits(symapi_stat_t.getNumReadHits());
        unitSymmPerformanceStatistics.setWhits(symapi_stat_t.getNumWriteHits());
        unitSymmPerformanceStatistics.setRblocks(symapi_stat_t.getNumBlocksRead());
        unitSymmPerformanceStatistics.setWblocks(symapi_stat_t.getNumBlocksWritten());
        unitSymmPerformanceStatistics.setSeq_read_reqs(symapi_stat_t.getNumSeqReadReqs());
        unitSymmPerformanceStatistics.setArray_id(arrayId);
        // The unit's name is the array id itself, which is how it is identified among the other
        // named entries.
        unitSymmPerformanceStatistics.setName(arrayId);
        logger.fine("Finish setUnitStatisicsDataInit()");
    }

    @Override
    public String getIdentifier() {
        return null;
    }

    /**
     * Fetches array-wide statistics with the flag named NO_IMPLICIT_GETSTAT and converts them to a
     * data object. Any exception from the call reaches handleUnitStatistics.
     */
    private PerformanceStatisticsData sampleUnitPerfData(String arrayId, LogServices logger) throws Exception {
        APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
        PerformanceStatisticsData unitPerfData = new PerformanceStatisticsData();
        logger.fine("Start sample Statistics for the Array: " + arrayId);
        SYMSTAT64_OUTPUT_T symstat_output_t = new SYMSTAT64_OUTPUT_T();
        SYMSTAT64_INPUT_T symstat_input_t = new SYMSTAT64_INPUT_T();
        symstat_input_t.setSymid(arrayId);
        symstat_input_t.setStatFlags(SYMAPI_STAT_FLAGS_T.SYMAPI_STAT_FLAG_NO_IMPLICIT_GETSTAT.getLong());
        // The output object built above is replaced by the one returned from this call.
        symstat_output_t = emcApiMethods.SymStat64(logger, symstat_input_t);

        setUnitStatisicsDataInit(symstat_output_t.getPStat(), unitPerfData, arrayId, logger);
        logger.fine("Sampling statistics for the array: " + arrayId + " completed.");
        return unitPerfData;
    }

    /**
     * Fetches statistics for every director in one call and sorts them into three lists by the
     * director's own type code, not by the dir_type set from the sub-statistics blocks. The result
     * always holds exactly three lists in the order front-end, back-end, RA, and
     * handleDirectorStatistics reads them by index 0, 1 and 2.
     */
    private List<List<PerformanceStatisticsData>> sampleDirectorsPerfData(String arrayId, LogServices logger) throws Exception {
        APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();

        List<List<PerformanceStatisticsData>> res = new ArrayList<List<PerformanceStatisticsData>>();
        List<PerformanceStatisticsData> faDirectorPerfDataList = new ArrayList<PerformanceStatisticsData>();
        List<PerformanceStatisticsData> baDirectorPerfDataList = new ArrayList<PerformanceStatisticsData>();
        List<PerformanceStatisticsData> raDirectorPerfDataList = new ArrayList<PerformanceStatisticsData>();
        SYMDIRSTATLIST_INPUT_T symdirstat_input_t = new SYMDIRSTATLIST_INPUT_T();
        SYMDIRSTATLIST_OUTPUT_T symdirstatlist_output_t = new SYMDIRSTATLIST_OUTPUT_T();
        symdirstat_input_t.setSymid(arrayId);
        symdirstatlist_output_t = emcApiMethods.SymDirStatList(logger, symdirstat_input_t);

        for (SYMAPI_DIRECTOR_STAT64_T director : symdirstatlist_output_t.getPStatList()) {
            PerformanceStatisticsData directorsSymmPerformanceStatistics = new PerformanceStatisticsData();
            // The director number doubles as the entry's name, which calculateDirectorsStatistics
            // later uses to match directors across samples.
            setDirectorsStatisicsDataInit(director, directorsSymmPerformanceStatistics, arrayId, director.getDirectorNumber(), logger);
            DirectorType type = PerformanceStatisticsData.getDirectorFromEMCType(director.getDirectorType());
            // A director whose type matches none of the three cases is dropped. A null type makes
            // the switch throw NullPointerException, which handleDirectorStatistics catches and
            // then clears all director results.
            switch (type) {
            case FRONT_END:
                faDirectorPerfDataList.add(directorsSymmPerformanceStatistics);
                break;
            case BACK_END:
                baDirectorPerfDataList.add(directorsSymmPerformanceStatistics);
                break;
            case RA_DIR:
                raDirectorPerfDataList.add(directorsSymmPerformanceStatistics);
                break;
            }
           logger.fine("Finish sample director:" + director.getDirectorNumber());
        }
        res.add(faDirectorPerfDataList);
        res.add(baDirectorPerfDataList);
        res.add(raDirectorPerfDataList);
        return res;
    }

    /**
     * Pairs current and previous directors by name and returns one delta object per director found
     * in both samples. A director new in this sample yields nothing until the next call, and one
     * that has disappeared is simply not visited. If two previous entries share a name, the later
     * one wins in the map.
     */
    private List<PerformanceStatisticsData> calculateDirectorsStatistics(List<PerformanceStatisticsData> currentSample, List<PerformanceStatisticsData> prevSample, String arrayId, LogServices logger) {
        // The LinkedHashMap keeps insertion order, but the output order follows currentSample.
        Map<String, PerformanceStatisticsData> prevSampleMap = new LinkedHashMap<String, PerformanceStatisticsData>();
        for (PerformanceStatisticsData director : prevSample) {
            prevSampleMap.put(director.getName(), director);
        }
        logger.fine("Calculating director statistics");
        List<PerformanceStatisticsData> statistics = new ArrayList<PerformanceStatisticsData>();
        for (PerformanceStatisticsData directorCurrentSample : currentSample) {
            PerformanceStatisticsData prevDirectorSample = prevSampleMap.get(directorCurrentSample.getName());
            if (prevDirectorSample != null) {
                setDirectorsStatisicsData(directorCurrentSample, prevDirectorSample, arrayId, directorCurrentSample.getName(), logger);
                // The previous-sample object, now overwritten with deltas by the call above,
                // becomes the statistic; the current sample stays untouched for use as the next
                // baseline.
                statistics.add(prevDirectorSample);
            }
        }
        logger.fine("Calculated director statistics");
        return statistics;
    }

    /**
     * Fetches statistics for every device in one call and converts each one with
     * setDevicesStatisicsDataInit, keeping the order returned by the call. Devices are named by
     * the device name in the sample, which is the key used when they are later differenced against
     * the previous sample.
     */
    private List<PerformanceStatisticsData> sampleDevicesPerfData(String arrayId, boolean isImpicit, LogServices logger) throws Exception {
        APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
        List<PerformanceStatisticsData> devicePerfDataList = new ArrayList<PerformanceStatisticsData>();
        SYMDEVSTATLIST_INPUT_T symdevstat_input_t = new SYMDEVSTATLIST_INPUT_T();
        SYMDEVSTATLIST_OUTPUT_T symdevstat_output_t = new SYMDEVSTATLIST_OUTPUT_T();
        symdevstat_input_t.setSymid(arrayId);
        symdevstat_input_t.setStatFlags(SYMAPI_STAT_FLAGS_T.SYMAPI_STAT_FLAG_NO_IMPLICIT_GETSTAT.getLong());
        symdevstat_output_t = emcApiMethods.SymDevStatList(logger, symdevstat_input_t);

        for (SYMAPI_DEV64_STAT_T device : symdevstat_output_t.getPStatList()) {
            logger.fine("Sample statistics for device: " + device.getSymdevname());
            PerformanceStatisticsData deviceSymmPerformanceStatistics = new PerformanceStatisticsData();
            setDevicesStatisicsDataInit(device, deviceSymmPerformanceStatistics, arrayId, device.getSymdevname(), logger);
            devicePerfDataList.add(deviceSymmPerformanceStatistics);
            logger.fine("Finish sample device: " + device.getSymdevname());
        }
        return devicePerfDataList;
    }

    /**
     * Turns the previous director sample into the delta between two samples, field by field. Time
     * intervals are subtracted as timestamps; for example, a current 1600 and a previous 1000 give
     * 600.
     */
    private void setDirectorsStatisicsData(PerformanceStatisticsData directorsSymmPerfStat, PerformanceStatisticsData prevDirectorsSymmPerfStat, String arrayId, String director_name, LogServices logger) {
        // The previous sample object is reused to hold the computed deltas
        PerformanceStatisticsData statistic = prevDirectorsSymmPerfStat;
        // This runs before the overflow check, so the elapsed interval is kept even when the
        // counters are zeroed. After this line the previous object's time_interval already holds
        // the delta, and that is the value isOverflowOccurs sees.
        statistic.setTime_interval(directorsSymmPerfStat.getTime_interval() - prevDirectorsSymmPerfStat.getTime_interval());
        
        // On counter overflow all deltas below become zero
        if (isOverflowOccurs(prevDirectorsSymmPerfStat, directorsSymmPerfStat)) {
            // Only the local reference changes; both names then point to the previous object, so
            // each subtraction below is a value minus itself.
            directorsSymmPerfStat=prevDirectorsSymmPerfStat;
        }
        
        // Every line reads the previous field before writing the same field on the same object, so
        // the in-place update is correct field by field. Reading a field after it has been
        // overwritten would use the delta instead of the old counter.
        statistic.setRwreqs(directorsSymmPerfStat.getRwreqs() - prevDirectorsSymmPerfStat.getRwreqs());
        statistic.setReads(directorsSymmPerfStat.getReads() - prevDirectorsSymmPerfStat.getReads());
        statistic.setWrites(directorsSymmPerfStat.getWrites() - prevDirectorsSymmPerfStat.getWrites());
        statistic.setRwhits(directorsSymmPerfStat.getRwhits() - prevDirectorsSymmPerfStat.getRwhits());
        statistic.setDefrd_writes(directorsSymmPerfStat.getDefrd_writes() - prevDirectorsSymmPerfStat.getDefrd_writes());
        statistic.setRmisses(directorsSymmPerfStat.getRmisses() - prevDirectorsSymmPerfStat.getRmisses());
        statistic.setRhits(directorsSymmPerfStat.getRhits() - prevDirectorsSymmPerfStat.getRhits());
        statistic.setNumPrefetchedTracks(directorsSymmPerfStat.getNumPrefetchedTracks() - prevDirectorsSymmPerfStat.getNumPrefetchedTracks());
        statistic.setNumPrefetchedTracksUsed(directorsSymmPerfStat.getNumPrefetchedTracksUsed() - prevDirectorsSymmPerfStat.getNumPrefetchedTracksUsed());
        statistic.setNum_seq_read_hits(directorsSymmPerfStat.getNum_seq_read_hits() - prevDirectorsSymmPerfStat.getNum_seq_read_hits());
        statistic.setNum_seq_write_reqs(directorsSymmPerfStat.getNum_seq_write_reqs() - prevDirectorsSymmPerfStat.getNum_seq_write_reqs());
        statistic.setNum_seq_write_hits(directorsSymmPerfStat.getNum_seq_write_hits() - prevDirectorsSymmPerfStat.getNum_seq_write_hits());
        statistic.setTime_for_reads(directorsSymmPerfStat.getTime_for_reads() - prevDirectorsSymmPerfStat.getTime_for_reads());
        statistic.setTime_for_writes(directorsSymmPerfStat.getTime_for_writes() - prevDirectorsSymmPerfStat.getTime_for_writes());
        statistic.setTime_for_dev_read(directorsSymmPerfStat.getTime_for_dev_read() - prevDirectorsSymmPerfStat.getTime_for_dev_read());
        statistic.setTime_for_dev_write(directorsSymmPerfStat.getTime_for_dev_write() - prevDirectorsSymmPerfStat.getTime_for_dev_write());
        statistic.setDev_write_waits(directorsSymmPerfStat.getDev_write_waits() - prevDirectorsSymmPerfStat.getDev_write_waits());
        statistic.setDev_read_waits(directorsSymmPerfStat.getDev_read_waits() - prevDirectorsSymmPerfStat.getDev_read_waits());
        // Directors carry no write-hit or block counts, so these fields are forced to 0 rather
        // than differenced.
        statistic.setWhits(0L);
        statistic.setRblocks(0L);
        statistic.setWblocks(0L);
        statistic.setArray_id(arrayId);
        statistic.setName(director_name);
    }
    
    /**
     * Takes a point-in-time list of device pools with their used size and does not difference it
     * against anything. Any exception from the pool call or the loop is logged at fine level and
     * swallowed. The list built so far is still returned, so the result can be partial or empty.
     */
    private List<StorageDevicePoolStatistics> sampleDevPools(String arrayId, LogServices logger){
        APIMETHODS emcApiMethods = ApiMethodsInitialize.getEmcApiMethodsInstance();
        List<StorageDevicePoolStatistics> pools = new ArrayList<StorageDevicePoolStatistics>();

        WIDERSKY_GETDEVICEPOOLS_INPUT_T input = new WIDERSKY_GETDEVICEPOOLS_INPUT_T();
        input.setUnitId(arrayId);
        

        SYMDEVSHOWLIST_INPUT_T symdevshowlist_input_t = new SYMDEVSHOWLIST_INPUT_T();
        symdevshowlist_input_t.setSymid(arrayId);

        try {
            WIDERSKY_GETDEVICEPOOLS_OUTPUT_T output = emcApiMethods.SymGetDevicePools(
                    logger, input);

            for (WIDERSKY_DEVICE_POOL_T tierData : output.getDevicePoolsList()) {

                    // Pools with 1 MB or less in use are skipped; for example, a used size of 1 is
                    // dropped and 2 is kept.
                    if (tierData.getUsedMb() > 1) {
                        StorageDevicePoolStatistics newPool = new StorageDevicePoolStatistics();
                        newPool.setDeviceName(tierData.getDeviceName());
                        // The technology type is always recorded as 0 here.
                        newPool.setTechType(0L);
                        newPool.setPoolName(tierData.getPoolName());
                        newPool.setUnitId(tierData.getUnitId());
                        newPool.setUsedMB(tierData.getUsedMb());
                        pools.add(newPool);
                    }

                }
            
            logger.fine("Sampling storage device pools for EMC Symm "
                    + arrayId + " completed.");
        } catch (Exception e) {
            logger.fine("Sampling storage device pools for EMC Symm "
                    + arrayId + " failed due to error: "
                    + e.getMessage() + ".");
        }
        
        return pools;

    }
    
    /**
     * Samples unit counters and stores them as the next baseline. When the old sample has unit
     * data, that old object is handed to setUnitStatisicsData together with the new sample and is
     * then stored as the result. On any exception both the result and the new baseline are nulled,
     * so the next call has nothing to difference against and produces no unit statistic.
     */
    private void handleUnitStatistics(StoragePerformanceStatistics oldData,
                                      StoragePerformanceStatistics newOldData,
                                      StoragePerformanceStatistics statistics,
                                      String arrayId, LogServices logger) {
        try {
            PerformanceStatisticsData unitPerfData = sampleUnitPerfData(arrayId, logger);
            newOldData.setUnitPerformanceStatistics(unitPerfData);
            if (oldData != null && oldData.getUnitPerformanceStatistics() != null) {
                PerformanceStatisticsData prevUnitPerfData = oldData.getUnitPerformanceStatistics();
                setUnitStatisicsData(unitPerfData, prevUnitPerfData, arrayId, logger);
                statistics.setUnitPerformanceStatistics(prevUnitPerfData);
                logger.finer("Old UnitStatisicsData: " + oldData.getUnitPerformanceStatistics().toString());
                logger.finer("After setUnitStatisicsData: " + statistics.getUnitPerformanceStatistics().toString());
            }
        } catch (Exception e) {
            logger.log(1, "7900402", e);
            statistics.setUnitPerformanceStatistics(null);
            newOldData.setUnitPerformanceStatistics(null);
        }
        logger.fine("Finish calculating statistics for the array: " + arrayId);
    }
    
    /**
     * Samples all directors, stores the three raw lists as the next baseline, and, when an old
     * sample exists, differences each list that the old sample actually has. A type whose old list
     * is null gets a null statistics list for this call. On any exception all six director lists
     * are nulled, so the next call starts without a director baseline.
     */
    private void handleDirectorStatistics(StoragePerformanceStatistics oldData,
                                         StoragePerformanceStatistics newOldData,
                                         StoragePerformanceStatistics statistics,
                                         String arrayId, LogServices logger) {
        logger.fine("Start calculating statistics for directors");
        try {
            List<List<PerformanceStatisticsData>> dirsList = sampleDirectorsPerfData(arrayId, logger);
            List<PerformanceStatisticsData> faList = dirsList.get(0);
            List<PerformanceStatisticsData> baList = dirsList.get(1);
            List<PerformanceStatisticsData> raList = dirsList.get(2);
            logger.fine("Finished sampling directors");
            newOldData.setFrontEndDirectorsPerformanceStatisticsList(faList);
            newOldData.setBackEndDirectorsPerformanceStatisticsList(baList);
            newOldData.setRaDirectorsPerformanceStatisticsList(raList);
            if (oldData != null) {
                List<PerformanceStatisticsData> faStatistics = null;
                List<PerformanceStatisticsData> baStatistics = null;
                List<PerformanceStatisticsData> raStatistics = null;
                if (oldData.getFrontEndDirectorsPerformanceStatisticsDataList() != null) {
                    faStatistics = calculateDirectorsStatistics(faList, oldData.getFrontEndDirectorsPerformanceStatisticsDataList(), arrayId, logger);
                }
                if (oldData.getBackEndDirectorsPerformanceStatisticsDataList() != null) {
                    baStatistics = calculateDirectorsStatistics(baList, oldData.getBackEndDirectorsPerformanceStatisticsDataList(), arrayId, logger);
                }
                if (oldData.getRaDirectorsPerformanceStatisticsDataList() != null) {
                    raStatistics = calculateDirectorsStatistics(raList, oldData.getRaDirectorsPerformanceStatisticsDataList(), arrayId, logger);
                }
                statistics.setFrontEndDirectorsPerformanceStatisticsList(faStatistics);
                statistics.setBackEndDirectorsPerformanceStatisticsList(baStatistics);
                statistics.setRaDirectorsPerformanceStatisticsList(raStatistics);
            }
        } catch (Exception e) {
            logger.log(1, "7900402", e);
            newOldData.setFrontEndDirectorsPerformanceStatisticsList(null);
            newOldData.setBackEndDirectorsPerformanceStatisticsList(null);
            newOldData.setRaDirectorsPerformanceStatisticsList(null);
            statistics.setFrontEndDirectorsPerformanceStatisticsList(null);
            statistics.setBackEndDirectorsPerformanceStatisticsList(null);
            statistics.setRaDirectorsPerformanceStatisticsList(null);
        }
        logger.fine("Finished calculating statistics for directors");
    }
    
    /**
     * Samples device counters, stores them as the next baseline, and differences them through
     * calculateDevicesStatistics only when the old sample holds device data. Failure nulls both
     * the baseline and the result, just as it does for the unit.
     */
    private void handleDeviceStatistics(StoragePerformanceStatistics oldData,
                                         StoragePerformanceStatistics newOldData,
                                         StoragePerformanceStatistics statistics,
                                         String arrayId, LogServices logger) {
        logger.fine("Start sample Statistics for Devices.");
        try {
            // The false argument is passed for the parameter named isImpicit.
            List<PerformanceStatisticsData> devicesList = sampleDevicesPerfData(arrayId, false, logger);
            logger.fine("Sampled performance for devices.");
            newOldData.setDevicesPerformanceStatistics(devicesList);
            if (oldData != null && oldData.getDevicesPerformanceStatistics() != null) {
                logger.fine("Calculating statistics for devices.");
                List<PerformanceStatisticsData> deviceStatistics = calculateDevicesStatistics(devicesList, oldData.getDevicesPerformanceStatistics(), arrayId, logger);
                statistics.setDevicesPerformanceStatistics(deviceStatistics);
            }
        } catch (Exception e) {
            logger.log(1, "7900402", e);
            newOldData.setDevicesPerformanceStatistics(null);
            statistics.setDevicesPerformanceStatistics(null);
        }
        logger.fine("Finished calculating statistics for devices.");
    }
    
    /**
     * Stores the current pool snapshot directly as the statistic and leaves newOldData untouched,
     * since pool data is not differenced. The oldData parameter is not read here. sampleDevPools
     * handles its own exceptions from the pool call, so a failure there shows up as an empty or
     * partial list rather than a null.
     */
    private void handlePoolStatistics(StoragePerformanceStatistics oldData,
                                        StoragePerformanceStatistics newOldData,
                                        StoragePerformanceStatistics statistics,
                                        String arrayId, LogServices logger) {
        logger.fine("Start sample of device pools");
        List<StorageDevicePoolStatistics> devPoolList =  sampleDevPools(arrayId, logger);
        statistics.setDevicePoolPerformanceStatistics(devPoolList);
        
    }


}
