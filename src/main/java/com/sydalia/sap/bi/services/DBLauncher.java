/*
 * Builds the launch URL for the database activity view by appending query parameters to
 * completeLink. buildURL calls the base buildURL and reads the program data. It then fills server
 * and instance IDs through getInitialIDs, asks qe which components are installed, and appends the
 * common part and a SQL ("SQ") or Oracle ("OR") specific part. Intermediate results live in
 * instance fields, so the steps run in a fixed order. A link longer than MAX_URL_LENGTH is
 * shortened by dropping trailing program names from its filter.
 */
package com.sydalia.sap.bi.services;

import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.pw.InitialIDs;

/**
 * Launches from SAP DB activity.
 *
 */
public class DBLauncher extends Launcher {
	/**
	 * Longer links go through shrinkURL, which throws if it cannot get under this bound.
	 */
	private static final int MAX_URL_LENGTH = 1961;
	private String serverName;
	private String programName;
	private String programID;
	private String instanceID;
	/**
	 * These defaults stay unless GetIsSapInstalled returns exactly "YES". Only buildURL4Oracle
	 * sends interpoint.
	 */
	private String interpoint = "0";
	private String isSapInstalled = "0";
	private String SapInstalledYesNo = "NO";
	/**
	 * Holds the raw qe answer until a builder replaces it with either an empty string or a ready
	 * URL fragment, which buildCommonURL appends as is.
	 */
	private String isSymmInstalled = "0";
	private String is_ver9_plus = "NO";
	private String resourceId;
	
	public DBLauncher() {
		launchTo = "DB";
	}
	@Override
	public String buildURL(LaunchParameters launchParams, ConnectionParameters connectionParams) throws SapBiException {
		super.buildURL(launchParams, connectionParams);
		// Any other LaunchParameters subtype fails here with a ClassCastException.
		DBLaunchParameters dbLaunchParams = (DBLaunchParameters) launchParams;
		launchedSystemSID = dbLaunchParams.getSapSID();
		programID = dbLaunchParams.getProgramId();
		programName = dbLaunchParams.getProgramName();
		// The launch is refused before any qe lookup when there is no program to navigate to.
		if (programName.length() == 0) {
			throw new SapBiException("No corresponding programs have been detected within the SAP Database activity.");
		}
		// Must come before the qe calls, which use the serverName filled in here.
		getInitialIDs();
		
		SapInstalledYesNo = qe.GetIsSapInstalled(serverName,instanceName,DBType);
		if (SapInstalledYesNo.equals("YES")){
			interpoint = "2";
			isSapInstalled = "1";
		}
		
		isSymmInstalled = qe.GetIsEMCInstalled(serverName, instanceName, DBType);
	
		// Any other DBType adds no database-specific part.
		if (DBType.equals("SQ")) {
			buildURL4SQL(dbLaunchParams);
		} else if (DBType.equals("OR")) {
			buildURL4Oracle(dbLaunchParams);
		}
	
		// Check the url length
		if (completeLink.length() > MAX_URL_LENGTH) {
			shrinkURL();
		}
		return completeLink;
	}
	
	/**
	 * A comma in programName selects the multi-program form, which adds an "in" filter over all
	 * names. Otherwise the statements of the single program are shown, identified by programID and
	 * programName.
	 */
	private void buildURL4SQL(DBLaunchParameters dbLaunchParams) throws SapBiException {
		// Must run before buildCommonURL appends isSymmInstalled: "0" becomes nothing, and any
		// other answer becomes the flag parameter.
		isSymmInstalled = isSymmInstalled.equals("0") ? "" : "&is-interpoint-storage-installed=1";
		buildCommonURL("SQ", dbLaunchParams);
		
		is_ver9_plus = qe.GetVersionIndication(instanceName,DBType); 
		String colKey = null;
		completeLink = completeLink.concat(
				"&ms=overtime-resource-consumption"
				+ "&statisticsDataSource=pw"
				+ "&global-instance-name="+instanceName
				+ "&ci"+"="+ instanceName
				+ "&is-interpoint-sap-installed"+"="+isSapInstalled
				+ "&pss_ver_9_plus"+"="+is_ver9_plus //is ver 9 +                    
				+ "&st"+"="+ "in-mssql" 
				+ "&sd"+"="+ "desc" );
		
		if(programName.contains(",")){
			resourceId = "186112";
			colKey = "program-name";
			completeLink = completeLink.concat(
					  "&ei=database&ev=" + dbLaunchParams.getSapSID() // TODO: why do i need the ei param? If i do, i have to push iteminstanceID
					+ "&ac"+"="+ "program" 
					+ "&context" + "=" + LaunchConstants.convertText(
							"<navigation></navigation>"+
									"<navigation-id><predicate key=\"instance-id\"><value>" + instanceID +
									"</value></predicate><predicate key=\"database-name\"><value><![CDATA[" + dbLaunchParams.getSapSID() + "]]></value></predicate></navigation-id>" +
									"<navigation-name><predicate key=\"instance-name\"><value>" + instanceName +
									"</value></predicate><predicate key=\"database-name\"><value><![CDATA[" + dbLaunchParams.getSapSID() + "]]></value></predicate></navigation-name>" +
									"<navigation-tooltip><predicate key=\"instance-name\" display=\"instance-name\"><value>" + instanceName +
									"</value></predicate><predicate key=\"database-name\" display=\"database-name\"><value><![CDATA[" + dbLaunchParams.getSapSID() + "]]></value></predicate></navigation-tooltip>")
					
					+ "&f" + "=" + LaunchConstants.convertText("<predicates op=\"and\">" +
							"<predicate key=\"program-name\" op=\"in\">" + LaunchConstants.getAllProgramNames(programName) + "</predicate>" +
							"</predicates>"));

		} else {
			resourceId = "186113";
			colKey = "statement-id";
			completeLink = completeLink.concat(
					"&ei=program" + "&ev="+ programName
					+ "&ac"+ "=" + "statement" 
					+ "&context" + "=" + LaunchConstants.convertText(
							"<navigation></navigation>" +
									"<navigation-id><predicate key=\"instance-id\"><value>" + instanceID +
									"</value></predicate><predicate key=\"program-id\"><value><![CDATA[" + programID +
									"]]></value></predicate></navigation-id><navigation-name><predicate key=\"instance-name\"><value>" + instanceName +
									"</value></predicate><predicate key=\"program-name\"><value><![CDATA[" + programName +
									"]]></value></predicate></navigation-name><navigation-tooltip><predicate key=\"instance-name\" display=\"instance-name\"><value>" + instanceName +
									"</value></predicate><predicate key=\"program-name\" display=\"Tcode-Text-display\"><value><![CDATA[" + programName +
									"]]></value></predicate></navigation-tooltip>"));

		}

		// The resourceId and colKey set by the branch above name the column that the findings
		// marking points at.
		completeLink = completeLink.concat(
				  "&FindingsMarkedElements=" + LaunchConstants.convertText(
						"^objName:=mainTable" +
						"^resId:=" + resourceId +
						"^markType:=column" +
						"^colKey:=" + colKey )
						+ "&sl=1"  //all
						+ "&e=1" ); // counter = 1
	}
	
	/**
	 * Oracle counterpart of buildURL4SQL. Here the branch is chosen by a comma in programID, while
	 * the filter still lists the names from programName.
	 */
	private void buildURL4Oracle(DBLaunchParameters dbLaunchParams) throws SapBiException {
		isSymmInstalled = isSymmInstalled.equals("0") ? "" : "&global-emc-point-installed=1";
		buildCommonURL("OR", dbLaunchParams);
		
		String colKey = null;
		completeLink = completeLink.concat(
				  "&global-instance-name=" + LaunchConstants.convertText(instanceName + "(" + serverName + ")") 
				+ "&ci" + "=" + instanceName + " Running on " + serverName
				+ "&global-host-name" + "=" + serverName
				+ "&global-sid-name" + "=" + instanceName 
				+ "&topTabOld" + "=explorer-WS"
				+ "&topTabNew" + "=explorer"
				+"&global-interpoint-installed"+"="+interpoint
				+"&global-interpoint-sap-installed"+"="+isSapInstalled
				+ "&global-smartune-installed" + "=1" 
				+ "&global-bind-vars-installed" + "=0" 
				+ "&ttn" + "=" + "explorer-WS");
		
		// Only this branch and the SQL multi-program branch write the "&f=" filter that shrinkURL
		// trims.
		if(programID.contains(",")){
			resourceId = "17420";
			colKey = "program";
			completeLink = completeLink.concat(
						"&ac=" + "program"
					+ "&rdt=" + "comparison-general"
					+ "&sti=" + LaunchConstants.convertText(
							"<predicate key=\"instance-id\"><value>" + instanceID + "</value></predicate>" +
							"<predicate key=\"associate\"><value>program</value></predicate>")
					+ "&f" + "=" + LaunchConstants.convertText(
							"<predicates op=\"and\">" +
								"<predicate key=\"program\" op=\"in\">" + LaunchConstants.getAllProgramNames(programName) + "</predicate>" +
							"</predicates>"));
				
		} else {
			resourceId = "17421";
			colKey = "stmt-name";
			completeLink = completeLink.concat("&global-vxpoint-installed=0"+
				"&ac=top-shv" +
				"&rdt=general" +
				"&sti=" + LaunchConstants.convertText(
						"<predicate key=\"instance-id\"><value>" + instanceID + "</value></predicate>" +
						"<predicate key=\"program-id\"><value>" + programID	+ "</value></predicate>" +
						"<predicate key=\"interpoint-mode\"><value>2</value></predicate>" +
						"<predicate key=\"associate\"><value>top-shv</value></predicate>"));
		}

		completeLink = completeLink.concat(
				"&FindingsMarkedElements=" + LaunchConstants.convertText(
						"objName:=dynamic-area^objId:=comparison-grid-general" +
						"^elementType:=grid^resId:=" + resourceId + 
						"^markType:=column^colKey:=" + colKey)
						+ "&sl=1" //all
						+ "&e=1" ); // counter = 1
	}
	
	/**
	 * Free-text names pass through LaunchConstants.convertText, while technical names and IDs go
	 * in raw. The execution time comes from getPCExecutionTime.
	 */
	private void buildCommonURL(String productCode, DBLaunchParameters dbLaunchParams) {
		completeLink = completeLink.concat(
				  "&lpc=" + productCode
				+ "&envid" + "=" + environmentID
				+ "&apptierID" + "=" + apptierID 
				+ "&global-instance-id" + "=" + instanceID 
				+ "&lwc" + "=" + "Activity"
				+ "&launchFromFindings" + "=true"
				+ isSymmInstalled				
				+ "&pcName" + "=" + LaunchConstants.convertText(dbLaunchParams.getProcessChainName())
				+ "&pcTechName" + "=" + dbLaunchParams.getProcessChainTechName()
				+ "&pgName" + "=" + dbLaunchParams.getProgramGroup()
				+ "&ipName" + "=" + LaunchConstants.convertText(dbLaunchParams.getInfoPackageName())
				+ "&ipTechName" + "=" + dbLaunchParams.getInfoPackageTechName()
				+ getPCExecutionTime(dbLaunchParams)); 
	}
	
	/**
	 * A null result from the base lookup leaves the earlier values, so serverName and instanceID
	 * stay null on a first call.
	 */
	@Override
	protected InitialIDs getInitialIDs() throws SapBiException {
		InitialIDs initial = super.getInitialIDs();
		if (initial != null) {
			serverName = initial.getServerName();
			instanceID = initial.getInstanceID();
			apptierID = initial.getApptierID();
		}
		return initial;
	}
	
	/**
	 * The filter is taken up to the next '&'. The list spans from its first encoded <value> to the
	 * end of its last encoded </value>. Whole trailing entries are cut from the last open tag on
	 * until the list fits, and the first entry is always kept.
	 */
	private void shrinkURL() throws SapBiException {
		// Get the filter
		int filterStartIndex = completeLink.indexOf("&f=");
		if (filterStartIndex == -1) {
			throw new SapBiException("The launch URL is too long.");
		}
		int filterAfterEndIndex = completeLink.indexOf('&', filterStartIndex + 1);
		String sourceFilter = completeLink.substring(filterStartIndex, filterAfterEndIndex); // Get the filter, until next param
		String openValueTag = LaunchConstants.convertText("<value>");
		String closeValueTag = LaunchConstants.convertText("</value>");
		// We want to get the program names list 
		int programsStartIndex = sourceFilter.indexOf(openValueTag);
		int programsAfterEndIndex = sourceFilter.lastIndexOf(closeValueTag) + closeValueTag.length();
		String sourcePrograms = sourceFilter.substring(programsStartIndex, programsAfterEndIndex);
		// For example, a 2000-character link with a 300-character list gives delta 39 and an
		// allowedProgramsLength of 261.
		int delta = completeLink.length() - MAX_URL_LENGTH;
		int allowedProgramsLength = sourcePrograms.length() - delta;
		// Even removing the whole list would not bring the link under the limit.
		if (allowedProgramsLength <= 0) {
			throw new SapBiException("The launch URL is too long.");
		}
		String shrunkPrograms = sourcePrograms;
		int lastProgramStartIndex = -1;
		while (shrunkPrograms.length() > allowedProgramsLength) {
			lastProgramStartIndex = shrunkPrograms.lastIndexOf(openValueTag);
			// Only the first entry is left, and removing it would empty the filter.
			if (lastProgramStartIndex == 0) {
				throw new SapBiException("The launch URL is too long.");
			}
			shrunkPrograms = shrunkPrograms.substring(0, lastProgramStartIndex);
		}
		completeLink = completeLink.replace(sourcePrograms, shrunkPrograms);
	}
}
