/*
 * Receives STS callbacks and passes file names to the ConsolidationLayerQueue singleton, either
 * one at a time with the entity ID and time slice or as a whole list. Null or empty input is
 * reported and not queued, and the array-based callback does nothing.
 */
package com.sydalia.insight.stc.sts;

import com.sydalia.shared.util.sts.StsDataProcessorInterface;
import com.sydalia.shared.util.sts.StsEntryProperties;

import java.util.LinkedList;

/**
 * Implements the STS data processor interface and queues the files received
 * from the infrastructure for consolidation.
 *
 */

public class StsDataRetriver implements StsDataProcessorInterface {

	@Override
	public void processData(String[] aDataArray, StsEntryProperties aProperties) {
		
		
	}

	public void processData(String fileName, StsEntryProperties aProperties) {
		
		int instanceId = aProperties.getEntityId();
		
		long timeslice = aProperties.getTimeslice();
		
		
		// A null name is logged at fine level only and never queued.
		if(fileName == null)
		{
			StsDataSingleton.getInstance().logger.fine("Insight received NULL as file name, this may be an error in Infra while creating .ssa files");
		
		}
		else
		{
			ConsolidationLayerQueue.getInstance().addFileToQueue(instanceId,timeslice,fileName);
		}



	}

	@Override
	public void processData(LinkedList<String> fileNames) {
		
		// A null or empty list only prints a message.
		if(fileNames == null || fileNames.isEmpty())
		{			
			System.out.println("List is empty from infra!!!");
		}
		else
		{
			ConsolidationLayerQueue.getInstance().addListToQueue(fileNames);
		}
		
	}

}
