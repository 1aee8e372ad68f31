/*
 * Holds one record built by DotNetRecordFactory. It carries an instance name, an instance id and a
 * raw data string, plus a type code chosen at construction: 10 prints as SL and 11 as DN. Values
 * arrive through the character-array setField as fields 1 to 3. They leave through
 * getRecordForRemoteOutput as one data column, and through toString, which shows at most 20 data
 * characters.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;

public class DotNetCollectorRecord extends AbstractCollectorRecord
{
    private static final long serialVersionUID = 1L;

    /**
     * These codes match what DotNetRecordFactory picks for arrays starting with "SL" and "DN"; any
     * other code, including -1, prints as "".
     */
    public static final int TYPE_SL = 10;
    public static final int TYPE_DN = 11;
    /**
     * Returned by getMappingId for every record of this class, whatever its contents.
     */
    public static final long MAPPING_ID = 25041974L;
    private String instanceName;
    private String data;

    public DotNetCollectorRecord(String sRecordVersion, int recordType)
    {
        // Both identifiers start at 0, and field 2 later replaces the instance id.
        super(0L, 0L, sRecordVersion, recordType);
    }

    @Override
    public void setField(int fieldNum, char[] arr, int fieldStartPos, int fieldLen, StringBuilder sblHelperBuffer) throws Exception {
        // A null array or an empty field leaves the current value as it was, so a missing name or
        // data stays null and a missing id stays 0.
        if ((arr == null) || (fieldLen == 0)) {
            return;
        }
        if (fieldNum == 1)
        { 
            instanceName = new String(arr, fieldStartPos, fieldLen);
        } else if (fieldNum == 2)
        { 
            // Field 2 must be decimal digits. Anything else makes Long.valueOf throw
            // NumberFormatException, which passes to the caller.
            instanceId = Long.valueOf(new String(arr, fieldStartPos, fieldLen));
        } else
        if (fieldNum == 3) { 
            data = new String(arr, fieldStartPos, fieldLen);
        }
    }

    public long getMappingId()
    {
        return MAPPING_ID;
    }

    public String recordTypeAsString(int recordType) {
        switch (recordType) {
            case TYPE_SL:

                return "SL";
            case TYPE_DN:

                return "DN";
        }

        return "";
    }

    public String getInstanceName()
    {
        return instanceName;
    }

    public String getData() {
        return data;
    }

    private String getTruncatedData() {
        // Cuts data to at most 20 characters for logging; data that is not set gives null.
        if (data == null) {
            return null;
        }
        // For example, a 35-character value keeps characters 0 to 19, while a 12-character value
        // is kept whole.
        return data.substring(0, Math.min(data.length(), 20));
    }

    public String toString()
    {
        return "recordType=" + recordTypeAsString(recordType) + ", instanceName='" + instanceName + "', instanceId='" + instanceId + "', data='" + getTruncatedData() + "'";
    }

    public static String[] getHeaders()
    {
        return new String[]{"data"};
    }

    public String[] getRecordForRemoteOutput()
    {
        // This lines up with the single "data" header and is null if field 3 was never set.
        return new String[]{data};
    }

    public void setField(int nFieldNum, String sVal,StringBuilder sblHelperBuffer)
            throws Exception
    {
    }

    public void setField(String sName, String sValue)
            throws Exception
    {
    }

    public int compareForSummary(AbstractCollectorRecord inputRec)
    {
        return 0;
    }

    public void doGlobalSummary()
    {
    }

    public AbstractCollectorRecord clone()
    {
        return null;
    }

    public long getPeriodForSplit()
    {
        return 0L;
    }

    public double getPeriodForFilter()
    {
        return 0.0D;
    }

    public double getExecutionsForFilter()
    {
        return 0.0D;
    }

    public boolean resetIdentifier(int identifier)
    {
        return false;
    }

    public void resetAllIdentifiers()
    {
    }

    public String toShortString()
    {
        return null;
    }

    public void getRecordStringForOutput(StringBuilder buff)
    {
    }
}
