/*
 * Declares the typed value arrays, date and bit vector shared by summary record implementations,
 * along with the merge, key and output operations that SummaryRecordsStorage calls.
 */
package com.sydalia.insight.loading;

import com.sydalia.insight.commonutils.InsightException;

import java.util.List;

public abstract class SummaryRecord {
    protected String[] stringIdentifiers;
    protected long[]   longIdentifiers;
    protected long[]   longCounters;
    protected int[]    intIdentifiers;
    protected double[] doubleCounters;
    protected long     date;
    protected String   bitVector;

    public abstract void  summarizeRecords(SummaryRecord record) throws InsightException;
    public abstract String calcHash() throws InsightException;
    public abstract List  getRecordFields() throws InsightException;

    public Object clone() {
        return this;
    }
    
    /**
     * Marks every counter as holding no value with the -10000000 sentinel (-1E07 is the same
     * number); the counter arrays must already be allocated.
     */
    protected void initCounters() {
        for (int i = 0; i < longCounters.length; i++)
            longCounters[i] = -10000000L;
        for (int i = 0; i < doubleCounters.length; i++)
            doubleCounters[i] = -1E07;
    }
}
