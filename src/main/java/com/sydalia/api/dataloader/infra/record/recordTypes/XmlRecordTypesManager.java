package com.sydalia.api.dataloader.infra.record.recordTypes;

import com.sydalia.api.dataloader.inputmanagement.xml.XmlHierarchyRecordIdsHandler;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

public class XmlRecordTypesManager extends RecordTypesManager
{
	// contains the root tag name of that file
	private String rootTag;
	
	// xml hierarchy handler that will be used to handle concrete record's id and its direct parent id  
	private XmlHierarchyRecordIdsHandler hierarchyHandler;
	
	private static final String ID_HANDLER = "id-handler";
	
	private static final String ROOT_TAG_NAME = "root-tag-name";
	
	private static final String RECORD_ID = "record-id";
	
	public XmlRecordTypesManager()
	{
		super();
	}

	/**
	 * 
	 * initializes the recordTypesSettingHash containing a RecordTypeSettings per 
	 * recordType 
	 */	
	public void init(Conf configuration)
	{
		try 
		{
			// A missing root tag becomes an empty string, so isRootTag then matches only the empty
			// name.
			rootTag = configuration.getString(ROOT_TAG_NAME);
		}
		catch(ConfigurationException confException)
		{
			rootTag = "";
			Logger.warning("9010164",ROOT_TAG_NAME);
		}
		
		// look for id-handler in the root tag 
		try 
		{
			// Runs before super.init so the shared hierarchy handler exists before the record
			// types are built.
			setIdHandler(configuration.getConf(ID_HANDLER));
		}
		catch(ConfigurationException confException)
		{
			// no id handler that is common to all the record types
			Logger.fine("9010179");
		}		
		
		// all the information relevant to all the record types
		super.init(configuration);	
	}	

	protected RecordTypeSettings getRecordTypeSettingConfiguration(String recordName, Conf recordManagerConf)
	{
	    XmlRecordTypeSettings recordTypeSettings =  (XmlRecordTypeSettings)InstanceFactory.newInstance(recordManagerConf);
	    if(!isRootTag(recordName)) 
	    {
	        // get record config
			try 
			{
				Conf idConf = recordManagerConf.getConf(RECORD_ID);
				if(idConf !=null)
				{
					recordTypeSettings.setIdHandler(idConf);
				}
			} 
			catch (Exception e)
			{
				// simple record without id
			}
	    }
		
		// id-handler may be also declared in XmlRecordManagers 
		try 
		{
			// An id-handler entry in any record manager replaces the shared hierarchy handler, so
			// the last one read wins.
			setIdHandler(recordManagerConf.getConf(ID_HANDLER));
		}
		catch(ConfigurationException confException)
		{
			// no id handler that is common to all the record types
			Logger.warning("9010164",ID_HANDLER);  
		}	    
	    return recordTypeSettings;
	}
	
	/**
	 * 
	 * checks if the name of the node is the root tag name of the file
	 */
	public boolean isRootTag(String name) 
	{
		// rootTag is null until init runs, so calling this earlier throws NullPointerException.
		return rootTag.equals(name);
	}


	/**
	 * Sets the idHandler.
	 * @param idHandlerConfiguration configuration of the idHandler to set
	 */
	public void setIdHandler(Conf idHandlerConfiguration) 
	{
		try 
		{
			hierarchyHandler = (XmlHierarchyRecordIdsHandler)InstanceFactory.newInstance(idHandlerConfiguration);
		}
		catch(ConfigurationException confException)
		{
			// A failed creation clears the shared handler rather than keeping the previous one.
			hierarchyHandler = null;
		}

	}

	/**
	 * Returns the idHandler.
	 * @return XmlHierarchyRecordIdsHandler
	 */
	public XmlHierarchyRecordIdsHandler getIdHandler() 
	{
		return hierarchyHandler;
	}	
}
