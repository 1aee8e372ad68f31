/*
 * Holds named, typed numeric counters captured at one start time for one instance, and renders
 * them as text blocks or comma-separated rows. The constructor fixes the array capacity, and
 * addCounter fills slots in order from index 0. nCurrCounter counts the filled slots, so every
 * output method reads only that prefix of the array.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.ifweb.Collector.Constants;

public class StatisticsCollectorRecord extends com.sydalia.end2end.collector.records.AbstractCollectorRecord {

	private static final long serialVersionUID = 3294863374409366771L;

	/**
	 * One captured value: its name, a type label and the number, serialized together with the
	 * enclosing record.
	 */
	private class Counter implements java.io.Serializable {
		String sName;
		String sTypeName;
		double fValue;
		
		Counter(String sName, String sTypeName, double fValue) {
			this.sName = sName;
			this.sTypeName = sTypeName;
			this.fValue = fValue;
		}
	}
	
	long nStartTime;
	/**
	 * Capacity is fixed by the constructor; only indices below nCurrCounter hold counters.
	 */
	Counter[] counters;
	int nCurrCounter;

	@Override
	public AbstractCollectorRecord clone() {
		return null;
	}

	@Override
	public void sumRecordCounters(AbstractCollectorRecord inputRec) {
	}

	@Override
	public int compareForSummary(AbstractCollectorRecord inputRec) {
		return 0;
	}

	@Override
	public void doGlobalSummary() {
		
	}
	@Override
	public long getPeriodForSplit() {
		return 0;
	}
	@Override
	public void splitCounters() {
	}

	@Override
	public void setField(String sName, String sValue) {
	}

	/**
	 * The instance ID is passed to both of the first two super arguments; nNumOfFields caps how
	 * many addCounter calls can succeed.
	 */
	public StatisticsCollectorRecord(long nInstanceId, long nStartTime, int nNumOfFields) {
		super(nInstanceId, nInstanceId, "", Constants.RECORD_TYPE_STATISTICS);
		this.nStartTime = nStartTime;
		this.counters = new Counter[nNumOfFields];
		this.nCurrCounter = 0;
	}

	@Override
	public void setField(int nFieldNum, String sVal, StringBuilder sblHelperBuffer) {
	}

	@Override
	public void setField(int fieldNum, char[] arr, int fieldStartPos, int fieldLen, StringBuilder sblHelperBuffer) throws Exception {
	}

	@Override
	public double getPeriodForFilter() {
		return 0.0;
	}
	
	@Override
	public void setFilterGrade(int exVsAvgTimeWeight, int SLAweight) {		
	}
	@Override
	public double getExecutionsForFilter() {
		return 0.0;
	}

	@Override
	public void resetAllIdentifiers() {
	}
	@Override
	public boolean resetIdentifier(int identifier) {
		return true;
	}

	/**
	 * Writes the next free slot; once the slots given to the constructor are used up, a further
	 * call throws ArrayIndexOutOfBoundsException from the array access.
	 */
	public void addCounter(String sName, String sTypeName, double fValue) {
		counters[nCurrCounter] = new Counter(sName, sTypeName, fValue);
		nCurrCounter++;
	}

	/**
	 * Start time and instance ID go on their own lines, then all counters on one line, e.g.
	 * "Name=cpu : load=0.5 : ".
	 */
	public String toString() {
		StringBuilder sbOutput = new StringBuilder();
		sbOutput.append("StartTime=" + nStartTime + E2EConstants.NEW_LINE_STR);
		sbOutput.append("nInstanceID=" + getInstanceId() + E2EConstants.NEW_LINE_STR);
		
		for (int i = 0; i < nCurrCounter; i++) {
			sbOutput.append("Name=" + counters[i].sName + " : ");
			sbOutput.append(counters[i].sTypeName + "=" + counters[i].fValue + " : ");
		}
		
		return sbOutput.toString();
	}

	/**
	 * Builds one block per counter, led by two dashed lines and repeating the start time and
	 * instance ID; i is not checked and must be below getCountersCount().
	 */
	public String getCounterAsString(int i) {
		StringBuilder sbOutput = new StringBuilder();
		
		sbOutput.append("--------------------" + Constants.NEW_LINE_STR);
		sbOutput.append("--------------------" + Constants.NEW_LINE_STR);
		sbOutput.append("StartTime=" + nStartTime + Constants.NEW_LINE_STR);
		sbOutput.append("InstanceID=" + getInstanceId() + Constants.NEW_LINE_STR);
		sbOutput.append("Name=" + counters[i].sName + Constants.NEW_LINE_STR);
		sbOutput.append(counters[i].sTypeName + "=" + counters[i].fValue + E2EConstants.NEW_LINE_STR);
		
		return sbOutput.toString();
	}

	public void getRecordStringForOutput(StringBuilder sblOutput) {
		for (int i = 0; i < nCurrCounter; i++) {
			sblOutput.append(getCounterAsString(i));
		}
	}

	/**
	 * Column order matches the rows built by getRecordForRemoteOutput.
	 */
	public static String[] getHeaders() {
		String[] headers = {"StartTime","Name","Type", "Value"};
		return headers;
	}

	@Override
	public String[] getRecordForRemoteOutput() {
		
		// One row per filled counter, e.g. start time 1000 and counter "cpu" of type "load" with
		// value 0.5 gives "1000,cpu,load,0.5".
		String[] columns = new String[nCurrCounter];
		for (int i = 0; i < nCurrCounter; i++) {
			columns[i] = nStartTime + "," + 
				counters[i].sName + "," + 
				counters[i].sTypeName + "," + 
				counters[i].fValue;
		}
		return columns;
	}

	public int getCountersCount() {
		return nCurrCounter;
	}

	@Override
	public String toShortString() {
		return "start-time=" + nStartTime + " instance-id=" + getInstanceId();
	}
}
