package com.sydalia.ifweb.Collector.StatisticsManager;

import com.sydalia.api.sharedutil.configuration.Conf;

/**
 * Samples an IIS instance in-process (remote mode; a local IIS is sampled by the separate
 * psww_iis_instance_stat process). The statistics page is served by the instance's server side
 * filter under its "i4web_" command URIs, like the J2EE statistics page.
 */
public class IIS extends WebServer
{
	private static final String DEFAULT_STAT_EXT = "i4web_statistics";
	private static final String PROCESS_ID_TXT = "iis process id:";

	public IIS(long nInstanceID, long waitBeforeSample, long samplePeriod)
	{
		super(nInstanceID, waitBeforeSample, samplePeriod);
	}

	protected String getDefaultStatExt()
	{
		// The query string passes the I3 root and instance ID, for example
		// i4web_statistics?i3Root=<root>&instanceId=7.
		String sStatExt =
				DEFAULT_STAT_EXT + "?" + "i3Root" + "=" + sI3Root +
						"&" + "instanceId" + "=" +
						instInfo.getInstanceID();

		logger.fine("using default stats URL = '" + sStatExt + "'");

		return sStatExt;
	}

	protected String getServerTypeStr()
	{
		return "IIS";
	}

	protected boolean reloadPID()
	{
		// PID is parsed again from each statistics response by getProcessId()
		return false;
	}

	protected Conf getCountersConf(Conf statConf)
	{
		// return the "iis" sub-conf of the statistics conf
		return statConf.getConf("iis");
	}

	protected String getDefaultValidationString()
	{
		// this string must appear in any 'looking-good result' (responses are lower-cased
		// before the search)
		return "iis process";
	}

	// extract the worker process id that follows the iis identifier in webRes
	protected String getProcessId(String webRes)
	{
		// The ID is the text between the marker and the next <br>, trimmed; the marker is
		// searched case-insensitively, and a missing marker, missing <br> or blank text yields null.
		String sLowerRes = webRes.toLowerCase();
		int index1 = sLowerRes.indexOf(PROCESS_ID_TXT, 0);
		if (index1 == -1)
		{
			logger.fine("IIS::getProcessId() index1 = '" + index1 + "'");
			return null;
		}

		int index2 = sLowerRes.indexOf("<br>", index1 + PROCESS_ID_TXT.length());
		if (index2 == -1)
		{
			logger.fine("IIS::getProcessId() index2 = '" + index2 + "'");
			return null;
		}

		String str = webRes.substring(index1 + PROCESS_ID_TXT.length(), index2).trim();
		if (str.equals(""))
			return null;

		return str;
	}
}
