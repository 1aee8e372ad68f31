package com.sydalia.api.dataloader.infra.record.recordTypes;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.parser.ParserManager;
import com.sydalia.api.dataloader.steps.StepManager;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

public class RecordTypeSettings implements Configurable
{
	private Record         record;
	// a parser, that will be used for this record type
	private ParserManager parserManager;
	// a step manager, that will be used for this record type	 
	private StepManager stepManager;
	
	private static final String STEP_MANAGER = "step-manager";	
	
	public RecordTypeSettings() 
	{
		super();
	}

	public void setRecord(Conf recordConfiguration)
	{
		// This instance serves as a prototype and is never handed out directly.
		record =(Record) InstanceFactory.newInstance(recordConfiguration);
	}
	
    /**
	 * @return Returns cloning of a record
	 */
	public Record getRecord() 
	{
		try
		{
			// Each caller gets a clone of the prototype; if the prototype is a ReadOnlyRecordImp,
			// its clone returns the same shared instance.
			return (Record)record.clone();
		}
		catch(Throwable e)
		{
			// propagate as is, without wrapping
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Return the recordType.
	 * @return String
	 */
	public String getRecordType() 
	{
		return record.getRecordType();
	}
	
	/**
	 * Sets the parserManager.
	 * @param parserManagerConfiguration configuration of the parserManager to set
	 */
	public void setParserManager(Conf parserManagerConfiguration) 
	{
		this.parserManager = (ParserManager) InstanceFactory.newInstance(parserManagerConfiguration);
	}

	/**
	 * Returns the parserManager.
	 * @return ParserManager
	 */
	public ParserManager getParserManager()
	{
		return this.parserManager;
	}

	/**
	 * Sets the stepManager.
	 * @param stepManagerConfiguration configuration of the stepManager to set
	 */
	public void setStepManager(Conf stepManagerConfiguration) 
	{
		this.stepManager = (StepManager)InstanceFactory.newInstance(stepManagerConfiguration);
	}

	/**
	 * @return Returns the stepManager.
	 */
	public StepManager getStepManager() 
	{
		return this.stepManager;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
	 */
	public void init(Conf configuration) throws Exception 
	{
		// init record
		setRecord(configuration.getConf("data-record"));
		// init parser
		setParserManager(configuration.getConf("data-parser"));
		
		// A missing step-manager entry leaves stepManager null, and callers must check for null
		// before use.
		Conf stepConfiguration = null;
		try 
		{
			stepConfiguration = configuration.getConf(STEP_MANAGER);
		} 
		catch (ConfigurationException e) 
		{
			// step manager is optional
			stepConfiguration = null;
		}
		catch (Exception e) 
		{
			// rethrow
			throw e;
		}
		if(stepConfiguration != null)
		{
			// init step manager
			setStepManager(stepConfiguration);
		}
	}

	/** 
	 * initialization 
	 */		
	public void initBeforeFileProcess()
	{
		// do nothing
	}

	/**
	 * The unchecked cast makes the compiler accept rethrowing any Throwable, checked ones
	 * included, without declaring it; the return type exists only so callers can write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
