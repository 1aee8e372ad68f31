/*
 * Accumulates the record count and total byte size for one entity of a fixed
 * StsEntryPropertiesType. Each addToAll call also refreshes the last-report stamp. getLogData
 * renders totals and per-slice averages, with the slice count supplied by the caller.
 */
package com.sydalia.infra.sts.core.collector.statistics;

import com.sydalia.infra.sts.core.StsEntryPropertiesType;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.time.I3Time;

public class StsStatistics {
	private long m_lastTime;
	private long m_recordsCount;
	private long m_sizeCount;
	private StsEntryPropertiesType m_type;
	
	public StsStatistics(StsEntryPropertiesType type){
		m_type = type;
	}

	public void addToAll(long size) {
		m_recordsCount++;
		m_sizeCount += size;
		m_lastTime = I3Time.getTime();
	}

	public long getRecordsCount() {
		return m_recordsCount;
	}

	public long getSizeCount() {
		return m_sizeCount;
	}

	public StsEntryPropertiesType getType() {
		return m_type;
	}

	public String getLogData(long numberOfSlices, int entityId) {
		String text = "";
		text += "INJECTOR Type: " + m_type.name() + "\n";
		if (m_type != StsEntryPropertiesType.DICTIONARY){
			text+="Id: " + entityId + "\n";				
		}
		// A slice count of zero is replaced by 1 so the divisions below cannot throw.
		// checkInstance in the collector always passes 0, so its output always carries this marker
		// and averages equal totals.
		if (numberOfSlices == 0){
			numberOfSlices = 1;
			text += "NUMBER OF SLICES LOWER THAN 1\n";
		}
		// Dividing by 1000 gives the elapsed seconds the text reports.
		long diff = (I3Time.getTime() - m_lastTime)/1000;
		// The figure after each dot is an integer remainder, not a decimal fraction. For example,
		// 2560 bytes prints "2.512 KB", and 7 records over 3 slices prints "2.1".
		text += "Total Records number: " + m_recordsCount + "\n" +
				"Total data size: " + m_sizeCount/1024 + "." + m_sizeCount%1024 + " KB.\n" + 
				"Average records number per time slice: " + m_recordsCount/numberOfSlices + "." + m_recordsCount%numberOfSlices + "\n" + 
				"Average data size per time slice: " + m_sizeCount/1024/numberOfSlices + "." + m_sizeCount/1024%numberOfSlices + " KB.\n" + 
				"Last report time: " + new EnhancedTime(m_lastTime).getTimeForTextMessage() + " occurred " + diff + " seconds ago";
		return text;
	}
}
