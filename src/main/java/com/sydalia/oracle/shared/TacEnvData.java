/*
 * Builds, once per process, a table of monitored database instances and a set of registry
 * properties, then answers per-instance questions from them. The table maps a key built by
 * SharedUtilities.getDatabaseId from host and instance name to one row of the get-tac-instances
 * query. The properties come from the /registry/products/insight/tac path. getInstance creates the
 * single object and calls loadData, which fills the table first and merges the registry properties
 * second. Every public lookup rebuilds the same key from host and sid, reads the row, and then
 * resolves registry keys from the row's application type.
 */
package com.sydalia.oracle.shared;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssPwRowsetProcessor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Prepare a hashtable with TAC environment data .
 * Can get info about which hash to use and where TAC is installed .
 */
final class TacEnvData
{
	//predefined queries to get the TAC instances
	private static final String GET_TAC_INSTANCES_QUERY = "get-tac-instances";

	//default TAC folder that will be added to pss-root-dir
	private static final String DEFAULT_TAC_FOLDER = "tac";

	//the single instance of the TAC environment data object
	private static TacEnvData myTacEnvData = null;

	//Registry properties
	private final Properties paramsProperties = new Properties();

	/**
	 * Immutable holder for one query row; each field keeps the row's text as read, except the
	 * application type, which is lower-cased before construction.
	 */
	final class EnvInstanceInfo
	{
		public final String instanceId;
		public final String envName;
		public final String appTierName;
		public final String correlationType;
		public final String tacOrder;
		public final String tacApplicationType;

		public EnvInstanceInfo(String instanceId,
							 String envName,
							 String appTierName,
							 String correlationType,
							 String tacOrder,
							 String tacApplicationType)
		{
			this.instanceId = instanceId;
			this.envName = envName;
			this.appTierName = appTierName;
			this.correlationType = correlationType;
			this.tacOrder = tacOrder;
			this.tacApplicationType = tacApplicationType;
		}

		@Override
		public String toString()
		{
			return "[ instanceId= " + instanceId + " " +
				   ",envName=" + envName + " " +
				   ",appTierName=" + appTierName + " " +
				   ",correlationType=" + correlationType + " " +
				   ",tacOrder=" + tacOrder + " " +
				   ",tacApplicationType=" + tacApplicationType + " ]";
		}
	}
	/**
	 * Written only inside loadData, before the object is published by getInstance; if two rows
	 * produce the same key, the later row replaces the earlier one.
	 */
	private final Hashtable instanceEnvTable = new Hashtable();

	/**
	 * Private so that the only way to obtain an instance is getInstance, which also loads it.
	 */
	private TacEnvData()
	{
	}

	/**
	 * If the query or row parsing fails, the exception leaves the method before any registry work.
	 * A registry failure is only logged, so the table can be filled while the properties stay
	 * empty.
	 */
	private void loadData()
	{
		//execute the tac-env predefined query
		Document tacInstancesDoc =
			PssORIsDatabaseParams.execPredefinedQuery(GET_TAC_INSTANCES_QUERY, null);

		// The guard avoids formatting the whole result document when fine logging is off.
		if(PssOracleFpLoggers.mainLogFine)
			PssOracleFpLoggers.mainLogger.fine("tacInstancesDoc=" +
										   XmlUtilities.getFormattedDocString(tacInstancesDoc));

		//create the pw processor
		PssPwRowsetProcessor rowsetProc = new PssPwRowsetProcessor(tacInstancesDoc);

		//get the rowset element
		Element rowsetElement = rowsetProc.getRowsetResult();

		//parse the get env info query data
		parseIsQueryData(rowsetElement);

		//get the TAC registry data
		getRegistryProperties();

		// Unguarded, so the table's toString, built from each EnvInstanceInfo.toString, is
		// computed on every load.
		PssOracleFpLoggers.mainLogger.fine("TAC Env " + printTacEnvironments());
	}

	/**
	 * Parse the instances-env query data
	 */
	private void parseIsQueryData(Element rowsetElement)
	{
		try
		{
			// Each row element is one instance; if a row lacks one of the named children, getChild
			// returns null and getText throws, which is wrapped at the generic catch below.
			Iterator instanceItr = rowsetElement.getChildren("row").iterator();

			while(instanceItr.hasNext())
			{
				Element currRowElement = (Element)instanceItr.next();
				String instanceName = currRowElement.getChild("INSTANCE_NAME").getText();
				String hostName     = currRowElement.getChild("SERVER_NAME").getText();
				String instanceId   = currRowElement.getChild("INSTANCE_ID").getText();
				String envName       = currRowElement.getChild("ENV_NAME").getText();
				String appTierName  = currRowElement.getChild("APP_NAME").getText();
				String corrType  = currRowElement.getChild("ENV_CORRELATION").getText();
				String tacOrder  = currRowElement.getChild("TAC_ORDER").getText();
				// Lower-cased with a fixed locale so the registry key does not depend on the
				// default locale; for example TAC_TYPE "ABC" later yields the key
				// tac.environment.tac_abc.OR.activated.
				String tacApplicationType  = currRowElement.getChild("TAC_TYPE").getText().toLowerCase(Locale.ENGLISH);

				// Uses the same key construction as the lookup methods, so a lookup only succeeds
				// when host and sid match what this row produced.
				String hashKey = SharedUtilities.getDatabaseId(hostName,instanceName);

				EnvInstanceInfo envInstanceInfo = new EnvInstanceInfo(instanceId,
																	  envName,
																	  appTierName,
																	  corrType,
																	  tacOrder,
																	  tacApplicationType);

				instanceEnvTable.put(hashKey,envInstanceInfo);
			}
		}
		catch(PssInspectRunTimeException e)
		{
			// Caught first so an existing runtime exception passes through unchanged instead of
			// being wrapped a second time below.
			throw e;
		}
		catch(Exception e)
		{
			throw new PssInspectRunTimeException("TacEnvData:parseIsQueryData",e);
		}
	}

	private String printTacEnvironments()
	{
		return instanceEnvTable.toString();
	}

	public boolean isTacInstalled(String hostName, String sidName)
	{
		String hashKey = SharedUtilities.getDatabaseId(hostName,sidName);

		//if the instance exists
		if(instanceEnvTable.containsKey(hashKey))
		{
			EnvInstanceInfo instInfo = (EnvInstanceInfo)instanceEnvTable.get(hashKey);
			// Case-sensitive string checks: a row with correlation "TAC" and order "0" gives
			// false, and "TAC" with order "2" gives true.
			return instInfo.correlationType.equals("TAC") && !instInfo.tacOrder.equals("0");
		}

		return false;
	}

	public boolean isSmartuneInstalled(String hostName, String sidName)
	{
		String hashKey = SharedUtilities.getDatabaseId(hostName,sidName);

		//if the instance exists
		if(instanceEnvTable.containsKey(hashKey))
		{
			EnvInstanceInfo instInfo = (EnvInstanceInfo)instanceEnvTable.get(hashKey);
			// Unlike isTacInstalled, no order check applies; only the correlation value "SMT"
			// counts.
			return instInfo.correlationType.equals("SMT");
		}

		return false;
	}

	/**
	 * Two-step lookup: the row's application type selects a hash type name, and that name then
	 * selects tac.hash_types.<name>. An unknown instance returns an empty string without touching
	 * the properties.
	 */
	public String getActivatedHash(String hostName, String sidName)
	{
		String hashKey = SharedUtilities.getDatabaseId(hostName,sidName);

		//get the env data for the instance
		EnvInstanceInfo instInfo = (EnvInstanceInfo)instanceEnvTable.get(hashKey);

		if(instInfo == null)
			return "";

		//environment
		String envActivatedHashType =
			SharedUtilities.getParam(paramsProperties,
									 "tac.environment." + "tac_" + instInfo.tacApplicationType +
									 "." + "OR" + ".activated");

		String envActivatedHashValue =
			SharedUtilities.getParam(paramsProperties,
									 "tac.hash_types." + envActivatedHashType);

		if(PssOracleFpLoggers.mainLogFine)
			PssOracleFpLoggers.mainLogger.fine("envActivatedHashType=" + envActivatedHashType +
										   " ," + "envActivatedHashValue=" + envActivatedHashValue);

		return envActivatedHashValue;
	}

	/**
	 * Unlike getActivatedHash, the value under the .additional.id key is returned directly and is
	 * not resolved through tac.hash_types.
	 */
	public String getAdditonalHash(String hostName, String sidName)
	{
		String hashKey = SharedUtilities.getDatabaseId(hostName,sidName);

		//get the env data for the instance
		EnvInstanceInfo instInfo = (EnvInstanceInfo)instanceEnvTable.get(hashKey);

		if(instInfo == null)
			return "";

		//environment
		String envAdditionalHashType =
			SharedUtilities.getParam(paramsProperties,
									 "tac.environment." + "tac_" + instInfo.tacApplicationType +
									 "." + "OR" + ".additional.id");

		if(PssOracleFpLoggers.mainLogFine)
			PssOracleFpLoggers.mainLogger.fine("envAdditionalHashType=" + envAdditionalHashType);

		return envAdditionalHashType;
	}

	/**
	 * Does not consult the instance table. It joins the pss-root-dir global parameter, the remote
	 * separator and the registry folder, falling back to products/oracle/tac. With root C:\pss, a
	 * backslash separator and no registry value, the result is C:\pss\products\oracle\tac.
	 */
	public String getTacFolderName(String hostName, String sidName)
	{
		String remotePathSep = PssHostType.getPathSep(hostName);

		GlobalParams gp = GlobalParamsMgr.getParams(hostName, sidName);

		String tacRegistryFolder = SharedUtilities.getParam(paramsProperties,
															"tac.folders.OR",
															"products" + remotePathSep +
															"oracle" + remotePathSep +
															"tac");

		// A registry value may hold forward slashes, so they are turned into backslashes only for
		// hosts whose separator is a backslash.
		if(remotePathSep.equals("\\"))
		{
			tacRegistryFolder = tacRegistryFolder.replace('/','\\');
		}

		String tacFolderName = gp.getParam("pss-root-dir") +
							   remotePathSep + tacRegistryFolder;

		return tacFolderName;
	}

	/**
	 * Sends one get request at index 0 and reads response 0 back. Only PssInternalException is
	 * swallowed and logged as a warning; other runtime exceptions propagate out of loadData and
	 * getInstance.
	 */
	private void getRegistryProperties()
	{
		try
		{
			//build the registry request
			RegistryRequestBuilder registryBuilder = new RegistryRequestBuilder(0);

			registryBuilder.addGet(0,
								   "/registry/products/insight/tac");

			if(PssOracleFpLoggers.mainLogFine)
				PssOracleFpLoggers.mainLogger.fine("Reading TAC registry path...");

			//get the reponse and convert it to properties
			Properties response =
				XmlUtilities.getPropertiesResponse(registryBuilder.sendRequestToFocal().getResponse(0));

			paramsProperties.putAll(response);

			PssOracleFpLoggers.mainLogger.fine("paramsProperties=" + paramsProperties);
		} //end try
		catch(PssInternalException re)
		{
			PssOracleFpLoggers.mainLogger.warning("5000960", null,
										  new Object[] {"TAC registry"}, re);
		}
	}

	/**
	 * get the instance of the TAC environment data object
	 * @return TacEnvData
	 */
	public static synchronized TacEnvData getInstance()
	{
		// Lazily builds and loads once under the class lock; if loadData throws, nothing is
		// cached and the next call retries the load.
		if(myTacEnvData == null)
		{
			TacEnvData envData = new TacEnvData();
			envData.loadData();
			myTacEnvData = envData;
		}

		return myTacEnvData;
	}

	/**
	 * Runs a standalone load and prints the stack trace of any failure instead of exiting with it.
	 */
	public static void main(String[] args)
	{
		try
		{
			getInstance();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
