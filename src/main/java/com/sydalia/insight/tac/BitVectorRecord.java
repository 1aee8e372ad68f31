/*
 * Parses one bit-vector record from a RecordParser and expands its run-length string into
 * CounterRecord intervals for a given instance and time slice.
 */
package com.sydalia.insight.tac;

import java.util.StringTokenizer;

public class BitVectorRecord {
	
	private long activatedHash;
	private long [] activatorHash;
	private long [] additionalIdsHash;
	private String RLEBitVector;
	private float requests;
	
	public BitVectorRecord(RecordParser recordParser, TacField[] additionalIds) throws Exception{
		
		// Fields are read in a fixed order: the activated hash, then one id per additional field,
		// then the run string and the requests value. Reordering these calls would misread the
		// record.
		this.activatedHash = recordParser.getBase64();
		this.activatorHash = new long[1];
		this.activatorHash[0] = 0;
		
		//Move to the additional fields
		recordParser.moveToNextIds();
		
		//Read the additional fields id's from the record
		additionalIdsHash = new long[additionalIds.length];
		for (int i=0; i < additionalIds.length ; i++){
			// Type 0 ids are read as plain longs; all other types are read as base64 hashes.
			if (additionalIds[i].getType()==0)
				additionalIdsHash[i] = recordParser.getLong();
			else
				additionalIdsHash[i] = recordParser.getBase64();
		}
				
		this.RLEBitVector = recordParser.getString();
		this.requests = recordParser.getFloat();
	}

	public CounterRecord [] getCounterRecords(int instanceNumber, int timeSlice){
		
		StringTokenizer st = new StringTokenizer(this.RLEBitVector,"!");
		int requestsCount = st.countTokens();
		CounterRecord [] counterRecordArray = new CounterRecord[requestsCount];
		int i = 0;
		while (st.hasMoreTokens()){
			// each token is "<start offset>:<duration>"
			String currToken = st.nextToken();
			double startTime = Double.parseDouble(currToken.substring(0,currToken.indexOf(":")));
			// Example: token "2.5:1.5" with timeSlice 600 gives start 602.5 and end 604.0, because
			// the second number is a duration added to the shifted start. An empty run string
			// yields an empty array, and a token without ':' makes substring throw.
			startTime += timeSlice;
			double endTime = Double.parseDouble(currToken.substring(currToken.indexOf(":")+1,currToken.length()));
			endTime += startTime;
			counterRecordArray[i] = new CounterRecord(this.activatedHash,this.activatorHash,this.additionalIdsHash,startTime,endTime,instanceNumber);
			i++;
		}
		
		return counterRecordArray;
	}

}
