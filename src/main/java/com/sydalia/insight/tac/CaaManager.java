/*
 * Merges and apportions the time spent by a group of Caa objects across call tiers, where each Caa
 * holds one CaaTimes interval per tier. An instance is used in order. First, init (or the
 * two-argument constructor) sets the list and tier. Next, normalizeTimes merges the next tier's
 * intervals into timesList. Then updateCaasTotalTime subtracts that merged time from a span and
 * splits the remainder among the Caas, writing it into each one's CaaTimes for this tier. The
 * static methods compute per-tier net times for a whole list without using instance state.
 */
package com.sydalia.insight.tac;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CaaManager {
	
	private List caasList;
	private List timesList;
	private int tierNumber;
		
	public CaaManager(){
		
	}
	
	public CaaManager(List caasList, int tierNumber){
		this.init(caasList, tierNumber);
	}
	
	public void init(List caasList, int tierNumber){
		this.caasList = caasList;
		// A fresh list is needed here because normalizeTimes appends to timesList without clearing
		// it, and without init the list stays null.
		this.timesList = new ArrayList(4);
		this.tierNumber = tierNumber;
	}
	
	public void normalizeTimes(){
		for (int i=0; i < caasList.size(); i++){
			Caa currCaa = (Caa)caasList.get(i);
			CaaTimes caaTimesToInsert = currCaa.getCaaTimes()[tierNumber+1];
			// timesList is kept sorted and disjoint, so binarySearch with the overlap-equal
			// CaaTimes ordering finds an overlapping element if one exists. Merging can widen the
			// interval into further neighbours, so the search repeats. Example: inserting [2,6]
			// into [1,3],[5,7] merges to [1,6], then to [1,7].
			int index = Collections.binarySearch(timesList,caaTimesToInsert);
			while (index >= 0){
				CaaTimes collidedCaaTime = (CaaTimes)timesList.remove(index);
				caaTimesToInsert = combineCaaTimes(collidedCaaTime,caaTimesToInsert);
				index = Collections.binarySearch(timesList,caaTimesToInsert);
			}
			timesList.add(caaTimesToInsert);
			Collections.sort(timesList);
		}
		
	}
	
	public void updateCaasTotalTime(double startTime, double endTime){
		Caa currCaa;
		double currTierNetTime=0;
		double allCaasBackEndTiersTime=0;
		double currCaaBackEndTime=0;
		
		// Net time for this tier is the span minus the merged next-tier time. If normalizeTimes
		// was not called, timesList is empty and nothing is subtracted.
		currTierNetTime = this.findNetTimeIgnoreDrift(startTime,endTime);
		allCaasBackEndTiersTime = this.calcTotalNextTiersTime();
		for (int i=0; i < caasList.size(); i++){
			currCaa = (Caa)caasList.get(i);
			currCaaBackEndTime = this.calcCaaNextTiersTime(i);
			// Each Caa gets a share in proportion to its own deeper-tier time: a net of 10 with
			// deeper totals 3 and 1 gives 7.5 and 2.5. When no Caa has deeper time, the net is
			// split evenly, and an empty caasList writes nothing.
			if (allCaasBackEndTiersTime > 0){
				currCaa.getCaaTimes()[tierNumber].setTotalTime(currTierNetTime * Math.abs(currCaaBackEndTime/allCaasBackEndTiersTime));
			}
			else{
				currCaa.getCaaTimes()[tierNumber].setTotalTime(currTierNetTime/caasList.size());
			}
		}		
	}
	
	private double findNetTime(double startTime, double endTime){
		double totalTime =0;
		CaaTimes inputCaaTimes = new CaaTimes(startTime,endTime);
		//Find first element equal to the inputCaaTimes
		int startIndex = findFirstEqual(inputCaaTimes);
		if (startIndex == -1){
			//There is no overlapping calls
			return (endTime-startTime);
		}
		
		int lastIndex = findLastEqual(inputCaaTimes);
		//find how much time we have before and after
		if (startTime < ((CaaTimes)timesList.get(startIndex)).getStartTime())
			totalTime += ((CaaTimes)timesList.get(startIndex)).getStartTime() - startTime;
		if (endTime > ((CaaTimes)timesList.get(lastIndex)).getEndTime())
			totalTime += endTime - ((CaaTimes)timesList.get(lastIndex)).getEndTime();
		//find how much time we have between the records
		for (int i=startIndex; i < lastIndex; i++){
			totalTime += ((CaaTimes)timesList.get(i+1)).getStartTime()-((CaaTimes)timesList.get(i)).getEndTime();
		}
		return totalTime;
	}
	
	private double findNetTimeIgnoreDrift(double startTime, double endTime){
		double totalTime=0;
		totalTime=endTime-startTime;
		double nextTierNetTime = calNetTimeForTier((ArrayList)this.timesList);
		totalTime -= nextTierNetTime;
		return totalTime;
	}
	
	/**
	 * Merges two overlapping intervals. If one contains the other, that one is returned as is.
	 * Otherwise, when caat2 ends at or after caat1's end, the result runs from caat1's start to
	 * caat2's end.
	 */
	private static CaaTimes combineCaaTimes(CaaTimes caat1, CaaTimes caat2){
		//If caat1 includes caat2 return caat1
		if ((caat1.getStartTime() <= caat2.getStartTime()) && (caat1.getEndTime() >= caat2.getEndTime()))
			return caat1;
		//If caat2 includes caat1 return caat2
		if ((caat2.getStartTime() <= caat1.getStartTime()) && (caat2.getEndTime() >= caat1.getEndTime()))
			return caat2;
		//They have a common part so we need to take partial part from each
		if ((caat1.getStartTime() <= caat1.getStartTime()) && (caat2.getEndTime() >= caat1.getEndTime()))
			return (new CaaTimes(caat1.getStartTime(),caat2.getEndTime()));
		// Reached when caat2 ends before caat1 without being contained, so caat2 also starts
		// first: [5,10] with [3,7] gives [3,10].
		return (new CaaTimes(caat2.getStartTime(),caat1.getEndTime()));
	}
	
	private int findFirstEqual(CaaTimes inputCaaTimes){
		int startIndex = -1;
		for (int i=0; i < timesList.size(); i++){
			if (inputCaaTimes.compareTo(timesList.get(i)) == 0){
				startIndex = i;
				break;
			}
		}
		return startIndex;
	}
	
	private int findLastEqual(CaaTimes inputCaaTimes){
		int lastIndex = -1;
		for (int i=timesList.size()-1; i >= 0; i--){
			if (inputCaaTimes.compareTo(timesList.get(i)) == 0){
				lastIndex = i;
				break;
			}
		}
		return lastIndex;
	}
	
	/**
	 * Sums getTotalTime over every tier deeper than tierNumber for all Caas. Once setTotalTime has
	 * been applied to a deeper tier, those values are the allocated shares rather than end minus
	 * start.
	 */
	private double calcTotalNextTiersTime(){
		double result=0;
		Caa currCaa;
		CaaTimes[] currCaaTimes;
		for (int i=0; i<caasList.size(); i++){
			currCaa = (Caa)caasList.get(i);
			currCaaTimes = currCaa.getCaaTimes();
			for (int j=tierNumber+1; j < currCaaTimes.length; j++){
				result+=currCaaTimes[j].getTotalTime();
			}
		}
		return result;
	}
	
	private double calcCaaNextTiersTime(int caaIndex){
		double result=0;
		Caa currCaa;
		CaaTimes[] currCaaTimes;
		currCaa = (Caa)caasList.get(caaIndex);
		currCaaTimes = currCaa.getCaaTimes();
		for (int j=tierNumber+1; j < currCaaTimes.length; j++){
			result+=currCaaTimes[j].getTotalTime();
		}
		return result;
	}
	
	public static double calcTotalCaaTimeForTier(List caasList, int tierNumber){
		Caa currCaa;
		double totalTime=0;
		for (int i=0; i<caasList.size(); i++){
			currCaa = (Caa)caasList.get(i);
			totalTime += currCaa.getCaaTimes()[tierNumber].getTotalTime();
		}
		return totalTime;
	}	
	
	public static String calcNetTimeForEachTierString(List caasList, int numOfTiers){
		int i,j;
		double currTierTime=0;
		double lastTierTime=0;
		double [] netTimeList = new double[numOfTiers];
		Caa currCaa;
		CaaTimes caaTimesToInsert;
		ArrayList normalizedTimeList;
		
		// Walks tiers from deepest to shallowest, merging all Caas' intervals per tier the same
		// way normalizeTimes does. Each tier's net is its merged length minus the merged length of
		// the tier below it. Example with two tiers: merged lengths 4 at tier 1 and 10 at tier 0
		// give 6.0,4.0.
		for (j=numOfTiers-1; j >= 0; j--){
			normalizedTimeList = new ArrayList();
			for (i=0; i < caasList.size(); i++){
				currCaa = (Caa)caasList.get(i);
				caaTimesToInsert = currCaa.getCaaTimes()[j];
				int index = Collections.binarySearch(normalizedTimeList,caaTimesToInsert);
				while (index >= 0){
					CaaTimes collidedCaaTime = (CaaTimes)normalizedTimeList.remove(index);
					caaTimesToInsert = combineCaaTimes(collidedCaaTime,caaTimesToInsert);
					index = Collections.binarySearch(normalizedTimeList,caaTimesToInsert);
				}
				normalizedTimeList.add(caaTimesToInsert);
				Collections.sort(normalizedTimeList);				
			}
			currTierTime = calNetTimeForTier(normalizedTimeList);
			// lastTierTime is 0 for the deepest tier, so that tier's net is its full merged
			// length.
			netTimeList[j] = currTierTime-lastTierTime;
			lastTierTime = currTierTime;
		}
		return convertTimeListToString(netTimeList);
	}
	
	/*
	 * Get a list of caas and return net time for each tier
	 */
	public static double[] calcNetTimeForEachTier(List caasList, int numOfTiers){
		// Same computation as calcNetTimeForEachTierString, but returns the array itself;
		// numOfTiers 0 gives an empty array.
		int i,j;
		double currTierTime=0;
		double lastTierTime=0;
		double [] netTimeList = new double[numOfTiers];
		Caa currCaa;
		CaaTimes caaTimesToInsert;
		ArrayList normalizedTimeList;
		
		for (j=numOfTiers-1; j >= 0; j--){
			normalizedTimeList = new ArrayList();
			for (i=0; i < caasList.size(); i++){
				currCaa = (Caa)caasList.get(i);
				caaTimesToInsert = currCaa.getCaaTimes()[j];
				int index = Collections.binarySearch(normalizedTimeList,caaTimesToInsert);
				while (index >= 0){
					CaaTimes collidedCaaTime = (CaaTimes)normalizedTimeList.remove(index);
					caaTimesToInsert = combineCaaTimes(collidedCaaTime,caaTimesToInsert);
					index = Collections.binarySearch(normalizedTimeList,caaTimesToInsert);
				}
				normalizedTimeList.add(caaTimesToInsert);
				Collections.sort(normalizedTimeList);				
			}
			currTierTime = calNetTimeForTier(normalizedTimeList);
			netTimeList[j] = currTierTime-lastTierTime;
			lastTierTime = currTierTime;
		}
		return netTimeList;
	}
	
	/**
	 * Adds up interval lengths, so the result equals covered time only when the list has already
	 * been merged into disjoint intervals, as the merging loops here do.
	 */
	private static double calNetTimeForTier(ArrayList normalizedTimeList){
		double netTime=0;
		int i;
		CaaTimes currCaaTimes;
		for (i=0; i < normalizedTimeList.size(); i++){
			currCaaTimes = (CaaTimes)normalizedTimeList.get(i);
			netTime += (currCaaTimes.getEndTime() - currCaaTimes.getStartTime());
		}
		return netTime;
	}
	
	/**
	 * Joins values with commas using Java's default double text, so {6.0, 4.0} becomes "6.0,4.0";
	 * an empty array gives an empty string.
	 */
	private static String convertTimeListToString(double[] netTimeList){
		String outputString="";
		for (int i=0; i < netTimeList.length; i++){
			if (i > 0)
				outputString += ",";
			outputString += netTimeList[i];
		}
		return outputString;
	}
}
