/*
 * Immutable position record of one q reference in the optimized text; QuesIndexes stores start and
 * stop one-based and reads the length as stop minus start.
 */
package com.sydalia.db2.tuner.highLight;

public class IndexItem {
	
	/**
	 * Counts 1, 2, 3 in text order across all q numbers.
	 */
	private final int m_serialNumber;
	private final int m_start;
	private final int m_stop;
	
	public IndexItem(int number, int start, int stop) {
		m_serialNumber = number;
		m_start = start;
		m_stop = stop;
	}
	
	public final int getSerialNumber() {
		return m_serialNumber;
	}
	
	public final int getStart() {
		return m_start;
	}
	
	public final int getStop() {
		return m_stop;
	}
	
	@Override
	public final String toString() {
		StringBuffer ret = new StringBuffer(200);
		
		ret.append("serial: ").append(m_serialNumber).append("\tstart: ").append(m_start).append("\tstop: ").append(m_stop);
		
		return ret.toString();
	}

}
