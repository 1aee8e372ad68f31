/*
 * Builds the process-chain view model for one chain. It fetches the chain's runs since the
 * requested start of the time frame, flags processes in runs whose SLA result is not GREEN, and
 * turns every process run into an execution row. While those rows are built, m_processHash keeps
 * the latest run of each distinct process (type, chain and variant). Those latest runs, sorted by
 * start time, become the process list rows. handle resets the shared fields and is the entry
 * point, because handleAllExecutions only appends to lists that handle creates.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ChainsAndProcessesRetriever;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.Execution;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ExecutionContext;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessExecution;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessExecutionComparator;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessExecutionStartTimeComparator;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.SLAResult;
import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.sap.bi.rfc.FunctionModuleConstants;
import com.sydalia.sap.bi.rfc.ProcessGetInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_process_chains_executions;
import nuf.sapui.processchains.model.sapui_processchains_process_chains_list;

public class ProcessesForProcessChainHandler implements RequestHandlerAPI {
	
	/**
	 * Maximum number of earlier runs of the same type and variant that calcAvgDurationByType
	 * averages.
	 */
	private static final int LAST_N_RUNS = 5;
	/**
	 * How many processes of a flagged run are marked as longest after that run's list is sorted.
	 */
	private static final int LAST_N_EXECUTIONS = 5; //not necessarily the same like the above
	/**
	 * Ratio of about one third, used for the share of the chain run's duration and for the margin
	 * over the average.
	 */
	private static final double EXEEDED_PRECENTAGE = 0.33333333;
	
	/**
	 * Latest run per tree item id (type_chain_variant). It is filled as a side effect of
	 * getProcessesDataModel and read afterwards to build the process list.
	 */
	private Map<String, ProcessExecution> m_processHash = new HashMap<String, ProcessExecution>();
	
	/**
	 * Set in handleAllExecutions before any list row is built; getProcessListDataModel needs it.
	 */
	ConnectionParameters m_connectionParams;
	
	/**
	 * Both lists are created fresh by handle on each call and appended to by handleAllExecutions.
	 */
	protected ArrayList<sapui_processchains_process_chains_list> m_processChainList = null;
	protected ArrayList<sapui_processchains_process_chains_executions> m_processChainExecutions = null;
	
	protected void handleAllExecutions(Parameters params) throws SapBiException {		
		Date fromDate = params.getStartTimeFrameAsDate();
		ChainsAndProcessesRetriever r = new ChainsAndProcessesRetriever(params, fromDate);
		Collection<Execution> executions  = r.getPcExecutionsCollection();
		
		String processChainTechnicalName = params.getProcessChainName(); 
		m_connectionParams = params.getConnectionParams();

		
		// Must come before the loop below, because the rows copy the average work time and the
		// interest flag from each ProcessExecution.
		setIsInterestingAndAvgWorkTime(executions);
		
	
		sapui_processchains_process_chains_executions currentProcessExecution;
		
		for (Execution execution : executions) {
			for (ProcessExecution processExecution : execution.getProcessExecution()) {
				// Each call also updates m_processHash, so the process list can only be built
				// after this loop.
				currentProcessExecution = getProcessesDataModel(processExecution, processChainTechnicalName);
				m_processChainExecutions.add(currentProcessExecution);
			}
		}
		List<ProcessExecution> processes = new ArrayList<ProcessExecution>(m_processHash.values());
		// Orders the latest run of each process by its start time, so the list follows the order
		// in which processes last started.
		Collections.sort(processes, new Comparator<ProcessExecution>() {
			public int compare(ProcessExecution o1, ProcessExecution o2) {
				return o1.getStartTime().compareTo(o2.getStartTime());
			}
		});
		
		sapui_processchains_process_chains_list currentProcess;
		for (ProcessExecution processIdentifierEntry : processes) {
			currentProcess = getProcessListDataModel(processIdentifierEntry, processChainTechnicalName);
			m_processChainList.add(currentProcess);
		}
	}

	/**
	 * Maps one process run to an execution row and records the run in m_processHash if it is the
	 * latest for its tree item id. If an IllegalArgumentException is thrown partway, it is logged
	 * with the status and logId_type_variant, and the row is still returned with whatever fields
	 * were already set.
	 */
	protected sapui_processchains_process_chains_executions getProcessesDataModel(ProcessExecution processExecution, String processChainName) throws SapBiException {

		sapui_processchains_process_chains_executions currentExecution = new sapui_processchains_process_chains_executions();
		
		try {
			String processKey = getTreeItemId(processExecution, processChainName); //For saving unique process
			ProcessExecution saved = m_processHash.get(processKey);
			// Keeps the later run; when start times are equal, the run seen first stays.
			if ( ((saved!=null) && (processExecution.getStartTime().after(saved.getStartTime()))) || (saved==null) ) {
				m_processHash.put(processKey, processExecution);
			}
			
			currentExecution.setStartTime(processExecution.getStartTime());
			currentExecution.setEndTime(processExecution.getConcreteEndTime());
			currentExecution.setWorkTime(new Double(processExecution.getDuration()));
			currentExecution.setAvgWorkTime(new Double(processExecution.getAvgWorkTime()));
			// Only loading processes carry a request id (their instance); the others pass null
			// into the context.
			String requestId = null;
			if (processExecution.isLoading()) {
				currentExecution.setType("processLoading");
				requestId = processExecution.getInstance();
			} else {
				currentExecution.setType("process");
			}
			
			if (processExecution.isSucceed()) {
				currentExecution.setAlertType(null);
			} else {
				currentExecution.setAlertType("exception");
			}
			
			if (processExecution.isExecuting()) {
				// Active is a numeric flag: 1.0 while executing, 0.0 otherwise.
				currentExecution.setActive(1.0); //active
			} else { 
				currentExecution.setActive(0.0);
			}
			
			currentExecution.setIsInteresting(processExecution.isInteresting());
			
			currentExecution.setTreeItemId(getTreeItemId(processExecution, processChainName));
			currentExecution.setGanttItemId(processExecution.getType()+"_"+processExecution.getJobcount()); 
			
			ExecutionContext context = new ExecutionContext(processChainName, 
														processExecution.getLogId(), 
														processExecution.getType(), 
														processExecution.getJobcount(), 
														processExecution.getVariant(), 
														FunctionModuleConstants.proceesTypeToBIJob(processExecution.getType()), 
														requestId, 
														processExecution.getStartTime(), 
														processExecution.getEndTime());
			context.toDataModel(currentExecution);
		} catch(IllegalArgumentException iae) {
			SapBiUtil.logger.warning("2330002", null, new Object[] {processExecution.getStatus(),processExecution.getLogId()+"_"+processExecution.getType()+"_"+processExecution.getVariant()}, iae);
		}		
		return currentExecution;
	}
	
	private String getTreeItemId(ProcessExecution processExecution,
			String processChainName) {
		return processExecution.getType()+"_"+processChainName+"_"+processExecution.getVariant();
	}

	/**
	 * Builds the tree row for one distinct process. Its id is type_chain_variant, its technical
	 * name is the type, and its parent is the chain name. The display name is the type's friendly
	 * name followed by the trimmed variant in brackets.
	 */
	protected sapui_processchains_process_chains_list getProcessListDataModel(ProcessExecution processIdentifierEntry, String processChainTechnicalName) throws SapBiException {
		
		sapui_processchains_process_chains_list currentProcess = new sapui_processchains_process_chains_list();
		
		String processIdentifierKey = getTreeItemId(processIdentifierEntry, processChainTechnicalName);
		
		currentProcess.setProcessChain(processIdentifierKey);
		
		String type = processIdentifierEntry.getType();
		currentProcess.setTechnicalName(type);
		
		ProcessGetInfo processGetInfo = new ProcessGetInfo(m_connectionParams, type, null);
		
		currentProcess.setDisplayName(processGetInfo.getTypeFriendlyName()+" ["+processIdentifierEntry.getVariant().trim()+"]");		
		currentProcess.setParent(processChainTechnicalName);
		return currentProcess;
	}
	
	/**
	 * Gives every process in one chain run its average work time. Each type_variant average is
	 * computed once per list and reused for later processes with the same key.
	 */
	private void setAvgWorkTime(Map<String, List<ProcessExecution>> processExecutionsByTypeMap,
			List<ProcessExecution> processExecutionList){
		
		Map<String, Long> avgWorkTimeByTypeMap = new HashMap<String, Long>();
		Long val;
		
		for (ProcessExecution process : processExecutionList) {
			
			if (avgWorkTimeByTypeMap.get(getExecutiontypeId(process)) != null) {
				process.setAvgWorkTime(avgWorkTimeByTypeMap.get(getExecutiontypeId(process)));
			} else {
				val = calcAvgWorkTimeByType(processExecutionsByTypeMap, process);
				avgWorkTimeByTypeMap.put(getExecutiontypeId(process), val);
				process.setAvgWorkTime(val);
			}
		}
	}
	
	
	/**
	 * For each chain run, sets the average work times, then runs three narrowing checks unless the
	 * SLA is GREEN. Each later check runs only if the one before it flagged at least one process.
	 */
	protected void setIsInterestingAndAvgWorkTime(Collection<Execution> chainExecutions){

		double executionDuration;
		double exeededDuration;
		boolean found;
		double avgDuration;
		Map<String, List<ProcessExecution>> processExecutionsByTypeMap = mapProcessesByType(chainExecutions); 
		
		for (Execution execution : chainExecutions) {
			
			setAvgWorkTime(processExecutionsByTypeMap, execution.getProcessExecution());
			
			if (execution.getSLA().equals(SLAResult.GREEN)){
				continue;
			} else {
				executionDuration = (double) execution.getDuration();
				// The threshold is one third of the whole chain run. For example, a run of 900
				// gives 299.999997, so a process of 300 exceeds it.
				exeededDuration = executionDuration * EXEEDED_PRECENTAGE; 
				found = false;
				for (ProcessExecution process : execution.getProcessExecution()) {
					
					if (process.getDuration() > exeededDuration) {
						process.setExceededDuration(true);
						found = true;
					}
					// Every process in a non-GREEN run is marked as part of a breached run,
					// whether or not it exceeded the threshold.
					process.setPcExecutionSLABreached(true);
				}
				// If no process took over a third of the run, the average and longest checks are
				// skipped.
				if (!found){
					continue;
				} else {
					found = false;
				}
				
				for (ProcessExecution process : execution.getProcessExecution()) {
					avgDuration = calcAvgDurationByType(processExecutionsByTypeMap, process);
					// A process is flagged when it beats its type's earlier average by more than a
					// third. For example, an average of 300 gives a margin of 99.999999, so a
					// duration of 400 (difference 100) is flagged.
					if (((double)process.getDuration() - avgDuration) > avgDuration*EXEEDED_PRECENTAGE){
						process.setDurationMoreThenAvg(true);
						found = true;
					}
				}
				if (!found){
					continue;
				} else {
					found = false;
				}

				// Sorts this run's own process list in place with ProcessExecutionComparator and
				// marks its first LAST_N_EXECUTIONS entries as longest.
				Collections.sort(execution.getProcessExecution(), new ProcessExecutionComparator());
				for (int i = 0; (i < LAST_N_EXECUTIONS && i < execution.getProcessExecution().size());i++){
					
					if (execution.getProcessExecution().get(i) != null) {
						execution.getProcessExecution().get(i).setLongestDuration(true);
					}
				}
				
			}
			
		}
	}
	
	/**
	 * Mean duration of up to LAST_N_RUNS runs of the same type_variant that started strictly
	 * before this one, taken in ProcessExecutionStartTimeComparator order, with integer division;
	 * for example, 100, 200 and 350 give 216. It returns 0 when there is no earlier run, so any
	 * positive duration then passes the margin test. It sorts the shared list in the map in place.
	 */
	private Long calcAvgDurationByType(
			Map<String, List<ProcessExecution>> processExecutionsByTypeMap,
			ProcessExecution process) {
	    long avgDuration = 0;
	    ProcessExecutionStartTimeComparator processExecutionStartTimeComparator = new ProcessExecutionStartTimeComparator();
	    
		List<ProcessExecution> processExecutionsByType = processExecutionsByTypeMap.get(getExecutiontypeId(process));
		Collections.sort(processExecutionsByType, processExecutionStartTimeComparator);
		int processesNum = 0;
		
		for (ProcessExecution processExecution: processExecutionsByType) {
			
			if (processExecution.getStartTime().getTime() < process.getStartTime().getTime()
					&& processesNum < LAST_N_RUNS) {
				processesNum++;
				avgDuration += processExecution.getDuration();
			}
		}
		
		if(processesNum == 0) return 0L;
			
		avgDuration /= processesNum;
		
		return avgDuration;
	}


	/**
	 * Mean duration over all runs of the same type_variant in the whole time frame, with integer
	 * division; for example, 90 and 100 give 95.
	 */
	private Long calcAvgWorkTimeByType(
			Map<String, List<ProcessExecution>> processExecutionsByTypeMap,
			ProcessExecution process) {
	    long avgWorkTime = 0;
		List<ProcessExecution> processExecutionsByType = processExecutionsByTypeMap.get(getExecutiontypeId(process));
		for (ProcessExecution processExecution: processExecutionsByType) {
			avgWorkTime += processExecution.getDuration();
		}
		if(processExecutionsByType == null || processExecutionsByType.size() == 0) return 0L;
		avgWorkTime /= processExecutionsByType.size();
		return avgWorkTime;
	}


	/**
	 * Groups every process run of every chain run by type_variant. The lists keep encounter order
	 * until calcAvgDurationByType sorts them.
	 */
	private Map<String, List<ProcessExecution>> mapProcessesByType(
			Collection<Execution> chainExecutions) {
		
		Map<String, List<ProcessExecution>> processExecutionsByTypeMap = new HashMap<String, List<ProcessExecution>>();
		List<ProcessExecution> processExecutions;
		for(Execution execution : chainExecutions) {
			for(ProcessExecution processExecution : execution.getProcessExecution()) {
				processExecutions = processExecutionsByTypeMap.get(getExecutiontypeId(processExecution));
				if(processExecutions == null){
					processExecutions = new ArrayList<ProcessExecution>();
					processExecutionsByTypeMap.put(getExecutiontypeId(processExecution), processExecutions);
				}
				processExecutions.add(processExecution);
			}
		}
		return processExecutionsByTypeMap;
	}

	/**
	 * Grouping key type_variant; unlike getTreeItemId, it leaves out the chain name.
	 */
	private String getExecutiontypeId(ProcessExecution processExecution) {
		return processExecution.getType()+"_"+processExecution.getVariant();
	}

	/**
	 * Resets the fields before each request, so rows from an earlier call on this instance are not
	 * carried over.
	 */
	@Override
	public sapui_processchains__dataModel handle(Parameters params) throws SapBiException{
		
		m_processChainExecutions = new ArrayList<sapui_processchains_process_chains_executions>();
		m_processChainList = new ArrayList<sapui_processchains_process_chains_list>();
		m_processHash.clear();
		
		handleAllExecutions(params);

		sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();
		dataModel.setProcess_chains_list(m_processChainList);
		dataModel.setProcess_chains_executions(m_processChainExecutions);
		return dataModel;
	}
}
