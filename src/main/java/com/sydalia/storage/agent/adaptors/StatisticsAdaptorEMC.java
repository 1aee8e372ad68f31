/*
 * Turns two successive raw counter samples of a storage array into per-interval deltas, either per
 * device or for the whole unit. calculateDevicesStatistics pairs each current device with its
 * previous entry by name and passes each pair to setDevicesStatisicsData, while
 * setUnitStatisicsData handles one unit-level pair. Both setters write the deltas into the
 * previous sample object and check isOverflowOccurs first. Any counter that went down therefore
 * turns the whole sample into zero deltas, while the elapsed time is still reported.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.adaptors.requests.StatisticsAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.StatisticsAdaptorResponse;
import com.sydalia.storage.agent.tasks.objects.PerformanceStatisticsData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class StatisticsAdaptorEMC implements AdaptorAPI<StatisticsAdaptorRequest, StatisticsAdaptorResponse> {	
	@Override
	public String getIdentifier() {
		return null;
	}
	
	protected List<PerformanceStatisticsData> calculateDevicesStatistics(List<PerformanceStatisticsData> currentSample, List<PerformanceStatisticsData> prevSample, String arrayId, LogServices logger) {
		// Indexed by device name; if the previous sample lists a name twice, the later entry wins.
		Map<String, PerformanceStatisticsData> prevSampleMap = new LinkedHashMap<String, PerformanceStatisticsData>();
		for(PerformanceStatisticsData device : prevSample){
			prevSampleMap.put(device.getName(), device);
		}
		
		
		List<PerformanceStatisticsData> statistics = new ArrayList<PerformanceStatisticsData>();
		// Output follows the order of the current sample, and a device with no previous entry is
		// dropped because no delta can be formed for it.
		for(PerformanceStatisticsData deviceCurrentSample : currentSample){
			PerformanceStatisticsData prevSampleDevice = prevSampleMap.get(deviceCurrentSample.getName());
			
			if(prevSampleDevice != null){
				setDevicesStatisicsData(deviceCurrentSample, prevSampleDevice, arrayId, deviceCurrentSample.getName(), logger);
				// The object added is the previous-sample entry, now holding deltas, so the
				// caller's prevSample list is changed in place and its paired entries no longer
				// hold raw counters.
				statistics.add(prevSampleDevice);
			}
		}
		
		return statistics;
	}
	
	protected void setDevicesStatisicsData(PerformanceStatisticsData devicePerfStatData, PerformanceStatisticsData prevDevicePerfStatData, String arrayId, String device_name, LogServices logger){
		
    	//the previous sample object is reused to hold the deltas
		PerformanceStatisticsData statistic = prevDevicePerfStatData;
		// Computed before the overflow check, so the real elapsed time survives even when every
		// counter delta is forced to zero; for example, intervals 300 and 360 give 60.
		statistic.setTime_interval(devicePerfStatData.getTime_interval() - prevDevicePerfStatData.getTime_interval());
		
    	if(isOverflowOccurs(prevDevicePerfStatData, devicePerfStatData)){
    		//a counter wrapped, so report zero deltas
    		devicePerfStatData = prevDevicePerfStatData;
    	}
    	// Each getter on the previous sample is read before its own setter overwrites it, so the
    	// in-place reuse still subtracts raw values. After the swap, both operands are the same
    	// object and every difference comes out as zero.
    	statistic.setRwreqs(devicePerfStatData.getRwreqs() - prevDevicePerfStatData.getRwreqs());
    	statistic.setReads(devicePerfStatData.getReads() - prevDevicePerfStatData.getReads());
    	statistic.setWrites(devicePerfStatData.getWrites() - prevDevicePerfStatData.getWrites());
    	statistic.setRwhits(devicePerfStatData.getRwhits() - prevDevicePerfStatData.getRwhits());
    	statistic.setRhits(devicePerfStatData.getRhits() - prevDevicePerfStatData.getRhits());
    	statistic.setWhits(devicePerfStatData.getWhits() - prevDevicePerfStatData.getWhits());
    	statistic.setRblocks(devicePerfStatData.getRblocks() - prevDevicePerfStatData.getRblocks());
    	statistic.setWblocks(devicePerfStatData.getWblocks() - prevDevicePerfStatData.getWblocks());
    	statistic.setSeq_read_reqs(devicePerfStatData.getSeq_read_reqs() - prevDevicePerfStatData.getSeq_read_reqs());
    	statistic.setDefrd_writes(devicePerfStatData.getDefrd_writes() - prevDevicePerfStatData.getDefrd_writes());
    	statistic.setNum_seq_read_hits(devicePerfStatData.getNum_seq_read_hits() - prevDevicePerfStatData.getNum_seq_read_hits());
    	statistic.setNum_seq_write_reqs(devicePerfStatData.getNum_seq_write_reqs() - prevDevicePerfStatData.getNum_seq_write_reqs());
    	statistic.setNum_seq_write_hits(devicePerfStatData.getNum_seq_write_hits() - prevDevicePerfStatData.getNum_seq_write_hits());
    	statistic.setTime_for_reads(devicePerfStatData.getTime_for_reads() - prevDevicePerfStatData.getTime_for_reads());
    	statistic.setTime_for_writes(devicePerfStatData.getTime_for_writes() - prevDevicePerfStatData.getTime_for_writes());
    	statistic.setTime_for_dev_read(devicePerfStatData.getTime_for_dev_read() - prevDevicePerfStatData.getTime_for_dev_read());
    	statistic.setTime_for_dev_write(devicePerfStatData.getTime_for_dev_write() - prevDevicePerfStatData.getTime_for_dev_write());
    	statistic.setDev_write_waits(devicePerfStatData.getDev_write_waits() - prevDevicePerfStatData.getDev_write_waits());
    	statistic.setDev_read_waits(devicePerfStatData.getDev_read_waits() - prevDevicePerfStatData.getDev_read_waits());
    	statistic.setNumPrefetchedTracks(devicePerfStatData.getNumPrefetchedTracks() - prevDevicePerfStatData.getNumPrefetchedTracks());
    	// Fields not assigned in this method, such as rmisses, keep the previous sample's raw
    	// values in the returned object.
    	statistic.setArray_id(arrayId);
    	statistic.setName(device_name);
    	
    	// Hit deltas are capped at their request deltas; for example, a writes delta of 10 with a
    	// write-hits delta of 12 stores 10 as write hits.
    	if(statistic.getWhits() > statistic.getWrites() ){
    		statistic.setWhits(statistic.getWrites());
		}
    	
    	if(statistic.getRhits() > statistic.getReads() ){
    		statistic.setRhits(statistic.getReads());
		}
	}
	
	protected void setUnitStatisicsData(PerformanceStatisticsData unitPerformanceStatisticsData, PerformanceStatisticsData oldUnitPerformanceStatisticsData, String arrayId, LogServices logger){
		//the previous sample object is reused to hold the deltas
		PerformanceStatisticsData statistic = oldUnitPerformanceStatisticsData;
		// As with devices, the interval is taken before the overflow check so that it is kept when
		// the counters are zeroed.
		statistic.setTime_interval(unitPerformanceStatisticsData.getTime_interval() - oldUnitPerformanceStatisticsData.getTime_interval());
		
    	
    	if(isOverflowOccurs(oldUnitPerformanceStatisticsData, unitPerformanceStatisticsData)){
    		//a counter wrapped, so report zero deltas
    		unitPerformanceStatisticsData = oldUnitPerformanceStatisticsData;
    	}
    	// Only the request, hit and block counters plus sequential read requests are differenced
    	// here; every other counter keeps the previous sample's raw value.
    	statistic.setRwreqs(unitPerformanceStatisticsData.getRwreqs() - oldUnitPerformanceStatisticsData.getRwreqs());
    	statistic.setReads(unitPerformanceStatisticsData.getReads() - oldUnitPerformanceStatisticsData.getReads());
    	statistic.setWrites(unitPerformanceStatisticsData.getWrites() - oldUnitPerformanceStatisticsData.getWrites());
    	statistic.setRhits(unitPerformanceStatisticsData.getRhits() - oldUnitPerformanceStatisticsData.getRhits());
    	statistic.setWhits(unitPerformanceStatisticsData.getWhits() - oldUnitPerformanceStatisticsData.getWhits());
    	statistic.setRwhits(unitPerformanceStatisticsData.getRwhits() - oldUnitPerformanceStatisticsData.getRwhits());
    	statistic.setRblocks(unitPerformanceStatisticsData.getRblocks() - oldUnitPerformanceStatisticsData.getRblocks());
    	statistic.setWblocks(unitPerformanceStatisticsData.getWblocks() - oldUnitPerformanceStatisticsData.getWblocks());
    	statistic.setSeq_read_reqs(unitPerformanceStatisticsData.getSeq_read_reqs() - oldUnitPerformanceStatisticsData.getSeq_read_reqs());
    	statistic.setArray_id(arrayId);
    	// The unit entry is named after the array id rather than after a device.
    	statistic.setName(arrayId);
	}
	
	/*returns true if any counter decreased since the previous sample, i.e. a counter wrapped around*/
	protected boolean isOverflowOccurs(PerformanceStatisticsData prev, PerformanceStatisticsData curr){
        
        
        // Equal values count as no overflow, so an idle counter passes. A single decrease, such as
        // reads 100 then 40, makes the result true. The time interval is not compared.
        if(prev.getDefrd_writes() <= curr.getDefrd_writes() &&
                prev.getDev_read_waits() <= curr.getDev_read_waits() &&
                prev.getDev_write_waits() <= curr.getDev_write_waits() &&
                prev.getNumPrefetchedTracks() <= curr.getNumPrefetchedTracks() &&
                prev.getNumPrefetchedTracksUsed() <= curr.getNumPrefetchedTracksUsed() &&
                prev.getNum_seq_read_hits() <= curr.getNum_seq_read_hits() &&
                prev.getNum_seq_write_hits() <= curr.getNum_seq_write_hits() &&
                prev.getNum_seq_write_reqs() <= curr.getNum_seq_write_reqs() &&
                prev.getRblocks() <= curr.getRblocks() &&
                prev.getReads() <= curr.getReads() &&
                prev.getRhits() <= curr.getRhits() &&
                prev.getRmisses() <= curr.getRmisses() &&
                prev.getRwhits() <= curr.getRwhits() &&
                prev.getRwreqs() <= curr.getRwreqs() &&
                prev.getSeq_read_reqs() <= curr.getSeq_read_reqs() &&
                prev.getTime_for_dev_read() <= curr.getTime_for_dev_read() &&
                prev.getTime_for_dev_write() <= curr.getTime_for_dev_write() &&
                prev.getTime_for_reads() <= curr.getTime_for_reads() &&
                prev.getTime_for_writes() <= curr.getTime_for_writes() &&
                prev.getWblocks() <= curr.getWblocks() &&
                prev.getWhits() <= curr.getWhits() &&
                prev.getWrites() <= curr.getWrites()){
            return false;
        } else {
            return true;
        }
    }
	
}
