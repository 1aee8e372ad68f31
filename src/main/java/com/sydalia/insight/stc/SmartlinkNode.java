/*
 * Holds the timing, execution-count, SLA and color attributes of one node in a tree. Nodes are
 * linked through a father reference and a list of sons, and most fields are reached through plain
 * getters and setters. Merge folds a second node with the same full color and tech type into this
 * one: it sums counts and durations, keeps the larger longest duration and adds the four-bucket
 * SLA arrays. toString renders each field on its own line and descends into the sons through the
 * list's own string form.
 */
package com.sydalia.insight.stc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SmartlinkNode is a data structure describing one node in smartlink.
 * Class includes also some related methods.
 *
 */
public class SmartlinkNode {
   	/**
   	 * Exposed through getDuration and setDuration rather than under its own name; Merge sums it
   	 * and then copies the sum into netoTime.
   	 */
   	double allDuration;				// full execution time
   	double completedDuration;		// full completed execution time
   	/**
   	 * Exposed as getExecutions and setExecutions, with no getter named after completed executions.
   	 */
   	long completedExecutions;		// number of completed executions 
   	double activeDuration;			// full active execution time
   	long activeExecutions;			// number of active executions
   	double staleDuration;			// full stale duration time
   	long staleExecutions;			// number of stale executions
   	/**
   	 * Has no accessor; only Merge writes it, by copying the merged staleExecutions total over it.
   	 */
   	long netStaleExecutions;		// net number of stale executions
   	double longestDuration;		// longest excecution duration
   	/**
   	 * Summed by Merge like the other durations.
   	 */
   	double completedDurationInTimeslice;
   	long completedStaleExecutions;	// number of completed executions which are also stale
   	long completedActiveExecutions;	// number of completed executions which are also active
   	long activeExecutionsForAvg;			// number of active executions for average only
   	double activeDurationForAvg;			// full active execution time for average only
   	/**
   	 * Merge adds networkTime and webErrors only in its WC/WS branch; for other tech types the
   	 * merged values stay as set on this node.
   	 */
   	double networkTime;				// WEB nodes only - network execution time
   	long webErrors;					// WEB nodes only - number of failed executions
   	String incoming;			// incoming color
   	String current;				// thread unique color
   	String fullColor;			// full color including identifiers
   	String fullColorHash;		// same as fullColor, but calculated with hash on tech's full color
   	String fullColorWithoutIdentifiers;	// service color excluding identifiers
   	String rootId;						// rootId
   	String fullRootId;					// fullRootId
   	boolean isInvoked;					// is current thread invoked
   	String techType;					// tech type
   	/**
   	 * Merge reads and writes exactly indices 0 to 3 of any non-null array, so arrays given through
   	 * setSla must hold at least four entries; toString prints those four joined by "^".
   	 */
   	long completedSla[];				// completed SLA executions, four buckets
   	/**
   	 * Merge treats this array as four entries too, while toString prints only indices 0 and 1.
   	 */
   	long activeSla[];					// active SLA executions
   	String invokedActivityAddition;		// invoked activity addition
   	String urlDimId;					// url color for WEB tier
   	String fullUrlDimId;				// full url color for WEB tier
   	String instanceId;					// instance id of related execution(s)
   	boolean isOrphan;					// is activity invoked with no caller
   	boolean isLeaf;						// has the activity no sons
   	double netoTime;					// net duration
   	String apptierTechType;				// app tier tech type
   	/**
   	 * Indexed by getIdentifier with the positions listed in SUPPORTED_IDENTIFIERS; null until
   	 * setIdentifiers is called.
   	 */
   	private String identifiers[];		// user and location identifiers
   	// REST OR SERVICES
   	long timeSlice=0;
   	int colorFlagLength;
   	
   	// SmartLiink
    SmartlinkNode father;
    /**
     * Raw list created empty for each node; getSonsList hands out this same list, so adding to the
     * returned list changes this node's sons.
     */
    List sonsList = new ArrayList();
    
    //gears
    String fullRow;					// full row description (to be parsed)
    int rowNum;						// this map goes with which array/row

    public long getTimeSlice() {
    	return timeSlice;
    }   	
    
    public void setTimeSlice(long aTimeSlice) {
    	timeSlice = aTimeSlice;
    }   	
    
    public int getColorFlagLength() {
    	return colorFlagLength;
    }   	
    
    public void setColorFlagLength (int aColorFlagLength) {
    	colorFlagLength = aColorFlagLength;
    }   	
    
	/**
	 * Returns allDuration, the full execution time, not completedDuration.
	 */
	public double getDuration() {
		return allDuration;
	}   	

	public void setDuration(double aDuration) {
		allDuration = aDuration;
	}

	public double getCompletedDuration() {
		return completedDuration;
	}

	public void setCompletedDuration(double aDuration) {
		completedDuration = aDuration;
	}

	public double getActiveDuration() {
		return activeDuration;
	}

	public void setActiveDuration(double aDuration) {
		activeDuration = aDuration;
	}

	public double getStaleDuration() {
		return staleDuration;
	}

	public void setStaleDuration(double aDuration) {
		staleDuration = aDuration;
	}

	public double getLongestDuration() {
		return longestDuration;
	}

	public void setLongestDuration(double aDuration) {
		longestDuration = aDuration;
	}

	public long getExecutions() {
		return completedExecutions;
	}   	

	public void setExecutions(long aNumberOfExecutions) {
		completedExecutions = aNumberOfExecutions;
	}

	public long getActiveExecutions() {
		return activeExecutions;
	}

	public void setActiveExecutions(long aNumberOfExecutions) {
		activeExecutions = aNumberOfExecutions;
	}

	public long getStaleExecutions() {
		return staleExecutions;
	}

	public void setStaleExecutions(long aNumberOfExecutions) {
		staleExecutions = aNumberOfExecutions;
	}
	
	public double getCompletedDurationInTimeslice() {
		return completedDurationInTimeslice;
	}

	public void setCompletedDurationInTimeslice(double aDuration) {
		completedDurationInTimeslice = aDuration;
	}

	public void setCompletedActiveExecutions(long aCompletedActiveExecutions) {
		completedActiveExecutions = aCompletedActiveExecutions;
	}
	
	public long getCompletedActiveExecutions() {
		return completedActiveExecutions;
	}
	
	public void setCompletedStaleExecutions(long aCompletedStaleExecutions) {
		completedStaleExecutions = aCompletedStaleExecutions;
	}
	
	public long getCompletedStaleExecutions() {
		return completedStaleExecutions;
	}
	
	public void setActiveExecutionsForAvg(long anActiveExecutionsForAvg) {
		activeExecutionsForAvg = anActiveExecutionsForAvg;
	}
	
	public long getActiveExecutionsForAvg() {
		return activeExecutionsForAvg;
	}

	public void setActiveDurationForAvg(double anActiveDurationForAvg) {
		activeDurationForAvg = anActiveDurationForAvg;
	}
	
	public double getActiveDurationForAvg() {
		return activeDurationForAvg;
	}

	
	public String getIncomingColor() {
		return incoming;
	}   			

	public void setIncomingColor(String anIncomingColor) {
		incoming = anIncomingColor;
	}

	public String getCurrentColor() {
		return current;
	}   			

	public void setCurrentColor(String aCurrentColor) {
		current = aCurrentColor;
	}			

	public String getFullColor() {
		return fullColor;
	}

	public void setFullColor(String aFullColor) {
		fullColor = aFullColor;
	}

	public String getFullColorHash() {
		return fullColorHash;
	}

	public void setFullColorHash(String aFullColorHash) {
		fullColorHash = aFullColorHash;
	}

	public String getFullColorWithoutIdentifiers() {
		return fullColorWithoutIdentifiers;
	}

	public void setFullColorWithoutIdentifiers(String aFullColorWithoutIdentifiers) {
		fullColorWithoutIdentifiers = aFullColorWithoutIdentifiers;
	}

	public String getRootId() {
		return rootId;
	}   	

	public void setRootId(String aRootId) {
		rootId = aRootId;
	}

	public String getFullRootId() {
		return fullRootId;
	}   	

	public void setFullRootId(String aFullRootId) {
		fullRootId = aFullRootId;
	}

	public boolean isInvoked() {
   	return isInvoked;
   }   	

	public void setIsInvoked(boolean anIsInvokedFlag) {
		isInvoked = anIsInvokedFlag;
	}
	
	public String getTechType() {
		return techType;
	}

	public void setTechType(String aTechType) {
		techType = aTechType;
	}
	
	/**
	 * Returns the stored array itself, so a caller's changes alter this node's counters.
	 */
	public long[] getSla() {
		return completedSla;
	}

	/**
	 * Keeps the caller's array reference without copying; Merge later adds into it in place.
	 */
	public void setSla(long[] anSlaArray) {
		completedSla = anSlaArray;
	}
	
	public long[] getActiveSla() {
		return activeSla;
	}

	public void setActiveSla(long[] anSlaArray) {
		activeSla = anSlaArray;
	}
	
	public String getInvokedActivityAddition() {
		return invokedActivityAddition;
	}   			

	public void setInvokedActivityAddition(String anInvokedActivityAddition) {
		invokedActivityAddition = anInvokedActivityAddition;
	}			
	
	public String getUrlDimId() {
		return urlDimId;
	}   

	public void setUrlDimId(String aUrlDimId) {
		urlDimId = aUrlDimId;
	}

	public String getFullUrlDimId() {
		return fullUrlDimId;
	}   

	public void setFullUrlDimId(String aFullUrlDimId) {
		fullUrlDimId = aFullUrlDimId;
	}

	public String getInstanceId() {
		return instanceId;
	}   

	public void setInstanceId(String anInstanceId) {
		instanceId = anInstanceId;
	}

	public boolean isOrphan() {
		   return isOrphan;
	}   	

	public void setIsOrphan(boolean anIsOrphanFlag) {
			isOrphan = anIsOrphanFlag;
	}

	public boolean isLeaf() {
		   return isLeaf;
	}   	

	public void setIsLeaf(boolean anIsLeafFlag) {
 		isLeaf = anIsLeafFlag;
	}

	public double getNetoTime() {
		return netoTime;
	}

	public void setNetoTime(double aNetoTime) {
		netoTime = aNetoTime;
	}
	
	public String getApptierTechType() {
		return apptierTechType;
	}

	public void setApptierTechType(String anApptierTechType) {
		apptierTechType = anApptierTechType;
	}
	
	public SmartlinkNode getFather() {
		return father;
	}   	

	public void setFather(SmartlinkNode aFather) {
		father = aFather;
	}

	public List getSonsList() {
		return sonsList;
	}   	

	/**
	 * Replaces the list wholesale; the old list is no longer referenced by this node.
	 */
	public void setSonsList(List aSonsList) {
		sonsList = aSonsList;
	}

	   //gears
	public String getFullRow() {
			return fullRow;
	}   	

	public void setFullRow(String aFullRow) {
		fullRow = aFullRow;
	}
	
	public int getRowNum() {
		return rowNum;
	}   	

	public void setRowNum(int aRowNum) {
		rowNum = aRowNum;
	}

	private static final int USER_IDENTIFIER = 0;
	private static final int LOCATION_IDENTIFIER = 1;
	/**
	 * Public so callers can iterate over the identifier positions they pass to getIdentifier.
	 */
	public static final int SUPPORTED_IDENTIFIERS[] = {USER_IDENTIFIER, LOCATION_IDENTIFIER};	// supported identifiers 
	
	/**
	 * Stores the reference as given; a null argument makes getIdentifier fall back to the empty
	 * string.
	 */
	public void setIdentifiers(String anIdentifiersArray[]) {
		identifiers = anIdentifiersArray;
	}   	

	/**
	 * Returns identifier in the given place. Caller must be sure that place index is as expected.
	 * @param anIdentifierIndex - index of identifier
	 * @return identifier in the given place
	 */
	public String getIdentifier(int anIdentifierIndex) {
		// Guards a missing array and an index past the end: with identifiers {"u7"}, index 1 fails
		// 1 < 1 and the method returns "".
		if (identifiers!=null && anIdentifierIndex<identifiers.length)
			return identifiers[anIdentifierIndex];
		return "";
	} // getIdentifier

	
	public void setWebErrors(long aWebError) {
		webErrors = aWebError;
	}   	
	
	public long getWebErrors() {
		return webErrors;
	}   	

	public void setNetworkTime(double aNetworkTime) {
		networkTime = aNetworkTime;
	}   	
	
	public double getNetworkTime() {
		return networkTime;
	}   	

	/**
	 * Adds durations, executions and SLA counters of another node to this one if they have the same techType and the same color
	 * @param anotherNode node to merge into this one
	 * @return true if has successfully merged, false otherwise
	 */
	boolean Merge(SmartlinkNode anotherNode)
	{
		// This node's fullColor and techType are dereferenced, so both must be non-null; the other
		// node's values may be null and then simply fail the match. A mismatch leaves this node
		// unchanged and returns false.
		if (fullColor.equals(anotherNode.fullColor) && techType.equals (anotherNode.techType))
		{
			completedExecutions+=anotherNode.completedExecutions;
			allDuration+=anotherNode.allDuration;
			staleExecutions+=anotherNode.staleExecutions;
			activeExecutions+=anotherNode.activeExecutions;
			activeDuration += anotherNode.activeDuration;
			staleDuration+=anotherNode.staleDuration;
			completedDuration += anotherNode.completedDuration;
			// Longest duration is a maximum, not a sum: merging 120 into 95 gives 120.
			longestDuration = Math.max (longestDuration, anotherNode.longestDuration);
			completedDurationInTimeslice+=anotherNode.completedDurationInTimeslice;
			completedStaleExecutions +=anotherNode.completedStaleExecutions;
			completedActiveExecutions +=anotherNode.completedActiveExecutions;
			activeExecutionsForAvg+=anotherNode.activeExecutionsForAvg;
			activeDurationForAvg +=anotherNode.activeDurationForAvg;
			// netoTime is overwritten with the merged allDuration rather than summed, so any
			// earlier netoTime value is replaced.
			netoTime = allDuration;
			// Likewise netStaleExecutions becomes the merged stale total, e.g. 3 + 4 = 7.
			netStaleExecutions = staleExecutions;
			// Only the two web tech codes accumulate errors and network time.
			if (techType.equals("WC") || techType.equals("WS") )
			{
				webErrors += anotherNode.webErrors;
				networkTime += anotherNode.networkTime;
			}
			// When this node has no array yet, a fresh four-entry copy is made instead of sharing
			// the other node's array, so later merges into this node leave the other node
			// untouched. For example, null merged with {1,2,0,3} gives {1,2,0,3}, and merging
			// {1,0,0,1} next gives {2,2,0,4}.
			if (anotherNode.completedSla != null)
			{
				if (completedSla == null)
				{
					completedSla = new long[4];
					for (int i=0; i<4; i++)
						completedSla[i] = anotherNode.completedSla[i];
				}
				else for (int i=0; i<4; i++)
					completedSla[i] += anotherNode.completedSla[i];
			}
			// Same copy-or-add rule as for the completed SLA counters.
			if (anotherNode.activeSla != null)
			{
				if (activeSla == null)
				{
					activeSla = new long[4];
					for (int i=0; i<4; i++)
						activeSla[i] = anotherNode.activeSla[i];
				}
				else for (int i=0; i<4; i++)
					activeSla[i] += anotherNode.activeSla[i];
			}
			return true;
		}
		return false;
	} // Merge
	
	//////////////////////////////////////////////////////////
	//  Description
	//////////////////////////////////////////////////////////
	  	
    public String toString() {
    	StringBuilder description = new StringBuilder();
    	// Uses the platform line separator, so the output differs between systems.
    	String newLine = System.getProperty("line.separator");
        description.append("SmartlinkNode:")
			.append(newLine).append(" all duration=")		.append(allDuration)
			.append(newLine).append(" completed duration=")		.append(completedDuration)			
			.append(newLine).append(" completed executions=")	.append(completedExecutions)
			.append(newLine).append(" active duration=")		.append(activeDuration)			
			.append(newLine).append(" active executions=")		.append(activeExecutions)
			.append(newLine).append(" stale duration=")			.append(staleDuration)			
			.append(newLine).append(" stale executions=")		.append(staleExecutions)
			.append(newLine).append(" longest duration=")		.append(longestDuration)			
			.append(newLine).append(" incoming=")				.append(incoming)
			.append(newLine).append(" current=")				.append(current)
			.append(newLine).append(" fullColorWithoutIdentifiers=").append(fullColorWithoutIdentifiers)
			.append(newLine).append(" fullColor=")				.append(fullColor)
			.append(newLine).append(" rootId=")					.append(rootId)
			.append(newLine).append(" fullRootId=")				.append(fullRootId)
			.append(newLine).append(" isInvoked=")				.append(isInvoked)
			.append(newLine).append(" techType=")				.append(techType)
			.append(newLine).append(" identifiers=")			.append(Arrays.toString(identifiers));
			// techType is dereferenced here, so it must be set before printing; the web fields
			// appear only for WC and WS.
			if (techType.equals("WC")  || techType.equals("WS"))
			{
				description.append(newLine).append(" webErrors=")  	.append(webErrors)
				.append(newLine).append(" networkTime=")					.append(networkTime);
			}
			// A missing array prints as "null" instead of its buckets.
			if (completedSla == null)
				description.append(newLine).append(" completed sla=null");
			else description.append(newLine).append(" completed sla=").append(completedSla[0]).append("^").append(completedSla[1]).append("^").append(completedSla[2]).append("^").append(completedSla[3]);
			if (activeSla == null)
				description.append(newLine).append(" active sla=null");
			else description.append(newLine).append(" active sla=").append(activeSla[0]).append("^").append(activeSla[1]);
			description.append(newLine).append(" invokedActivityAddition=")	.append(invokedActivityAddition)
			.append(newLine).append(" urlDimId=")				.append(urlDimId)			
			.append(newLine).append(" fullUrlDimId=")			.append(fullUrlDimId)			
			.append(newLine).append(" isOrphan=")				.append(isOrphan)			
			.append(newLine).append(" isLeaf=")					.append(isLeaf)			
			.append(newLine).append(" netoTime=")				.append(netoTime)			
			.append(newLine).append(" sonsList=")				.append(sonsList)
			.append(newLine);
        return description.toString();
   	}

	}
