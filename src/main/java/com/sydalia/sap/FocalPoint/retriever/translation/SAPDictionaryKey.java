package com.sydalia.sap.focalpoint.retriever.translation;

import com.sydalia.api.retriever.translation.dictionary.ADbDictionaryKey;

//////////////////////////////////////////////////////////////////////////////
//
// Overview: Defines the Key structure for the translator Dictionary.
//
//////////////////////////////////////////////////////////////////////////////

public class SAPDictionaryKey extends ADbDictionaryKey
{
    /**
     *  Logical name of the SAPs table/column
     */     
	private String m_logicalName = null;

	public SAPDictionaryKey()
	{
	}
    
    /**
     *  Constructor
     *
     * @param logicalName String - the name of the SAP table/column to translate
     */                    
	public SAPDictionaryKey( String logicalName )
	{
		// The logical name is the only lookup field. Dictionary items are matched against it
		// ignoring case.
		m_logicalName = logicalName;
	}
    
    /**
     *  Accessor for the logical name of the SAP table/column
     *
     * @return String - logical name of the SAP table/column
     */                    
	public String getLogicalName()
	{
		return m_logicalName;
	}
    
    /**
     *  Method used to modify the value of the logical name of the SAP table/column
     *
     * @param name String - logical name of the SAP table/column
     */                    
	public void setLogicalName(String name)
	{
		m_logicalName = name;
	}
    
   /**
    *  Overriden method - called to comapare this instance with an oher instances of the same SAPDictionaryKey class.
    *
    * @param comparisonObject Object - the object to be compared with.
    *
    * @return int returns a comparison value according to the natural ordering of the SAPDictionaryKey class
    */                    
	public int compareTo (Object comparisonObject)
	{	
		// A null argument also fails this check, so it throws ClassCastException rather than
		// NullPointerException.
		if (!(comparisonObject instanceof SAPDictionaryKey))
		{
			throw new ClassCastException("SAPDbDictionaryKey.compareTo() - illegal class argument "+ comparisonObject );
		}

		SAPDictionaryKey comparisonIdentifierKey = (SAPDictionaryKey)comparisonObject;
		// Unlike the dictionary lookup, this comparison is case-sensitive. A null logical name on
		// either key throws a NullPointerException.
		return m_logicalName.compareTo (comparisonIdentifierKey.m_logicalName);
	}
}
