package com.sydalia.insight.tac;

import java.util.ArrayList;

/**
 * Holds candidate activator records for one activated call.
 */
public class ConnectionObject {
	
	private ArrayList activatorList = new ArrayList(4);
	
	public ArrayList getActivatorList(){
		return activatorList;
	}

	/**
	 * Returns the activator record that includes the given time range and has the
	 * smallest number of callers, or null if no record includes it.
	 */
	public CounterRecord getActivatorUsingHuristic(long idHash, double startTime, double endTime, double sampleRate){
		CounterRecord currRecord = null;
		CounterRecord smalletsNumberOfCallersRecord = null;
		int smalletsNumberOfCallers = Integer.MAX_VALUE;
		for (int i=0; i < activatorList.size(); i++){
			currRecord = (CounterRecord)activatorList.get(i);
			if (currRecord.doesIncludedTime(startTime,endTime,sampleRate)){
				// numberOfCallers is always 0, so the first record that includes the time range is
				// returned.
				int numberOfCallers=0;
				if (numberOfCallers == 0)
					return currRecord;
				if (numberOfCallers < smalletsNumberOfCallers){
					smalletsNumberOfCallers = numberOfCallers;
					smalletsNumberOfCallersRecord = currRecord;
				}
			}
		}
		return smalletsNumberOfCallersRecord;
	}

}
