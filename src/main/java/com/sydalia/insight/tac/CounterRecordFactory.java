/*
 * Loads dataString into the shared parser with ',' and '^' as separators, then builds the records:
 * tier 0 gives one front-end record, technology "OR" gives the records decoded by a
 * BitVectorRecord, and anything else gives one generic record. The tier test comes first, so a
 * tier 0 "OR" row is still read as front-end.
 */
package com.sydalia.insight.tac;

public class CounterRecordFactory {

	public static CounterRecord[] getCounterRecord(String tech, int tierNumber, int envId, String dataString, int instance, int timeSlice, TacField[] additionalIds, RecordParser recordParser) throws Exception {		
        recordParser.set(dataString,',','^');
    	if (tierNumber == 0) {
    		CounterRecord counterRecord[] = new CounterRecord[1];
    		counterRecord[0] = new FrontEndCounterRecord(recordParser, instance, timeSlice, additionalIds);
    		return counterRecord;
    	}
    	else if (tech.equals("OR")) {
    		BitVectorRecord bvr = new BitVectorRecord(recordParser, additionalIds);
    		CounterRecord counterRecord[] = bvr.getCounterRecords(instance, timeSlice);
            return counterRecord;
    	}
    	else {
    		CounterRecord counterRecord[] = new CounterRecord[1];
    		counterRecord[0] = new CounterRecord(recordParser, instance, timeSlice, additionalIds, false, false);
    		return counterRecord;

    	}
	}
}
