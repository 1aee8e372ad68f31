/*
 * Describes one .NET instance on the local server, built from its instance element in the
 * instances file. It records whether the element's type attribute is "web", the parameter
 * attribute of a web instance as its application pool, and whether a copperegg.xml file exists in
 * the instance's config directory, in which case a CeConfiguration is loaded for it. Logging goes
 * through the parent configuration manager's logger, and both registry file paths are null.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager.dotnet;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.E2EUtils;

import java.io.File;

import org.jdom.Element;

public class DotnetInstanceInfo extends AbstractInstanceInfo
{
	private static final long serialVersionUID = 1L;
	
	//------------------------------------------------------------------------------------------------------------
	// -----------------------------------------Data Members---------------------------------------------
	//------------------------------------------------------------------------------------------------------------

	private boolean isIIS;
	private String appPool;
	
	private boolean isCopperEgg;
	private CeConfiguration ceConfiguration;
	
	//------------------------------------------------------------------------------------------------------------
	// -----------------------------------------Constructors---------------------------------------------
	//------------------------------------------------------------------------------------------------------------

	public DotnetInstanceInfo(Element info, String sServerName, String sInstanceName, BasicConfigurationManager parentConfManager) throws Exception
	{
		super(sServerName, sInstanceName, parentConfManager);
		
		// The logger has to be set before the try block, since both the configuration message and
		// the catch path write to it.
		setLogger();
		
		try
		{
			// A missing type attribute makes getAttribute return null, so the chained call throws
			// and control lands in the catch below.
			isIIS = info.getAttribute("type").getValue().equals("web");
			// The parameter attribute is read only for web instances; otherwise appPool stays
			// null.
			if(isIIS && info.getAttribute("parameter") != null)
			{
				appPool = info.getAttribute("parameter").getValue();
				appPool = E2EUtils.trim(appPool, '*');
			}
			
			// The file is looked up in a directory named after the instance, relative to the
			// working directory.
			if(new File("products/dotnet/config/" +  sInstanceName + "/copperegg.xml").exists())
			{
				isCopperEgg = true;
				ceConfiguration = new CeConfiguration(sInstanceName);
				logger.config("CopperEgg configuration for instance '" + sInstanceName + "': " + ceConfiguration);
			}
		}
		catch(Exception ex)
		{
			// Any failure resets isIIS and appPool and only logs a warning, so construction still
			// completes; the configuration-file flag and its CeConfiguration keep whatever was set
			// before the failure.
			isIIS = false;
			appPool = null;
			logger.warning(ex);
		}

	}
	
	//------------------------------------------------------------------------------------------------------------
	// -----------------------------------------Methods---------------------------------------------
	//------------------------------------------------------------------------------------------------------------

	@Override
	public void setLogger() throws Exception 
	{
		logger = parentConfManager.getLogger();
	}

	@Override
	public String getRegistryFilePath() 
	{
		return null;
	}

	@Override
	public String getClusterRegistryFilePath() 
	{
		return null;
	}

	public String getAppPool()
	{
		return appPool;
	}

	public boolean isIIS() 
	{
		return isIIS;
	}
	
	public boolean isCopperEgg()
	{
		return isCopperEgg;
	}

	public CeConfiguration getCeConfiguration() 
	{
		return ceConfiguration;
	}


}
