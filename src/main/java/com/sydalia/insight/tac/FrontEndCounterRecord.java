/*
 * Front-end tier record: it has no activated id, and after the common fields it reads an SLA
 * indicator that getSLA maps to a letter.
 */
package com.sydalia.insight.tac;

public class FrontEndCounterRecord extends CounterRecord {
    private byte slaInd;

	public FrontEndCounterRecord(RecordParser recordParser, int instance, int timeSlice, TacField[] additionalIds) throws Exception {
		super(recordParser, instance, timeSlice, additionalIds, true, false);
		// Read after the superclass constructor has consumed the common fields, so it is the next
		// value in the parser.
		slaInd = recordParser.getSLA();
	}

	/**
	 * 0 gives "R", 1 "Y", 2 "G", and any other value "B".
	 */
	public String getSLA() {
		if (slaInd == 0)
			return "R";
		else if (slaInd == 1)
			return "Y";
		else if (slaInd == 2)
			return "G";			
		else 
			return "B";
			
	}
}
