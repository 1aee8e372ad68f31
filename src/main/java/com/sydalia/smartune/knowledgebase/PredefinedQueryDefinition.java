/*
 * Describes a predefined query from the knowledge-base XML that is tied either to a collector or
 * to an effect. loadFromXML reads its names, two T/F flags and a timestamp count from prefixed
 * child elements. The accessors turn the flags into booleans and the count into an int. The query
 * and collector names can also be replaced through setters after loading.
 */
package com.sydalia.smartune.knowledgebase;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.Locale;

import org.jdom.Element;

public class PredefinedQueryDefinition
{
    private static String m_logger_name = "com.sydalia.smartune.knowledgebase";
    private String m_queryName;
    private String m_collectorName;
    private String m_effectName;
    /**
     * These "F" defaults hold only until loadFromXML runs. Each load overwrites them with the
     * element text, which is null when the element is absent.
     */
    private String m_useInstanceIDParam = "F";
    private String m_useTimestampParam = "F";
    private String m_numberOfTimestamps;

    public void loadFromXML(Element qnRootElement)
    {
        try
        {
            String productCodePrefix = SmartuneContext.getInstance().getProductCode().toUpperCase(Locale.ENGLISH);
            m_queryName = qnRootElement.getChildText(productCodePrefix + "QN_SM_QUERY_NAME");
            m_collectorName = qnRootElement.getChildText(productCodePrefix + "QN_SM_COLLECTOR_NAME");
            m_effectName = qnRootElement.getChildText(productCodePrefix + "QN_SM_EFFECT_NAME");
		m_useInstanceIDParam = qnRootElement.getChildText(productCodePrefix + "QN_SM_USE_INSTANCE_ID_PARAM");
            m_useTimestampParam = qnRootElement.getChildText(productCodePrefix + "QN_SM_USE_TIMESTAMP_PARAM");
            m_numberOfTimestamps = qnRootElement.getChildText(productCodePrefix + "QN_SM_NUM_OF_TIMESTAMPS");
        }

        catch (SmtException e)
        {
              SmtLogger.getMainLogger(m_logger_name).log(Level.SEVERE, "5080115", null, null, e);
        }
		// The debug line names the collector when one was loaded and otherwise names the effect,
		// so each entry is identified by whichever of the two it carries.
		if(m_collectorName!=null)
        	SmtLogger.getMainLogger(m_logger_name).log(Level.FINEST , "-1", "Created instance of PredefinedQueryDefinition and loaded from XML. Collector Name: %s Query Name: %s", null, new Object[]{m_collectorName, m_queryName});
		else
			SmtLogger.getMainLogger(m_logger_name).log(Level.FINEST , "-1", "Created instance of PredefinedQueryDefinition and loaded from XML. Effect Name: %s Query Name: %s", null, new Object[]{m_effectName, m_queryName});
    }

    public String getQueryName()
    {
        return m_queryName;
    }

    public void setQueryName(String queryName)
    {
        this.m_queryName = queryName;
    }

    public String getCollectorName()
    {
        return m_collectorName;
    }

    public void setCollectorName(String collectorName)
    {
        this.m_collectorName = collectorName;
    }

    public String getEffectName() {
        return m_effectName;
    }

    public boolean useInstanceIDParam()
    {
        // A missing flag element counts as false; only "T" in any case counts
        // as true.
        if("T".equalsIgnoreCase(m_useInstanceIDParam))
            return true;
        return false;
    }

    public boolean useTimestampParam()
    {
        // Follows the same rule as useInstanceIDParam: null, or any text other than "T" or "t",
        // gives false.
        if("T".equalsIgnoreCase(m_useTimestampParam))
            return true;
        return false;
    }

    public int getNumberOfTimestamps()
    {
        // Parsed on every call rather than at load time, so "3" gives 3, while a missing count
        // (null) or non-numeric text throws NumberFormatException here.
        return new Integer(this.m_numberOfTimestamps).intValue();
    }
}
