/*
 * Describes an availability record, which holds only an instance id and a record version under the
 * availability record type. For remote output it gives one column, headed "availability", whose
 * value is the constant "1". Its other overrides hold no state of their own.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.ifweb.Collector.Constants;

/**
 * You can get availability record (Availability) in this metric.
 */
public class AvailabilityCollectorRecord extends AbstractCollectorRecord {
	private static final long serialVersionUID=1L;

	public AvailabilityCollectorRecord(long nInstanceId,String sRecVersion)
	{
		// The same instance id fills both of the base constructor's first two arguments.
		super(nInstanceId, nInstanceId, sRecVersion, Constants.RECORD_TYPE_AVAILABILITY);
	}

	public AvailabilityCollectorRecord(long nInstanceId)
	{
		// Defaults the record version to "1.0".
		this(nInstanceId, "1.0");
	}

	@Override
	public String toShortString() {
		return null;
	}

	@Override
	public void getRecordStringForOutput(StringBuilder buff) {
	}

	public static String[] getHeaders()
	{
		// Position 0 here names position 0 of getRecordForRemoteOutput, so both arrays must keep
		// the same length and order.
		return new String[]{"availability"};
	}

	public String[] getRecordForRemoteOutput()
	{
		// Every record of this type reports "1" under the single "availability" header, whatever
		// its instance id.
		return new String[]{"1"};
	}

	@Override
	public void setField(int nFieldNum, String sVal,StringBuilder sblHelperBuffer)
			throws Exception {
	}

	public void setField(int nFieldNum, char[] arr, int fieldStartPos,
			int fieldLen, StringBuilder sblHelperBuffer) throws Exception {
	}

	@Override
	public void setField(String sName, String sValue) throws Exception {
	}


	public int compareForSummary(AbstractCollectorRecord inputRec) {
		return 0;
	}

	@Override
	public void doGlobalSummary() {
	}

	@Override
	public AbstractCollectorRecord clone() {
		return null;
	}

	@Override
	public long getPeriodForSplit() {
		return 0;
	}

	@Override
	public double getPeriodForFilter() {
		return 0;
	}

	@Override
	public double getExecutionsForFilter() {
		return 0;
	}

	public boolean resetIdentifier(int identifier) {
		return false;
	}

	@Override
	public void resetAllIdentifiers() {
	}

}
