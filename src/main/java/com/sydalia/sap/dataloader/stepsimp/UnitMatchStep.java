/*
 * Rescales configured numeric record fields in place: millisecond fields are divided by 1000, byte
 * fields by 1024 and decimal fields by 100, then the record is passed on.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;

public class UnitMatchStep
	extends AbstractStep
{
	protected String[] milisecsFields;
	protected String[] bytesFields;
	protected String[] decimalFields;


public void init(Conf conf)
{
	super.init(conf);

	// Each array holds the name attributes of the matching configuration entries and is read once
	// here.
	milisecsFields = conf.getStringArray("miliseconds","name");
	bytesFields = conf.getStringArray("bytes","name");
	decimalFields = conf.getStringArray("decimal","name");
}

public StepStatus doStep(Record record,Collection<Record> recordList)
	throws StepException
{
	Logger.trace(Logger.FINEST,"UnitMatchStep::doStep before");

	int i;
	for (i = 0; i < milisecsFields.length; i++) {
		// Example: 2500 ms becomes 2.5.
		record.setDoubleValue(milisecsFields[i], record.getDoubleValue(milisecsFields[i])/1000);
	}
	for (i = 0; i < bytesFields.length; i++) {
		// Example: 2048 bytes becomes 2.0.
		record.setDoubleValue(bytesFields[i], record.getDoubleValue(bytesFields[i])/1024);
	}
	for (i = 0; i < decimalFields.length; i++) {
		// Example: 1234 becomes 12.34. A field listed in two groups is divided once for each
		// group.
		record.setDoubleValue(decimalFields[i], record.getDoubleValue(decimalFields[i])/100);
	}
	recordList.add(record);

	Logger.trace(Logger.FINEST,"TaskTypeStep::doStep after");
	return StepStatus.OK;
}

}
