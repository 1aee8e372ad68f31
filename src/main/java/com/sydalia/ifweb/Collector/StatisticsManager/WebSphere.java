/*
 * Adapts the web server statistics sampler to WebSphere by reading counter definitions from the
 * "websphere" section, querying a page whose default URI carries the root path and instance ID,
 * and reading the server process ID out of the page text.
 */
package com.sydalia.ifweb.Collector.StatisticsManager;

import com.sydalia.api.sharedutil.configuration.Conf;

public class WebSphere extends WebServer
{
	private static final String DEFAULT_STAT_EXT = "i4web_statistics";

	public WebSphere(long nInstanceID, long waitBeforeSample, long samplePeriod)
	{
		super(nInstanceID, waitBeforeSample, samplePeriod);
	}

	@Override
	protected  String getDefaultStatExt()
	{
		// With root "/srv/root" and instance ID 7 this gives
		// "i4web_statistics?i3Root=/srv/root&instanceId=7"; both sI3Root and logger must already
		// be set by init().
		String sStatExt =  DEFAULT_STAT_EXT + "?i3Root=" + sI3Root + "&" + "instanceId" + "=" + instInfo.getInstanceID();
		logger.fine("using default stats URL = '" + sStatExt + "'");
		return sStatExt;
	}

	protected String getServerTypeStr()
	{
		return "Websphere";
	}

	@Override
	protected boolean reloadPID()
	{
		return false;
	}

	@Override
	protected Conf getCountersConf(Conf statConf)
	{
		return statConf.getConf("websphere");
	}

	@Override
	protected String getDefaultValidationString()
	{
		return "<head><title>webspherestatistic</title></head>";
	}

	/**
	 * Returns the trimmed text between "ServerPid:" and the next "<br>", e.g. "ServerPid: 4321
	 * <br>" gives "4321"; it returns null when either marker is missing or the text is blank.
	 */
	@Override
	protected String getProcessId(String webRes)
	{	
		int index1 = webRes.indexOf("ServerPid:",0);
		logger.fine("WebSphere::getProcessId() index1 = '" + index1 +"'");
		if(index1 == -1)
		{
			return null;
		}
		
		int index2 = webRes.indexOf("<br>",index1 + "ServerPid:".length() );
		logger.fine("WebSphere::getProcessId() index2 = '" + index2 +"'");
		if(index2 == -1)
		{
			return null;
		}
		
		String str = webRes.substring(index1 + "ServerPid:".length(),index2);
		if(str == null)
		{
			return null;
		}
		str = str.trim();
		if(str.equalsIgnoreCase(""))
		{
			return null;
		}
		
		return str;
	}

}
