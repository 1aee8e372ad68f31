package com.sydalia.api.dataloader.infra.record.recordTypes;

import com.sydalia.api.dataloader.inputmanagement.RecordIdHandlerInterface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

public class XmlRecordTypeSettings extends RecordTypeSettings
{
	// an id handler, that will be used for this record type	 	
	private RecordIdHandlerInterface idHandler;
	
	/**
	 * Sets the idHandler.
	 * @param idHandlerConfiguration configuration of the idHandler to set
	 */
	public void setIdHandler(Conf idHandlerConfiguration) 
	{
		// Stays null when no record-id entry exists, and initBeforeFileProcess checks for that.
		idHandler = (RecordIdHandlerInterface)InstanceFactory.newInstance(idHandlerConfiguration);
	}

	/**
	 * Returns the idHandler.
	 * @return RecordIdHandlerInterface
	 */
	public RecordIdHandlerInterface getIdHandler() 
	{
		return idHandler;
	}
	/* (non-Javadoc)
	 * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
	 */
	public void init(Conf configuration) throws Exception 
	{
		super.init(configuration);
		
		try 
		{
			// Any failure here, not only a missing entry, is ignored and leaves the record without
			// an id handler.
			Conf idConf = configuration.getConf("record-id");
			setIdHandler(idConf);
		} 
		catch (Exception e)
		{
			// simple record without id
		}
	}
	
	/** 
	 * initialization 
	 */		
	public void initBeforeFileProcess()
	{
		super.initBeforeFileProcess();

		// Called at the start of each file so the id handler restarts its state.
		if(idHandler != null)
		{
			// initialize it as it is first time of file handling
			idHandler.initBeforeFileProcess();
		}
	}
}
