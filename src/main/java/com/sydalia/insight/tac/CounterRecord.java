/*
 * Holds one timed call record: a hashed id of the activated item, hashed ids of its activators,
 * extra ids, absolute start and end times and an instance number. It is built either by reading a
 * RecordParser in a fixed field order or from given values. After construction it can be linked to
 * candidate activator records, and getActivatorRecord picks, among those whose time window covers
 * a range, the one with the lowest activation count. A list of Caa objects attached to it tells
 * whether it already belongs to one.
 */
package com.sydalia.insight.tac;

import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;

import java.util.ArrayList;
import java.util.List;

public class CounterRecord {    
    private long activatedHash;
    private long[] activatorHash;
    protected long[] additionalIdsHash;
    private double startTime;   
    private double endTime; 
    private int instanceNumber;
    private ArrayList connectionToActivatorRecord;
    private List caasList;
    /**
     * Raised by addCalledRecord; getActivatorRecord prefers activators whose count is lower.
     */
    int activatorCounter = 0;
    
    /**
     * Fields are consumed in order: activated id, activator ids, extra ids, start, end. Front-end
     * records skip the activated id and store 0, and back-end records skip the activator ids and
     * store a single 0.
     */
    public CounterRecord(RecordParser recordParser, int instance, int timeSlice, TacField[] additionalIds, boolean isFrontEnd, boolean isBackEnd) throws Exception {
        if (isFrontEnd) {
        	activatedHash = 0l;
        	recordParser.moveToNextIds();
        }
        else 
        	activatedHash = recordParser.getBase64();
        
        if (isBackEnd) {
        	activatorHash = new long[1];
        	activatorHash[0] = 0l;
        	recordParser.moveToNextIds();
        }
        else {
            int numberOfActivators = recordParser.countIds();
            activatorHash = new long[numberOfActivators];
            for (int i = 0 ; i < numberOfActivators; i++)
                activatorHash[i] = recordParser.getBase64();
        }
        additionalIdsHash = new long[additionalIds.length];
        for (int i=0;i<additionalIds.length;i++) {
        	// type 0 ids are read as plain numbers, all others as base64
        	if (additionalIds[i].getType() == 0) 
        		additionalIdsHash[i] = recordParser.getLong();
        	else
        		additionalIdsHash[i] = recordParser.getBase64();
        }
        // Parsed times are relative to the slice; adding timeSlice makes them absolute, e.g. 12.5
        // in slice 3600 becomes 3612.5.
        startTime = recordParser.getDouble() + timeSlice;
        endTime = recordParser.getDouble() + timeSlice;
        caasList = new ArrayList(1);
        instanceNumber = instance;        
    }
    
    public CounterRecord(long activatedHash, long[] activatorHash
    		, long[] additionalIdsHash, double startTime, double endTime, int instanceNumber) {
    	this.activatedHash = activatedHash;
    	this.activatorHash = activatorHash;
    	this.additionalIdsHash = additionalIdsHash;
    	this.startTime = startTime;
    	this.endTime = endTime;
    	this.instanceNumber = instanceNumber;
    	caasList = new ArrayList(1);
    }
    
    public double getStartTime() { return startTime; }
    public double getEndTime() {return endTime;}
    public long[] getActivatorHash() {return activatorHash;}
    public long getActivatedHash() {return activatedHash;}
    public List getCaaList() {return caasList; }
    public long[] getAdditionalIdsHash() {return additionalIdsHash; }
    public int getInstanceNumber() {return instanceNumber; }
    public void setConnectionToActivatorRecord(ArrayList connectionToActivatorRecord) {this.connectionToActivatorRecord = connectionToActivatorRecord;}
    public void addToCaasList(Caa caa) { caasList.add(caa); }
    public List getActivaorList() {   	
        if (connectionToActivatorRecord != null)
            return connectionToActivatorRecord; 
        else
            return null;
    }
    
    public boolean isPartOfCaa() {
        if (caasList.size() > 0)
            return true;
        else
            return false;
    }
    
    public void addCalledRecord() {
        activatorCounter++;   
    }
    
    public int getNumOfActivation() {
        return activatorCounter;   
    }    
    
    /**
     * Requires setConnectionToActivatorRecord to have been called, since the list is read without
     * a null check. Ties go to the earliest list entry because the comparison is strict, and null
     * is returned when no candidate covers the range.
     */
    public CounterRecord getActivatorRecord(double startTime, double endTime, double sampleRate) {
        int minActivation = Integer.MAX_VALUE;
        CounterRecord finalActivator = null;
        
        for (int i=0;i < connectionToActivatorRecord.size();i++) {
            CounterRecord currActivator = (CounterRecord)connectionToActivatorRecord.get(i);
            if ( currActivator.doesIncludedTime(startTime, endTime, sampleRate) ) {
            	int currActivatorCounter = currActivator.getNumOfActivation();        	                
                if (currActivatorCounter < minActivation) {
                	minActivation = currActivatorCounter; 
                    finalActivator = currActivator;             
                }
            }            
        }        
        
        return finalActivator;
    }
    
    public boolean doesIncludedTime(double startTime, double endTime, double sampleRate) {    
        boolean includeTime = true;  
    	int toleranceWindow = Env.get("tac-tolerance-window-size-sec",EnvDefaults.TAC_TOLERANCE_WINDOW_SIZE_SEC);
        // A candidate fails if its duration plus sampleRate plus 0.0001 is shorter than the asked
        // range, or if its window, widened by the tolerance, misses either end. Example: own
        // 10.2–12.8, sampleRate 1, tolerance 2, asked 9.5–13.0: 3.6001 ≥ 3.5, 10−2=8 is not after
        // 9, 13+2=15 is not before 13, so it is included.
        if ((this.endTime - this.startTime + sampleRate + 0.0001 < endTime - startTime) || 
                (Math.floor(this.startTime) - toleranceWindow > Math.floor(startTime)) || 
                (Math.ceil(this.endTime) + toleranceWindow < Math.floor(endTime))) 
                	includeTime = false;
            
        return includeTime;    
    }
	
    /**
     * Clears the Caa list and the activator links of the current slice so the record can be
     * carried into the next one.
     */
    public void prepareRecordToSaveForNextTimeSlice() {
    	caasList = new ArrayList(1);
        connectionToActivatorRecord = null;
    }
    
    public boolean doesRecordalreadyInSavedData() {
    	// True exactly when no Caa has been attached.
    	if (caasList.size() == 0)
    		return true;
    	else
    		return false;
    }
    
    public boolean isValid(int timeSlice) {
    	boolean isValidTimeFormat, isValidToAfterFrom;
    	double startTimeNet = startTime-timeSlice;
    	double endTimeNet = endTime-timeSlice;
    	
		// Net times are offset from the slice start: start must lie in [-3600, 900] and end in
		// [-900, 900], e.g. slice 1000 and start 1950 gives 950, which is rejected.
		isValidTimeFormat = startTimeNet <= 900 && startTimeNet >= -3600 && endTimeNet <= 900 && endTimeNet >= -900;
		isValidToAfterFrom = startTime <= endTime;
		
		if (isValidTimeFormat && isValidToAfterFrom)
			return true;
		else
			return false;
    }
    

}
