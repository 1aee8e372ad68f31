/*
 * Runs the record steps and file steps that the file's tech dictionary entry lists, in that order,
 * looking each one up by name. Each step instance is created once, when the StepManager is built,
 * and gets the current context before every run.
 */
package com.sydalia.insight.loading.steps;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.loading.fwr2.InputRecordData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StepManager
{
	/**
	 * The step objects are shared, so their context is reset before each use.
	 */
	private Map recordSteps = new HashMap();
	private Map fileSteps = new HashMap();

	public StepManager()
	{
		recordSteps.put("calc_location", new LocationStep());
		recordSteps.put("calc_sla", new SlaStep());
		recordSteps.put("do_summary", new SummaryStep());
		recordSteps.put("load_availability", new AvailabilityStep());
		recordSteps.put("find_iid", new FindInstanceId());
		recordSteps.put("fill_missing_fields", new FillMissingFields());
		recordSteps.put("fill_constant_fields", new FillConstantFields());

		fileSteps.put("flush_summary", new FlushSummaryStep());
	}

	public List doRecordSteps(StepContext stepContext, InputRecordData inputRecord) throws InsightException
	{
		BaseRecordStep step;
		String stepName;
		List records = new ArrayList();

		// Starts with a list holding just the one input record.
		records.add(inputRecord);
		for (Iterator it = stepContext.fileData.techDictEntry.getRecordSteps().iterator(); it.hasNext(); )
		{
			stepName = (String)it.next();

			step = (BaseRecordStep)recordSteps.get(stepName);
			if (step == null)
			{
				// An unregistered record step name stops processing with an error.
				throw new InsightException(new PsiLogMsg("3010265", stepName));
			}
			step.setContext(stepContext);
			// Each step's returned list becomes the input of the next step.
			records = step.doStep(records);
		}

		return records;
	}

	public void doFileSteps(StepContext stepContext) throws InsightException
	{
		BaseFileStep step;

		for (Iterator it = stepContext.fileData.techDictEntry.getFileSteps().iterator(); it.hasNext(); )
		{
			// File steps run in the order the dictionary entry lists them.
			step = (BaseFileStep)fileSteps.get((String)it.next());
			step.setContext(stepContext);
			step.doStep();
		}
	}
}
