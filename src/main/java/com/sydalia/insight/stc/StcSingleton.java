/*
 * Keeps a process-wide static cache of environment topology (environments, their app tiers,
 * instances, collectors and SAP instances) parsed from an XML document. The document comes from
 * GetEnvList, or from a saved file when that call fails. loadData builds envMap and the lookup
 * maps through parseEnvsData and its per-element helpers, then fills a per-environment set of web
 * instances from a predefined database query and sets up the push alerts manager. Lookups return
 * copies or derived maps, and most take the one-permit semaphore so they do not read while a load
 * is running. Tech breakdown column settings are read once when the class loads, and a separate
 * sorted map buffers near-real-time values by instance and timeslice.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.GlobalParams;
import com.sydalia.insight.shared.GetEnvList;
import com.sydalia.insight.shared.SAPInstance;
import com.sydalia.pulse.pushMetrics.collector.PushAlertsManager;
import com.sydalia.shared.pw.SliceSizeDataManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.I3Time;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public final class StcSingleton 
{
	/**
	 * Public and mutable; nothing in this class reads or writes it.
	 */
	public static int BREAKDOWN_COLOUMNS_COUNT= 10;
	/**
	 * Environment ID to parsed Environment; parseEnvsData replaces the whole map in one
	 * assignment, so a reader never sees a half-built map.
	 */
	private static HashMap<String, Environment> envMap;
	/**
	 * Single permit and not reentrant: a method holding it must not call another method that
	 * acquires it, or that thread blocks forever. It lets methods that are not synchronized, such
	 * as getConnectedTacEnvId, wait for a load to finish.
	 */
	private static Semaphore semaphore = new Semaphore(1);
	
	//Nrt data structures
	private static final SortedMap<NrtDataKey, String[]> nrtDataMap = new TreeMap<NrtDataKey, String[]>();
	
	/**
	 * Instance ID to the IDs of every environment that lists it as a counted instance, using the
	 * same rule as updateInstanceNumToEnv.
	 */
	private static HashMap<String, HashSet<String>> mapInst2Env; 
	/**
	 * Environment ID to its counted instance IDs; only SMT environments and environments with a WW
	 * tier get an entry.
	 */
	private static HashMap<String, Set<String>> mapEnv2Inst;
	/**
	 * Size of the matching mapEnv2Inst set, stored so callers need not copy the set to count it.
	 */
	private static HashMap<String, Integer> mapEnv2InstCount;	
	/**
	 * Instance ID to collector server names, merged across every tier and environment where the
	 * instance appears.
	 */
	private static HashMap<String, Set<String>> mapInst2ServerName; 

	/**
	 * Environment ID to web instance IDs from the GetWebInstancesBothServerAndClient query, or
	 * from the topology when the query fails.
	 */
	private static Map<String,HashSet> envWebInstancesWithWCWSMap;
	/**
	 * Reported tech code (the first token of each setting) to its load column info.
	 */
	private static Map<String, LoadColumnsInfo> techBreakdownColumnsMap; 
	private static PushAlertsManager pushAlertsManager;
	
	/**
	 * Runs once when the class loads. A configuration error is logged rather than thrown, so the
	 * class still loads and the column map stays unset.
	 */
	static 
	{
		PsiLog.log(PsiConstants.PSI_STC_DBG,"Invoked by "+Thread.currentThread().getName(),"StcSingleton","Static block");
		try 
		{
			initSupportedTechnologiesForLoad();
		} 
		catch (InsightException ex) 
		{
			PsiLog.logError(new PsiLogMsg("3010335"), ex);
		}				
	}

	/**
	 * No instances are created; all state and behaviour are static.
	 */
	private StcSingleton() throws Exception
	{


	}

	/**
	 * Returns a copy, so callers may change it freely; an unknown instance gives an empty set.
	 */
	public static synchronized HashSet<String> getMapInst2Env(String instId)
	{
	    HashSet<String> clone = new HashSet<String>();

		Set<String> envs = (Set<String>)mapInst2Env.get(instId);
		if(envs != null)
	        clone.addAll(envs);

	    return clone;
	}

	public static synchronized Set<String> getMapEnv2Inst(String envId)
	{
	    Set<String> clone = new HashSet<String>();

		Set<String> inst = mapEnv2Inst.get(envId);
		if(inst != null)
	        clone.addAll(inst);

	    return clone;
	}
	
	/**
	 * Null for environments that are neither SMT nor contain a WW tier, because
	 * updateInstanceNumToEnv never stores them.
	 */
	public static synchronized Integer getMapEnv2InstCount(String envId) {
		return mapEnv2InstCount.get(envId);
	}
	
	/**
	 * Unlike the other getters, this returns the stored set itself rather than a copy.
	 */
	public static synchronized Set<String> getServerName(String instanceId) {
		return mapInst2ServerName.get(instanceId);
	}

	
	/**
	 * Setting use-env-and-tac-xml-files throws on purpose so that the catch block loads the saved
	 * file instead of calling the service. Each successful fetch is written to that file, so a
	 * later failed fetch can fall back to it. With no saved file, the original failure is wrapped
	 * in an InsightException.
	 */
	public static synchronized void loadData() throws Exception
	{
		try 
		{
			semaphore.acquire();

			if (Env.get("use-env-and-tac-xml-files", false)) 
			{
				throw new Exception ("USE_ENV_AND_TAC_XML_FILES = true");
			}
			
			//retrieve the tac environments from the tac server using web service.
			Document i3Env = GetEnvList.GetInstance().GetDocument();
			parseEnvsData(i3Env);
			GeneralUtil.saveXmlToFile(PsiConstants.STC_ENVIRONMENT_FILE_NAME, i3Env);
		}
		catch (Exception e)
		{
			File cachedTacEnvFile = new File(PsiConstants.STC_ENVIRONMENT_FILE_NAME);
			if (!cachedTacEnvFile.exists()) 
			{
				throw new InsightException(new PsiLogMsg("3010335"), e);
			} 
			else 
			{
				SAXBuilder saxBuilder = new SAXBuilder();
				Document i3Env = saxBuilder.build(cachedTacEnvFile);
				parseEnvsData(i3Env);				
			}
		} 
		finally 
		{
			// The permit must be released before the two calls below: each acquires the semaphore
			// itself (initAlertsManagerAndSettings does so through getStcEnvsList) and would block
			// on a permit this thread still held.
			semaphore.release();
		}
		updateWebInstancesBothServerAndClientMap();
		initAlertsManagerAndSettings();
	}


	/**
	 * Parses only the given file. It takes no semaphore and does not refresh web instances or the
	 * alerts manager.
	 */
	public static synchronized void loadData(String envXmlPath) throws Exception
	{
		File cachedTacEnvFile = new File(envXmlPath);
		if (cachedTacEnvFile.exists())
		{
			SAXBuilder saxBuilder = new SAXBuilder();

			Document i3Env = saxBuilder.build(cachedTacEnvFile);
			parseEnvsData(i3Env);				
		} 
		else {	throw new InsightException("error getting stc_env.xml data"); }				
	}



	/**
	 * Stores nothing for environments that are neither SMT nor contain a WW tier. The condition
	 * below keeps only WW tiers in non-SMT environments. In SMT environments it keeps JE and DN
	 * tiers, and WW tiers only when envType is AUT. Example: an SMT environment of type AUT with a
	 * WW tier of 2 instances and a JE tier of 3 distinct instances counts 5. The same tiers in a
	 * non-SMT web environment count 2. Duplicate IDs across tiers are counted once because a set
	 * is used.
	 */
	private static synchronized void updateInstanceNumToEnv(Environment currEnvironment) 
	{
		if (!currEnvironment.envCorrelationType.equals("SMT")){
			if(!isWebInEnv(currEnvironment))		// Not SMT & Not Web Env ...can ignore.
				return;
		}
	            
		Set<String> instSet =new HashSet<String>();
		
		Iterator<Instances> apptiersItr = currEnvironment.apptiers.iterator();

		while (apptiersItr.hasNext())
		{			
			Object currIns = apptiersItr.next();
			Instances tierIns = (Instances) currIns;				
			Iterator<InstanceInfo> itr = tierIns.instancesList.iterator();
			String currTech = tierIns.techType;
			//only web, JE and DN instances are counted
			if ((currTech.equals("WW")) || 
					(currTech.equals("JE")) ||
					(currTech.equals("DN")))  {
				//non-SMT envs count only web; SMT envs count web only for automation
				if ( 
						(
								(!((!currEnvironment.envCorrelationType.equals("SMT") &&
										(currTech.equals("JE")))) &&
										(!((!currEnvironment.envCorrelationType.equals("SMT") &&			
												(currTech.equals("DN"))))))) &&
												(!((currEnvironment.envCorrelationType.equals("SMT") &&
														(currTech.equals("WW"))) &&										
														(!(currEnvironment.envType.equals("AUT")))))) {										
					while (itr.hasNext()) {
						InstanceInfo instanceInfo =itr.next();
						instSet.add(instanceInfo.ID);					
					}
				}
				else 
					continue;
			}				
			else
				continue;
		}
		mapEnv2Inst.put(currEnvironment.envId,instSet);
		mapEnv2InstCount.put(currEnvironment.envId, instSet.size());
	}


	/**
	 * The four lookup maps are replaced before parsing begins and are filled as each environment
	 * is read. envMap is assigned only after every environment has parsed, so a failure leaves it
	 * holding the previous load.
	 */
	private static synchronized void parseEnvsData(Document envData)throws Exception
	{
		HashMap<String, Environment> tmpMap;

		try
		{	
			tmpMap = new HashMap<String, Environment>();
			ArrayList<String> tmpEnvList = new ArrayList<String>();

			mapInst2Env =new HashMap<String, HashSet<String>>();
			mapEnv2Inst=new HashMap<String, Set<String>>();
			mapEnv2InstCount=new HashMap<String, Integer>();
			mapInst2ServerName =new HashMap<String, Set<String>>();

			Element rootElement = envData.getRootElement();
			Element errorElement = rootElement.getChild("error");
			// An error element with any text other than "0" aborts the parse with the sibling
			// description text as the message.
			if(errorElement!=null){
				if (!errorElement.getText().equals("0"))
				{
					String errorDescription = rootElement.getChildText("description");
					throw new InsightException(errorDescription);
				}
			}
			Element envsElement = rootElement.getChild("response").getChild("environments");
			Iterator<Element> envsItr = envsElement.getChildren("environment").iterator();
			while (envsItr.hasNext())
			{
				Element currEnvElement = envsItr.next(); 

				Environment currEnvironment = new Environment();
				String correlationType = currEnvElement.getChildText("CORRELATION_TYPE");
				currEnvironment.envCorrelationType = correlationType;

				//add CSS
				String css = currEnvElement.getChildText("CSS");
				// CSS is parsed only when present and non-empty; otherwise currEnvironment.css is
				// left as set by the Environment constructor.
				if ((css!=null) && (!(css.equals(""))))
					currEnvironment.css = Integer.parseInt(css);

				// envType is read only for TAC and SMT correlation types; other environments leave
				// it unset.
				if(correlationType.equals("TAC") || 
						(correlationType.equals("SMT")))
					currEnvironment.envType = currEnvElement.getChildText("TAC_APPLICATION");

				currEnvironment.apptiers = getApptiersList(currEnvElement);

				String envId =currEnvElement.getChildText("ENV_ID");
				currEnvironment.envId = envId;
				currEnvironment.envName = currEnvElement.getChildText("ENV_NAME");
                currEnvironment.connectedToEnvId = currEnvElement.getChildText("CONNECTED_ENV_ID");

				// Must follow the assignment of apptiers and envId above, since both helpers read
				// those fields.
				addInstancesToMapInst2Env(currEnvironment);

				updateInstanceNumToEnv(currEnvironment);
				tmpMap.put(envId, currEnvironment);
				if (currEnvironment.envCorrelationType.equals("SMT")){
					tmpEnvList.add(currEnvironment.envId);	
				}
				else if (isWebInEnv(currEnvironment)){
					tmpEnvList.add(currEnvironment.envId);
				}
				
			}
		}
		catch (Exception e)
		{
			throw new InsightException(new PsiLogMsg("3010333"),e);
		}

		envMap = tmpMap;

	}	
	
	
	/**
	 * Prefers the slice size from SliceSizeDataManager. Any failure there, including an envId that
	 * is not a number, falls back to the CSS value parsed from the environment XML.
	 */
	public static int getCssSize(String envId)
	{
		int envSilceSize =0;
		try {
			envSilceSize = SliceSizeDataManager.getInstance().getSliceSize(Integer.parseInt(envId));
			
		} catch (Exception e) {
		
			Environment env = envMap.get(envId);
			PsiLog.logError("3010524", env.envName, e);
			envSilceSize = env.css;
		}
		
		return envSilceSize;
	}

	
	
	/**
	 * True as soon as any tier's technology is WW. Tier order does not matter.
	 */
	private static boolean isWebInEnv(Environment currEnvironment){
		
		Iterator<Instances> apptiersItr = currEnvironment.apptiers.iterator();

		while (apptiersItr.hasNext())
		{			
			Object currIns = apptiersItr.next();
			Instances tierIns = (Instances) currIns;
			String currTech = tierIns.techType;
			
			if (currTech.equals("WW")) 
				return true;
			else
				continue;
		}
		return false;
	}
	


	/**
	 * Applies the same environment filter and per-tier rule as updateInstanceNumToEnv, but builds
	 * the reverse mapping, adding this environment to each qualifying instance's set.
	 */
	private static void addInstancesToMapInst2Env(Environment currEnvironment) {

		// Not SMT & Not Web Env ...can ignore.
		if ((currEnvironment.envCorrelationType
				.equals("SMT") || isWebInEnv(currEnvironment))){
		}
		else {
			return;
		}

		Iterator<Instances> apptiersItr = currEnvironment.apptiers.iterator();

		while (apptiersItr.hasNext()) {
			Object currIns = apptiersItr.next();
			Instances tierIns = (Instances) currIns;
			Iterator<InstanceInfo> itr = tierIns.instancesList.iterator();
			String currTech = tierIns.techType;
			// only web, JE and DN instances are mapped
			if ((currTech.equals("WW"))
					|| (currTech
							.equals("JE")) || (currTech
							.equals("DN"))) {

				if (
				// non-SMT envs map only web; SMT envs map web only for automation
				 (
						(!((!currEnvironment.envCorrelationType
								.equals("SMT") && (currTech
								.equals("JE")))) && 
								(!((!currEnvironment.envCorrelationType
									.equals("SMT") && (currTech
									.equals("DN")))))) &&
								(!((currEnvironment.envCorrelationType	
										.equals("SMT") && (currTech
										.equals("WW")))		&& 
								(!(currEnvironment.envType.equals("AUT"))))))) {

					while (itr.hasNext()) {
						InstanceInfo instanceInfo = itr.next();

						// Insert to mapInst2Env
						if (mapInst2Env.containsKey(instanceInfo.ID)) {
							Set<String> add2Set = mapInst2Env
									.get(instanceInfo.ID);
							add2Set.add(currEnvironment.envId);
						} else {
							HashSet<String> addSet = new HashSet<String>();
							addSet.add(currEnvironment.envId);
							mapInst2Env.put(instanceInfo.ID, addSet);
						}
					}
				} else
					continue;
			} else {
				continue;
			}
		}
	}

	
	
	/**
	 * Each app-tier element becomes one Instances entry; any missing child or unparsable number is
	 * wrapped as InsightException 3010333.
	 */
	private static synchronized ArrayList<Instances> getApptiersList(Element envElement) throws Exception
	{
		ArrayList<Instances> apptiersList = new ArrayList<Instances>();		

		try 
		{
			Iterator<Element> apptiersItr = envElement.getChild("app-tiers").getChildren("app-tier").iterator();			
			while (apptiersItr.hasNext())
			{
				Element currTierElement = apptiersItr.next();
				int tacTierOrder = Integer.parseInt(currTierElement.getChildText("TAC_ORDER"));

				String wwWebAttr = currTierElement.getAttributeValue("WWWEB");
				String wwInsAttr= currTierElement.getAttributeValue("WWINS");
				String wwDnyAttr= currTierElement.getAttributeValue("WWDYN");
				
				// Keeps whichever of WWDYN and WWINS is greater as a string, comparing
				// lexicographically; for example "1" beats "0". That value is then joined with
				// WWWEB to form internalTechType.
				if (wwDnyAttr.compareTo(wwInsAttr) > 0){
					wwInsAttr = wwDnyAttr;					
				}
				
				Instances currInstances = new Instances();
			
				currInstances.internalTechType = new String(wwInsAttr + wwWebAttr);
				currInstances.techType = currTierElement.getChildText("APPTIER_TECHNOLOGY");
				currInstances.tacOrder = tacTierOrder;		
				currInstances.apptierId = Integer.parseInt(currTierElement.getChildText(EnhancedString.upper("apptier_id")));
				currInstances.instancesList = getInstances(currTierElement);
				// SAP details are parsed only for SP tiers; sapInstancesMap stays unset on every
				// other tier.
				if (currInstances.techType.equals("SP"))
				{
					currInstances.sapInstancesMap = getSAPInstancesIdentifiers(currTierElement);					
				}
				apptiersList.add(currInstances);
			}			
		}
		catch (Exception e) 
		{
			throw new InsightException(new PsiLogMsg("3010333"),e);
		}
		return apptiersList;
	}
	/**
	 * Keyed by INSTANCE_ID; a repeated ID within the tier keeps the last element read.
	 */
	private static synchronized HashMap<String, SAPInstance> getSAPInstancesIdentifiers(Element currTierElement) throws Exception
	{
		HashMap<String, SAPInstance> sapInstacesMap = new HashMap<String, SAPInstance>();
		try 
		{		
			Iterator<Element> instancesItr = currTierElement.getChild("instances").getChildren("instance").iterator();			
			while (instancesItr.hasNext())
			{
				Element currInstnaceElement = instancesItr.next();
				SAPInstance spInc = new SAPInstance();
				spInc.INSTANCE_ID = new String(currInstnaceElement.getChildText("INSTANCE_ID"));
				spInc.SAP_SERVER_NAME = new String (currInstnaceElement.getChildText("SAP_SERVER_NAME"));
				spInc.SAP_SYSTEM_ID = new String(currInstnaceElement.getChildText("SAP_SYSTEM_ID"));
				spInc.SAP_SID = new String(currInstnaceElement.getChildText("SAP_SID"));
				sapInstacesMap.put(spInc.INSTANCE_ID, spInc);
			}							
		}
		catch (Exception e) 
		{
			throw new InsightException(new PsiLogMsg("3010333"),e);
		}
		return sapInstacesMap;
	}
	
	// retrieve the instances from an app tier in TAC.
	private static synchronized ArrayList<InstanceInfo> getInstances(Element currTierElement) throws Exception
	{
		// Updates mapInst2ServerName as a side effect, so parseEnvsData must create that map
		// before calling into the tier parsing.
		ArrayList<InstanceInfo> instancesList = new ArrayList<InstanceInfo> ();		

		try 
		{			
			// go through all the instances that appear in the environment.
			// retrieve the info on each of the instances.
			Iterator<Element> instancesItr = currTierElement.getChild("instances").getChildren("instance").iterator();			
			while (instancesItr.hasNext())
			{
				Element currInstnaceElement = instancesItr.next();
				InstanceInfo instanceInfo = new InstanceInfo();
				instanceInfo.ID = new String(currInstnaceElement.getChildText("INSTANCE_ID"));

				instanceInfo.name = new String(currInstnaceElement.getChildText("INSTANCE_NAME"));
				String techCode = new String(currInstnaceElement.getChildText("TECHNOLOGY_CODE"));
				// The JR technology code is stored as JE, so both codes match the JE checks used
				// elsewhere.
				instanceInfo.tech = techCode.equals("JR") ? "JE" : techCode;
				instanceInfo.serverName = new String(currInstnaceElement.getChildText("INSTANCE_SERVER_NAME"));
				instanceInfo.collectorsList = getCollectors(currInstnaceElement);
				instancesList.add(instanceInfo);
				
				//Updating the map for InstanceName 2 Server Name Mapping
				if(!mapInst2ServerName.containsKey(instanceInfo.ID)){
					Set <String> serversSet = new HashSet<String>();
					for(CollectorInfo colInfo : instanceInfo.collectorsList){						
						serversSet.add(colInfo.colServerName);
					}
					mapInst2ServerName.put(instanceInfo.ID,serversSet);
				}else{
					Set <String> serversSet = mapInst2ServerName.get(instanceInfo.ID);
					for(CollectorInfo colInfo : instanceInfo.collectorsList){						
						serversSet.add(colInfo.colServerName);
					}
				}
			}
		}
		catch (Exception e) 
		{
			throw new InsightException(new PsiLogMsg("3010333"),e);
		}
		return instancesList;
	}
	
	// retrieve the collectors from each instance that appear in each app tier in each environment.	
	private static synchronized Set<CollectorInfo> getCollectors(Element currInstnaceElement) throws Exception
	{
		// Collected into a HashSet, so whether duplicate collector elements merge depends on the
		// equals and hashCode of CollectorInfo.
		Set<CollectorInfo> collectorsSet = new HashSet<CollectorInfo>(); 

		try
		{
			Iterator<Element> collectorsItr = currInstnaceElement.getChild("collectors").getChildren("collector").iterator();
			while (collectorsItr.hasNext())
			{
				Element currCollectorElement = collectorsItr.next();

				CollectorInfo collectorInfo = new CollectorInfo();

				collectorInfo.colServerID = new String (currCollectorElement.getChildText("COLLECTOR_SERVER_ID"));
				collectorInfo.colServerName = new String (currCollectorElement.getChildText("COLLECTOR_SERVER_NAME"));
				collectorInfo.colHomeFolder = new String (currCollectorElement.getChildText("COLLECTOR_HOME_FOLDER"));
				
				collectorsSet.add(collectorInfo);
			}
		}
		catch (Exception e) 
		{
			throw new InsightException(new PsiLogMsg("3010333"),e);
		}
		return collectorsSet;
	}

	public static synchronized int getNumberOfTiers(String envId)
	{
		// Returns -1 when the environment's tier list is null; otherwise the tier count.
		ArrayList<Instances> apptiers = envMap.get(envId).apptiers;
		if (apptiers == null)
			return -1;
		else
			return apptiers.size();
	}
	
	/**
	 * Returns null both for an unknown environment and when the wait on the semaphore is
	 * interrupted.
	 */
	public static synchronized String getEnvType(String envId)
	{
		try 
		{
			semaphore.acquire();
			Environment env = envMap.get(envId);
			if (env!=null)
				return env.envCorrelationType;
			else 
				return null;

		} 
		catch (Exception e)
		{
			return null;
		}
		finally 
		{
			semaphore.release();
		}
	}
	
	/**
	 * Builds names as technology, underscore, instance ID, for example "JE_1234". It includes JE
	 * and DN tiers and WW tiers only when envType is AUT. The result is null for non-SMT
	 * environments, for a null tier list, for an unknown environment, and before any load.
	 */
	public static synchronized ArrayList<String> getStcExpectedFiles(String envId)
	{
		ArrayList<String> output;
		try 
		{
			semaphore.acquire();
			output = new ArrayList<String>();

			if (envMap == null) {
				throw new Exception ("envMap = null");
			}

			Environment env = envMap.get(envId);
			ArrayList<Instances> apptiers = env.apptiers;
						
			if (env.envCorrelationType.equals("SMT")){
				if (apptiers!= null){
					for (int i = 0; i < apptiers.size(); i++){
						Instances tierIns = apptiers.get(i);
						if(tierIns != null) {
							String currTech = tierIns.techType;
							if ((currTech.equals("WW")) || 
									(currTech.equals("JE")) ||
									(currTech.equals("DN"))){
								//web instances are expected only for automation environments
								if ( 
										(!currTech.equals("WW") || env.envType.equals("AUT")))
									for (int j = 0; j < tierIns.instancesList.size(); j++){
										output.add(currTech + "_" + tierIns.instancesList.get(j).ID);		
									}
							}
						}
					}
				}
				else
					return null;
			}
			else
				return null;
		} 
		catch (Exception e)
		{
			return null;
		}
		finally 
		{
			semaphore.release();
		}

		return output;

	}
	
	/**
	 * Runs its body only while no manager is held. If getPushAlertsManager throws, the field stays
	 * null and getAlertsManager tries again later. If initMetricsSettings throws partway, the
	 * manager is already stored, so the remaining environments are not set up on a later call.
	 */
	private static synchronized void initAlertsManagerAndSettings(){
		if(pushAlertsManager==null){
			try {
				pushAlertsManager = PushAlertsManager.getPushAlertsManager();
				List<String> metricIds = new ArrayList<String>();
				metricIds.add("5555");
				// Registers the single metric ID for every environment from getStcEnvsList. That
				// call acquires the semaphore, so this method must not be called while the permit
				// is held.
				List<String> environmentIds = StcSingleton.getStcEnvsList();
				if(environmentIds!=null){
					for(String envId : environmentIds){
						pushAlertsManager.initMetricsSettings(metricIds,envId);
					}
				}
			} catch (PssInternalException e) {
				PsiLog.logError("3010600", e);
			}
			catch (Exception e) {
				PsiLog.logError("3010601", e);
			}
		}
	}
	
	public static synchronized PushAlertsManager getAlertsManager(){
		if(pushAlertsManager==null){
			initAlertsManagerAndSettings();
		}
		return pushAlertsManager;
	}
	
	/**
	 * Each property under the tpm.tech-breakdown-columns prefix must hold exactly four
	 * comma-separated tokens: tech code, translated name, column position and unmonitored flag. A
	 * value such as "JE,Java,3,false" gives an entry keyed JE, and only the exact text "true" sets
	 * the flag. A wrong token count throws InsightException. A position that is not a number
	 * throws NumberFormatException, which the static block does not catch, so class loading fails.
	 * Two properties with the same code leave whichever is read last.
	 */
	private static synchronized void initSupportedTechnologiesForLoad() throws InsightException{
		
		String TPM_BREAKDOWN_COLOUMNS = "tpm.tech-breakdown-columns.";
		String COMMA_SPLIT_CHAR = ",";
		
		Map<String, LoadColumnsInfo> tempTechBreakdownColumnsMap = new HashMap<String, LoadColumnsInfo>();
		
		GlobalParams params = GlobalParams.getInstance(); 

        Properties regParams = params.getSubTree(TPM_BREAKDOWN_COLOUMNS);
              
        for (Map.Entry me : regParams.entrySet()) {
        	String values = (String)me.getValue();
        	StringTokenizer st = new StringTokenizer(values, COMMA_SPLIT_CHAR);
        	if(st.countTokens()!=4){
        		throw new InsightException(new PsiLogMsg("3010335"));
        	}
        		String reportedTechCode = st.nextToken();
        		String translatedTechnologyName = st.nextToken();
        		int columnPosition = Integer.valueOf(st.nextToken());
        		boolean isUnMonitoredExitPoint = st.nextToken().equals("true"); 
        		LoadColumnsInfo columnsInfo = new LoadColumnsInfo(reportedTechCode,translatedTechnologyName, columnPosition, isUnMonitoredExitPoint);
                tempTechBreakdownColumnsMap.put(reportedTechCode, columnsInfo);
            
        }
		// The map is published only after every property is valid, so a bad entry leaves the
		// previous map in place.
		techBreakdownColumnsMap = tempTechBreakdownColumnsMap;
	}

	/**
	 * Unknown technologies pass through unchanged, so callers always get a usable name.
	 */
	public static String getTranslatedTechTypeName(String tech){
		
		LoadColumnsInfo columnInfo = techBreakdownColumnsMap.get(tech);
		
		if(columnInfo==null)
			return tech;	// Technology is not in the map. Returning original technology name.
		else
			return columnInfo.translatedTechCodeForLoad;
	}

	/**
	 * Technologies without their own entry use the column of the EXIT_POINT entry.
	 */
	public static int getTechColumnPosition(String tech){
		
		LoadColumnsInfo columnInfo = techBreakdownColumnsMap.get(tech);
		
		if(columnInfo==null)
			columnInfo = techBreakdownColumnsMap.get("EXIT_POINT");
		
		return columnInfo.monitoredTechTimeSumColumnPosition;	
	}

	
	
	/**
	 * The global switch stc.unmonitored-enabled, off by default, overrides the per-technology
	 * flag. When it is on, unknown technologies use the EXIT_POINT entry's flag.
	 */
	public static boolean isTechUnMonitoredEnabled(String tech){
		
		boolean isEnablingLoadToUnmonitored = Env.get("stc.unmonitored-enabled",false);
		
		if (isEnablingLoadToUnmonitored){
			LoadColumnsInfo columnInfo = techBreakdownColumnsMap.get(tech);
			
			if(columnInfo==null)
				columnInfo = techBreakdownColumnsMap.get("EXIT_POINT");
			
			return columnInfo.isUnMonitoredExitPoint;
		}
		else{
			return isEnablingLoadToUnmonitored; //should return false;
		
		}
			
	}

	/**
	 * Holds the permit for the whole loop. The fallback path calls getInstanceIdsAndTechnology,
	 * which takes no semaphore, so it does not block here. An environment whose query returns no
	 * rows gets no entry. An environment whose query fails gets its WW-tier instances from the
	 * topology, even when that set is empty. An interrupt or any other error publishes an empty
	 * map in the finally block.
	 */
	private static synchronized void updateWebInstancesBothServerAndClientMap() {
		Map<String,HashSet> tempEnvWebInstancesMap = new HashMap<String,HashSet>();
		Document dbResponse=null;
		try {
            semaphore.acquire();
			for(String envId : envMap.keySet()){
				//Adding to map env_id->WebInstancesBothServerAndClient webInstances from DB
				HashSet<String> instancesSet = new HashSet<String>();
				Hashtable<String,String> parameters = new Hashtable<String,String>();
				parameters.put("envId", envId);
				dbResponse=null;
				
				try{
					// A non-zero database error code is turned into an exception so that it takes
					// the same topology fallback as a connection failure.
					dbResponse = QueryUtil.execPredefinedQuery("GetWebInstancesBothServerAndClient", "ps_is_predefined_queries.xml", "IS", parameters, null, true, false, true);
                	int errorCode = QueryUtil.getQueryDbErrorCode(dbResponse);
                	if(errorCode != 0){
                		throw new InsightException(StringUtils.replaceParam("3010404", new String[] {QueryUtil.getQueryErrorMsg(dbResponse)}));
                	}
				
				}catch (Exception e) {
					// If error (connection to DB ->  get WebInstances from Gc
					Map<String, String>  map =  StcSingleton.getInstanceIdsAndTechnology(envId);
					for(String iid: map.keySet()){
						// The comparison is case-insensitive and checks the tier technology, not
						// the per-instance technology.
						if( (map.get(iid)).equalsIgnoreCase("WW")){
							instancesSet.add(iid);
						}
						
					}
					tempEnvWebInstancesMap.put(envId, instancesSet);
					continue;
				}				
				
				if(dbResponse.getRootElement()!=null && dbResponse.getRootElement().getChild("rowset")!=null){
					List<Element> srvInceRowsList = dbResponse.getRootElement().getChild("rowset").getChildren("row");
					if(srvInceRowsList !=null){
						for (int i=0;i<srvInceRowsList.size();i++){
							String instance = srvInceRowsList.get(i).getChildText("INSTANCE");
							instancesSet.add(instance);
						}
					}					
				}
				if(instancesSet.size()>0){
					tempEnvWebInstancesMap.put(envId, instancesSet);		
				}	
			}
			
		} catch (InterruptedException e) {
			PsiLog.logError(new PsiLogMsg("3010349"),e);
			tempEnvWebInstancesMap = new HashMap<String,HashSet>();
		} catch(Throwable t){
			PsiLog.logError(new PsiLogMsg("3010349"),t);
			tempEnvWebInstancesMap = new HashMap<String,HashSet>();
		}finally{
			envWebInstancesWithWCWSMap = tempEnvWebInstancesMap;
			semaphore.release();
		}		

	}

	/**
	 * Returns a copy. An environment without an entry gives an empty set; null is returned only
	 * when the wait is interrupted.
	 */
	public static synchronized HashSet<String> GetWebInstancesBothServerAndClient(String envId){
		HashSet<String>WCWSinstancesHashSet = null;
		HashSet<String> copyHashSet = new HashSet<String>();
		try {
			semaphore.acquire();
			WCWSinstancesHashSet = envWebInstancesWithWCWSMap.get(envId);
			if (WCWSinstancesHashSet!=null){
				for(String instance :WCWSinstancesHashSet){
					copyHashSet.add(instance);
				}
			}
		}catch (InterruptedException e) {
			PsiLog.logError(new PsiLogMsg("3010349"),e);
			return null;
		}finally{
			semaphore.release();
		}
		return copyHashSet;
		
	}

	/**
	 * SID matching ignores case. The first match wins, walking tiers in order and each tier's SAP
	 * map in HashMap order. An unknown environment fails inside the try and yields null.
	 */
	public static synchronized String getSAPInstanceBySID(String envID, String sid)
	{
		try
		{
			semaphore.acquire();
			Environment currEnv = envMap.get(envID);

			Iterator apptierItr = currEnv.apptiers.iterator();
			while(apptierItr.hasNext())
			{
				Object instancesObj = apptierItr.next();
				Instances instances = (Instances)instancesObj;

				if (instances != null && instances.techType.equals("SP"))
				{
					Iterator spInstItr = instances.sapInstancesMap.values().iterator();
					while (spInstItr.hasNext())
					{
						SAPInstance spInstance = (SAPInstance)spInstItr.next();
						if (spInstance.SAP_SID.equalsIgnoreCase(sid))
							return spInstance.INSTANCE_ID;
					}
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			semaphore.release();
		}
	}
	/*getSAPInstanceByServerAndSystem
	 * get the instance id of the SAP instance that matches the server,system id  
	 * return null if environment is not found or no instance */
	
	public static synchronized String getSAPInstanceByServerAndSystem(String envID, String serverName, String systemId)
	{
		// Server name and system ID must both match exactly, with case counted; the first match in
		// tier order wins.
		try
		{
			semaphore.acquire();
			Environment currEnv = envMap.get(envID);

			Iterator apptierItr = currEnv.apptiers.iterator();
			while(apptierItr.hasNext())
			{
				Object instancesObj = apptierItr.next();
				Instances instances = (Instances)instancesObj;

				if (instances != null && instances.techType.equals("SP"))
				{
					Iterator spInstItr = instances.sapInstancesMap.values().iterator();
					while (spInstItr.hasNext())
					{
						SAPInstance spInstance = (SAPInstance)spInstItr.next();
						if ((spInstance.SAP_SERVER_NAME.equals(serverName)) && (spInstance.SAP_SYSTEM_ID.equals(systemId)))
							return spInstance.INSTANCE_ID;
					}
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			semaphore.release();
		}
	}

	
	/**
	 * Loads from the service or saved file and prints the raw map followed by the formatted
	 * environment tree.
	 */
	public static void main(String[] args) 
	{
		try
		{
			StcSingleton.loadData();
			
			
			System.out.print(envMap.toString());			
			System.out.print(printTacEnvironments());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}


	/**
	 * Builds an indented tree: one line per environment with its TAC type, one per tier with order
	 * and technology, and one per instance ID.
	 */
	private static String printTacEnvironments() 
	{
		Iterator<String> iter = envMap.keySet().iterator();
		String outputString = "";
		while (iter.hasNext())
		{
			String envNumber = iter.next();
			Environment currEnv = envMap.get(envNumber);

			outputString += "Environment: " + envNumber + "  Tac Type: " + currEnv.envType + System.getProperty("line.separator");

			ArrayList<Instances> currAppTiersList = currEnv.apptiers;
			for (int i = 0; i < currAppTiersList.size(); i++)
			{
				Instances currAppTier = currAppTiersList.get(i);
				outputString +=  "|---> " + "Apptier: " + currAppTier.tacOrder + "  Type: " + currAppTier.techType + System.getProperty("line.separator");
				ArrayList<InstanceInfo> currInstList = currAppTier.instancesList;
				for (int j = 0; j< currInstList.size(); j++)
				{
					String currInst = currInstList.get(j).ID;
					outputString += "|   |---> " + "Instance: " + currInst + System.getProperty("line.separator");
				}
			}
		}
		return outputString;
	}

	/**
	 * Uses the same selection as the mapping helpers: SMT environments plus any environment with a
	 * WW tier. Order follows HashMap iteration, and null is returned on any failure, including
	 * before the first load.
	 */
	public static synchronized ArrayList<String> getStcEnvsList() throws Exception 
	{
		try
		{		
			semaphore.acquire();
			ArrayList<String> EnvsArrayList = new ArrayList<String> (); 
			Iterator<String> iter = envMap.keySet().iterator();

			while (iter.hasNext())
			{
				String envNumber = iter.next();
				Environment currEnv = envMap.get(envNumber);
				if (currEnv.envCorrelationType.equals("SMT"))
				{					
				       EnvsArrayList.add(envNumber);
				}
				else if (isWebInEnv(currEnv)){
					EnvsArrayList.add(envNumber);
				}							
				
			}			
			return EnvsArrayList;
		}
		catch (Exception e)
		{
			return null;
		}
		finally 
		{
			semaphore.release();
		}
	}

	/**
	 * Selects only environments whose correlation type is TAC.
	 */
	public static synchronized ArrayList<String> getTacEnvsList() throws Exception 
	{
		try
		{		
			semaphore.acquire();
			ArrayList<String> EnvsArrayList = new ArrayList<String> (); 
			Iterator<String> iter = envMap.keySet().iterator();

			while (iter.hasNext())
			{
				String envNumber = iter.next();
				Environment currEnv = envMap.get(envNumber);
				if (currEnv.envCorrelationType.equals("TAC"))
				{					
				       EnvsArrayList.add(envNumber);
				}				
			}			
			return EnvsArrayList;
		}
		catch (Exception e)
		{
			return null;
		}
		finally 
		{
			semaphore.release();
		}
	}
	
	/**
	 * Maps each instance ID to its tier's technology; an ID in several tiers keeps the last tier's
	 * value. It takes no semaphore, so updateWebInstancesBothServerAndClientMap can call it while
	 * holding the permit. An unknown environment gives an empty map.
	 */
	public static synchronized Map<String,String> getInstanceIdsAndTechnology( String envId){
			Map <String,String> result = new HashMap<String,String>();
			
			Environment env = envMap.get(envId);
					
			if (env!=null) {
				Iterator apptierItr = env.apptiers.iterator();
				while(apptierItr.hasNext()){
					Object apptier= (Instances)apptierItr.next();
					Instances instancesObject = (Instances)apptier;
					for (InstanceInfo instanceId:  instancesObject.instancesList){
						result.put(instanceId.ID, instancesObject.techType);
					}
				}
			} 

			return result;
	
	}
	
	/**
	 * Maps instance ID to the text form of its tier's apptier ID; an instance listed in several
	 * tiers keeps the last one.
	 */
	public static synchronized Map<String,String> getInstances(String envId)
	{
		try
		{		
			semaphore.acquire();
			Map<String,String> InstancesMap = new HashMap<String,String>(); 
					
			Environment env = envMap.get(envId);
			if (env!=null)
			{
				ArrayList<Instances> apptiers = env.apptiers;
				
				for (int i = 0; i < apptiers.size(); i++)
				{
					Instances instances =  apptiers.get(i);
					String apptierId = String.valueOf(instances.apptierId);
					
					Iterator<InstanceInfo> it = instances.instancesList.iterator();
					while (it.hasNext()) {
						String instanceId = it.next().ID;
						InstancesMap.put(instanceId,apptierId);		
					}					
				}	
			}
			return InstancesMap;
		}
		catch (Exception e)
		{
			return null;
		}
		finally 
		{
			semaphore.release();
		}
	}
	
	/**
	 * Maps the text form of each apptier ID to that tier's technology; an unknown environment
	 * gives an empty map.
	 */
	public static synchronized Map<String,String> getApptiers(String envId)
	{
		try
		{		
			semaphore.acquire();
			Map<String,String> apptiersMap = new HashMap<String,String>(); 
					
			Environment env = envMap.get(envId);
			if (env!=null)
			{
				ArrayList<Instances> apptiers = env.apptiers;
				
				for (int i = 0; i < apptiers.size(); i++)
				{
					Instances instances =  apptiers.get(i);
					String apptierId = String.valueOf(instances.apptierId);
					
					apptiersMap.put(apptierId,instances.techType);		
									
				}	
			}
			return apptiersMap;
		}
		catch (Exception e)
		{
			return null;
		}
		finally 
		{
			semaphore.release();
		}
	}
	
	public static long getPreviousTimeslice(long aTimesliceInterval) {

		// Rounds the time one interval back down to an interval boundary, in the unit of
		// I3Time.getTime(). Example: time 130 with interval 60 gives ((130-60)/60)*60 = 60, the
		// start of the slice before the current one at 120.
		return ((I3Time.getTime()-aTimesliceInterval)/aTimesliceInterval)*aTimesliceInterval;

	}
	
	/**
	 * The first array for a key is stored as passed; later calls append. Example: existing
	 * ["a","b"] plus ["c"] becomes a new array ["a","b","c"].
	 */
	public static synchronized void putNrtValues(int anInstanceId, long aTimeslice, String[] aDataArray) {
		
		NrtDataKey key = new NrtDataKey(anInstanceId, aTimeslice);
		String[] array = nrtDataMap.get(key); 
		
		if (array == null) {
			nrtDataMap.put(key, aDataArray);
		}
		else {
			String[] newArray = new String[array.length + aDataArray.length];
			System.arraycopy(array, 0, newArray, 0, array.length);
			System.arraycopy(aDataArray, 0, newArray, array.length, aDataArray.length);
			nrtDataMap.put(key, newArray);
		}
		
	}

	
	/**
	 * Returns the stored array itself, or null when nothing was put for that instance and
	 * timeslice.
	 */
	public static synchronized String[] getNrtValues(int anInstanceId, long aTimeslice) {
		
		NrtDataKey key = new NrtDataKey(anInstanceId, aTimeslice);
		
		String[] data = nrtDataMap.get(key);
			
		return data;
	}

	public static synchronized void deleteNrtValues(long aTimeslice) {
		// headMap is a live view, so clearing it removes from nrtDataMap every key ordered before
		// (0, aTimeslice). With non-negative instance IDs, that is every entry from an earlier
		// timeslice.
		Map<NrtDataKey, String[]> map = nrtDataMap.headMap(new NrtDataKey(0, aTimeslice));
		map.clear();
	}
	
	/**
	 * TreeMap uses compareTo, not equals, to find keys, so the ordering below decides both lookup
	 * and which entries deleteNrtValues removes.
	 */
	private static class NrtDataKey  implements Comparable<NrtDataKey> {

		private int instanceId;
		private long timeslice;
		
		public NrtDataKey(int anInstanceId, long aTimeslice) {
			super();
			instanceId = anInstanceId;
			timeslice = aTimeslice;
		}
		
		public boolean equals(Object obj) {
			if ( obj == this )
			    return true;
			if (!(obj instanceof NrtDataKey))
				return false;
			
			NrtDataKey otherKey = (NrtDataKey)obj;
			
		    return  ((instanceId == otherKey.instanceId) && (timeslice == otherKey.timeslice));
		}
		
		/**
		 * Combines both fields with the 17/37 scheme, folding the long timeslice into an int by
		 * XOR of its high and low halves.
		 */
		public int hashCode() {
	        int result = 17;
	        result = 37 * result + instanceId;
	        result = 37 * result + (int)(timeslice ^ (timeslice >>> 32));
	        return result;
	    }

		public String toString() {
			return "NrtDataKey [instance=" + instanceId + ", timeslice" + timeslice + "]";
		}

		/**
		 * Orders by timeslice first and then by instance ID, so all keys of one timeslice sit
		 * together and earlier slices come first.
		 */
		public int compareTo(NrtDataKey aKey) {
			
			int tsDifference = (int)(timeslice - aKey.timeslice);
			if (tsDifference != 0)
				return tsDifference;
			
			return (instanceId - aKey.instanceId); 
		}
		
	}

    /** Returns corresponding TAC Env ID
     * @param stcEnvId
     * @return
     */
    public static String getConnectedTacEnvId(String stcEnvId) {
        // Returns null when the environment is unknown, since the null dereference is caught, or
        // when it has no CONNECTED_ENV_ID.
        String tacEnvId = null;
        try
        {
            semaphore.acquire();
            Environment env = envMap.get(stcEnvId);
            tacEnvId = env.connectedToEnvId;
        }
        catch (Exception e)
        {
            return tacEnvId;
        }
        finally
        {
            semaphore.release();
        }
        return tacEnvId;
    }

    /**
     * Looks in the connected environment, skips tiers whose TAC order is 0, and keeps only JE and
     * TU tiers keyed by technology. A second tier of the same technology replaces the first. Any
     * failure, including an unknown environment, returns whatever was collected so far, at least
     * an empty map.
     */
    public static Map<String,Long> getConnectedTacAppTierIdsFor(String stcEnvId) {
    	String tacEnvId = null;
    	Map<String,Long> resultTacTiersMap = new HashMap<String,Long>();
    	
        try
        {
            semaphore.acquire();
            Environment env = envMap.get(stcEnvId);
            tacEnvId = env.connectedToEnvId;  
            
            Environment tacEnv = envMap.get(tacEnvId);
            if (tacEnv!=null)
            {
            	ArrayList<Instances> apptiers = tacEnv.apptiers;
            	for (int i = 0; i < apptiers.size(); i++)
            	{
            	     Instances instances =  apptiers.get(i);
            	     if (instances.tacOrder != 0) {
            	    	 
            	    	 if ( (instances.techType.equals("JE"))    ||   
            	    			 (instances.techType.equals("TU")) ) {
            	    		 resultTacTiersMap.put(instances.techType,new Long(instances.apptierId));    	    		 
            	    	 }
            	     }    	     
            	}
            }                   
        }
        catch (Exception e)
        {
        	return resultTacTiersMap;
        }
        finally
        {
            semaphore.release();
        }
        return resultTacTiersMap;
    }
	
}
