/*
 * Reads the clock offset from the offset element of the XML cache file under the communication
 * root folder, and forwards time warnings to the common time logger.
 */
package com.sydalia.shared.util.time;

import com.sydalia.infra.time.CommonTimeLogger;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;

import org.jdom.Element;

public class I3TimeXml
{
	public static long getOffsetFromFile() throws PssInternalException
	{
		String filePath = CommunicationRootFolder.getFullPath(I3Time.CACHE_FILE);
		Element main = new XmlBuilder(filePath).getRoot();

		String cacheDiff = main.getChildText(I3Time.ELEMENT_OFFSET);

		// A missing offset element gives null text and parseLong throws, as it does for
		// non-numeric text. I3Time catches this as a failed load.
		return Long.parseLong(cacheDiff);
	}

	public static void logWarning(int resource, String errmsg, Throwable e, Object[] parms)
	{
		CommonTimeLogger.logWarning(1001000, errmsg, e, new Object[] { errmsg });
	}
}
