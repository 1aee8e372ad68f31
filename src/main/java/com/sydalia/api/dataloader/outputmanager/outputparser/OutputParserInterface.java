/*
 * Contract for turning one Record into an output string; it also extends Configurable.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Configurable;

public interface OutputParserInterface extends Configurable{
	public String parse(Record record);
}
