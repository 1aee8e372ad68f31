package com.sydalia.insight.tac;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.registry.RegistryUtils;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public final class TacSingleton
{
	private TacSingleton(){}
	
	private static HashMap envMap;
	

	/*
	 * Map, key = instance number from JEservlets, value = encoding of the connected Oracle database
	 * Contains all instances of all environments at the time of initializing.
	 */
	private static HashMap envORencodingByJEInstanceId = null;
	/*
	 * Map, key = instance number from JEservlets, value = flag if the JE collectors of this instance use "PA4" for data collection
	 * (report's and table's names collapse).
	 * Contains all instances of all environments at the time of initializing.
	 */
	private static HashMap envORcollapseByJEInstanceId = null;

	// This array hold all the JE instances id's from each TAC
	private static ArrayList allJeInstancesList = new ArrayList();
	
	// This object makes all the communications between TAC and Registry.
	private static RegistryRequestBuilder rrb = new RegistryRequestBuilder();
	
	// The function loads the Oracle charset to Java encoding translations file.
	// Lines starting with '#' are skipped; on success, it populates the hashMap.
	private static HashMap loadORencodings() throws FileNotFoundException, IOException {
		
		HashMap hm = new HashMap();
		String line = null;
		String[] tokens = null;
		BufferedReader br = new BufferedReader(new FileReader(PsiConstants.TAC_HASH_CONVERT_OR_ENCODINGS_FILE));
		
		try
		{
			for(line=br.readLine();line!=null;line=br.readLine())
			{
				// Every line must be non-empty and have at least two comma-separated fields, or
				// this throws.
				if(line.charAt(0)!='#')
				{
					tokens = line.split(",");
					hm.put(tokens[0], tokens[1]);
				}
			}
		}
		finally
		{
			br.close();
		}
		return hm;
	}
	
	
	/**
	 * Fails with an InsightException when the cached environment file does not exist; no earlier
	 * data is cleared in that case.
	 */
	public static synchronized void loadData() throws Exception 
	{
		File cachedEnvFile = new File(PsiConstants.STC_ENVIRONMENT_FILE_NAME);
		if (cachedEnvFile.exists())
		{
			Document envData = new SAXBuilder().build(cachedEnvFile);
			parseEnvsData(envData);
			if (PsiLog.idDebug(PsiConstants.PSI_TAC_DBG))
				PsiLog.logDebug(PsiConstants.PSI_TAC_DBG,printTacEnvironments());
		}
		else 
		{
			throw new InsightException(new PsiLogMsg("3010335"));    			
		}
    }
    
    
	/**
	 * Builds the complete environment map in a local map and assigns it to envMap only after every
	 * environment parsed, so readers keep the previous map until then, and if the parse throws,
	 * envMap is left as it was. The two JE-instance maps, by contrast, are replaced at the start
	 * and filled as parsing goes.
	 */
	private static synchronized void parseEnvsData (Document envData) throws Exception
	{
		HashMap tmpMap;
		try
		{
			tmpMap = new HashMap();
			
			envORencodingByJEInstanceId = new HashMap();
			envORcollapseByJEInstanceId = new HashMap();
			
			HashMap encodingsMap = loadORencodings();
			
			
			// Checking for errors
			Element rootElement = envData.getRootElement();		
			Element errorElement = rootElement.getChild("error");
			if (errorElement != null)
			{
				// A non-"0" error element aborts the load with the description text. A missing
				// error element counts as success.
				if (!(errorElement.getText().equals("0")))
				{
					String errorDescription = rootElement.getChildText("description");
					throw new InsightException(errorDescription);
				}
			}
			
			
			Element envsElement = rootElement.getChild("response").getChild("environments");
			
			Iterator envsItr = envsElement.getChildren("environment").iterator();
			while (envsItr.hasNext())
			{
				Element currEnvElement = (Element)envsItr.next();
				String correlationType = currEnvElement.getChildText("CORRELATION_TYPE");
				
				// in case the correlation type is not TAC => this is not TAC environmet, we skip this instance
				if (!(correlationType.equals("TAC"))) continue;
				
				
				Integer envId = new Integer(currEnvElement.getChildText("ENV_ID"));
				
				// get the tac application type
				Environment currEnvironment = new Environment();
				currEnvironment.envType = EnhancedString.lower(currEnvElement.getChildText("TAC_APPLICATION"));
				currEnvironment = getApptiers(currEnvElement, currEnvironment);
				currEnvironment.connectedStcEnvironment = new String(currEnvElement.getChildText("CONNECTED_ENV_ID"));
				
				//Check whether environment is valid (not missing apptier). If not, do not add it 
				//to the expectedFiles map. Log error in PsiLog.
				boolean isEnvValid = checkEnvironmentValidation(currEnvironment);
				if(isEnvValid) 
				{
					tmpMap.put(envId, currEnvironment);
				
				/* 
				 * Now:
				 * - fill envORencodingByJEInstanceId map
				 * - fill envORcollapseByJEInstanceId map
				 * These maps are used only if the environment is "ww1" and it's database type is OR.
				 * We extract from its DB connection:
				 * - collapse flag: wether to use "PA4" collectors instead of "STC" ones. If the REGISTRY variable is YES,
				 * or doesn't exist, the collapse = true,
				 * otherwise collapse = false.
				 * - Database NLS_CHARACTERSET. Default is WE8ISO8859P1.
				 * We may need to translate it to Java Encoding.
				 * */
				if (currEnvironment.envType.compareTo("ww1")==0 && 
					(currEnvironment.dbType==null || currEnvironment.dbType.compareTo("OR")==0) )
				{
					Iterator itApptiers = currEnvElement.getChild("app-tiers").getChildren("app-tier").iterator();
					Iterator itJEinstances = null;
					String  orCharset = "WE8ISO8859P1"; // default value
					String orCollapse = null;
					boolean orIsCollapsed = true; // default value

					Element JEinstance = null;
					while (itApptiers.hasNext()) 
					{
							Element currApptier = (Element)itApptiers.next();
							if(currApptier.getChildText("APPTIER_TECHNOLOGY").compareTo("JE")==0)
							{
								itJEinstances = currApptier.getChild("instances").getChildren("instance").iterator();
								continue;
							}
							if (currApptier.getChildText("APPTIER_TECHNOLOGY").compareTo("OR")==0)
							{
								Element firstORinstance = currApptier.getChild("instances")
										 .getChild("instance");
								String serverName = RegistryUtils.getRegistryFileName(firstORinstance.getChildText("INSTANCE_SERVER_NAME"));
								String instanceName = firstORinstance.getChildText("INSTANCE_NAME");
						  
								try																									      
								{																									      
									String charset_reg_path = StringUtils.replaceString("/registry/instances/oracle/~server~/~instance~/nls-charset", "~server~", serverName);
									charset_reg_path = StringUtils.replaceString(charset_reg_path, "~instance~", instanceName);
									// Both gets go into the shared static rrb and are answered by
									// one request. Response ids 1 and 2 must match the ids used in
									// the getResponse calls below.
									rrb.addGet(1, charset_reg_path);
									String collapse_reg_path = StringUtils.replaceString("/registry/products/indepth-oracle/~server~/oracle/~instance~/collector/ignore-consts-in-stmts", "~server~", serverName);
									collapse_reg_path = StringUtils.replaceString(collapse_reg_path, "~instance~", instanceName);
									rrb.addGet(2, collapse_reg_path);
						            RegistryResponseHandler rh = rrb.sendRequestToFocal();
						            RegistryElement regEl = (RegistryElement)rh.getResponse(1);
						            orCharset = regEl.getChildText("nls-charset");
						            regEl = (RegistryElement)rh.getResponse(2);
						            orCollapse = regEl.getChildText("ignore-consts-in-stmts");
						            // A missing value or "YES" means collapsed; any other value,
						            // including "yes" in lower case, means not collapsed.
						            orIsCollapsed = (orCollapse==null || orCollapse.compareTo("YES")==0);
							    }																									      
								catch (PssInternalException e)																			      
								{																									      
									PsiLog.logSevere("3010037","Using defaults: DB charset="+orCharset+", collapse is "+String.valueOf(orIsCollapsed)); //for now, so it will not be fatal.		      
								} 																									      
							}
					}				
					// now translate orCharset to java_charset
					String orEncoding = (String)encodingsMap.get(orCharset);
					// if we can't recognize oracle charset (Registry or internal) set it to "ISO8859_1"
					if (orEncoding==null) orEncoding="ISO8859_1";
					// Every JE instance of this environment gets the same encoding and flag, taken
					// from the OR tier handled last.
					while (itJEinstances != null && itJEinstances.hasNext())
					{
						JEinstance = (Element)itJEinstances.next();
						envORencodingByJEInstanceId.put(JEinstance.getChildText("INSTANCE_ID"), orEncoding);
						envORcollapseByJEInstanceId.put(JEinstance.getChildText("INSTANCE_ID"), new Boolean(orIsCollapsed));
					}
					
				}
			}
				else PsiLog.logSevere("3010342",printInvalidEnvironment(envId.intValue(), currEnvironment));
			}
		}
		catch (Exception e)
		{
			throw new InsightException(new PsiLogMsg("3010333"), e);
		}
		
		// This single assignment publishes the new environments; it is reached only when the whole
		// parse succeeded.
		envMap = tmpMap;
	}
	
	private static synchronized Environment getApptiers(Element envElement, Environment env) throws Exception
	{
		ArrayList apptiersList = new ArrayList();
			
		try
		{
				
			Iterator apptiersItr = envElement.getChild("app-tiers").getChildren("app-tier").iterator();
			while (apptiersItr.hasNext())
			{
				Element currTierElement = (Element)apptiersItr.next();
				// Tiers with a TAC order of 0 or below are not part of TAC and are skipped before
				// any other attribute is read.
				int tacTierOrder = Integer.parseInt(currTierElement.getChildText("TAC_ORDER"));
				// in case tac_order is 0 or lower we continue, this is not a TAC apptier
				if (tacTierOrder<=0) continue;
	
				String wwWebAttr = currTierElement.getAttributeValue("WWWEB");
				String wwInsAttr = currTierElement.getAttributeValue("WWINS");
				String wwDnyAttr = currTierElement.getAttributeValue("WWDYN");
				
				// checking for dyn & ins in case of WW apptier
				if (wwDnyAttr.compareTo(wwInsAttr) > 0) { //only Y>N check is needed. 
					wwInsAttr = wwDnyAttr;
				}
				
				
								
				Instances currInstances = new Instances();
				currInstances.techType = currTierElement.getChildText("APPTIER_TECHNOLOGY");
				currInstances.tacOrder = tacTierOrder;
				//always look up the apptierId as uppercase string.
				currInstances.apptierId = Integer.parseInt(currTierElement.getChildText(EnhancedString.upper("apptier_id")));
				currInstances.instancesList = getInstances(currTierElement);

				// equalsIgnoreCase is used only here; the WW and JE checks below are
				// case-sensitive.
				if (currInstances.techType.equalsIgnoreCase("OR")) {
					env.dbType = "OR";
				}

				// checking if we need to add both wct/dyn and ins
				if (currInstances.techType.equals("WW"))
				{
					//this is a WC tier, if apptier order for WS is the same, this is WC&WS apptier
					boolean isWcInTac = TacDictionary.getInstance().getIsTierExistInTac(env.envType, "WC", currInstances.tacOrder);
					boolean isWsInTac = TacDictionary.getInstance().getIsTierExistInTac(env.envType, "WS", currInstances.tacOrder);
					//if TAC contains webcontainer or webshere in this tier order
					if (!(isWcInTac || isWsInTac)) {
						continue;
					}
					
				}
				else
				{
					// checking if this type exist in TAC
					if (!(TacDictionary.getInstance().getIsTierExistInTac(env.envType, currInstances.techType, currInstances.tacOrder))) continue;
				}
				
				// if is the tier contains WW instances check the ins & dyn attributes, 
				// get the attrs
				if (currInstances.techType.equals("WW"))
				{
					// now check for ww & dyn attrs
					if (wwWebAttr.equals("1"))
					{
						Instances WSInstances =(Instances)currInstances.clone();
						WSInstances.techType = "WS";
						apptiersList.add(WSInstances);
					}
					if (wwInsAttr.equals("1"))
					{
						currInstances.techType = "WC";
						apptiersList.add(currInstances);
					}
					
				}
				
				// now check if there is a JE tier with next-tier-is-jdbc
				else if (currInstances.techType.equals("JE") )
				{
					// When the next tier is JDBC, a clone is added one TAC order higher with type
					// "JE-JDBC", sharing the same instance ids. For example, JE at order 2 also
					// yields JE-JDBC at order 3. Only these JE tiers are appended to
					// allJeInstancesList.
					if (TacDictionary.getInstance().getIsNextTierJdbc(env.envType, currInstances.techType, currInstances.tacOrder))
					{
						Instances JeJdbcInstances =(Instances)currInstances.clone();
						JeJdbcInstances.tacOrder++;
						JeJdbcInstances.techType = "JE-JDBC";
						apptiersList.add(currInstances);
						apptiersList.add(JeJdbcInstances);
						// allJeInstancesList is never cleared in this class, so each call to
						// loadData appends these ids again.
						allJeInstancesList.addAll(currInstances.instancesList);
					}
					else
					{
						apptiersList.add(currInstances);
					}
				}    				
				else
				{
					apptiersList.add(currInstances);					
				}	
			}
		}
		catch (Exception e)
		{
			throw new InsightException(new PsiLogMsg("3010333"), e);
		}   		
		// The list is ordered by the natural ordering of Instances, and all index-based lookups
		// (getTech, getTacOrder, isBothWcWsInstalation) rely on the result of this sort.
		Collections.sort(apptiersList);
		env.apptiers = apptiersList;
		return env; 
	}
	
	/**
	 * Returns the instance ids of the tier in document order, keeping only the technology codes
	 * WW, WC, WS, JE, OR and TU (case-insensitive). Instances with a missing code are dropped.
	 */
	private static synchronized ArrayList getInstances(Element currTierElement) throws Exception
	{
		ArrayList instancesList = new ArrayList();
		
		try
		{
		
			Iterator instancesItr = currTierElement.getChild("instances").getChildren("instance").iterator();
	    	while (instancesItr.hasNext())
	    	{
	    		Element currInstnaceElement = (Element)instancesItr.next();
	    		
	    		String strInstanceTechnology = currInstnaceElement.getChildText("TECHNOLOGY_CODE");
	    		//only if this is the technology we handle, we add it.
	    		if ((strInstanceTechnology != null)	&& 
						(   (strInstanceTechnology.compareToIgnoreCase("WW") == 0) ||
	    				    (strInstanceTechnology.compareToIgnoreCase("WC") == 0) ||
	    				    (strInstanceTechnology.compareToIgnoreCase("WS") == 0) ||
							(strInstanceTechnology.compareToIgnoreCase("JE") == 0) ||
	    				    (strInstanceTechnology.compareToIgnoreCase("OR") == 0)||
	    				    (strInstanceTechnology.compareToIgnoreCase("TU") == 0)
						)
	    		  )
	    		{
	        		int instanceId = Integer.parseInt(currInstnaceElement.getChildText("INSTANCE_ID"));
	        		instancesList.add( new Integer(instanceId) );
	    		}
	    	}    		
		}
		catch (Exception e)
		{
			throw new InsightException(new PsiLogMsg("3010333"), e);
		}   		
		return instancesList;
	}
	
	/**
	 * return the number of tiers in the as is specified as the parameters.
	 *
	 */
	public static synchronized int getNumberOfTiers (int envId)
	{
		
		ArrayList apptiers = ((Environment)envMap.get(new Integer(envId))).apptiers ;
		if (apptiers == null) return -1;
		
		return apptiers.size();
	}

	/**
	 * return the tac-application for this STC environment
	 *
	 */
	public static synchronized String getEnvType (int envId)
	{
		Environment env = (Environment)envMap.get(new Integer(envId));
		if (env == null) return null;
			
		return env.envType;
	}
	
	/**
	 * return the DB type for this STC environment
	 * 
	 */
	public static synchronized String getdbType (int envId)
	{
		Environment env = (Environment)envMap.get(new Integer(envId));
		if (env == null) return null;
			
		return env.dbType;
	}




	
	/**
	 * Returns the first environment holding the instance under a JE-JDBC tier. The iteration order
	 * of a HashMap is unspecified, so if several environments match, which one is returned is not
	 * fixed.
	 */
	public static synchronized int getEnvOfInstance(int instanceId)
	{
		//this function goes over all the ENV in env map and find a "JE-JDBC" instacne
		// which mach the instance number.
		// if nothig is found, return -1;
		
		int[] allEnvs = getTacEnvId();
		
		for (int i=0 ; i<allEnvs.length ; i++)
		{
			if (getTechIndex(allEnvs[i], "JE-JDBC", instanceId) >= 0)
			{
				return allEnvs[i];
			}
		}
		return -1;
	}
	
	/**
	 * return a list of all tac environments in the facal-point.
	 * currently we look on all the environments.
	 *
	 */
	public static synchronized int[] getTacEnvId()
	{
		int[] tacEnvironments;
		int i=0;
		
		tacEnvironments = new int[envMap.size()];
		
		Iterator iter = envMap.keySet().iterator();
		while (iter.hasNext())
		{
			int env = ((Integer)iter.next()).intValue();
			tacEnvironments[i++] = env;
		}
		
		return tacEnvironments;
	}
	
	
	/*****************************
	 * 
	 * functions for a specific ENV
	 * 
	 * 
	 ****************************/
	/**
	 * return the technology type of this tier.
	 *
	 */
	public static synchronized String getTech (int envId, int tier)
	{
		ArrayList apptiers = ((Environment)envMap.get(new Integer(envId))).apptiers;
		if (apptiers == null) return null;
		
		Instances tierIns = (Instances)apptiers.get(tier);
		if (tierIns == null) return null;
		
		return tierIns.techType;
	}
	
	/**
	 * return the tac order of a tier
	 *
	 */
	public static synchronized int getTacOrder (int envId, int tier)
	{
		ArrayList apptiers = ((Environment)envMap.get(new Integer(envId))).apptiers;
		if (apptiers == null) return -1;
		
		Instances tierIns = (Instances)apptiers.get(tier);
		if (tierIns == null) return -1;
		
		return tierIns.tacOrder;
	}
	

	
	/**
	 * Returns the list position of the first tier with this type (case-insensitive) containing the
	 * instance, or -1 if none does.
	 */
	public static synchronized int getTechIndex(int envId, String tech, int instance)
	{
		ArrayList apptiers = ((Environment)envMap.get(new Integer(envId))).apptiers;
		if (apptiers == null) return -1;
		for (int i=0;i<apptiers.size();i++)
		{
			Instances tierIns = (Instances)apptiers.get(i);
			if (tierIns == null) 
				continue;
				
			if (tierIns.techType.equalsIgnoreCase(tech))
			{
				for (int j=0;j<tierIns.instancesList.size();j++)
				{
					int currInstance = ((Integer)tierIns.instancesList.get(j)).intValue();
					if (currInstance == instance)
					{
						return i; // the index in the apptiers.
					}
				}
			}
		}
		
		// if we got here we didn't found the instance in this technology.
		return -1;
	}

	
    /**
	 *  
	 *return true or false according to the instance,
     * finds whether it belongs to any env.
     * if none found, return false.
     
     * @param instance
     * @return
     */
	public static synchronized boolean isInstaceBelongsToAnyEnv(int instance)
	{
		// this function goes over all ENV and look for this instance
		int [] allEnvs = getTacEnvId();
		
		for (int i=0 ; i<allEnvs.length ; i++)
		{
			if (isInstaceBelongsToEnv(allEnvs[i] , instance))
			{
				return true;
			}
		}
		return false;
	}
	
	
    /**
	 *  
	 *return true or false according to the instance,
     * finds whether it belongs to env.
     
     * @param envId
     * @param instance
     * @return
     */
	public static synchronized boolean isInstaceBelongsToEnv(int envId, int instance)
	{
		ArrayList apptiers = ((Environment)envMap.get(new Integer(envId))).apptiers;
		if (apptiers == null) return false;
		for (int i=0;i<apptiers.size();i++)
		{
			Instances tierIns = (Instances)apptiers.get(i);
			if (tierIns == null) 
				continue;
				for (int j=0;j<tierIns.instancesList.size();j++)
				{
					int currInstance = ((Integer)tierIns.instancesList.get(j)).intValue();
					if (currInstance == instance)
					{
						return true; // found this instance in this TAC.
					}
				}
		}
		// if we got here we didn't found the instance in this tac.
		return false;
	}

	
    /**
	 * return the tac order of a tac technology, 
     *
     * tech is the technology type of the apptier
     * and get the order of the specific "tech" and instance
     *
     * @param envId
     * @param tech
     * @param instance
     * @return
     */
	public static synchronized int getTacOrder(int envId, String tech, int instance)
	{
		ArrayList apptiers = ((Environment)envMap.get(new Integer(envId))).apptiers;
		if (apptiers == null) return -1;
		for (int i=0;i<apptiers.size();i++)
		{
			Instances tierIns = (Instances)apptiers.get(i);
			if (tierIns == null) 
				continue;
				
			if (tierIns.techType.equalsIgnoreCase(tech))
			{
				for (int j=0;j<tierIns.instancesList.size();j++)
				{
					int currInstance = ((Integer)tierIns.instancesList.get(j)).intValue();
					if (currInstance == instance)
					{
							return tierIns.tacOrder;
					}
				}
			}
		}
		// if we got here we didn't found the instance in this technology.
		return -1;
	}		

	/**
	 * returns the ID of apptier for the given parameters.
	 * @param envId
	 * @param tech
	 * @param instance
	 * @return
	 */
	public static synchronized int getAppTierId(int envId, String tech, int instance)
	{
		ArrayList apptiers = ((Environment)envMap.get(new Integer(envId))).apptiers;
		if (apptiers == null) return -1;
		for (int i=0;i<apptiers.size();i++)
		{
			Instances tierIns = (Instances)apptiers.get(i);
			if (tierIns == null) 
				continue;
				
			if (tierIns.techType.equalsIgnoreCase(tech))
			{
				for (int j=0;j<tierIns.instancesList.size();j++)
				{
					int currInstance = ((Integer)tierIns.instancesList.get(j)).intValue();
					if (currInstance == instance)
					{
							return tierIns.apptierId;
					}
				}
			}
		}
		// if we got here we didn't found the instance in this technology.
		return -1;
	}		
	
    /**
	 * return the buffer-file names of this as-is by order.
	 * the name is: <tech>_<instance id>
	 *
	 */
	public static synchronized ArrayList getExpectedFiles(int envId)
	{
	
		ArrayList output = new ArrayList();
		
		ArrayList apptiers = ((Environment)envMap.get(new Integer(envId))).apptiers;
		//its ok the the number of tiers are 0.
		if (apptiers == null) return null;
		
		for (int i=0;i<apptiers.size();i++)
		{
			Instances tierIns = (Instances)apptiers.get(i);
			if (tierIns == null) continue;
			String currTech = tierIns.techType;
			for (int j=0;j<(tierIns.instancesList.size());j++){
				output.add(currTech + "_" + ((Integer)tierIns.instancesList.get(j)).intValue()); 
			}
		}
		
		return output;
	}

	/**
	 * return the sampling rate of each apptier of this as-is by order.
	 * Each apptier has a double value for sampling - from the registry.
	 * If the registry doesn't contain the value - take the default from EnvDefaults.
	 * 
	 * @param envId
	 * @return
	 * @throws Exception
	 */
	public static synchronized double[] getSamplingRateList(int envId) throws Exception
	{
	
		double[] samplingList; //array to hold the sampling list

		ArrayList apptiers = ((Environment)envMap.get(new Integer(envId))).apptiers;
		//its ok the the number of tiers are 0.
		if (apptiers == null) return null;
		
		// allocating the new array with the same size as the apptieres.
		samplingList = new double[apptiers.size()];
		for (int i=0;i<apptiers.size();i++)
		{
			Instances tierIns = (Instances)apptiers.get(i);
			if (tierIns == null) continue;
			
			String samplingRateVarName = "tac-" + EnhancedString.lower(tierIns.techType) + "-sampling-rate";

			//for a type containing "-" (JE-JDBC), the default is named after the part following the "JE-" prefix
			String defaultSamplingRateVarName;
			if(tierIns.techType.indexOf('-') == -1){
				defaultSamplingRateVarName = "TAC_" + EnhancedString.upper(tierIns.techType) + "_SAMPLING_RATE";
			}else{
				defaultSamplingRateVarName = "TAC_" + EnhancedString.upper(tierIns.techType).substring(3) + "_SAMPLING_RATE";
			}
			// The field is read by reflection. A type with no matching public static field in
			// EnvDefaults makes this throw, and the whole call fails.
			double defaultSamplingRate = (Class.forName("com.sydalia.insight.globalParams.EnvDefaults").getField(defaultSamplingRateVarName).getDouble(null));
			samplingList[i] = Env.get(samplingRateVarName, defaultSamplingRate);

		}
		return samplingList;
	}
	
	
    /**
	 * return the alias name of each apptier of this as-is by order (<tech>_<alias>).
	 *
	 */
	public static synchronized ArrayList getAliases(int envId, String alias)
	{
	
		ArrayList output = new ArrayList();
		
		ArrayList apptiers = ((Environment)envMap.get(new Integer(envId))).apptiers;
		//its ok the the number of tiers are 0.
		if (apptiers == null) return null;
		
		for (int i=0;i<apptiers.size();i++)
		{
			Instances tierIns = (Instances)apptiers.get(i);
			if (tierIns == null) continue;
			
			String currTech = tierIns.techType;
			output.add(currTech + "_" + alias); 
		}
		
		return output;
	}
	
	/**
	 * return the alias names of the apptiers of this as-is by order, each followed by a comma.
	 *
	 */
	public static synchronized String getAliasesString(int envId, String alias)
	{
	
		String output = "";
		
		ArrayList apptiers = ((Environment)envMap.get(new Integer(envId))).apptiers;
		//its ok the the number of tiers are 0.
		if (apptiers == null) return null;
		
		for (int i=0;i<apptiers.size();i++)
		{
			Instances tierIns = (Instances)apptiers.get(i);
			if (tierIns == null) continue;
			
			String currTech = tierIns.techType;
			output += currTech + "_" + alias+","; 
		}
		
		return output;
	}
	
		
    /**
	 * checking if the first two application tiers are WC and WS.
	 * this function assumes that we have at least 2 application tiers.
	 * @param envId
	 * @return
	 */
	public static synchronized boolean isBothWcWsInstalation (int envId)
	{
		boolean output = false;
		ArrayList apptiers = ((Environment)envMap.get(new Integer(envId))).apptiers;
		if (apptiers == null) return false;
		
		Instances firstTier = (Instances)(apptiers.get(0));
		Instances secondTier = (Instances)(apptiers.get(1));
		
		// checking if this is a wc & ws on the same apptier
		if (firstTier.techType.equals("WC") &&
		   (secondTier.techType.equals("WS")))
		    {
			   output = true;					    							
		    }							
		
		return output;
	}

	
	public static void main(String args[])
	{
		try
		{
			Document envData = new SAXBuilder().build(new File("C:\\i3\\products\\insight\\FocalPoint\\etc\\env.xml") );
			parseEnvsData(envData);
			getTacEnvId();
			System.out.print(printTacEnvironments());

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static String printTacEnvironments()
	{
		Iterator iter = envMap.keySet().iterator();
		String outputString = "";
		
		while (iter.hasNext())
		{
			Integer envNumber = (Integer)iter.next();
			Environment currEnv = (Environment)envMap.get(envNumber);
			
			outputString += "Environment: " + envNumber.intValue() + "  Tac Type: " + currEnv.envType + System.getProperty("line.separator");
			
			ArrayList currAppTiersList = currEnv.apptiers;
			for (int i=0 ; i<currAppTiersList.size() ; i++)
			{
				Instances currAppTier = (Instances)currAppTiersList.get(i);
				outputString += "|---> " + "Apptier: " + currAppTier.tacOrder + "  Type: " + currAppTier.techType + System.getProperty("line.separator");
				
				ArrayList currInstList = currAppTier.instancesList;
				
				for (int j=0 ; j<currInstList.size()	 ; j++)
				{
					Integer currInst = (Integer)currInstList.get(j);
					outputString += "|   |---> " + "Instance: " + currInst.intValue() + System.getProperty("line.separator");
				}
			}
		}
		
		return outputString;
	}
	
	//Check whether tac order is ascending by 1 (from 1 and above ).
	private static boolean checkEnvironmentValidation(Environment env){
		int lastTacOrder =0;
		int currApptierTacOrder =0;
		for(int i=0;i < env.apptiers.size() ; i++){
			currApptierTacOrder = ((Instances)env.apptiers.get(i)).tacOrder;
			//If this is first apptier - make sure it's apptier 1. If not return false
			if(i == 0 && currApptierTacOrder > 1){
				return false;
			}
			//If this is not first apptier - make sure order increases only by 1. If not return false
			if((currApptierTacOrder - lastTacOrder) > 1){
				return false;
			}
			lastTacOrder = currApptierTacOrder;
		}
		return true;
	}
	
	private static String printInvalidEnvironment(int envId, Environment currEnv) {
		String outputString = "";
		outputString += System.getProperty("line.separator") + "Environment: " +
		envId + "  Tac Type: " + currEnv.envType
		+ System.getProperty("line.separator");

		ArrayList currAppTiersList = currEnv.apptiers;
		for (int i = 0; i < currAppTiersList.size(); i++) {
			Instances currAppTier = (Instances) currAppTiersList.get(i);
			outputString += "|---> " + "Apptier: " + currAppTier.tacOrder
					+ "  Type: " + currAppTier.techType
					+ System.getProperty("line.separator");

			ArrayList currInstList = currAppTier.instancesList;

			for (int j = 0; j < currInstList.size(); j++) {
				Integer currInst = (Integer) currInstList.get(j);
				outputString += "|   |---> " + "Instance: "
						+ currInst.intValue()
						+ System.getProperty("line.separator");
			}
		}

		return outputString;
	}

	    
    /**
	 * return the list of all JE instances on the TAC
	 * @return
	 */
	public static ArrayList getAllJeInstancesList() {
		return allJeInstancesList;
	}
	 
	/**
	 * return the JE's instance flag - is "JE-PA4" insead of "JE-STC"
	 * @return
	 */
	public static synchronized boolean isORcollapsed(String JeInstance)
	{
		return ((Boolean)envORcollapseByJEInstanceId.get(JeInstance)).booleanValue();
	}

	/**
	 * return the JE's instance's Oracle database charset Java encoding.
	 * @param JeInstance
	 * @return
	 */
	public static synchronized String getORencoding(String JeInstance)
	{
		return (String)envORencodingByJEInstanceId.get(JeInstance); 
	}
	    
	    
	/**
	 * Returns "" rather than null for an unknown environment.
	 */
	public static synchronized String getConnectedStcEnvId (Integer envId)
	{
		String connectedStcEnvId = "";
		
		Environment currentEnv = (Environment)envMap.get(envId);
		if (currentEnv != null)
		{
			connectedStcEnvId = currentEnv.connectedStcEnvironment;
		}
		
		return connectedStcEnvId;
	}
	
}
