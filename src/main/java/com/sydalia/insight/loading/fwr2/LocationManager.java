package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

/**
 * LocationManager class manages the location objects
 * represents records of Insight locations that were 
 * queried from is.
 * The main responsibility is to return an id of the location
 * that is the closest to a given IP address.
 */
public final class LocationManager
{
    /**
     * Sorted once after loading, so narrower overlapping ranges come before wider ones.
     */
    private List locationsList;
    private static LocationManager m_SingletonInstance = null;

    public static synchronized LocationManager getInstance() throws InsightException
    {
        if (m_SingletonInstance == null)
        {
            m_SingletonInstance = new LocationManager();
        }

        return m_SingletonInstance;
    }

    /**
     * reload all records of the current object,
     * locations added or changed.
     * @return a new instance of LocationManager
     * @throws InsightException
     */
    public static synchronized LocationManager reloadInstance() throws InsightException
    {
        // Re-queries IS; earlier references keep their old list.
        m_SingletonInstance = new LocationManager();

        return m_SingletonInstance;
    }

    private LocationManager() throws InsightException
    {
        this.locationsList = new ArrayList();
        // Load all the location-data from IS
        try
        {
            Document locationData = QueryUtil.execPredefinedQuery("IS-locations",
                    "ps_is_predefined_queries.xml");
            loadLocationData(locationData);
        }
        catch(Exception ex)
        {
            // failed to query for location data - rethrow exception
            throw new InsightException(new PsiLogMsg("3010243"), ex);
        }

        // Sorting must follow loading, because getLocationId relies on narrow ranges being scanned
        // first.
        Collections.sort(this.locationsList);
    }

    /**
     * Fills the locations list with the necessary location data fetched
     * from locations query result.
     * @param locationDoc holds the locations query result
     */
    private void loadLocationData(Document locationDoc) throws PssInternalException, InsightException, XMLAnswerException
    {
        // checks the answer for errors on all levels.
        XmlAnswer.checkNoErrorAllLevels(locationDoc.getRootElement());

        // Each row becomes one Location; a malformed row aborts the whole load.
        List elements = locationDoc.getRootElement().getChild("rowset").getChildren("row");

        for(Iterator iter = elements.listIterator(); iter.hasNext();)
        {
            this.locationsList.add(new Location((Element)iter.next()));
        }

    }

    /**
     * Returns the id of the first matched IpAddr.
     * @param addr represents an IP address in the current specified location.
     * @return id of the location that contains the addr, 0 otherwise.
     */
    public int getLocationId(IpAddr addr)
    {
        // return on the first match.
        for (Iterator it = this.locationsList.iterator(); it.hasNext();)
        {
            Location location = (Location)it.next();
            if (location.belongsTo(addr))
                return location.id;
        }

        // Zero means no location contains the address.
        return 0;
    }

    /** Returns the id of the location that its IP range is the closest to the given IP address
     * @param strAddr as String to be checked if it is included in one of the locations
     * @return String with the id of the location that is the closest to the IP given, or null
     * 		if this IP address is not part of any location in the DB
     */
    public String getLocationId(String strAddr)
    {
    	try
    	{
			int id = this.getLocationId(new IpAddr(convertIpToLong(strAddr)));
			// Ids of zero or below are treated the same as not found.
			if(id <= 0)
			{
				return null;
			}
			else
			{
				return String.valueOf(id);
			}
		}
		catch (ParseException e)
		{
			// A malformed address is logged and reported as not found rather than thrown.
			PsiLog.logError(new PsiLogMsg("3010244", strAddr), e);
			return null;
		}
    }
    
    /**
     * 
     * Convert the IP address string value to be long
     * @param s: a String representing an IP address
     * @return a long value representing the given IP address in its string form.
     * @throws ParseException
     */
    public static long convertIpToLong(String s) throws ParseException 
    {
        long num = 0;
        StringTokenizer st = new StringTokenizer(s, "."); 
        // exactly four octets are expected
        for (int j = 24; j >= 0; j -= 8) 
        {
            long octet = 0L;
            // Fewer than four parts or a non-number part fails here.
            try { octet = Long.valueOf(st.nextToken()); } catch (Exception e) { throw new ParseException(s, 0); }
            if (octet < 0 || octet > 255) 
            {
                throw new ParseException(s, 0);
            }
            num |= (octet << j);
        }
        // A fifth part is rejected.
        if (st.hasMoreTokens()) 
        {
            throw new ParseException(s, 0);
        }
        return num;
    }
}
