/*
 * Holds one dictionary entry's logical name and its physical name for releases before 4.5.
 * SAPDictionary.loadDictionary fills both, and the current physical name comes from the
 * superclass.
 */
package com.sydalia.sap.focalpoint.retriever.translation;

import com.sydalia.api.retriever.translation.dictionary.ADbDictionaryItem;

/**
 * SAPDictionaryItem maps an SAP logical name to its physical names. 
 */     
public class SAPDictionaryItem extends ADbDictionaryItem
{
	private String m_logicalName;
	private String m_physicalNameBeforeV45;

	
	public void setLogicalName(String logicalName) 
	{
		m_logicalName = logicalName;
	}
					

	public void setPhysicalNameBeforeV45(String physicalName) 
	{
		m_physicalNameBeforeV45 = physicalName;
	}

	
	/**
	 * SAPDictionary.findDictionaryItem compares this value case-insensitively.
	 */
	public String getLogicalName() 
	{
		return m_logicalName;
	}


	public String getPhysicalNameBeforeV45() 
	{
		return m_physicalNameBeforeV45;
	}

	
}
