package com.sydalia.alerts.settings.proxy;

import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.JaxbContext;
import com.sydalia.infra.message.entities.JaxbActionsTable;
import com.sydalia.infra.message.entities.JaxbAlertsCreateUDFRequest;
import com.sydalia.infra.message.entities.JaxbAlertsGeneralSettingsUpdateRequest;
import com.sydalia.infra.message.entities.JaxbAlertsMailSettingsUpdateRequest;
import com.sydalia.infra.message.entities.JaxbAlertsMomSettingsUpdateRequest;
import com.sydalia.infra.message.entities.JaxbAlertsSimpleRequest;
import com.sydalia.infra.message.entities.JaxbAlertsSnmpSettingsUpdateRequest;
import com.sydalia.infra.message.entities.JaxbAlertsTabRequest;
import com.sydalia.infra.message.entities.JaxbGetMetricActionsDetails;
import com.sydalia.infra.message.entities.JaxbGetMetricCompactDetails;
import com.sydalia.infra.message.entities.JaxbMetricActionRow;
import com.sydalia.infra.message.entities.JaxbMetricActionsTab;
import com.sydalia.infra.message.entities.JaxbMetricActivityTab;
import com.sydalia.infra.message.entities.JaxbMetricSchedulingTab;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsAgentsExcludeTable;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsAgentsRow;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsAgentsTab;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsAgentsTable;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsFocalsExcludeTable;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsFocalsRow;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsFocalsTab;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsFocalsTable;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsLicensesExcludeTable;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsLicensesRow;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsLicensesTab;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsLicensesTable;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsParentRow;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsParentTab;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsParentTable;
import com.sydalia.infra.message.entities.JaxbMetricThresholdsRegularTab;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.infra.message.entities.Root;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.transform.JDOMResult;

/**
 * This class builds the message for the proxy.
 *
 */
public class ProxyMessageFactory 
{
	/**
	 * A helper method to create a root element.
	 * @return A root element that will be used to build an XML message.
	 * @throws PssInternalException If the root couldn't be built.
	 */
	private static Root createrequestRoot() throws PssInternalException 
	{
		// No setup is done beyond construction. The root's name and request are set by the caller.
		return new Root();
	}

	/**
	 * Creates an XML document with the content of the given proxy message to send to the GUI proxy.
	 * @param simpleValuesMessage The java object that encapsulates the message's parameters.
	 * @return An XML document with the content of the given proxy message.
	 * @throws PssInternalException If the XML document couldn't be built.
	 */
	public static Document getProxyRequestDocument(JaxbAlertsSimpleRequest simpleValuesMessage) throws PssInternalException
	{
		Root root = createrequestRoot();
		root.setName("GUI");
		root.setRequest(simpleValuesMessage);
		JDOMResult mainNodeResult = new JDOMResult();

		// The root is marshalled into a JDOM result and wrapped with the name "GUI", so this
		// document is the envelope sent to the GUI proxy.
		JaxbContext.getInstance().marshal(root, mainNodeResult);
		Document msgDoc = mainNodeResult.getDocument();

		return msgDoc;
	}

	/**
	 * Builds a proxy message for the "General settings" update.
	 * @param historicalTimePeriod The new historical time period.
	 * @param maxRowsToDisplay The maximum number of rows to display.
	 * @return A proxy messaged to send for updating the general settings.
	 */
	public static JaxbAlertsSimpleRequest createGeneralSettingsUpdateProxyRequest(String historicalTimePeriod,
			String maxRowsToDisplay)
	{
		JaxbAlertsGeneralSettingsUpdateRequest updateGeneralSettingsRequest = new JaxbAlertsGeneralSettingsUpdateRequest();

		// Each update type carries its own fixed ID and key pair. The receiver presumably tells
		// request types apart by these, so both must stay in step.
		updateGeneralSettingsRequest.setId(7005);
		updateGeneralSettingsRequest.setKey("UPDATE-GENERAL-SETTINGS");
		updateGeneralSettingsRequest.setHistoricalTimePeriod(historicalTimePeriod);
		updateGeneralSettingsRequest.setMaxRowsToRetrieve(maxRowsToDisplay);

		return updateGeneralSettingsRequest;
	}

	/**
	 * Builds a proxy message for the "Mail settings" update.
	 * @param runMail Should we run the mail settings? (Y/N).
	 * @param mailServer The new mail server to use.
	 * @param emailFrom The new email from settings for the user.
	 * @return A proxy messaged to send for updating the mail settings.
	 */
	public static JaxbAlertsSimpleRequest createMailSettingsUpdateProxyRequest(String runMail,
			String mailServer, String emailFrom)
	{
		JaxbAlertsMailSettingsUpdateRequest updateMailSettingsRequest = new JaxbAlertsMailSettingsUpdateRequest();

		updateMailSettingsRequest.setId(7007);
		updateMailSettingsRequest.setKey("UPDATE-MAIL-SETTINGS");
		updateMailSettingsRequest.setRunMail(runMail);
		updateMailSettingsRequest.setMailServer(mailServer);
		updateMailSettingsRequest.setEmailFrom(emailFrom);

		return updateMailSettingsRequest;
	}

	/**
	 * @param runSnmp Should we run the SNMP settings? (Y/N).
	 * @param snmpPort SNMP port.
	 * @param snmpVersion SNMP version.
	 * @param snmpTrapPort SNMP trap port.
	 * @param snmpTrapVersion SNMP trap version.
	 * @param snmpTrapHost SNMP host.
	 *
	 * Builds a proxy message for the "SNMP settings" update.
	 * @return A proxy messaged to send for updating the SNMP settings.
	 */
	public static JaxbAlertsSimpleRequest createSnmpSettingsUpdateProxyRequest(String runSnmp, String snmpPort, String snmpVersion, String snmpTrapPort, String snmpTrapVersion, String snmpTrapHost)
	{
		JaxbAlertsSnmpSettingsUpdateRequest updateSnmpSettingsRequest = new JaxbAlertsSnmpSettingsUpdateRequest();

		// This ID is 70091, a different number pattern from the 700x IDs used by the other
		// settings requests. It is kept exactly as written.
		updateSnmpSettingsRequest.setId(70091);
		updateSnmpSettingsRequest.setKey("UPDATE-SNMP-SETTINGS");
		updateSnmpSettingsRequest.setRunSnmp(runSnmp);
		updateSnmpSettingsRequest.setSnmpPort(snmpPort);
		updateSnmpSettingsRequest.setSnmpVersion(snmpVersion);
		updateSnmpSettingsRequest.setSnmpTrapPort(snmpTrapPort);
		updateSnmpSettingsRequest.setSnmpTrapVersion(snmpTrapVersion);
		updateSnmpSettingsRequest.setSnmpTrapHost(snmpTrapHost);

		return updateSnmpSettingsRequest;
	}

	/**
	 * 
	 * @param runMom Should we run the MOM settings? (Y/N).
	 * @param forwardeeName Forwardee name.
	 * @param guid Guid.
	 * @param momDomain MOM domain.
	 * @param momServer MOM server.
	 * @param momUserName MOM user name.
	 * @param momPassword MOM password.
	 * @param port Port.
	 * @param registrationTimeout Registration timeout.
	 * @param ruleGuid Rule guid.
	 * @param status Status.
	 * 
	 * Builds a proxy message for the "Mom settings" update.
	 * @return A proxy message to send for updating the mom settings.
	 */
	public static JaxbAlertsSimpleRequest createMomSettingsUpdateProxyRequest(String runMom, String forwardeeName, String guid, String momDomain, String momServer, String momUserName, String momPassword, String port, String registrationTimeout, String ruleGuid, String status)
	{
		JaxbAlertsMomSettingsUpdateRequest updateMomSettingsRequest = new JaxbAlertsMomSettingsUpdateRequest();

		updateMomSettingsRequest.setId(7012);
		updateMomSettingsRequest.setKey("UPDATE-MOM-SETTINGS");
		updateMomSettingsRequest.setRunMom(runMom);
		updateMomSettingsRequest.setForwardeeName(forwardeeName);
		updateMomSettingsRequest.setGuid(guid);
		updateMomSettingsRequest.setMomDomain(momDomain);
		updateMomSettingsRequest.setMomServer(momServer);
		updateMomSettingsRequest.setMomUserName(momUserName);
		updateMomSettingsRequest.setMomUserPassword(momPassword);
		updateMomSettingsRequest.setPort(port);
		updateMomSettingsRequest.setRegistrationTimeout(registrationTimeout);
		updateMomSettingsRequest.setRuleGuid(ruleGuid);
		updateMomSettingsRequest.setStatus(status);

		return updateMomSettingsRequest;
	}
	
	/**
	 * Builds a proxy message for updating the activity settings of a metric.
	 * @param metricId The metric to update.
	 * @param activity Activity to set for the metric.
	 * @return A proxy messaged to send for updating the activity settings of a metric.
	 * @throws PssInternalException If the message couldn't be built.
	 */
	public static JaxbAlertsTabRequest createActivitySettingsProxyMessage(String metricId, String activity) 
	throws PssInternalException
	{
		JaxbAlertsTabRequest message = new JaxbAlertsTabRequest();
		
		message.setIndicatorId(metricId);
		// The activity update uses the same ID 118 and key "UPDATE_SETTINGS" as the other tab
		// requests. The request is told apart by the tab it contains.
		message.setId(118);
		message.setKey("UPDATE_SETTINGS");
		// The instance ID is sent as an empty string, and the indicator type is the fixed literal
		// "NEVERMIND", not taken from the metric.
		message.setInstanceId("");
		message.setIndicatorType("NEVERMIND");
		
		JaxbMetricActivityTab activityTab = new JaxbMetricActivityTab();
		
		activityTab.setName("activity");
		activityTab.setIsEnabled(activity);
		message.getTab().add(activityTab);
		
		return message;
	}

	/**
	 * Builds a proxy message to update a metric's tabs.
	 * @param metricDetails The newest metric details from the DB.
	 * @param technologyId The ID of the technology of the instance whose metric should be updated.
	 * @param executeSchedulingCopy Should the propagation include scheduling tab.
	 * @param executeThresholdsCopy Should the propagation include thresholds tab.
	 * @return A proxy messaged to send for updating the metric's tabs.
	 * @throws PssInternalException If the message couldn't be built.
	 */
	public static JaxbAlertsTabRequest createCombinedSettingsProxyMessage(JaxbGetMetricCompactDetails metricDetails,
			String technologyId, Map<String, List<String>> sonMetricsList, Map<String, JaxbGetMetricCompactDetails> sourceMetricsSettings, 
			Boolean executeSchedulingCopy, Boolean executeThresholdsCopy)
	throws PssInternalException
	{
		// metricDetails must be non-null, and its INDICATORTYPE is dereferenced in the branches
		// below. technologyId must be non-null whenever thresholds copy is requested.
		String metricId = metricDetails.getINDICATORID();
		String metricType = metricDetails.getINDICATORTYPE();		
		JaxbAlertsTabRequest message = new JaxbAlertsTabRequest();

		message.setIndicatorId(metricId);
		message.setId(118);
		message.setKey("UPDATE_SETTINGS");
		message.setIndicatorType(metricDetails.getINDICATORTYPE());
		message.setTechnologyId(technologyId);
		
		// Check if execute scheduling copy, if yes then create the scheduling tab.
		if(executeSchedulingCopy && !metricType.equals("SON"))
		{
			// Create the Scheduling tab.
			JaxbMetricSchedulingTab schedulingTab = new JaxbMetricSchedulingTab();
			schedulingTab.setName("sampling");
			schedulingTab.setIgnorePlannedDowntime(metricDetails.getIGNOREPLANNEDDOWNTIME());
			schedulingTab.setIsEnabled(metricDetails.getISENABLED());
			schedulingTab.setIsImportant(metricDetails.getKEYMETRIC());
			schedulingTab.setSamplePeriod(metricDetails.getSAMPLINGPERIOD());
			schedulingTab.setSampleRate(metricDetails.getSAMPLINGRATE());
			schedulingTab.setTimingBase(metricDetails.getTIMINGBASE());
			
			message.getTab().add(schedulingTab);
		}
		// Check if execute thresholds copy, if yes then create the thresholds table.
		if(executeThresholdsCopy)
		{
			// For "AM", only metric IDs 20901, 20902 and 20904 get a thresholds tab. Any other AM
			// metric gets none, even if its type would otherwise match the regular or parent
			// branches below.
			if (technologyId.equals("AM"))
			{
				if(metricId.equals("20901")) // Focals.
				{
					// Create the Focals Thresholds tab.
					JaxbMetricThresholdsFocalsTab thresholdsTab = new JaxbMetricThresholdsFocalsTab();
					thresholdsTab.setName("thresholds");
					thresholdsTab.setMinValueToSample(metricDetails.getMINVALUETOSAMPLE());
					thresholdsTab.setFocalsThresholds(new JaxbMetricThresholdsFocalsTable());
					thresholdsTab.getFocalsThresholds().setExcludeList(new JaxbMetricThresholdsFocalsExcludeTable());
					thresholdsTab.getFocalsThresholds().getExcludeList().setRows(new JaxbRowset());
					
					List<JaxbRow> excludeRows = thresholdsTab.getFocalsThresholds().getExcludeList().getRows().getRow();
					// Each item from list 0 of the exclude string becomes its own row holding only
					// a product code. An empty list still sends the tab, with an empty row set.
					List<String> excludeListValuesList = Utils.getExcludeItemsFromExcludeString(metricDetails.getEXCLUDELIST(),0);
					Iterator<String> excludeProductCode = excludeListValuesList.iterator();
					
					JaxbMetricThresholdsFocalsRow excludeRow = null;
					while(excludeProductCode.hasNext())
					{
						excludeRow = new JaxbMetricThresholdsFocalsRow();
						excludeRow.setPRODUCTCODE(excludeProductCode.next());
						excludeRows.add(excludeRow);
					}
					
					message.getTab().add(thresholdsTab);
				}
				else if(metricId.equals("20902")) // Agents.
				{
					// Create the Agents thresholds tab.
					JaxbMetricThresholdsAgentsTab thresholdsTab = new JaxbMetricThresholdsAgentsTab();
					thresholdsTab.setName("thresholds");
					thresholdsTab.setMinValueToSample(metricDetails.getMINVALUETOSAMPLE());
					thresholdsTab.setAgentsThresholds(new JaxbMetricThresholdsAgentsTable());
					thresholdsTab.getAgentsThresholds().setExcludeList(new JaxbMetricThresholdsAgentsExcludeTable());
					thresholdsTab.getAgentsThresholds().getExcludeList().setRows(new JaxbRowset());
					String excludeListString = metricDetails.getEXCLUDELIST();
					List<String> excludeLists = Utils.getExcludeListsFromExcludeString(excludeListString);
					// The exclude string is expected to split into at least three lists, with the
					// server list at index 1 and the instance list at index 2. Fewer lists throw
					// IndexOutOfBoundsException.
					thresholdsTab.getAgentsThresholds().getExcludeList().setInstanceExcludeList(excludeLists.get(2));
					thresholdsTab.getAgentsThresholds().getExcludeList().setServerExcludeList(excludeLists.get(1));
					
					List<JaxbRow> excludeRows = thresholdsTab.getAgentsThresholds().getExcludeList().getRows().getRow();
					// Index 0 of the same exclude string gives the per-row installation codes, so
					// one string feeds both the two list fields and the rows.
					List<String> excludeListValuesList = Utils.getExcludeItemsFromExcludeString(excludeListString,0);
					Iterator<String> excludeProductCode = excludeListValuesList.iterator();
					
					JaxbMetricThresholdsAgentsRow excludeRow = null;
					while(excludeProductCode.hasNext())
					{
						excludeRow = new JaxbMetricThresholdsAgentsRow();
						excludeRow.setINSTALLATIONCODE(excludeProductCode.next());
						excludeRows.add(excludeRow);
					}
					
					message.getTab().add(thresholdsTab);
				}
				else if(metricId.equals("20904")) // Licenses
				{
					// Create the Licenses thresholds tab.
					JaxbMetricThresholdsLicensesTab thresholdsTab = new JaxbMetricThresholdsLicensesTab();
					thresholdsTab.setName("thresholds");
					thresholdsTab.setMinValueToSample(metricDetails.getMINVALUETOSAMPLE());
					thresholdsTab.setLicensesThresholds(new JaxbMetricThresholdsLicensesTable());
					thresholdsTab.getLicensesThresholds().setExcludeList(new JaxbMetricThresholdsLicensesExcludeTable());
					thresholdsTab.getLicensesThresholds().getExcludeList().setRows(new JaxbRowset());
					thresholdsTab.getLicensesThresholds().setSevereThreshold(metricDetails.getCRITICALTHRESHOLD());
					thresholdsTab.getLicensesThresholds().setWarningThreshold(metricDetails.getWARNINGTHRESHOLD());
					List<JaxbRow> excludeRows = thresholdsTab.getLicensesThresholds().getExcludeList().getRows().getRow();
					String excludeListString = metricDetails.getEXCLUDELIST();
					List<String> excludeListValuesList = Utils.getExcludeItemsFromExcludeString(excludeListString,0);
					Iterator<String> excludeCodeIter = excludeListValuesList.iterator();
					
					JaxbMetricThresholdsLicensesRow excludeRow = null;
					while(excludeCodeIter.hasNext())
					{
						String excludeCode = excludeCodeIter.next();
						if (excludeCode == null || excludeCode.equals("")) //avoid adding empty line
							continue;
						// Each item has the form "<product code>||<installation code>".
						String excludeProductCode = excludeCode.substring(0,excludeCode.indexOf("||"));
						// Each item is split at the first "||": "P1||I7" gives product code "P1"
						// and installation code "I7". An item with no "||" makes indexOf return
						// -1, so substring throws StringIndexOutOfBoundsException.
						String excludeInstallationCode = excludeCode.substring(excludeCode.indexOf("||") + 2,excludeCode.length());
						excludeRow = new JaxbMetricThresholdsLicensesRow();
						excludeRow.setPRODUCTCODE(excludeProductCode);
						excludeRow.setINSTALLATIONCODE(excludeInstallationCode);
						excludeRows.add(excludeRow);
					}
					
					message.getTab().add(thresholdsTab);
				}
			}
			else if (metricType.endsWith("REGULAR")) // Check if an ordinary metric.
			{
				// Create the thresholds tab.
				JaxbMetricThresholdsRegularTab thresholdsTab = new JaxbMetricThresholdsRegularTab();
				thresholdsTab.setName("thresholds");
				thresholdsTab.setExcludeList(metricDetails.getEXCLUDELIST());
				thresholdsTab.setIncludeList(metricDetails.getINCLUDELIST());
				thresholdsTab.setMinValueToSample(metricDetails.getMINVALUETOSAMPLE());
				thresholdsTab.setSevereThreshold(metricDetails.getCRITICALTHRESHOLD());
				thresholdsTab.setWarningThreshold(metricDetails.getWARNINGTHRESHOLD());
				message.getTab().add(thresholdsTab);
			}
			else if(metricType.startsWith("PARENT")) // If a parent metric.
			{
				// Create the parent thresholds tab with a row per son metric.
				JaxbMetricThresholdsParentTab thresholdsTab = new JaxbMetricThresholdsParentTab();
				thresholdsTab.setName("thresholds");
				thresholdsTab.setMinValueToSample(metricDetails.getMINVALUETOSAMPLE());
				thresholdsTab.setParentMetricTable(new JaxbMetricThresholdsParentTable());
				thresholdsTab.getParentMetricTable().setRows(new JaxbRowset());
				// The parent must have an entry in sonMetricsList, or get returns null and this
				// line throws a NullPointerException. An empty list still adds the tab, with no
				// rows.
				Iterator<String> sonsIter = sonMetricsList.get(metricId).iterator();
				
				while(sonsIter.hasNext())
				{
					String sonId = sonsIter.next();
					JaxbGetMetricCompactDetails sourceSonMetricSettingsRow = sourceMetricsSettings.get(sonId);
					
					// A son with no settings in sourceMetricsSettings is skipped, so the parent
					// table may hold fewer rows than the parent has sons.
					if (sourceSonMetricSettingsRow != null)
					{
						JaxbMetricThresholdsParentRow sonThresholdsRow = new JaxbMetricThresholdsParentRow();
						sonThresholdsRow.setINDICATORID(sourceSonMetricSettingsRow.getINDICATORID());
						sonThresholdsRow.setCRITICALTHRESHOLD(sourceSonMetricSettingsRow.getCRITICALTHRESHOLD());
						sonThresholdsRow.setWARNINGTHRESHOLD(sourceSonMetricSettingsRow.getWARNINGTHRESHOLD());
						sonThresholdsRow.setINCLUDELIST(sourceSonMetricSettingsRow.getINCLUDELIST());
						sonThresholdsRow.setEXCLUDELIST(sourceSonMetricSettingsRow.getEXCLUDELIST());
						String isEnabled = sourceSonMetricSettingsRow.getISENABLED();
						// Only an exact "Y" maps to "11", and any other value, "y" included, maps
						// to "10". A null ISENABLED on a son row throws a NullPointerException
						// here.
						if (isEnabled.equals("Y")) 
							isEnabled = "11";
						else
							isEnabled = "10";
						
						sonThresholdsRow.setISENABLED(isEnabled);
						thresholdsTab.getParentMetricTable().getRows().getRow().add(sonThresholdsRow);
					}
				}
				message.getTab().add(thresholdsTab);
			}
		}
		
		return message;
	}

	
	
	/**
	 * Builds a proxy message to update a metric's actions.
	 * @param metricId The metric to update.
	 * @param technologyId The ID of the technology of the instance whose metric should be updated.
	 * @param actionsList A list of the new actions of the metric.
	 * @return A proxy messaged to send for updating the metric's actions.
	 * @throws PssInternalException If the message couldn't be built.
	 */
	public static JaxbAlertsTabRequest createActionsProxyMessage(String metricId,
			String technologyId, List<JaxbGetMetricActionsDetails> actionsList)
	throws PssInternalException
	{
		JaxbAlertsTabRequest message = new JaxbAlertsTabRequest();

		message.setIndicatorId(metricId);
		message.setId(118);
		message.setKey("UPDATE_SETTINGS");
		message.setTechnologyId(technologyId);

		JaxbMetricActionsTab mailActionsTab = null;
		JaxbMetricActionsTab messageActionsTab = null;
		JaxbMetricActionsTab programActionsTab = null;
		JaxbMetricActionsTab snmpActionsTab = null;
		JaxbMetricActionsTab momActionsTab = null;

		JaxbMetricActionRow actionRow = null;
		String actionType;
		Iterator<JaxbGetMetricActionsDetails> actionsIter = actionsList.iterator();
		// Rows are grouped into one tab per action type, created lazily on the first row of that
		// type. Rows with an unknown type are dropped, and a null type throws a
		// NullPointerException.
		while(actionsIter.hasNext())
		{
			JaxbGetMetricActionsDetails action = actionsIter.next();
			actionRow = new JaxbMetricActionRow();
			actionRow.setALERTSTATUS(action.getALERTSTATUS());
			actionRow.setLASTING(action.getLASTING());
			actionRow.setPARAMETERS(action.getPARAMETERS());
			actionRow.setTEXT(action.getTEXT());

			// Divide the actions by the tab that they should be thrown into.
			actionType = action.getACTIONTYPE();

			if(actionType.equals("MAIL"))
			{
				if(mailActionsTab == null)
				{
					mailActionsTab = new JaxbMetricActionsTab();
					mailActionsTab.setName("actions");
					mailActionsTab.setActionType("MAIL");

					mailActionsTab.setTable(new JaxbActionsTable());
					mailActionsTab.getTable().setRows(new JaxbRowset());

					// The action type is copied only onto the first row that creates the tab.
					// Later rows of the same type keep ACTIONTYPE unset.
					actionRow.setACTIONTYPE(actionType);
				}
				mailActionsTab.getTable().getRows().getRow().add(actionRow);
			}
			else if(actionType.equals("MSGBOX"))
			{
				if(messageActionsTab == null)
				{
					messageActionsTab = new JaxbMetricActionsTab();
					messageActionsTab.setName("actions");
					messageActionsTab.setActionType("MSGBOX");

					messageActionsTab.setTable(new JaxbActionsTable());
					messageActionsTab.getTable().setRows(new JaxbRowset());

					actionRow.setACTIONTYPE(actionType);
				}
				messageActionsTab.getTable().getRows().getRow().add(actionRow);
			}
			else if(actionType.endsWith("PROGRAM"))
			{
				if(programActionsTab == null)
				{
					programActionsTab = new JaxbMetricActionsTab();
					programActionsTab.setName("actions");
					// The tab is tagged with the literal "%PROGRAM%" and not the row's own type,
					// so every type ending in "PROGRAM" shares this one tab.
					programActionsTab.setActionType("%PROGRAM%");

					programActionsTab.setTable(new JaxbActionsTable());
					programActionsTab.getTable().setRows(new JaxbRowset());
				}
				// On every program row, "PF_PROGRAM" is sent as "1" and any other type ending in
				// "PROGRAM" as "2", since the shared tab does not tell them apart.
				if(actionType.equals("PF_PROGRAM"))
				{
					actionRow.setACTIONTYPE("1");
				}
				else
				{
					actionRow.setACTIONTYPE("2");
				}
				programActionsTab.getTable().getRows().getRow().add(actionRow);
			}
			else if(actionType.equals("SNMP"))
			{
				if(snmpActionsTab == null)
				{
					snmpActionsTab = new JaxbMetricActionsTab();
					snmpActionsTab.setName("actions");
					snmpActionsTab.setActionType("SNMP");

					snmpActionsTab.setTable(new JaxbActionsTable());
					snmpActionsTab.getTable().setRows(new JaxbRowset());

					actionRow.setACTIONTYPE(actionType);
				}
				snmpActionsTab.getTable().getRows().getRow().add(actionRow);
			}
			else if(actionType.equals("MOM"))
			{
				if(momActionsTab == null)
				{
					momActionsTab = new JaxbMetricActionsTab();
					momActionsTab.setName("actions");
					momActionsTab.setActionType("MOM");

					momActionsTab.setTable(new JaxbActionsTable());
					momActionsTab.getTable().setRows(new JaxbRowset());

					actionRow.setACTIONTYPE(actionType);
				}
				momActionsTab.getTable().getRows().getRow().add(actionRow);
			}
		}

		// If an action of a specific type exists, then add it to the proxy request.
		if(mailActionsTab != null)
		{
			message.getTab().add(mailActionsTab);
		}
		if(messageActionsTab != null)
		{
			message.getTab().add(messageActionsTab);
		}
		if(programActionsTab != null)
		{
			message.getTab().add(programActionsTab);
		}
		if(snmpActionsTab != null)
		{
			message.getTab().add(snmpActionsTab);
		}
		if(momActionsTab != null)
		{
			message.getTab().add(momActionsTab);
		}

		return message;
	}
	
	/**
	 * Builds a request to delete the given metric for a technology, using ID 111 and key
	 * "DELETE-METRIC".
	 */
	public static JaxbAlertsSimpleRequest createUDFDeleteProxyMessage(String metricId, String technologyId) throws PssInternalException
	{
		JaxbAlertsSimpleRequest message = new JaxbAlertsSimpleRequest();
		message.setIndicatorId(metricId);
		message.setId(111);
		message.setKey("DELETE-METRIC");
		message.setTechnologyId(technologyId);
		
		return message;		
	}
	
	/**
	 * Builds a request to create a metric, using ID 113 and key "CREATE_NEW_METRIC". The instance
	 * ID is always "**".
	 */
	public static JaxbAlertsSimpleRequest createUDFCreationProxyMessage(String metricId, String technologyId,String isList,
			String reversedThreshold, String dataSource, String indicatorName,String explanation,String program) throws PssInternalException{
		JaxbAlertsCreateUDFRequest message = new JaxbAlertsCreateUDFRequest();
		message.setIndicatorId(metricId);
		message.setId(113);
		message.setKey("CREATE_NEW_METRIC");
		message.setTechnologyId(technologyId);
		message.setInstanceId("**");
		message.setIndicatorName(indicatorName);
		message.setIsList(isList);
		message.setReversedThreshold(reversedThreshold);
		message.setDataSource(dataSource);
		// The indicator name is set a second time with the same value, so the two calls give the
		// same result as one.
		message.setIndicatorName(indicatorName);
		message.setExplanation(explanation);
		message.setProgram(program);
		
		return message;
	}
}
