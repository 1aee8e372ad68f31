package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.StringUtil;

/**
 * URL lookup step that also stores PeopleSoft menu, page and component values
 * of each record into an additional repository.
 */
public class PSSimpleURLLookupStep extends URLLookupStep 
{
	/**
	 * Written as the id of every additional record this step builds.
	 */
	public static final long EMPTY_PP_ID = -1;
	
	public String  	fieldPSPage;
	public String  	fieldPSMenu;
	public String  	fieldPSComponent; // the panelGroupName in focal... 
	public String 	dbFieldPSURLID;	
	public String   dbFieldPSID;
	public String  	dbFieldPSMenu;
	public String  	dbFieldPSPage;
	public String  	dbFieldPSComponent;
	
	
	protected DataRepository 	additionalRepository = null;
	/**
	 * One record instance is reused for every input. Each buildAddional call overwrites its
	 * fields, so a returned record changes with the next call.
	 */
	protected Record			additionalRepositoryRec = null;
	
	
	/**
	 * We set utility members in this method.
	 * We read general info from the conf XML and create the additional repository and its record.
	 */
	@Override
	public void init(Conf conf) 
	{
		super.init(conf);
		
		// The repository is reloaded once here. A reload failure becomes a runtime exception that
		// aborts init.
		additionalRepository = (DataRepository)InstanceFactory.newInstance(conf.getConf("additional-repository"));
		try 
		{
			additionalRepository.reload();
		} 
		catch( DataRepositoryException drex ) 
		{
			throw new DataLoaderRTException(drex);
		}
		
		additionalRepositoryRec = additionalRepository.newRecord();
		additionalRepositoryRec.init(conf.getConf("additional-repository").getConf("record"));
	}


	/**
	 * This method is responsible for building a record for the additional repository.
	 * it saves PS values from the input record onto the additional record structure.
	 * 
	 */
	@Override
	protected Record buildAddional(Record inputRec) 
	{
		// Menu, page and component are web-escaped before storing.
		additionalRepositoryRec.setLongValue(dbFieldPSID, PSSimpleURLLookupStep.EMPTY_PP_ID); // Set record ID to -1

		// Before writing the following info, we encode them because we may have special chars as it's content	
		additionalRepositoryRec.setStringValue(	dbFieldPSMenu, 		StringUtil.encodeWebEscape(inputRec.getStringValue(fieldPSMenu)) );
		additionalRepositoryRec.setStringValue(	dbFieldPSPage, 		StringUtil.encodeWebEscape(inputRec.getStringValue(fieldPSPage)) );
		additionalRepositoryRec.setStringValue( dbFieldPSComponent,	StringUtil.encodeWebEscape(inputRec.getStringValue(fieldPSComponent)) );
		
		return additionalRepositoryRec;
	}


	/**
	 * This method stores PeopleSoft fields to the additional repository.
	 * Records with empty menu, page and component are not stored.
	 */
	@Override
	protected void storeAdditional( Record record, Record additionalRecord ) throws StepException
	{
		// The URL id comes from the input record's fieldPointer value.
		additionalRecord.setLongValue( dbFieldPSURLID, record.getLongValue(fieldPointer) );

		String menu = additionalRecord.getStringValue(dbFieldPSMenu);
		String page = additionalRecord.getStringValue(dbFieldPSPage);
		String component = additionalRecord.getStringValue(dbFieldPSComponent);
		// The insert is skipped only when all three values are empty strings.
		if( page.equals("") && menu.equals("") && component.equals("") )
		{
			return;
		}
		try 
		{
			additionalRepository.insert(additionalRecord);
		} 
		catch( DataRepositoryException drex ) 
		{
			throw new StepException(drex);
		}
	}
	
	/**
	 * Set the PeopleSoft page as the additional field value.
	 */
	@Override
	protected void setAdditionalFieldValue( Record record, Record additionalRecord )
	{
		// The page is read back from the additional record, so it is the escaped form.
		record.setStringValue( fieldAdditional, additionalRecord.getStringValue(dbFieldPSPage) );
	}
}
