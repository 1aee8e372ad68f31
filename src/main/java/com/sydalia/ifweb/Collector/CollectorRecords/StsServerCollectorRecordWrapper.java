/*
 * Lets a ServerCollectorRecord be ordered through Comparable by passing compareTo and toString to
 * the wrapped record; setServerRecord swaps the record in place.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

public class StsServerCollectorRecordWrapper implements Comparable<StsServerCollectorRecordWrapper> {
	
	private ServerCollectorRecord record;

	public StsServerCollectorRecordWrapper(ServerCollectorRecord record) {
		this.record = record;
	}

	public void setServerRecord(ServerCollectorRecord rec) {
		this.record = rec;
	}

	public ServerCollectorRecord getServerRecord() {
		return record;
	}

	@Override
	public int compareTo(StsServerCollectorRecordWrapper recToCompare) {
		return record.compareTo(recToCompare.getServerRecord());
	}
	
	@Override
	public String toString() {
		return record.toShortString();
	}
}
