/*
 * Holds one named group of programs and accumulates the names, IDs and summed duration of the rows
 * reported for it. The requested names live in programNames. addProgramDetails appends to a
 * separate sortedProgramNames list and to programIds in the same order, so the two string outputs
 * line up position by position.
 */
package com.sydalia.sap.bi.pw;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of (ABAP) programs.
 */
public class ProgramsGroup {

	private String groupName;
	private List<String> programNames;
	private List<String> programIds;
	private List<String> sortedProgramNames;
	/**
	 * Starts at zero and grows with each addProgramDetails call; setDuration replaces it outright.
	 */
	private Double duration;
	
	public ProgramsGroup(String groupName){
		this.groupName = groupName;
		programNames = new ArrayList<String>();
		programIds = new ArrayList<String>();
		sortedProgramNames = new ArrayList<String>();
		duration = Double.valueOf(0);
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show through
	 * getProgramNames.
	 */
	public ProgramsGroup(String groupName,List<String> programNames){
		this.groupName = groupName;
		this.programNames = programNames;
		programIds = new ArrayList<String>();
		sortedProgramNames = new ArrayList<String>();
		duration = Double.valueOf(0);
	}
	
	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}


	/**
	 * @param groupName the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}


	/**
	 * @return the programNames
	 */
	public List<String> getProgramNames() {
		return programNames;
	}


	/**
	 * @param programNames the programNames to set
	 */
	public void setProgramNames(List<String> programNames) {
		this.programNames = programNames;
	}


	/**
	 * @return the programIds
	 */
	public List<String> getProgramIds() {
		return programIds;
	}


	/**
	 * @param programIds the programIds to set
	 */
	public void setProgramIds(List<String> programIds) {
		this.programIds = programIds;
	}


	/**
	 * @return the duration
	 */
	public Double getDuration() {
		return duration;
	}


	/**
	 * @param duration the duration to set
	 */
	public void setDuration(Double duration) {
		this.duration = duration;
	}


	public void addProgramDetails(String programName, String programId, Double programDuration){
		sortedProgramNames.add(programName);
		programIds.add(programId);
		// Both sides are unboxed here, so a null programDuration throws NullPointerException.
		duration += programDuration;
	}
	
	public String getProgramNamesAsString(){
		return convertListIntoString(sortedProgramNames);
	}
	
	public String getProgramIdsAsString(){
		return convertListIntoString(programIds);
	}
	
	private String convertListIntoString(List<String> list){
		if (list == null){
			return "";
		}
		String list2String = list.toString();
		// Strips the brackets from List.toString, e.g. [A, B] becomes "A, B" and an empty list
		// becomes "".
		return list2String.substring(1, list2String.length()-1);
	}
	
}
