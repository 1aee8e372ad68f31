/*
 * Loads SLA definitions once from the predefined query "IS-sla" and groups them by each row's
 * "source" text. It then rates a record's average time per request as red, yellow or green against
 * the first definition that matches. getInstance builds the shared instance lazily, and
 * reloadInstance always replaces it with a freshly loaded one. Any failure while loading is
 * wrapped in an InsightException by the constructor.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 *
 * Reads SLA definitions and provides caller class
 * with their content.
 */
public class SlaManager
{
	/**
	 * Maps a source value to a list of Sla entries that holds one or more items.
	 */
	private HashMap slaMap = new HashMap();

	private static SlaManager m_SingletonInstance = null;
	 
	public static synchronized SlaManager getInstance() throws InsightException {
        if (m_SingletonInstance == null) {
        	m_SingletonInstance = new SlaManager();
        }
        return m_SingletonInstance;
    }
    /**
     * Rebuilds from the database even when an instance exists, so callers holding the old
     * reference keep the old data.
     */
    public static synchronized SlaManager reloadInstance() throws InsightException 
    {
    		m_SingletonInstance = new SlaManager();
    	return m_SingletonInstance;
    }
    
	private SlaManager() throws InsightException
	{
		// read SLA belongings from database
		try
		{
			// The catch below wraps every exception, including one from a missing "rowset"
			// element, in a single InsightException.
			loadSlaData(QueryUtil.execPredefinedQuery("IS-sla", "ps_is_predefined_queries.xml"));
		}
		catch (Exception e)
		{
			throw new InsightException(new PsiLogMsg("3010245"), e);
		}
	}

	private void loadSlaData(Document slaDoc) throws PssInternalException, InsightException, XMLAnswerException
	{
		Element slaElement;
		String savvy;
		Sla currSla;

		// Runs before any row is read, so an error answer is not parsed as SLA rows.
		XmlAnswer.checkNoErrorAllLevels(slaDoc.getRootElement());

		// Expects the shape root/rowset/row; each row becomes one Sla keyed by its "source" child
		// text.
		Iterator it = slaDoc.getRootElement().getChild("rowset").getChildren("row").iterator();
		while (it.hasNext())
		{
			slaElement = (Element)it.next();
			savvy = slaElement.getChildText("source");
			currSla = new Sla(slaElement);
			addSlaToMap(savvy, currSla);
		}	
	}

	private void addSlaToMap(String savvy, Sla currSla)
	{
		List slaDefenitionsList = (List)slaMap.get(savvy);
		if (slaDefenitionsList == null)
		{
			slaDefenitionsList = new ArrayList();
			slaDefenitionsList.add(currSla);
			slaMap.put(savvy, slaDefenitionsList);
		}
		else
		{
			slaDefenitionsList.add(currSla);
			// Keeps each list in Sla's natural order, because getSla takes the first definition
			// that matches.
			Collections.sort(slaDefenitionsList);
		}
	}

	public SlaResponse getSla(String savvy, String definition, float totalTime, float request)
	{
		int timePerRequest;
		Iterator it;
		Sla currSla;

		SlaResponse zeroSlaResponse = new SlaResponse(0, 0, 0, 0, 0);
		// The cast holds because addSlaToMap only stores ArrayList values.
		List slaDefenitionsList = (ArrayList)slaMap.get(savvy);

		if (slaDefenitionsList == null)
		{
			return zeroSlaResponse;
		}

		// check for 0 requests
		if (request == 0)
		{
			// Returning early here avoids dividing by zero in the per-request time below.
			return zeroSlaResponse;
		}

		// calc time per transaction in MS
		timePerRequest = (int)((1000 * totalTime)/request);

		
		it = slaDefenitionsList.iterator();

		while (it.hasNext())
		{
			currSla = (Sla)it.next();
			if (currSla.compareDefinitionList(definition))
			{
				// Red is tested before yellow, so a time over both limits counts as red. With red
				// 1000, yellow 400, totalTime 2.5 and request 5, the time is 500 ms, so the result
				// is yellow.
				if (timePerRequest >= currSla.red)
				{
					// The whole request count goes into the single colour that applies, and the
					// other two stay 0.
					return new SlaResponse(request, 0, 0, currSla);
				}
				
				if (timePerRequest >= currSla.yellow)
				{
					return new SlaResponse(0, request, 0, currSla);
				}

				return new SlaResponse(0, 0, request, currSla);
			}
		}

		// Also returned when no definition in the list matches.
		return zeroSlaResponse;
	}
	
}
