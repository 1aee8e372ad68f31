/*
 * A WebLogic variant of WebServer that passes its instance ID, first wait and sample period
 * straight to the base class, and answers its hooks with a statistics URL built from the root and
 * instance ID, the weblogic sub-conf, and a process ID cut out of a response.
 */
package com.sydalia.ifweb.Collector.StatisticsManager;

import com.sydalia.api.sharedutil.configuration.Conf;

public class WebLogic extends WebServer
{
	private static final String DEFAULT_STAT_EXT = "i4web_statistics";

	public WebLogic(long nInstanceID, long waitBeforeSample, long samplePeriod)
	{
		super(nInstanceID, waitBeforeSample, samplePeriod);
	}

	protected String getDefaultStatExt()
	{
		// For instance ID 7 this yields i4web_statistics?i3Root=<sI3Root>&instanceId=7.
		String sStatExt =
				DEFAULT_STAT_EXT + "?" + "i3Root" + "=" + sI3Root +
						"&" + "instanceId" + "=" +
						instInfo.getInstanceID();

		logger.fine("using default stats URL = '" + sStatExt + "'");

		return sStatExt;
	}

	protected String getServerTypeStr()
	{
		return "WebLogic";
	}

	protected boolean reloadPID()
	{
		return false;
	}

	protected Conf getCountersConf(Conf statConf)
	{
		// return the "weblogic" sub-conf of the statistics conf
		return statConf.getConf("weblogic");
	}

	protected String getDefaultValidationString()
	{
		// this string must appear in any 'looking-good result'
		return "weblogic process";
	}

	// extract the process id that follows the weblogic identifier in webRes
	protected String getProcessId(String webRes)
	{
		int index1 = webRes.indexOf("weblogic process id:", 0);
		if (index1 == -1)
		{
			logger.fine("WebLogic::getProcessId() index1 = '" + index1 + "'");
			return null;
		}

		// The search for <br> starts after the label, so an earlier <br> cannot end the match.
		int index2 = webRes.indexOf("<br>", index1
				+ "weblogic process id:".length());
		if (index2 == -1)
		{
			logger.fine("WebLogic::getProcessId() index2 = '" + index2 + "'");
			return null;
		}

		// For "weblogic process id: 1234 <br>" the slice is " 1234 ", trimmed to "1234".
		String str = webRes
				.substring(index1
						+ "weblogic process id:"
								.length(), index2);
		if (str == null)
			return null;
		// A label followed directly by <br>, or only spaces, gives null rather than an empty ID.
		str = str.trim();
		if (str.equalsIgnoreCase(""))
			return null;


		return str;
	}

}
