/*
 * Builds a chart of how long the longest processes of the chain run that sorts last took in each
 * run of the time frame. oraganizeProcessesExecutions collects all process runs since the frame
 * start, groups them by log id and sorts them. retrieveLastExecutionTopProcesses then picks the
 * top processes from the end of that order and shrinks TOP_NUMBER to how many it found. Finally,
 * one row per log id gives each top process's duration in that run. These steps share instance
 * fields, so handle must call them in this order.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessExecution;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessesRetriever;
import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.rfc.ProcessGetInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_top_processes_for_process_chain;
import nuf.sapui.processchains.model.sapui_processchains_top_processes_for_process_chain_names;

public class TopProcessesForProcessChainHandler implements RequestHandlerAPI {

	/**
	 * Starts at 5 and is overwritten with the number of top processes actually found. That number
	 * bounds the loop in populateModelForLogId, which fills at most five work-time columns.
	 */
	public int TOP_NUMBER = 5;
	/**
	 * All runs in sorted order; mappedProcessExecutions maps log id to process id to run.
	 */
	ArrayList<ComparableProcessExecution> sortedProcessExecutions;
	HashMap<String, HashMap<String, ComparableProcessExecution>> mappedProcessExecutions;
	ArrayList<ComparableProcessExecution> topProcessesOfLastExecution;
	
	private ConnectionParameters m_connectionParams;

	/**
	 * One process run reduced to its start time, log id, duration and an id of the form
	 * type|variant.
	 */
	static class ComparableProcessExecution implements Comparable<ComparableProcessExecution> {
		public static char DELIMITER = '|';
		private Date startTime;
		private String logID;
		private long duration;
		private String processID;

		ComparableProcessExecution(Date st, String lID, long dur, String pID){
			startTime = st;
			logID = lID;
			duration = dur;
			processID = pID;
		}
		
		public String getLogID(){
			return logID;
		}

		public String getProcessID(){
			return processID;
		}
		
		public long getDuration(){
			return duration;
		}

		public Date getStartTime(){
			return startTime;
		}

		/**
		 * Runs with the same log id are ordered by duration, shortest first; runs from different
		 * log ids are ordered by start time. The result is 0 only for the same log id and the same
		 * duration.
		 */
		public int compareTo(ComparableProcessExecution anotherCPE) {
			int dateComparison = this.startTime.compareTo(anotherCPE.startTime); 
			if (this.logID.equals(anotherCPE.logID)){
				if (this.duration == anotherCPE.duration) {
					return 0;
				} else {
					return (this.duration > anotherCPE.duration ? 1 : -1);
				}
			} else {
				return dateComparison;				
			}
		}
		
		public boolean sameLogId(ComparableProcessExecution anotherCPE) {
			if (anotherCPE == null) {
				return false;
			}
			return this.logID.equals(anotherCPE.logID);
		}
		
		/**
		 * Part before the first '|', which is the type; processID always contains the delimiter as
		 * built in oraganizeProcessesExecutions.
		 */
		public String getShortName() {
			return processID.substring(0, processID.indexOf(DELIMITER));
		}
		
		/**
		 * Part after the first '|', which is the variant.
		 */
		public String getLongName() {
			return processID.substring(processID.indexOf(DELIMITER) + 1);
		}
	}	

	/* (non-Javadoc)
	 * @see com.sydalia.sap.bi.requestHandlers.RequestHandlerAPI#handle(com.sydalia.sap.bi.communication.Parameters)
	 */
	public sapui_processchains__dataModel handle(Parameters params)	throws SapBiException {

		// Must run first, because it fills sortedProcessExecutions and mappedProcessExecutions.
		oraganizeProcessesExecutions(params);
		
		// Needed before retrieveLastExecutionTopProcesses, which looks up friendly names with it.
		m_connectionParams = params.getConnectionParams();
		
		ArrayList<sapui_processchains_top_processes_for_process_chain_names> topProcessesNames = 
			new ArrayList<sapui_processchains_top_processes_for_process_chain_names>();
		retrieveLastExecutionTopProcesses(topProcessesNames);

		ArrayList<sapui_processchains_top_processes_for_process_chain> topProcesses = 
			new ArrayList<sapui_processchains_top_processes_for_process_chain>();
		String previousLogID = null;
		String logID;
		int size = sortedProcessExecutions.size();
		for (int i = 0; i < size; i++) {
			ComparableProcessExecution current = sortedProcessExecutions.get(i);
			logID = current.getLogID();
			// Adds one row each time the log id differs from the previous entry's, using that
			// entry.
			if (!logID.equals(previousLogID)) {
				topProcesses.add(populateModelForLogId(current));
				previousLogID = logID;
			}
		}
		
		sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();
		dataModel.setTop_processes_for_process_chain(topProcesses);
		dataModel.setTop_processes_for_process_chain_names(topProcessesNames);		

		return dataModel;
	}

	private void oraganizeProcessesExecutions(Parameters params) throws SapBiException {
		Date fromDate = params.getStartTimeFrameAsDate();
		ProcessesRetriever allProcessExInChain = new ProcessesRetriever(params, fromDate);
		
		sortedProcessExecutions = new ArrayList<ComparableProcessExecution>();
		mappedProcessExecutions = new HashMap<String, HashMap<String, ComparableProcessExecution>>(); 

		ComparableProcessExecution current;
		HashMap<String, ComparableProcessExecution> oneExecutionProcesses;
		
		for (ProcessExecution pe : allProcessExInChain) {
			// The id is type|variant; trim strips blanks from the ends of the whole id, which
			// removes trailing blanks of the variant.
			String processId = pe.getType() + ComparableProcessExecution.DELIMITER + pe.getVariant(); 
			String logId = pe.getLogId();
			current = new ComparableProcessExecution(pe.getStartTime(), logId, pe.getDuration(), processId.trim());
		
			oneExecutionProcesses = mappedProcessExecutions.get(logId);
			if (oneExecutionProcesses == null) {
				oneExecutionProcesses = new HashMap<String, ComparableProcessExecution>();
			}
			// A second run with the same id under one log id replaces the first in the map, while
			// both stay in the flat list.
			oneExecutionProcesses.put(current.getProcessID(), current);
			mappedProcessExecutions.put(current.getLogID(), oneExecutionProcesses);
			
					
			sortedProcessExecutions.add(current);
		}
		
		// Nothing was found in the time frame, so this fails instead of returning an empty chart.
		if (sortedProcessExecutions.size() == 0) {
			throw new SapBiException("No process executions data have been retrieved for the process chain '" + 
					params.getProcessChainName()+ "'");
		}
		
		Collections.sort(sortedProcessExecutions);
	}
	
	private void retrieveLastExecutionTopProcesses(ArrayList<sapui_processchains_top_processes_for_process_chain_names> topProcessNames) throws SapBiException {
		topProcessesOfLastExecution = new ArrayList<ComparableProcessExecution>(); 

		int size = sortedProcessExecutions.size();
		boolean firstIteration = true;
		
		// Walks back from the end of the sorted list; each step must share the log id of the entry
		// after it, so the walk stops at the first change. For example, if the list ends with run1
		// and then run2 with A 50, B 80 and C 120, it takes C, B and A, then stops at run1.
		for (int i = 0; i < TOP_NUMBER && i < size; i++) {
			ComparableProcessExecution current = sortedProcessExecutions.get(size - i - 1);
			if (firstIteration) {
				firstIteration = false;
			} else {
				if (!current.sameLogId(sortedProcessExecutions.get(size - i))) {
					break; // Actual number of top processes may be smaller than TOP_NUMBER
				}
			}
			
			topProcessesOfLastExecution.add(current);
			
			sapui_processchains_top_processes_for_process_chain_names name = new sapui_processchains_top_processes_for_process_chain_names();			
			name.setProcessName(getFriendlyName(current));
			name.setProcessNameTooltip(current.getLongName());
			topProcessNames.add(name);
		}
		// Later code reads TOP_NUMBER as the count of top processes, which is 3 in the example
		// above.
		TOP_NUMBER = topProcessesOfLastExecution.size();
	}
	
	private String getFriendlyName (ComparableProcessExecution current) throws SapBiException {
		String type = current.getShortName();
		ProcessGetInfo processGetInfo = new ProcessGetInfo(m_connectionParams, type, null);
		return processGetInfo.getTypeFriendlyName();		
	}
	
	/**
	 * One chart row: the timestamp is the start time of the entry passed in. workTime1 to
	 * workTime5 hold this log id's durations for the last run's top processes, in their order. A
	 * top process absent from this log id gets 0; for example, top processes [C, B] and a run with
	 * only C at 90 give 90 and 0.
	 */
	private sapui_processchains_top_processes_for_process_chain populateModelForLogId (ComparableProcessExecution firstProcessInLogId) {
		sapui_processchains_top_processes_for_process_chain topExecutionProcessesData = new sapui_processchains_top_processes_for_process_chain();
		topExecutionProcessesData.setTimestamp(firstProcessInLogId.getStartTime());
		ComparableProcessExecution currentTop;
		HashMap<String, ComparableProcessExecution> allExecutionProcesses;
		allExecutionProcesses = mappedProcessExecutions.get(firstProcessInLogId.getLogID());			
	
		Double doubleDuration = null;
		for (int j = 0; j < TOP_NUMBER; j++) {
			currentTop = allExecutionProcesses.get(topProcessesOfLastExecution.get(j).getProcessID());
			if (currentTop == null) {
				doubleDuration = new Double(0);
			} else {
				doubleDuration = new Double(currentTop.getDuration());
			}
			switch (j) {
			case 0: {
				topExecutionProcessesData.setWorkTime1(doubleDuration); break;
			}
			case 1: {
				topExecutionProcessesData.setWorkTime2(doubleDuration); break;				
			}
			case 2: {
				topExecutionProcessesData.setWorkTime3(doubleDuration); break;				
			}
			case 3: {
				topExecutionProcessesData.setWorkTime4(doubleDuration); break;				
			}
			case 4: {
				topExecutionProcessesData.setWorkTime5(doubleDuration); break;				
			}
			}
		}
		return topExecutionProcessesData;			
	}
}
