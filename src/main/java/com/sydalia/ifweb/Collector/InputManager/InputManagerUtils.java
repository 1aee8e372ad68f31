package com.sydalia.ifweb.Collector.InputManager;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Shared.ConfigurationManager.UserAgent;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.shared.util.communication.IpUtil;

public class InputManagerUtils
{
	private static UserAgent userAgents[] = null;
	private static AppLogger logger = null;
	private static String charsetName = null;

	/**
	 * Appends a display name for the raw User-Agent, with an optional "major.minor" version.
	 * Appends nothing when no configured search string matches, and "N/A" when no user agent list
	 * can be loaded.
	 */
	public static void realizeDisplayUserAgent(String sRawUserAgent, StringBuilder sblResult) throws Exception
	{
		// The list is loaded lazily and cached, so later configuration changes are not seen unless
		// setUserAgents replaces it.
		if (userAgents == null)
		{
			userAgents = WebConfigurationManager.getConfManager().getUserAgentsList();
		}
		if (userAgents == null)
		{
			sblResult.append("N/A");
			return;
		}

		// First create the String from the raw User-Agent string (the one sent
		// with the request)
		// UTF-8 detection. If this function is not properly
		// set we will use the default locale's charset, which probably will
		// not be adequate to decode the raw User-Agent
		if (charsetName == null)
			charsetName = "UTF-8"; // Use sensible default, just in case
		// The raw value arrives escaped, so it is decoded before matching, otherwise search
		// strings would miss escaped characters.
		sRawUserAgent = E2EUtils.unescapeString(sRawUserAgent, charsetName);

		boolean bFound = false;

		// Try to see if we find one of the search strings of the user-Agents
		// list in the raw User-Agent string.
		// Exits with found = true and index = userAgent index, or found = false and
		// index == number of user agents.
		int index;
		// The first configured agent with any matching search string wins, so list order decides
		// between overlapping agents.
		for (index = 0; index < userAgents.length; index++)
		{
			String[] searchStringsArray = userAgents[index].getSearchStrings();

			for (int j = 0; j < searchStringsArray.length; j++)
			{
				if (sRawUserAgent.indexOf(searchStringsArray[j]) != -1)
				{
					bFound = true;
					break;
				}
			}

			if (bFound) break;
		}

		if (!bFound) return;

		// We found it.
		String sDisplayString = userAgents[index].getDisplayString();

		int versionIndex = sDisplayString.indexOf("%version%");
		if (versionIndex == -1)
		{
			// No Version included in the display User-Agent string
			sblResult.append(sDisplayString);
			return;
		}

		// Text before the %version% marker is always emitted; the marker itself and anything after
		// it are dropped.
		sblResult.append(sDisplayString, 0, versionIndex);

		String versionSearchString = userAgents[index].getVersionSearchString();
		int verKeyPos = sRawUserAgent.indexOf(versionSearchString);
		// If we couldn't find the search string for the User-Agent version,
		// then return just the User-Agent part
		if (verKeyPos == -1) return;

		int verPos = verKeyPos + versionSearchString.length();
		int sourceLen = sRawUserAgent.length();

		// Skip over white space and '/'
		while (verPos < sourceLen
						&& ((sRawUserAgent.charAt(verPos) <= ' ') || (sRawUserAgent.charAt(verPos) == '/')))
		{
			++verPos;
		}

		// Only one dot is kept, so "11.0.2" yields "11.0". Copying stops at the first other
		// character.
		int dotCount = 0;
		while (verPos < sourceLen)
		{
			char c = sRawUserAgent.charAt(verPos++);

			if ((c >= '0') && (c <= '9'))
			{
				sblResult.append(c);
			}
			else if ((c == '.') && (dotCount < 1))
			{
				sblResult.append(c); // It's a dot; append it
				dotCount++; // And count it
			}
			else
			{
				// Finished with numbers / dots version marker
				break;
			}
		}
	}

	// convert from IP number to long
	public static long safeConvertIPToLong(String sIP)
	{
		// Returns 0 for an empty string, an IPv6 address or an unparsable value. The empty check
		// must come first, and a null argument throws.
		long ip = 0;

		if (sIP.length() == 0) return 0;

		try
		{
			if (sIP.indexOf('.') != -1)
			{
				ip = IpUtil.convertIpToLong(sIP);
			}
			else if (sIP.indexOf(':') != -1)
			{
				// IPv6 address
				ip = 0;
			}
			else
			{
				// Without a dot or colon the text is taken as an address already in numeric form.
				ip = Long.parseLong(sIP);
			}
		}
		catch (Exception ex)
		{
			// Assumes setLogger has run; before that, a parse failure here throws a
			// NullPointerException instead of returning 0.
			logger.severe(ex);
			ip = 0;
		}

		return ip;
	}

	public static String safeConvertLongToIP(long nIP)
	{
		// Mirrors safeConvertIPToLong, where 0 stands for "no address".
		if (nIP == 0) return "0";

		return IpUtil.convertLongToIP(nIP);
	}

	static AppLogger getLogger()
	{
		return logger;
	}

	static void setLogger(AppLogger logger)
	{
		InputManagerUtils.logger = logger;
	}

	static UserAgent[] getUserAgents()
	{
		return userAgents;
	}

	static void setUserAgents(UserAgent[] userAgents)
	{
		InputManagerUtils.userAgents = userAgents;
	}

	static void setCharset(String charsetName)
	{
		InputManagerUtils.charsetName = charsetName;
	}

}
