/*
 * Models one instance that runs on a host and loads every instance of a given host from up to
 * three predefined queries. getHostInstances first runs GetHostInstances and creates one object
 * per distinct INSTANCE_ID. It then runs GetHostNetInstances to mark network mode on the objects
 * already loaded. It runs GetHostVMInstances only when a row with tech code VC appeared. A map
 * keyed by instance ID ensures that repeated rows for an ID only update that object instead of
 * adding a duplicate.
 */
package com.sydalia.insight.configurator;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Holds one instance row from the instance queries; setters take raw query text, so setTacOrder
 * parses its value.
 */
public class JConfigInstance { 
	/**
	 * Used as the key when rows are de-duplicated and when network rows are matched to instances.
	 */
	private int  instanceId;
	private String instanceName;
	private String hostName;
	private String technology;
	private String techCode;
	private String techType;
	/**
	 * In the shown code this is "none", "network" or "full", taken from CfgTags.
	 */
	private String network;
	private String correlationType;
	private String tacApplication;
	/**
	 * Zero makes isTacInstance false before any string field is examined.
	 */
	private int    tacOrder;
	/**
	 * getHostInstances reads this field directly to skip recomputing it once it is true.
	 */
	private boolean isEnvConnected;
	

	/**
	 * setTacOrder("0") goes through Integer.parseInt, so the default order is 0; correlationType
	 * and techCode stay null, and isTacInstance still returns false because the zero order
	 * short-circuits the check.
	 */
	public JConfigInstance () {
		setIsEnvConnected(0, null);
		setInstanceId(0);
		setInstanceName(null);
		setHostName(null);
		setTechnology(null);
		setNetwork(CfgTags.NO_NETWORK_TAG);
		setCorrelationType(null);
		setTacApplication(null);
		setTacOrder("0");
		setTechCode(null);
		setTechType(null);
		
	}

	/**
	 * This constructor leaves tacOrder at 0 and isEnvConnected at false (Java defaults), and
	 * leaves correlationType, tacApplication, techCode and techType null.
	 */
	public JConfigInstance (int aInstanceId, String aName, String aHostName, String aTechnology, String aNetwork) {
		setInstanceId(aInstanceId);
		setInstanceName(aName);
		setHostName(aHostName);
		setTechnology(aTechnology);
		setNetwork(aNetwork);
	}
	
	public int getInstanceId() {
		return instanceId;
	}
	
	public void setInstanceId(int aInstanceId) {
		instanceId = aInstanceId;
	}

	/**
	 * A null map yields false; otherwise envId is boxed and looked up, so the result is true only
	 * when that environment ID is a key in the map.
	 */
	public void setIsEnvConnected(int envId, HashMap<Integer, Integer> isEnvConnectedMap) {
		if (isEnvConnectedMap == null) {
			isEnvConnected = false;
		} else {
			isEnvConnected = isEnvConnectedMap.containsKey(envId);
		}
	}

	public boolean isEnvConnected() {
		return isEnvConnected;
	}

	public String getInstanceName() {
		return instanceName;
	}
	
	public void setInstanceName(String aName) {
		instanceName = aName;
	}
	
	public String getHostName() {
		return hostName;
	}

	public void setHostName(String aHostName) {
		hostName = aHostName;
	}
	
	public String getTechnology() {
		return technology;
	}

	public void setTechnology(String aTechnology) {
		technology = aTechnology;
	}

	public String getTechCode() {
		return techCode;
	}
	
	public void setTechCode(String aTechCode) {
		techCode = aTechCode;
	}

	public String getTechType() {
		return techType;
	}
	
	public void setTechType(String aTechType) {
		techType = aTechType;
	}
	
	public String getNetwork() {
		return network;
	}

	public String getCorrelationType() {
		return correlationType;
	}
	
	public void setCorrelationType(String correlationType) {
		this.correlationType = correlationType;
	}

	public String getTacApplication() {
		return tacApplication;
	}
	
	public void setTacApplication(String tacApplication) {
		this.tacApplication = tacApplication;
	}

	public int getTacOrder() {
		return tacOrder;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on null or non-numeric text; getHostInstances
	 * catches only NullPointerException, so that exception propagates from there.
	 */
	public void setTacOrder(String tacOrder) {
		this.tacOrder = Integer.parseInt(tacOrder);
	}

	/**
	 * All three conditions must hold. For example, order 2 with "TAC" and "TU" gives true, and
	 * "tac" gives false because compareTo is case-sensitive. A non-zero order with a null
	 * correlationType or techCode throws NullPointerException.
	 */
	public boolean isTacInstance() {
		return (tacOrder != 0 && correlationType.compareTo("TAC") == 0 && techCode.compareTo("TU") == 0);
	}
	
	public void setNetwork(String aNetwork) {
		network = aNetwork;
	}

	/**
	 * With id 12, name db1, technology oracle and network "network", this returns "instance",
	 * "12", "db1", "oracle" and "network" separated by tabs.
	 */
	@Override
	public final String toString() {
		return (CfgTags.INSTANCE_TAG + CfgTags.TAB + getInstanceId() + CfgTags.TAB + 
				getInstanceName() + CfgTags.TAB + getTechnology() + CfgTags.TAB + getNetwork());
	}

	/**
	 * Returns a new empty map on each call.
	 */
	public static HashMap<Integer, Integer> getIsEnvConnectedMap() throws InsightException {
		return new HashMap<Integer, Integer>();
	}

	/**
	 * Throws InsightException only when GetHostInstances reports a non-zero code; a non-zero code
	 * from the network or VM query silently skips that step. The list follows first-seen row
	 * order: base rows first, then new VM rows.
	 */
	public static List getHostInstances(JConfigHost host) throws InsightException {
		Document inResponse = null;
		String hostId = new Integer(host.getHostId()).toString();
		List instanceList = new ArrayList();
		int rc;
		boolean hasVC = false;
		HashMap<Integer, Integer> isEnvConnectedMap = getIsEnvConnectedMap();

		// An ID may appear in several rows, each with its own ENV_ID. The first row creates the
		// object and later rows can only turn its env flag on, so the flag ends true if any of its
		// rows' environments is in the map.
		HashMap<Integer, JConfigInstance> instancesAlreadyDefines = new HashMap<Integer, JConfigInstance>();
		Properties hostIdParam = new Properties();
		// Supplies the host_id parameter to all three predefined queries.
		hostIdParam.setProperty("host_id", hostId);
		
		PsiLog.logDebug(PsiConstants.PSI_XML_DBG, "JConfigurator - Getting Host Instances (GetHostInstances(" + hostId + ") predefined query)");
		inResponse = QueryUtil.execPredefinedQuery("GetHostInstances",
				"ps_is_predefined_queries.xml",
				"IS",
				hostIdParam,
				true);
		rc = QueryUtil.getQueryErrorCode(inResponse);
		if (rc == 0) {
			try {
				Element rootElem = inResponse.getRootElement();
				Element rowset = rootElem.getChild("rowset");
				List rows = rowset.getChildren("row");
				Iterator rowsIterator = rows.iterator();
				Element row = null;
				JConfigInstance currInstance = null;
				while (rowsIterator.hasNext()) {
					row = (Element)rowsIterator.next();
					// A missing INSTANCE_ID child gives null text, and parseInt then throws
					// NumberFormatException rather than NullPointerException.
					Integer iid = Integer.parseInt(row.getChildText("INSTANCE_ID"));
					if (instancesAlreadyDefines.containsKey(iid)) {
						JConfigInstance existInstance = instancesAlreadyDefines.get(iid);
						if (!existInstance.isEnvConnected) {
							existInstance.setIsEnvConnected(Integer.parseInt(row.getChildText("ENV_ID")), isEnvConnectedMap);
						}
					} else {
						currInstance = new JConfigInstance();
						currInstance.setIsEnvConnected(Integer.parseInt(row.getChildText("ENV_ID")), isEnvConnectedMap);
						currInstance.setInstanceName(row.getChildText("INSTANCE_NAME"));
						currInstance.setInstanceId(Integer.parseInt(row.getChildText("INSTANCE_ID")));
						currInstance.setTechnology(row.getChildText("TECHNOLOGY"));
						currInstance.setHostName(row.getChildText("HOST_NAME"));
						currInstance.setCorrelationType(row.getChildText("CORRELATION_TYPE"));
						currInstance.setTacApplication(row.getChildText("TAC_APPLICATION"));
						currInstance.setTacOrder(row.getChildText("TAC_ORDER"));
						currInstance.setTechCode(row.getChildText("TECH_CODE"));
						currInstance.setTechType(row.getChildText("TECH_TYPE"));
						// A null TECH_TYPE or TECH_CODE makes equals throw NullPointerException,
						// which the catch below turns into InsightXMLException.
						if (currInstance.getTechType().equals("SD")) {
							currInstance.setTechnology(CfgTags.SDK_TECHNOLOGY);
						}
						//vCenter instances take the hostname of the configured host
						if (currInstance.getTechCode().equals("VC")) {
							currInstance.setHostName(host.getHostName());
							// Setting this flag is what later enables the VM query.
							hasVC = true;
						}

						instanceList.add(currInstance);
						instancesAlreadyDefines.put(currInstance.instanceId, currInstance);
					}
				}
			} catch (NullPointerException e) {
				throw new InsightXMLException(StringUtils.replaceParam("3010028", hostId), e);
			}

			//Handle network
			PsiLog.logDebug(PsiConstants.PSI_XML_DBG, "JConfigurator - Getting Net Instances (GetHostNetInstances(" + hostId + ") predefined query)");
			inResponse = QueryUtil.execPredefinedQuery("GetHostNetInstances",
					"ps_is_predefined_queries.xml",
					"IS",
					hostIdParam,
					true);
			rc = QueryUtil.getQueryErrorCode(inResponse);
			if (rc == 0) {
				try {
					Element rootElem = inResponse.getRootElement();
					Element rowset = rootElem.getChild("rowset");
					List rows = rowset.getChildren("row");
					Iterator rowsIterator = rows.iterator();
					Element row = null;
					int instanceId = 0;
					// Each network row is matched by a linear scan over the list, and IDs with no
					// loaded instance are ignored. Instances without a network row keep "none". VM
					// instances are added after this step, so they also keep "none".
					while (rowsIterator.hasNext()) {
						row = (Element)rowsIterator.next();
						instanceId = Integer.parseInt(row.getChildText("INSTANCE_ID"));
						Iterator i = instanceList.iterator();
						JConfigInstance currInstance = null;
						while (i.hasNext()) {
							currInstance = (JConfigInstance)i.next();
							if (instanceId == currInstance.getInstanceId()) {
								// A null TECHNOLOGY throws NullPointerException here, which is
								// caught below.
								if (currInstance.getTechnology().equals(CfgTags.OTHER_TECHNOLOGY) ||
									currInstance.getTechnology().equals(CfgTags.OA_TECHNOLOGY) ||
									currInstance.getTechnology().equals(CfgTags.WWW_TECHNOLOGY)) {
									currInstance.setNetwork(CfgTags.FULL_NETWORK_TAG);
								} else {
									currInstance.setNetwork(CfgTags.NETWORK_TAG);
								}
							}
						}
					}
				} catch (NullPointerException e) {
					throw new InsightXMLException(StringUtils.replaceParam("3010028", hostId), e);
				}
			}

			//Handle VM instances (only when the host has a vCenter instance)
			if (hasVC) {
				PsiLog.logDebug(PsiConstants.PSI_XML_DBG, "JConfigurator - Getting VM Instances (GetHostVMInstances(" + hostId + ") predefined query)");
				inResponse = QueryUtil.execPredefinedQuery("GetHostVMInstances",
						"ps_is_predefined_queries.xml",
						"IS",
						hostIdParam,
						true);
				rc = QueryUtil.getQueryErrorCode(inResponse);
				if (rc == 0) {
					try {
						Element rootElem = inResponse.getRootElement();
						Element rowset = rootElem.getChild("rowset");
						List rows = rowset.getChildren("row");
						Iterator rowsIterator = rows.iterator();
						Element row = null;
						JConfigInstance currInstance = null;
						while (rowsIterator.hasNext()) {
							row = (Element)rowsIterator.next();
							Integer iid = Integer.parseInt(row.getChildText("INSTANCE_ID"));
							// A VM row for an ID that is already loaded overrides that instance's
							// host name with the configured host's name.
							if (instancesAlreadyDefines.containsKey(iid)) {
								JConfigInstance existInstance = instancesAlreadyDefines.get(iid);
								existInstance.setHostName(host.getHostName());
								if (!existInstance.isEnvConnected) {
									existInstance.setIsEnvConnected(Integer.parseInt(row.getChildText("ENV_ID")), isEnvConnectedMap);
								}
							} else {
								// Unlike the first pass, VM rows get no SD-to-sdk remap and no VC
								// check, and they take the configured host's name instead of
								// HOST_NAME.
								currInstance = new JConfigInstance();
								currInstance.setIsEnvConnected(Integer.parseInt(row.getChildText("ENV_ID")), isEnvConnectedMap);
								currInstance.setInstanceName(row.getChildText("INSTANCE_NAME"));
								currInstance.setInstanceId(Integer.parseInt(row.getChildText("INSTANCE_ID")));
								currInstance.setHostName(host.getHostName());
								currInstance.setTechnology(row.getChildText("TECHNOLOGY"));
								currInstance.setCorrelationType(row.getChildText("CORRELATION_TYPE"));
								currInstance.setTacApplication(row.getChildText("TAC_APPLICATION"));
								currInstance.setTacOrder(row.getChildText("TAC_ORDER"));
								currInstance.setTechCode(row.getChildText("TECH_CODE"));
								currInstance.setTechType(row.getChildText("TECH_TYPE"));
								instanceList.add(currInstance);
								instancesAlreadyDefines.put(currInstance.instanceId, currInstance);
							}
						}
					} catch (NullPointerException e) {
						throw new InsightXMLException(StringUtils.replaceParam("3010028", hostId), e);
					}
				}
			}
		} else {
			// Reached only when the first query fails, so a host whose instance query errors
			// produces no list at all.
			throw new InsightException(StringUtils.replaceParam("3010359", new Integer(host.getHostId()).toString()));
		} 
		return instanceList;
	}
}
