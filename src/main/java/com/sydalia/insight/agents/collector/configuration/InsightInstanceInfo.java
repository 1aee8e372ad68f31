/*
 * Describes one monitored instance and reads its settings from a sectioned text file whose path is
 * given at construction. Instance keys come from the section named technology-instanceName, and
 * technology-wide keys from the section named by the technology alone. Each lookup rereads the
 * file from the start. init takes the server name, top-N size and average-time weight from the
 * instance section, using defaults when a key is missing.
 */
package com.sydalia.insight.agents.collector.configuration;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.E2EUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class InsightInstanceInfo extends AbstractInstanceInfo{
	
	private static final long	serialVersionUID	= 1L;
	
	private String technology;
	private String techCode;
	private int topNSize;
	private int averageTimeWeight; 
	private boolean hasNetwork;

	private String  insightCfgFile;
	
	/**
	 * Only this constructor sets the technology and the file path, which the file lookups use to
	 * open the file and find the section.
	 */
	public InsightInstanceInfo(long instanceId,String sInstanceName,String sServerName, String technology,String insightCfgFile,BasicConfigurationManager parentConfManager) throws Exception{
		super(sServerName,sInstanceName,parentConfManager);
		setInstanceID(instanceId);
		setInstanceName(sInstanceName);
		this.technology = technology;
		this.insightCfgFile=insightCfgFile;
	}
	
	public InsightInstanceInfo(String sServerName,String sInstanceName,BasicConfigurationManager parentConfManager) throws Exception{
		super(sServerName,sInstanceName,parentConfManager);
	}
	
	
	public void init(String sRegistryRoots[],String backupFileName) throws Exception {
						
		String temp;
		
		try {
			// If reading the file throws an IOException, the server name already passed to the
			// constructor is kept.
			temp = getInstanceConfigValue("instance_server_name");
			if (temp!=null)
				sServerName = temp;
		}
		catch(IOException e) {
			logger.severe(e);
			logger.fine("failed to get the instance server name, using the local srever name");
		}
		
		try {
			temp = getInstanceConfigValue("top_n_size");
			
			// A missing key gives 1000, and a non-numeric value is caught below and also gives
			// 1000.
			if (temp == null)
				topNSize = 1000;
			else
				topNSize = Integer.parseInt(temp);
			
		} catch (NumberFormatException e) {
			logger.severe(e);
			topNSize = 1000;
		}
		
		
		try {
			// techCode is dereferenced here, so setTechCode must be called before init. OS
			// instances read memory_over_cpu, and all others read execution_over_service.
			if (techCode.equalsIgnoreCase("OS"))
				temp = getInstanceConfigValue("memory_over_cpu");
			else	
				temp = getInstanceConfigValue("execution_over_service");
			
			// Maps LOW to 1, MEDIUM to 2 and HIGH to 3, ignoring case; a missing or other value
			// gives 2. For example, high gives 3 and VERYHIGH gives 2.
			if (temp == null)
				averageTimeWeight = 2;
			else if (temp.equalsIgnoreCase("LOW"))
					averageTimeWeight = 1;
					else if (temp.equalsIgnoreCase("MEDIUM"))
							averageTimeWeight = 2;
							else if (temp.equalsIgnoreCase("HIGH"))
									averageTimeWeight = 3;
									else
										averageTimeWeight = 2;
		} catch (NumberFormatException e) {
			logger.severe(e);
			averageTimeWeight = 2;
		}
		
				
		setLogger();

		return;	
	}
	
	public void setLogger() throws Exception {
		// Takes the logger of the framework's specific configuration manager.
		logger=BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager().getLogger();
	}
	
	public int getTopNSize()
	{
		return topNSize;
	}
	
	public int getAverageTimeWeight()
	{
		return averageTimeWeight;
	}

	public String getTechnology()
	{
		return technology;
	}
	
	public String getTechCode()
	{
		return techCode;
	}
	
	public void setTechCode(String techCode)
	{
		this.techCode = techCode;
	}

	public void setHasNetwork(boolean hasNet)
	{
		hasNetwork = hasNet;
	}
	
	public boolean hasNetwork()
	{
		return hasNetwork;
	}

	protected String getMandatoryInstanceConfigValue(String name) throws Exception {

		String temp = getInstanceConfigValue(name);
		// A missing or empty value is logged with message code 3010702 but still returned, so
		// callers can receive null or an empty string.
		if (temp == null || temp.length() == 0)
			logger.severe("3010702", "3010702", name);
		
		return temp;
	}


	protected long getMandatoryInstanceConfigValueNumber(String name,long defVal) throws Exception {

		String temp = getInstanceConfigValue(name);
		// The value is parsed as an int and widened to long. A non-numeric value throws
		// NumberFormatException to the caller, while a missing one is logged and defVal is
		// returned.
		if (temp == null || temp.length() == 0)
			logger.severe("3010702", "3010702", name);
		else
			return Integer.valueOf(temp);		
		
		return defVal;
	}

	protected long getInstanceConfigValueNumber(String name,long defVal) throws IOException {

		String temp = getInstanceConfigValue(name);
		// Unlike the Mandatory variant, a missing or empty value returns defVal without logging; a
		// non-numeric value still throws NumberFormatException.
		if (temp == null || temp.length() == 0)
			return defVal;
		else
			return Integer.valueOf(temp);	
	}


	protected boolean getInstanceConfigValueBool(String name,boolean defVal) throws IOException {

		String temp = getInstanceConfigValue(name);
		// Only the exact lowercase text true gives true, so True or yes give false.
		if (temp == null || temp.length() == 0)
			return defVal;
		else
			return temp.equals("true");		
	}

	protected String getInstanceConfigValue(String name) throws IOException {

		// retrieves the instance name file
		File instancesCfg = new File(insightCfgFile);
		// The reader is closed on every path when the lookup ends.
		BufferedReader buferredReader = new BufferedReader(new FileReader(instancesCfg));
		try {
		String line = null;
		boolean foundInstanceSection = false;
		while((line = buferredReader.readLine()) != null)
		{
			// removes empty spaces
			line = line.trim();
			// removes end 'line' token
			line = E2EUtils.removeEndLine(line);
			// Once inside the instance section, the next line containing a bracket, normally the
			// next header, ends the search with null.
			if (foundInstanceSection && (line.indexOf("[") != -1)) 
				return null;
			if (line.equalsIgnoreCase(""))
				continue;
			else if (line.indexOf("[" + technology + "-" + sInstanceName + "]") != -1)
				foundInstanceSection = true;
			else if(foundInstanceSection && (line.indexOf((name + "=")) != -1))
			{	
				// Returns everything after the first equals sign, and the key may match anywhere
				// in the line. For example, under [tuxedo-inst1] the line top_n_size=500 gives 500
				// for top_n_size.
				return line.substring(line.indexOf("=") + 1);
			}
		}

		return null;
		} finally {
			buferredReader.close();
		}
	}

	protected String getMandatoryTechConfigValue(String name) throws Exception {

		String temp = getTechConfigValue(name);
		if (temp == null || temp.length() == 0)
			logger.severe("3010702", "3010702", name);
		return temp;
	}

	protected long getMandatoryTechConfigValueNumber(String name,long defVal) throws Exception {
		
		String temp = getTechConfigValue(name);
		if (temp == null || temp.length() == 0)
			logger.severe("3010702", "3010702", name);
		else
			return Integer.valueOf(temp);	
		
		return defVal;
	}

	protected long getTechConfigValueNumber(String name,long defVal) throws IOException {

		String temp = getTechConfigValue(name);
		if (temp == null || temp.length() == 0)
			return defVal;
		else
			return Integer.valueOf(temp);		
	}


	protected boolean getTechConfigValueBool(String name,boolean defVal) throws IOException {

		String temp = getTechConfigValue(name);
		if (temp == null || temp.length() == 0)
			return defVal;
		else
			return temp.equals("true");		
	}

	protected String getTechConfigValue(String name) throws IOException {

		// retrieves the instance name file
		File instancesCfg = new File(insightCfgFile);
		BufferedReader buferredReader = new BufferedReader(new FileReader(instancesCfg));
		try {
		String line = null;
		boolean foundTechSection = false;
		while((line = buferredReader.readLine()) != null)
		{
			// removes empty spaces
			line = line.trim();
			// removes end 'line' token
			line = E2EUtils.removeEndLine(line);
			// Uses the same scan as getInstanceConfigValue, but the header is the bare technology
			// name in brackets, so [tuxedo-inst1] does not start the section for technology
			// tuxedo.
			if (foundTechSection && (line.indexOf("[") != -1)) 
				return null;
			if (line.equalsIgnoreCase(""))
				continue;
			else if (line.indexOf("[" + technology + "]") != -1)
				foundTechSection = true;
			else if(foundTechSection && (line.indexOf((name + "=")) != -1))
			{	
				return line.substring(line.indexOf("=") + 1);
			}
		}

		return null;
		} finally {
			buferredReader.close();
		}
	}
	
	
	/**
	 * Returns the registry root for the instance.
	 */
	public String getRegistryFilePath(){
		char REG_SEPARATOR = '/';
		return "registry" + REG_SEPARATOR +"instances"+ REG_SEPARATOR + "www" + REG_SEPARATOR + sServerName + REG_SEPARATOR + sInstanceName + REG_SEPARATOR;	
	}
	
	/**
	 * Returns the registry root for the instance who's residing in a cluster.
	 */
	public String getClusterRegistryFilePath(){
		return null;	
	}

}
