/*
 * Turns the text of one event, a series of KEY:value lines, into the ordered column values of one
 * row of the events table. The constructor only stores the text and the server it came from.
 * getParamList drives the work: it calls getParam, which reads the lines into a Hashtable,
 * normalizes times, server ids, installation, level, logger and resource, and joins the message.
 * When getParam or the sequence lookup gives up, getParamList returns null and the caller skips
 * that event. replaceAll is a standalone string helper.
 */
package com.sydalia.infra.eventviewer;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import org.jdom.Element;

public class EventItem
{

	/**
	 * Keys that may open a line of event text, each followed by a colon and its value; getParam
	 * fills the two _GMT keys from the matching millisecond value.
	 */
	private static final String FIELD_COMMON_TIME     = "I3CT";

	private static final String FIELD_COMMON_TIME_GMT = "I3CT_GMT";

	private static final String FIELD_TIME_GMT        = "TM_GMT";

	private static final String FIELD_TIME            = "TM";

	private static final String FIELD_LOGGER          = "LGR";

	private static final String FIELD_LEVEL           = "LVL";

	private static final String FIELD_RESOURCE        = "RES";

	private static final String FIELD_MESSAGE         = "MSG";

	private static final String FIELD_PRODUCT         = "PR";

	private static final String FIELD_TECHNOLOGY      = "TE";

	private static final String FIELD_LOCAL_SERVER    = "LSR";

	private static final String FIELD_INSTALLATION    = "IT";

	private static final String FIELD_INSTANCE        = "IN";

	private static final String FIELD_LOG_FILE        = "LFILE";

	private static final String FIELD_SERVER_ID       = "SR";

	public static final SimpleDateFormat m_formatter    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Shared by every item; the static block gives it the GMT zone so the stored TM_GMT and
	 * I3CT_GMT strings do not depend on the host's zone.
	 */
	public static final SimpleDateFormat m_formatterGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	static
	{
		m_formatterGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Raw text found between the event markers; getParam throws NullPointerException when it is
	 * null.
	 */
	private String strData = null;

	/**
	 * Server the event file came from; it is the fallback name for LSR and SR and is compared with
	 * the local DB server for IT.
	 */
	private DbServer   m_server = null;

	/**
	 * Parsing in getParamList runs only while this is null.
	 */
	private Element row = null;

	/**
	 * Instantiates a new event item.
	 * 
	 * @param EventText the event text
	 * @param server the server
	 */
	public EventItem(String EventText, DbServer server)
	{
		strData = EventText;
		m_server = server;
	}

	/**
	 * Gets the param.
	 * 
	 * @return the param
	 * @throws PssInternalException
	 */
	private Hashtable<String, String> getParam() throws PssInternalException
	{
		// A null return from getParam means the event is dropped, while a missing text is thrown
		// instead.
		if (strData == null)
		{
			throw new NullPointerException("The events string is empty.");
		}

		BufferedReader bufferedreader = new BufferedReader(new StringReader(strData));

		Hashtable<String, String> ht = new Hashtable<String, String>();

		// Looked up once per event; only the IT branch compares against it.
		DbServer i3fpServer = new SiteConfigParms().getLocalDbServer();

		StringBuffer sb = new StringBuffer();

		EventsLogger.getLogger().log(Level.FINE, "-1", "Adding event %s ",
		        new Object[] {strData});
		try
		{
			for (String s1 = bufferedreader.readLine(); s1 != null; s1 = bufferedreader.readLine())
			{

				// Lines without a colon, or with one in the first position, are skipped; the value
				// is everything after the first colon, so "MSG:a:b" gives "a:b", and a repeated
				// key overwrites the earlier value.
				int ind = s1.indexOf(':');
				if (ind > 0)
				{
					String strTmp1 = s1.substring(0, ind);
					String strTmp2 = s1.substring(ind + 1);
					if (strTmp1.equals(FIELD_TIME))
					{
						ht.put(FIELD_TIME, strTmp2);
						try
						{
							// The value is epoch milliseconds: "TM:1000" stores TM "1000" and
							// TM_GMT "1970-01-01 00:00:01.000"; a non-numeric value drops the
							// whole event.
							ht.put(FIELD_TIME_GMT,
							        m_formatterGmt.format(new Date(Long.parseLong(strTmp2))));
						}
						catch (Exception exdate)
						{
							EventsLogger.getLogger().config("1000619", "Can't parse date.",
							        new Object[] { strData }, exdate);
							return null;
						}

					}
					else if (strTmp1.equals(FIELD_COMMON_TIME))
					{
						ht.put(FIELD_COMMON_TIME, strTmp2);
						try
						{
							ht.put(FIELD_COMMON_TIME_GMT,
							        m_formatterGmt.format(new Date(Long.parseLong(strTmp2))));
						}
						catch (Exception exdate)
						{
							EventsLogger.getLogger().config("1000619", "Can't parse date.",
							        new Object[] { strData }, exdate);
							return null;
						}

					}

					else if (strTmp1.equals(FIELD_LOCAL_SERVER))
					{
						if (strTmp2 == null || strTmp2.equals(""))
						{
							// An empty server field falls back to the source server's name before
							// being mapped to its id through that server's proxy.
							strTmp2 = m_server.getName();
						}
						ht.put(FIELD_LOCAL_SERVER, DirectoryUpdater.getServerId(
						        m_server.getProxy(), strTmp2));
					}

					else if (strTmp1.equals(FIELD_SERVER_ID))
					{
						if (strTmp2 == null || strTmp2.equals(""))
						{
							strTmp2 = m_server.getName();
						}
						ht.put(FIELD_SERVER_ID, DirectoryUpdater.getServerId(m_server.getProxy(),
						        strTmp2));
					}

					else if (strTmp1.equals(FIELD_INSTALLATION))
					{
						// INBA becomes FP only for events from the local database server;
						// elsewhere the value is kept.
						if (strTmp2 != null && strTmp2.equals("INBA") && m_server.equals(i3fpServer))
						{
							strTmp2 = "FP";
						}

						ht.put(FIELD_INSTALLATION, strTmp2);
					}

					else if (strTmp1.equals(FIELD_MESSAGE))
					{
						// the message takes all remaining lines of the event
						do
						{
							// The rest of this line and every following line, even ones shaped
							// like KEY:value, become the message joined by newlines, so "MSG:hi"
							// then "x:y" gives "hi\nx:y"; the reader is then at its end, so the
							// outer loop ends too.
							sb.append(strTmp2);
							strTmp2 = bufferedreader.readLine();
							if (strTmp2 != null)
								sb.append('\n');
						}
						while (strTmp2 != null);
					}
					else if (strTmp1.equals(FIELD_LEVEL))
					{
						// Any level parseLevel does not map drops the event.
						Integer level = parseLevel(strTmp2);
						if (level == null)
						{
							return null;
						}
						ht.put(FIELD_LEVEL, Integer.toString(level));
					}
					else if (strTmp1.equals(FIELD_LOGGER))
					{
						String logger = strTmp2;
						if (logger == null || (logger.length() == 0))
						{
							logger = "unknown";
						}
						ht.put(FIELD_LOGGER, logger);
					}

					else if (strTmp1.equals(FIELD_RESOURCE))
					{
						try
						{
							// Normalizes the number through Long, so "007" is stored as "7"; a
							// non-number is stored as "-1" instead of dropping the event.
							ht.put(FIELD_RESOURCE, new Long(strTmp2).toString());

						}
						catch (NumberFormatException exp)
						{
							EventsLogger.getLogger().log(Level.FINE, "-1",
							        "Can't parse log resource.", null,
							        new Object[] { strData }, exp);
							ht.put(FIELD_RESOURCE, "-1");
						}
						catch (Exception exdate)
						{
							EventsLogger.getLogger().config("1000622",
							        "Can't parse log resource.", new Object[] { strData }, exdate);
							return null;
						}

					}

					else
					{
						// Other keys, such as PR, TE, IN and LFILE, are stored as given.
						ht.put(strTmp1, strTmp2);
					}

				}

			}
			// Stored after the loop, as an empty string when no MSG line was seen.
			ht.put(FIELD_MESSAGE, sb.toString());
		}
		catch (IOException e)
		{

		}

		return ht;
	}

	/**
	 * Parses the level.
	 * 
	 * @param levelString the level string
	 * @return the integer
	 */
	private Integer parseLevel(String levelString)
	{
		try
		{
			com.javelin.util.logging.Level myLevel = Level.parse(levelString);
			if (myLevel != null)
			{
				// Only level values 900 and 1000 are accepted, mapped to 202 and 201; any other
				// level, a null parse or a parse failure is logged and gives null.
				switch (myLevel.intValue())
				{
					case 900:
						return 202;
					case 1000:
						return 201;
					default:
						EventsLogger.getLogger().fine("level will not be loaded " + levelString,
						        null, new Object[] { strData });
						break;
				}
			}
			else
			{
				EventsLogger.getLogger().fine("level will not be loaded " + levelString, null,
				        new Object[] { strData });
			}
		}
		catch (Exception e)
		{
			EventsLogger.getLogger().config("1000620", "Can't parse level", null, e);
		}
		return null;
	}

	/**
	 * Gets the param list.
	 * 
	 * @return the param list
	 * @throws PssInternalException
	 */
	public List<Object> getParamList() throws PssInternalException
	{

		List<Object> lt = new ArrayList<Object>();

		if (row == null)
		{

			Hashtable<String, String> ht = getParam();

			if (ht == null)
			{
				return null;
			}

			try
			{
				// The sequence number is the first column; if it can't be fetched the event is
				// dropped.
				lt.add(Long.toString(DirectoryUpdater.getNextSequence()));
			}
			catch (Exception ex)
			{
				EventsLogger.getLogger().fine("get sequence failed", ex);
				return null;
			}

			// This order is the column order of the row and has to match
			// DirectoryUpdater.listOfColumns, which loadPW gives the rowset; each value goes
			// through prepareString with its column width, except SR, which is added as stored.
			lt.add(DirectoryUpdater.prepareString(ht.get(FIELD_COMMON_TIME_GMT), 30));
			lt.add(DirectoryUpdater.prepareString(ht.get(FIELD_TIME_GMT), 30));
			lt.add(DirectoryUpdater.prepareString(ht.get(FIELD_LOGGER), 50));
			lt.add(DirectoryUpdater.prepareString(ht.get(FIELD_COMMON_TIME), 15));
			lt.add(DirectoryUpdater.prepareString(ht.get(FIELD_LEVEL), 3));
			lt.add(DirectoryUpdater.prepareString(ht.get(FIELD_RESOURCE), 7));
			lt.add(DirectoryUpdater.prepareString(ht.get(FIELD_MESSAGE), 1000));
			lt.add(DirectoryUpdater.prepareString(ht.get(FIELD_PRODUCT), 2));
			lt.add(DirectoryUpdater.prepareString(ht.get(FIELD_TECHNOLOGY), 2));
			lt.add(ht.get(FIELD_SERVER_ID));
			lt.add(DirectoryUpdater.prepareString(ht.get(FIELD_LOCAL_SERVER), 9));
			lt.add(DirectoryUpdater.prepareString(ht.get(FIELD_INSTALLATION), 5));
			lt.add(DirectoryUpdater.prepareString(ht.get(FIELD_INSTANCE), 50));
			lt.add(DirectoryUpdater.prepareString(ht.get(FIELD_LOG_FILE), 254));
		}

		// Empty, not null, when row is already set.
		return lt;

	}

	/**
	 * Replace all.
	 * 
	 * @param m_str the m_str
	 * @param from the from
	 * @param to the to
	 * @return the string
	 */
	public String replaceAll(String m_str, String from, String to)
	{
		String curr = m_str;
		int fromind = 0;
		while (true)
		{
			// The search resumes after the inserted text, so replaceAll("aXbX", "X", "YY") finds X
			// at 1, continues from 3, finds X at 4 and returns "aYYbYY".
			int start = curr.indexOf(from, fromind);
			if (start == -1)
				return curr;

			fromind = start + to.length();
			String temp = curr.substring(0, start);
			temp = temp + to + curr.substring(start + from.length());
			curr = temp;
		}
	}

}
