package com.sydalia.insight.availability;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.StringUtils;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Manages the Availability Dictionary.
 *
 */
class Dictionary
{
	/**
	 * Created lazily by getInstance and then kept for the life of the class, so the dictionary
	 * file is read only once. Later edits to the file are not picked up.
	 */
	private static Dictionary		dict = null;
	private Map	metrics;
	
	/**
	 *  Gets the single instance of Dictionary. 
	 */
	static Dictionary getInstance() throws InsightException
	{
		// The check and the assignment are not synchronized. Two threads calling this together may
		// each build a Dictionary, and the last one assigned wins.
		if (dict == null)
			dict = new Dictionary();
		return(dict);
	}
	
	private Dictionary() throws InsightException
	{
		Document		doc = null;
		
		// Keyed by the technology text of each entry. A duplicate technology replaces the earlier
		// entry, so the last one in the file wins.
		metrics = new HashMap();
		try
		{
	       SAXBuilder bldr = new SAXBuilder();
	       doc = bldr.build(new FileInputStream(PsiConstants.AVAILABILITY_DICTIONARY_FILE));
		}
		catch (Exception e)
		{
			// Any read or parse failure stops construction, so no instance is stored and the next
			// getInstance call tries the file again.
			throw new InsightException (StringUtils.replaceParam("3010022",PsiConstants.AVAILABILITY_DICTIONARY_FILE), e);
		}

		// Only direct "metric" children of the root are read. An entry with no "technology" child
		// is stored under a null key.
		for (Iterator it = doc.getRootElement().getChildren("metric").iterator(); it.hasNext();)
		{
			Entry entry = new Entry((Element)it.next());
			metrics.put(entry.tech,entry);
		}
	}
	
    /**
	 * For a specified technology, gets the corresponding metric id
     */
	String getMetricId(String tech)
	{
		// Returns null both for an unknown technology and for an entry whose element was absent.
		Entry entry = (Entry)metrics.get(tech);
		if (entry != null)
			return entry.metricId;
		return null;
	}
	
    /**
	 * For a specified technology, gets the corresponding process availability metric id
     */
	String getPaMetricId(String tech)
	{
		Entry entry = (Entry)metrics.get(tech);
		if (entry != null)
			return entry.metricPaId;
		return null;
	}
	
    /**
	 * For a specified technology, gets the corresponding installation type
     */
	String getInstallationType(String tech)
	{
		Entry entry = (Entry)metrics.get(tech);
		if (entry != null)
			return entry.installationType;
		return null;
	}
	
    /**
	 * For a specified technology, gets the corresponding installation type for process availability
     */
	String getPaInstallationType(String tech)
	{
		Entry entry = (Entry)metrics.get(tech);
		if (entry != null)
			return entry.paInstallationType;
		return null;
	}
	
	/**
	 * Private structure to contain entries from the Availability Dictionary
	 */
	private class Entry
	{
		String	tech;
		String	installationType;
		String	paInstallationType;
		String	metricId;
		String	metricPaId;
		
		/**
		 * A missing child element leaves its field null. No field is checked or required here.
		 */
		Entry(Element entryElm)
		{
			tech = entryElm.getChildText("technology");
			installationType = entryElm.getChildText("installation-type");
			paInstallationType = entryElm.getChildText("installation-type-pa");
			metricId = entryElm.getChildText("metric-id");
			metricPaId = entryElm.getChildText("pa-metric-id");
		}
	}
}
