/*
 * Holds STC SmartLink settings for one instance: the registry-configured output directory, made
 * absolute and ending in a separator, plus the enabled flag and the fixed incoming-coloring
 * prefix. Equality compares only the output path, which the manager's reload uses to decide
 * whether to swap settings.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

import java.io.File;

public class StcSmartLinkSettings extends AbstractSmartLinkSettings
{
	private final boolean isDetailedSmartlink = false;
	private final String filesOutputPath;
     
	public StcSmartLinkSettings(WebInstanceInfo instanceInfo) throws Exception
	{
		super(instanceInfo);
       	String configuredPath = instanceInfo.getRegistry().getString(
       			"web-collector\\smartlink\\stc\\files-path", Constants.I4W_STC_DIR);         
		// A relative configured path is resolved against the process working directory, so
		// comparisons use absolute paths.
		String path = new File(configuredPath).getAbsolutePath(); 
		path = E2EUtils.AddFileSeperatorIfNeeded(path);
		this.filesOutputPath = path;
	}
     
	public String toString()
	{
		StringBuilder ret = new StringBuilder();
		ret.append("filesOutputPath = ").append(this.filesOutputPath);
		return ret.toString();
	}

	public boolean equals(Object o)
	{
		if ((o == null) || !(o instanceof StcSmartLinkSettings))
		{
			return false;
		}
		StcSmartLinkSettings other = (StcSmartLinkSettings)o;

		if(this.filesOutputPath.equals(other.filesOutputPath))
		             return true;

		return false;
	}

	public String getFilesOutputPath()
	{
		return this.filesOutputPath;
	}

	@Override
	public boolean isSmartLinkEnabled()
	{
		// Read live from the instance and left out of equals, so a change applies without a
		// settings swap.
		return this.instanceInfo.isSmartLinkSMTEnabled();
	}

	public String getIncomingColoringPrefix()
	{
		return "S";
	}

}
