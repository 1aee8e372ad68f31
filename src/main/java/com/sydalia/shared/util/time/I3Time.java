/*
 * Supplies a clock offset in milliseconds that is added to local time, cached in static fields and
 * reloaded at most once per minute boundary. Thin mode is chosen when the PRECISE_SSL_FOLDER
 * property is set. In thin mode the offset comes from updateThinOffestCache, which keeps a window
 * of three reported offsets and picks the one nearest zero. Otherwise the offset is read from an
 * XML cache file through I3TimeXml. clearCache forces the next call to reload and to check thin
 * mode again.
 */
package com.sydalia.shared.util.time;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class I3Time
{
	private static final int MEMORY_TTL = 60000;
	public static final String CACHE_FILE = "infra" + File.separator + "clock" + File.separator + "offset.xml";

	public static final String ELEMENT_OFFSET = "offset";

	/**
	 * Null until isThin first runs. clearCache resets it so the system property is read again.
	 */
	private static volatile Boolean m_thin;

	private static volatile long m_lastLocalTime = 0;
	/**
	 * Offset-adjusted time at which the cached offset is next reloaded. Zero forces a reload.
	 */
	private static volatile long m_nextTime = 0;
	private static volatile long m_diffFromI3FP = 0;
	/**
	 * Once getTimeSafe sets it, nothing here clears it, so warnings about failed reloads stay
	 * silent from then on.
	 */
	private static volatile boolean m_noLogger = false;

	private static volatile ArrayList<Long> m_thinOffsets = null;
	private static volatile long m_thinOffset = 0;

	public static int getOffsetSeconds()
	{
		long offsetSeconds = getOffsetMilliseconds() / 1000;
		return (int) offsetSeconds;
	}

	public static long getOffsetMilliseconds()
	{
		// get current time
		long localTime = System.currentTimeMillis();
		// A clock that moved backwards forces a reload, because m_nextTime may then lie far ahead
		// of the new local time.
		boolean timeMovedBack = false;

		// keep it for next check.
		if (m_lastLocalTime > localTime)
			timeMovedBack = true;

		m_lastLocalTime = localTime;

		// The check uses offset-adjusted time, the same scale on which m_nextTime is computed.
		if (timeMovedBack || localTime + m_diffFromI3FP >= m_nextTime)
			getDiffFromCacheFile();

		return m_diffFromI3FP;
	}

	public static boolean isThin()
	{
		if (m_thin == null)
		{
			if (System.getProperty("PRECISE_SSL_FOLDER") == null)
				m_thin = false;
			else
				m_thin = true;
		}

		return m_thin;
	}

	public static long getTime()
	{
		return getTime(System.currentTimeMillis());
	}

	public static long getTimeSafe()
	{
		m_noLogger = true;

		return getTime(System.currentTimeMillis());
		
	}

	public static long getTime(long localTime)
	{
		return localTime + getOffsetMilliseconds();
	}

	private static void getDiffFromCacheFile()
	{
		try
		{
			// Assigned only when getDiff succeeds. On failure the previous offset stays in use
			// until the next attempt a minute later.
			m_diffFromI3FP = getDiff();

			// set next time to cache the file from.
			long i3Time = m_diffFromI3FP + System.currentTimeMillis();

			// Rounds the adjusted time down to the minute and adds one minute, so an adjusted time
			// of 125000 schedules the next reload at 180000.
			m_nextTime = (i3Time / MEMORY_TTL) * MEMORY_TTL;
			m_nextTime += MEMORY_TTL;
		}
		catch (Exception e)
		{
			// dont try to read again for 1 min.
			m_nextTime = System.currentTimeMillis() + MEMORY_TTL;
			String errmsg = "cannot load diff from cache file";

			if (!m_noLogger)
				I3TimeXml.logWarning(1001000, errmsg, e, new Object[] { errmsg });
		}
	}

	private static long getDiff() throws PssInternalException
	{
		// In thin mode the offset comes from memory, with no file read.
		if (isThin())
			return m_thinOffset;

		return I3TimeXml.getOffsetFromFile();
	}

	public void updateLocalOffsetFile(long offset) throws PssInternalException
	{
		// Writes the offset element that I3TimeXml reads, plus a creation time.
		String data = "<clock><create-time>" + System.currentTimeMillis() + "</create-time><" + ELEMENT_OFFSET + ">" + offset + "</" + ELEMENT_OFFSET + "></clock>";
		new EnhancedFile(CommunicationRootFolder.getFullPath(CACHE_FILE)).createWithData(data);
	}

	public static void clearCache() throws PssInternalException
	{
		m_nextTime = 0;
		m_thin = null;
	}

	public static void updateThinOffestCache(long offset) throws PssInternalException
	{
		ArrayList<Long> offsets = new ArrayList<Long>();
		offsets.addAll(getOffsets(offset));

		// Example: with stored offsets 40, -10, 25 and a new 5, the 40 is dropped, the list
		// becomes -10, 25, 5, and 5 is chosen as nearest to zero.
		findBestOffset(offsets, offset);
	}

	private static void findBestOffset(ArrayList<Long> offsets, long offset)
	{
		// find the minimum offset
		long minimumOffset = offsets.remove(0); // remove the first element (the oldest)
		offsets.add(offset); // add the last element (the latest)

		for (int i = 0; i < offsets.size(); i++)
			if (Math.abs(minimumOffset) >= Math.abs(offsets.get(i)))
				minimumOffset = offsets.get(i);

		m_thinOffsets = offsets;
		// The new offset reaches callers only at the next reload in getOffsetMilliseconds, at most
		// about a minute later, unless clearCache runs first.
		m_thinOffset = minimumOffset;
	}

	private static Collection<Long> getOffsets(long offset)
	{
		// The first report seeds three copies of itself, so the window is full from the start and
		// the first chosen offset equals that report.
		if (m_thinOffsets == null)
		{
			m_thinOffsets = new ArrayList<Long>();
			m_thinOffsets.add(offset);
			m_thinOffsets.add(offset);
			m_thinOffsets.add(offset);
		}

		return m_thinOffsets;
	}
}
