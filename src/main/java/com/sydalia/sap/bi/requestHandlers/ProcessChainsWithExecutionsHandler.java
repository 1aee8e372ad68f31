/*
 * Builds the process-chain overview model from the executions that the retriever returns for the
 * requested time frame. Each execution becomes one row in the executions list. Executions that
 * share a technical name are folded into a single chain tree item, which keeps the latest end time
 * and an alert type. Durations are also summed per technical name in an AvgWorkTimeData, so that
 * after the loop every row of a chain receives that chain's average work time. Slider data is
 * produced from the same executions, and when the retriever reports more rows than it delivered,
 * metadata with code "204" and a partial-data message is attached.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.nuf.model.ModelMetaData;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.AvgWorkTimeData;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.Execution;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessChainsRetriever;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.SLAResult;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.slider.SliderProducer;
import com.sydalia.sap.bi.BIBusinessLogic.SmartAlertMessage;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_process_chains_executions;
import nuf.sapui.processchains.model.sapui_processchains_process_chains_list;
import nuf.sapui.processchains.model.sapui_processchains_slider;

public class ProcessChainsWithExecutionsHandler implements RequestHandlerAPI {

	public sapui_processchains__dataModel handle(Parameters params) throws SapBiException {

		// Init
		ArrayList<sapui_processchains_process_chains_list> m_processChainList = new ArrayList<sapui_processchains_process_chains_list>();
		// Rows are kept in retrieval order, while tree items come out of a HashMap below, so the
		// order of the chain list is not defined.
		ArrayList<sapui_processchains_process_chains_executions> m_processChainExecutions = new ArrayList<sapui_processchains_process_chains_executions>();

		// App data
		Date fromDate = params.getStartTimeFrameAsDate();
		ProcessChainsRetriever r = new ProcessChainsRetriever(params, fromDate);
		Collection<Execution> executions = r.getExecutions();

		// Both maps are keyed by technical name and kept in step: an entry is added to both only
		// when a chain is first seen, so a tree item found later always has a matching duration
		// entry.
		Map<String, AvgWorkTimeData> avgWorkTimeDataMap = new HashMap<String, AvgWorkTimeData>();
		Map<String, sapui_processchains_process_chains_list> treeItems = new HashMap<String, sapui_processchains_process_chains_list>();

		for (Execution execution : executions) {
			// Update leaf node
			sapui_processchains_process_chains_list treeItem = treeItems.get(execution.getTechnicalName());
			AvgWorkTimeData tempAvgWorkTimeData;

			// First execution of a chain: the duration sum starts with its duration, and the tree
			// item is seeded from it, including its end time as the last execution end time.
			if (treeItem == null) {
				tempAvgWorkTimeData = new AvgWorkTimeData();
				tempAvgWorkTimeData.setDurationSum(execution.getDuration());
				avgWorkTimeDataMap.put(execution.getTechnicalName(), tempAvgWorkTimeData);

				treeItem = getPcListDataModel(execution);
				treeItems.put(execution.getTechnicalName(), treeItem);
			} else {
				// Later execution of a known chain: its duration is added to the running sum, and
				// the tree item's end time moves forward only if this execution ended later.
				tempAvgWorkTimeData = avgWorkTimeDataMap.get(execution.getTechnicalName());
				tempAvgWorkTimeData.addToDurationSum(execution.getDuration());

				// Check if this execution is the last one so far.
				if (execution.getConcreteEndTime().after(treeItem.getLastExecutionEndTime()))
					treeItem.setLastExecutionEndTime(execution.getConcreteEndTime());
			}

			// A chain's alert type is only ever set here, never cleared, so a later green
			// execution does not reset it. The last failed or non-green execution processed
			// decides between "exception" and "slaBreach". Both YELLOW and RED count as
			// "slaBreach" at chain level.
			if (execution.isSucceed() == false) {
				treeItem.setAlertType("exception");
			} else {
				// Check for SLA breach
				SLAResult currentSLA = execution.getSLA();

				if (currentSLA.equals(SLAResult.GREEN) == false) {
					treeItem.setAlertType("slaBreach");
				}
			}
			sapui_processchains_process_chains_executions currentExecution = getPcExecutionDataModel(execution);
			// The same row object goes into both the per-chain list and the result list, so the
			// averaging pass below updates the rows that are returned.
			tempAvgWorkTimeData.getDataModelExecutionList().add(currentExecution);

			// Update with a new execution node
			m_processChainExecutions.add(currentExecution);

		}

		// This must run after the loop, once every duration has been summed and every row
		// collected.
		updateAvgWorkTimeToExecution(avgWorkTimeDataMap);

		// put in process_chains_list
		m_processChainList.addAll(treeItems.values());

		// create and populate Slider Data Model
		ArrayList<sapui_processchains_slider> m_slider = SliderProducer.produceSliderDataModel(executions);

		sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();
		dataModel.setProcess_chains_list(m_processChainList);
		dataModel.setProcess_chains_executions(m_processChainExecutions);
		dataModel.setSlider(m_slider);

		// The retriever flags a truncated result; the model is still returned, with the warning
		// attached.
		if (r.isMoreRows()) {
			ModelMetaData modelMD = new ModelMetaData();
			modelMD.setErrorCode("204");
			modelMD.setErrorMessage(
					"A high data-transfer volume was detected. Partial information will be displayed.\n"
							+ "To eliminate this message, please choose one of the following:\n" + "1. Click on the ‘Settings’ button and select a lower value for the ‘Overall time range’ setting.\n"
							+ "2. Contact your Administrator for changing the perfMaxRows and perfFilter settings (further information can be found in the product documentation).");

			// adds metadata for partial data
			dataModel.setModelMetaData(modelMD);
		}

		return dataModel;
	}

	/**
	 * Each chain's average is its duration sum divided by its row count using integer division: a
	 * sum of 1000 over 3 executions gives 333. That value is written to every row of the chain.
	 */
	private void updateAvgWorkTimeToExecution(Map<String, AvgWorkTimeData> avgWorkTimeDataMap) {

		for (AvgWorkTimeData tempAvgWorkTimeData : avgWorkTimeDataMap.values()) {
			long avgWorkTimeDataDuration;
			// An empty list gives an average of zero rather than a division by zero.
			if (tempAvgWorkTimeData.getDataModelExecutionList() != null && tempAvgWorkTimeData.getDataModelExecutionList().size() != 0)
				avgWorkTimeDataDuration = tempAvgWorkTimeData.getDurationSum() / tempAvgWorkTimeData.getDataModelExecutionList().size();
			else
				avgWorkTimeDataDuration = 0L;

			for (int i = 0; i < tempAvgWorkTimeData.getDataModelExecutionList().size(); i++) {
				tempAvgWorkTimeData.getDataModelExecutionList().get(i).setAvgWorkTime(new Double(avgWorkTimeDataDuration));
			}
		}

	}

	/**
	 * Create a new ProcessChainExecution data model from an execution.
	 * 
	 * @param execution
	 */
	private sapui_processchains_process_chains_executions getPcExecutionDataModel(Execution execution) {

		// Builds one Gantt row. The log ID serves as both the Gantt item id and the log id, and
		// the technical name serves as the tree item id that links the row to its chain's tree
		// item.
		sapui_processchains_process_chains_executions currentExecution = new sapui_processchains_process_chains_executions();

		currentExecution.setGanttItemId(execution.getLogID());
		currentExecution.setLogID(execution.getLogID());
		currentExecution.setGroupName(execution.getGroupName());
		currentExecution.setProcessChainName(execution.getFriendlyName());
		currentExecution.setTechnicalName(execution.getTechnicalName());
		currentExecution.setTreeItemId(execution.getTechnicalName());
		currentExecution.setStartTime(execution.getStartTime());
		currentExecution.setDisplayName(getProcessDisplayName(execution));

		// SLAs from the given start time
		long startTimeMillies = execution.getStartTime().getTime();

		// SLA thresholds are in seconds, counted from the execution start, and are converted to
		// milliseconds after a cast to long. For example, a start at 10:00:00 with a near-breach
		// threshold of 1800 gives 10:30:00.
		Date nearBreachTime = new Date(startTimeMillies + (long) execution.getNearBreachThreshold() * 1000);
		currentExecution.setSlaTimeNearBreach(nearBreachTime);
		Date breachTime = new Date(startTimeMillies + (long) execution.getBreachThreshold() * 1000);
		currentExecution.setSlaTimeBreach(breachTime);
		// The same thresholds are also stored as raw millisecond durations, next to the absolute
		// times above.
		currentExecution.setSlaBreach(execution.getBreachThreshold() * 1000.0);
		currentExecution.setSlaNearBreach(execution.getNearBreachThreshold() * 1000.0);

		Date endTime = execution.getConcreteEndTime();
		currentExecution.setActualTime(endTime);

		currentExecution.setWorkTime(new Double(execution.getDuration()));
		// The active flag is numeric: 1.0 for the current execution, 0.0 otherwise.
		currentExecution.setActive(execution.isCurrent()? 1.0 : 0.0);

		// If not successful - show it as failure
		if (execution.isSucceed()) {
			// For a successful run, the SLA result sets the alert and message. The bar end is then
			// stretched to the breach time only when the actual end falls strictly between the
			// near-breach and breach times. For example, with near-breach 10:30, breach 11:00 and
			// end 10:45, the bar is drawn to 11:00; an end at 10:20 or 11:10 is drawn as is.
			currentExecution.setErrorMessage(null);

			// Check for SLA breach
			SLAResult currentSLA = execution.getSLA();

			// An SLA value other than GREEN, YELLOW or RED leaves the alert type unset and the
			// message null.
			if (currentSLA.equals(SLAResult.GREEN)) {
				currentExecution.setAlertType(null);
			} else if (currentSLA.equals(SLAResult.YELLOW)) {
				currentExecution.setAlertType("slaNearBreach");
				currentExecution.setErrorMessage("Process Chain nearly breached SLA.");
			} else if (currentSLA.equals(SLAResult.RED)) {
				currentExecution.setAlertType("slaBreach");
				currentExecution.setErrorMessage("Process Chain breached SLA.");
			}

			// Set the endTime bar based on SLA results
			if ((endTime.before(breachTime)) && (nearBreachTime.before(endTime)))
				currentExecution.setEndTime(breachTime);
			else
				currentExecution.setEndTime(endTime);
		} else { // not succeeded
			// A failed run is flagged as an exception whatever its SLA, and its bar always ends at
			// the actual end time.
			currentExecution.setAlertType("exception");
			currentExecution.setErrorMessage("Process Chain failed.");
			currentExecution.setEndTime(endTime);
		}

		currentExecution.setGroupName(execution.getGroupName());
		currentExecution.setTechnicalName(execution.getTechnicalName());

		// The root-cause text is looked up by log ID. A SapBiException from the lookup leaves it
		// null instead of failing the whole request.
		try {
			SmartAlertMessage msg = SmartAlertMessage.getInstance();
			currentExecution.setRootCauseAnalysis(msg.get(currentExecution.getLogID()));
		} catch (SapBiException e) {
			currentExecution.setRootCauseAnalysis(null);
		}

		return currentExecution;

	}

	/**
	 * Create a new ProcessChainsList data model from an execution.
	 * 
	 * @param chain
	 */
	private sapui_processchains_process_chains_list getPcListDataModel(Execution chain) {

		// The tree item is seeded from the first execution seen for a chain. Its process chain id
		// is the technical name, which matches the treeItemId on that chain's execution rows.
		sapui_processchains_process_chains_list currentChain = new sapui_processchains_process_chains_list();

		currentChain.setProcessChain(chain.getTechnicalName());
		currentChain.setGroupName(chain.getGroupName());
		currentChain.setTechnicalName(chain.getTechnicalName());
		currentChain.setProcessChainName(chain.getFriendlyName());
		currentChain.setDisplayName(getProcessDisplayName(chain));
		currentChain.setLastExecutionEndTime(chain.getConcreteEndTime());

		return currentChain;

	}

	/**
	 * Return a friendly display name for the execution or the chain name
	 * 
	 * @param chain
	 */
	private String getProcessDisplayName(Execution chain) {
		// Friendly name followed by the technical name in brackets, for example "Daily Load
		// [ZPC_DAILY]".
		return chain.getFriendlyName() + " [" + chain.getTechnicalName() + "]";
	}

}
