/*
 * Plain holder for one dictionary entry's three names: logical, physical, and physical before v45.
 * SAPDictionary fills it through the setters while loading and reads it through the getters.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

/**
 * Holds the details of only one entry in the dictionary.
 */
public class SAPDictionaryItem
{
    /**
     * The fields start as empty strings, so an item that was never given a value returns "" rather
     * than null.
     */
    private String m_logicalName = new String();
    private String m_physicalName = new String();
    private String m_physicalNameBeforeV45 = new String();

    public SAPDictionaryItem()
    {
    }
    
    public void setLogicalName(String logicalName)
    {
        m_logicalName = logicalName;
    }

    public void setPhysicalName(String physicalName)
    {
        m_physicalName = physicalName;
    }
    
    public void setPhysicalNameBeforeV45(String physicalNameBeforeV45)
    {
        m_physicalNameBeforeV45 = physicalNameBeforeV45;
    }    
    
    public String getLogicalName()
    {
        return m_logicalName;
    }

    
    public String getPhysicalName()
    {
        return m_physicalName;
    }
    
    public String getPhysicalNameBeforeV45()
    {
        return m_physicalNameBeforeV45;
    }    

}
