package com.sydalia.ifweb.dataloader.network.stepimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.util.Collection;

/**
 * if a step like schemaGeneratorStep cannot be used, sending the record 
 * to another step might be needed.
 *
 */
public class EmptyStep  extends AbstractStep {
	
	

	/**
	 * A pass-through step that keeps no state and needs no configuration.
	 */
	public EmptyStep() {
	}

	
	public void init(Conf entity) {
		
	}

	
	/**
	 * Adds the record to the output unchanged, so the next step gets it as is.
	 */
	public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException {
		recordList.add(record);
		return StepStatus.OK;
	}

	
	public void doLoopDebug(Object obj) throws TopicException {
		// no loop-debug in EmptyStep
	}

	

}
