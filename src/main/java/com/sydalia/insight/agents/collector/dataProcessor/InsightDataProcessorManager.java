/*
 * Builds the mapping from collector mapping ids to InsightMultiDataProcessor containers, spreading
 * one InsightDataProcessor per id over at most maxNumOfThreads containers.
 * createDataProcessorsMapping derives mapping ids from the configured instances and passes each to
 * addDataProcessorToMap. That method picks a container round robin and reuses any processor
 * already registered under that id. A previous mapping is then replaced, moved ids are detached
 * from their old containers, and those containers are stopped.
 */
package com.sydalia.insight.agents.collector.dataProcessor;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.AbstractInstancesManager;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.DataProcessor.AbstractDataProcessor;
import com.sydalia.end2end.collector.DataProcessor.AbstractDataProcessorManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.Utils;
import com.sydalia.insight.agents.collector.configuration.InsightConfigurationManager;
import com.sydalia.insight.agents.collector.configuration.InsightInstanceInfo;
import com.sydalia.insight.agents.collector.configuration.InsightInstancesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class InsightDataProcessorManager extends AbstractDataProcessorManager {
	/**
	 * Containers in creation order, so index i holds the container with ID i; the list is rebuilt
	 * for every new mapping.
	 */
	private List<InsightMultiDataProcessor> dpList;

	public InsightDataProcessorManager() throws Exception {
	}

	/**
	 * Reloads maxNumOfThreads from the collector configuration and reports whether it changed; if
	 * the read fails, the old value stays and the result is false.
	 */
	private boolean isNumOfThreadsChanged() {
		long oldNumOfThreads = this.maxNumOfThreads;
		try {
			this.maxNumOfThreads = ((InsightConfigurationManager) BasicConfigurationManager
					.getConfManagerInstance().getSpecificConfManager())
					.getCollectorConfig().getMaxNumberOfThreads();
		} catch (Exception e) {
			logger.severe(e);
		}
		return (this.maxNumOfThreads != oldNumOfThreads);
	}

	public Map<Long, AbstractDataProcessor> createDataProcessorsMapping() {
		AbstractInstancesManager<AbstractInstanceInfo> instMgr = null;
		AbstractInstancesManager<AbstractInstanceInfo> oldInstMgr = null;
		try {
			instMgr = confManager.instances();
			if (oldConfManager != null) {
				oldInstMgr = oldConfManager.instances();
			}
		} catch (Exception e) {
			logger.severe(e);
		}
		// isNumOfThreadsChanged always runs first, which refreshes maxNumOfThreads for the
		// placement below. Only when both the thread count and the instance IDs are unchanged is a
		// copy of the current mapping returned.
		if ((!isNumOfThreadsChanged() && instMgr.isSameInstanceIDs(oldInstMgr))) {
			return new HashMap<Long, AbstractDataProcessor>(dataProcessorsMap);
		}

		InsightInstancesManager instancesManager = null;
		try {
			instancesManager = ((InsightConfigurationManager) BasicConfigurationManager
					.getConfManagerInstance().getSpecificConfManager())
					.instances();
		} catch (Exception e) {
			logger.severe(e);
			return null;
		}
		ArrayList<InsightInstanceInfo> instances = instancesManager
				.getInstancesList();

		Map<Long, AbstractDataProcessor> newDataProcessorsMapping = new HashMap<Long, AbstractDataProcessor>();
		List<Long> mappingIdList = new ArrayList<Long>();
		dpList = new ArrayList<InsightMultiDataProcessor>();
		long mappingId;
		// Round-robin position passed to addDataProcessorToMap; it grows only when that call
		// returns without throwing.
		int numOfDataProcessors = 0;

		for (Iterator<InsightInstanceInfo> itr = instances.iterator(); itr
				.hasNext();) {
			InsightInstanceInfo instance = itr.next();

			// An OS instance yields four ids, one for each of the codes OS_L, OS_P, OS_S and OS_C.
			// Each id is its code's offset from Utils.getMappingIDAddition plus the instance ID.
			// Separate try blocks keep one failing code from blocking the rest.
			if (instance.getTechCode().equalsIgnoreCase("OS")) {
				try {
					mappingId = Utils.getMappingIDAddition("OS_L")
							+ instance.getInstanceID();
					// The id is listed before placement, so it is still detached from the old
					// mapping even if placement fails.
					mappingIdList.add(mappingId);
					addDataProcessorToMap(newDataProcessorsMapping, mappingId,
							numOfDataProcessors, "OS_L", "OS", instance);
					numOfDataProcessors++;
				} catch (Exception e) {
					logger.severe(e);
				}
				try {
					mappingId = Utils.getMappingIDAddition("OS_P")
							+ instance.getInstanceID();
					mappingIdList.add(mappingId);
					addDataProcessorToMap(newDataProcessorsMapping, mappingId,
							numOfDataProcessors, "OS_P", "OS", instance);
					numOfDataProcessors++;
				} catch (Exception e) {
					logger.severe(e);
				}
				try {
					mappingId = Utils.getMappingIDAddition("OS_S")
							+ instance.getInstanceID();
					mappingIdList.add(mappingId);
					addDataProcessorToMap(newDataProcessorsMapping, mappingId,
							numOfDataProcessors, "OS_S", "OS", instance);
					numOfDataProcessors++;
				} catch (Exception e) {
					logger.severe(e);
				}
				try {
					mappingId = Utils.getMappingIDAddition("OS_C")
							+ instance.getInstanceID();
					mappingIdList.add(mappingId);
					addDataProcessorToMap(newDataProcessorsMapping, mappingId,
							numOfDataProcessors, "OS_C", "OS", instance);
					numOfDataProcessors++;
				} catch (Exception e) {
					logger.severe(e);
				}

				continue;
			}

			// A VC instance yields two ids, one for VC_E and one for VC_S.
			if (instance.getTechCode().equalsIgnoreCase("VC")) {
				try {
					mappingId = Utils.getMappingIDAddition("VC_E")
							+ instance.getInstanceID();
					mappingIdList.add(mappingId);
					addDataProcessorToMap(newDataProcessorsMapping, mappingId,
							numOfDataProcessors, "VC_E", "VC", instance);
					numOfDataProcessors++;
				} catch (Exception e) {
					logger.severe(e);
				}
				try {
					mappingId = Utils.getMappingIDAddition("VC_S")
							+ instance.getInstanceID();
					mappingIdList.add(mappingId);
					addDataProcessorToMap(newDataProcessorsMapping, mappingId,
							numOfDataProcessors, "VC_S", "VC", instance);
					numOfDataProcessors++;
				} catch (Exception e) {
					logger.severe(e);
				}

				continue;
			}

			if (instance.getTechCode().equalsIgnoreCase("VM")) {
				continue;
			}

			// Other tech codes get a processor under their own code only if
			// Utils.isInsightTechCode accepts it, plus an OT processor when the instance has a
			// network. Both share one try, so a failure in the first step skips the OT processor.
			try {
				mappingId = Utils.getMappingIDAddition(instance.getTechCode())
						+ instance.getInstanceID();
				if (Utils.isInsightTechCode(instance.getTechCode())) {
					mappingIdList.add(mappingId);
					addDataProcessorToMap(newDataProcessorsMapping, mappingId,
							numOfDataProcessors, instance.getTechCode(),
							instance.getTechCode(), instance);
					numOfDataProcessors++;
				}

				if (instance.hasNetwork()) {
					mappingId = Utils.getMappingIDAddition("OT")
							+ instance.getInstanceID();
					mappingIdList.add(mappingId);
					addDataProcessorToMap(newDataProcessorsMapping, mappingId,
							numOfDataProcessors, "OT",
							instance.getTechCode(), instance);
					numOfDataProcessors++;
				}
			} catch (Exception e) {
				logger.severe(e);
			}
		}

		if (dataProcessorsMap != null) {
			Map<Long, AbstractDataProcessor> oldDPMap = dataProcessorsMap;
			dataProcessorsMap = newDataProcessorsMapping;
			InsightMultiDataProcessor mdp;
			long mapId;
			// Each new id is removed from its old container because its processor has moved into a
			// new one, and the old container's afterLoop stops every child it still holds.
			for (Iterator<Long> mapIdItr = mappingIdList.iterator(); mapIdItr
					.hasNext();) {
				mapId = mapIdItr.next();
				mdp = (InsightMultiDataProcessor) oldDPMap.get(mapId);
				if (mdp != null) {
					mdp.removeDataProcessor(mapId);
				}
			}
			for (AbstractDataProcessor dp : oldDPMap.values()) {
				dp.stop();
			}
		}

		return newDataProcessorsMapping;
	}

	@Override
	protected void doTask() throws Exception {
	}

	/**
	 * The first maxNumOfThreads positions each create a container whose ID equals the position;
	 * later positions reuse dpList at the position modulo maxNumOfThreads. With 3 threads,
	 * positions 0 to 2 create containers 0 to 2, position 3 reuses container 0 and position 4
	 * reuses container 1.
	 */
	private void addDataProcessorToMap(
			Map<Long, AbstractDataProcessor> dataProcessorsMapping,
			long mappingId, long numOfDataProcessors, String tech,
			String prefixFileName, InsightInstanceInfo instance)
			throws Exception {
		InsightMultiDataProcessor mdp;
		if (numOfDataProcessors < this.maxNumOfThreads) {
			mdp = new InsightMultiDataProcessor(numOfDataProcessors);
			dpList.add(mdp);
		} else {
			mdp = dpList.get((int) (numOfDataProcessors % this.maxNumOfThreads));
		}
		try {
			// dataProcessorsMap still holds the previous mapping here, since the swap comes after
			// all placements, so an existing id keeps its InsightDataProcessor instead of getting
			// a new one.
			if (dataProcessorsMap != null) {
				if (dataProcessorsMap.get(mappingId) != null) {
					InsightDataProcessor dp = ((InsightMultiDataProcessor) dataProcessorsMap
							.get(mappingId)).getDataProcessor(mappingId);
					mdp.addDataProcessor(mappingId, dp);
				} else {
					mdp.addDataProcessor(mappingId, new InsightDataProcessor(
							new DataProcessorInfo(logger, tech, prefixFileName,
									instance.getInstanceID())));
				}
			} else {
				mdp.addDataProcessor(
						mappingId,
						new InsightDataProcessor(new DataProcessorInfo(logger,
								tech, prefixFileName, instance.getInstanceID())));
			}
			dataProcessorsMapping.put(mappingId, mdp);
		} catch (Exception e) {
			logger.severe(e);
		}
	}

	@Override
	public void stop() {
		super.stop();
	}

	/**
	 * Uses the instance's own tech code, not codes such as OS_L, and returns 0 if the
	 * configuration cannot be read.
	 */
	public long getMappingId(long instanceID) {
		InsightInstancesManager instancesManager = null;
		try {
			instancesManager = ((InsightConfigurationManager) BasicConfigurationManager
					.getConfManagerInstance().getSpecificConfManager())
					.instances();
		} catch (Exception e) {
			logger.severe(e);
			return 0;
		}
		InsightInstanceInfo instance = instancesManager.getByID(instanceID);

		return Utils.getMappingIDAddition(instance.getTechCode()) + instanceID;
	}
	
    public void setLogger() {
        this.logger = new AppLogger("insight.agents.collector.dataprocessor");
    }
}
