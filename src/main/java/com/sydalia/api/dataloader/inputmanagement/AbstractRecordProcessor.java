package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.record.recordTypes.RecordTypesManager;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

/**
 * This is a base class for any type of record processor. Implelemt any
 * associate record processor and extend this class 
 * in order to get some form the base methods implemented for you
 * 
 */
public abstract class AbstractRecordProcessor implements RecordProcessor{

	protected RecordTypesManager recordTypesManager;
	public static final String RECORDS_MANAGER = "records-manager";
	
	public RecordTypesManager getRecordTypesManager() {
		return this.recordTypesManager;
	}
	
	public void init(Conf conf) throws Exception
	{ 
		// The records manager is created from its own configuration element and is required by
		// process.
		this.recordTypesManager = (RecordTypesManager) InstanceFactory.newInstance(conf.getConf(RECORDS_MANAGER));
	}
}
