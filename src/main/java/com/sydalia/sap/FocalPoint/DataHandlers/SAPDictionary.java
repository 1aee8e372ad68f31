/*
 * Loads the entries of sap-dictionary.xml once, during construction, and then answers lookups by
 * logical name. loadDictionary fills a growing array and counts the entries in m_numOfDictItems,
 * and findDictionaryItem scans only that counted prefix. Load failures reach the caller as a
 * FocalPointException from the constructor.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointConfig;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Holds all the dictionary elements..
 */
public class SAPDictionary
{
    private SAPDictionaryItem[] m_dictionaryItems;
    private int m_numOfDictItems;

    public SAPDictionary() throws FocalPointException
    {
		try
		{
	    	ISLogger.writeLogStart();
	    	m_numOfDictItems = 0;
            // Initial capacity of 50. The array grows during loading when the file has more entries.
            m_dictionaryItems = new SAPDictionaryItem[50];
            loadDictionary();
			ISLogger.writeLogEnd();
		}
        catch (JDOMException jdome)
        {
			// A JDOMException from parsing maps to code 25161. Any other failure, such as an
			// unreadable file or an entry missing a child, is caught below and maps to 25152.
			ISLogger.writeLogString(Level.SEVERE, ISLogger.getLogString(25161L));
			throw new FocalPointException(25161, ISLogger.getLogString(25161L), jdome);
        }
		catch(Exception e)
		{
			throw FocalPointException.createException(25152);
		}
    }

    private void loadDictionary() throws JDOMException, IOException
    {
		ISLogger.writeLogStart();
        SAXBuilder sax = new SAXBuilder();
        // The folder string is joined directly to the file name, so the configured folder must end
        // with a path separator.
        Document doc = sax.build(new File(FocalPointConfig.getConfig().getDictFolder() + "sap-dictionary.xml"));
    
        Iterator iter = doc.getRootElement().getChildren().iterator();
    
        while (iter.hasNext())
        {
            Element currElement = (Element)iter.next();
        
            if (m_numOfDictItems == m_dictionaryItems.length)
            {
                // The array doubles when full: 50 slots grow to 100 on the 51st entry, then to 200
                // on the 101st.
                SAPDictionaryItem[] grown = new SAPDictionaryItem[m_dictionaryItems.length * 2];
                System.arraycopy(m_dictionaryItems, 0, grown, 0, m_numOfDictItems);
                m_dictionaryItems = grown;
            }
            m_dictionaryItems[m_numOfDictItems] = new SAPDictionaryItem();
        
            // getChild returns null for a missing child, so an entry without one of the three name
            // children throws here and the constructor reports 25152.
            m_dictionaryItems[m_numOfDictItems].setLogicalName(
                currElement.getChild("logical-name").getText());
        
            m_dictionaryItems[m_numOfDictItems].setPhysicalName(
                currElement.getChild("physical-name").getText());
                
            m_dictionaryItems[m_numOfDictItems].setPhysicalNameBeforeV45(
                currElement.getChild("physical-name-before-v45").getText());
        
            m_numOfDictItems++;
        }
		ISLogger.writeLogEnd();
    }


    public SAPDictionaryItem findDictionaryItem(String LogicalName)
    {
		ISLogger.writeLogStart();
        SAPDictionaryItem rc = null;
        // The loop does not stop at a match, so with duplicate logical names the last one loaded
        // wins. No match, or a null argument, returns null.
        for (int i=0;i<m_numOfDictItems;i++)
        {
            if (m_dictionaryItems[i].getLogicalName().equalsIgnoreCase(LogicalName))
                rc = m_dictionaryItems[i];
        }
		ISLogger.writeLogEnd();
        return rc;
    }
    
}
