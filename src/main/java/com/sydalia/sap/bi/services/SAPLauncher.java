package com.sydalia.sap.bi.services;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.JobLogEntry;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessLog;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProgramsRetrieval;
import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.pw.QueryExecutor;
import com.sydalia.sap.bi.rfc.SAPInstanceParams;
import com.sydalia.sap.bi.rfc.SapInfoService;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class Name: SAPLauncher
 * 
 * This class builds the URL to open the PortalView ({@link #buildURL}). Extends the {@link Launcher} class
 */

public class SAPLauncher extends Launcher {

	/**
	 * Default constructor
	 */
	public SAPLauncher() {
		launchTo = "SP";
	}

	/**
	 * @param LaunchParameters
	 *            launchParams - requested launch parameters
	 * @param ConnectionParameters
	 *            connectionParams - connection parameters
	 * 
	 *            This method is in charge of building the complete URL that will be used by the Launcher in order to open the PV.
	 *            For each input, handle the values in order to prepare the complete link. The inputs are converted with
	 *            LaunchConstants.convertText in order to insert them into the URL.
	 */
	@Override
	public String buildURL(LaunchParameters launchParams, ConnectionParameters connectionParams) throws SapBiException {

		// Called first so the base class can start completeLink, which both branches below only
		// append to.
		super.buildURL(launchParams, connectionParams);

		int launchCode;
		String jobname, requestId;

		SAPLaunchParameters sapLaunchParams = (SAPLaunchParameters) launchParams;

		launchCode = sapLaunchParams.getLaunchCode();
		jobname = sapLaunchParams.getJobname();
		requestId = sapLaunchParams.getRequestId();

		switch (launchCode) {

		case LaunchConstants.SAP_BI_JOB_LAUNCH_CODE:
			launchedSystemSID = sapLaunchParams.getSapSID();

			// Process found enough information to make a hyperlink onto the SP Sap batch jobs
			if (requestId.startsWith("DTPR_")) {
				SAPInstanceParams sapInstanceParams;
				try {
					// Instance details come from the connected system's SID, not the launched one,
					// because the job log is read through that system.
					sapInstanceParams = new SAPInstanceParams(connectionParams.getSID());
				} catch (PssInternalException e) {
					throw new SapBiException("Unable to get instance details from Precise FP", e);
				}
				Parameters params = sapInstanceParams.getParams();
				params.setParameter("LOG_TYPE", "biJobLog");
				params.setParameter("jobName", jobname);
				params.setParameter("jobCount", sapLaunchParams.getJobcount());
				ProcessLog plog = new ProcessLog(params);
				// Cleared so that a log with no RSM-703 entry leaves it empty and the check below
				// throws instead of reusing the passed-in name.
				jobname = "";
				// the RSM-703 job log entry names the job ("as job <name> ") that did the work
				for (JobLogEntry entry : plog) {
					String line = entry.getLine();
					if (line.contains("RSM-703]")) {
						int index = line.indexOf("as job ");
						// The job name runs from just past "as job " (7 characters) up to the next
						// space, so the log line must carry a trailing space after the name or
						// substring fails.
						jobname = line.substring(index + 7, line.indexOf(" ", index + 7));
						break;
					}
				}
				if (jobname.length() < 1) {
					throw new SapBiException("No jobs were found that correspond to " + requestId + ".");
				}
			}
			break;
		case LaunchConstants.SAP_SOURCE_SYS_JOB_LAUNCH_CODE:
			// Process found enough information to make a hyperlink onto DB Jobs
			if (jobname.startsWith("BIDTPR_")) {
				throw new SapBiException("Data Transfer Process (DTP) does not have a source system job.");
			}
			launchedSystemSID = SapInfoService.getSourceSystemSID(sapLaunchParams, connectionParams);
			// An empty job name is rebuilt from the request ID with a BI prefix, the same naming
			// the case 9 filter uses for ACTION_STRING.
			if ("".equals(jobname)) {
				jobname = "BI" + sapLaunchParams.getRequestId();
			}
			break;
		case LaunchConstants.SAP_STEPS_LAUNCH_CODE:
			launchedSystemSID = sapLaunchParams.getSapSID();
			break;
		default:
			break;
		}

		// Must run after the first switch, since launch codes 7, 8 and 9 set launchedSystemSID
		// there.
		getInitialIDs();

		// Codes 7 and 8 both link to recent batch jobs filtered by job name; code 9 links to
		// activity by program; any other code returns the link unchanged.
		switch (launchCode) {
		case LaunchConstants.SAP_BI_JOB_LAUNCH_CODE:
		case LaunchConstants.SAP_SOURCE_SYS_JOB_LAUNCH_CODE:
			String miActionCode = "BTCRECENT";
			String filter = "<predicates op=\"and\">";

			filter = filter.concat("<predicate key=\"JOB_NAME\" op=\"eq\"><value>" + jobname + "</value></predicate>");
			filter = filter.concat("</predicates>");

			completeLink = completeLink
					.concat("&lpc=" + "SP" + "&" + "envid" + "=" + environmentID + "&apptierID" + "="
							+ apptierID + "&" + "ei" + "=" + "INSTANCE" + getMarkerUrlParams(sapLaunchParams) + "&"
							+ "lwc" + "=" + "Batch" + "&" + "ac" + "=" + miActionCode
							+ "&" + "st" + "=" + "JOB_RESP_TIME" + "&" + "sd" + "=" + "desc" + "&" + "cs"
							+ "=" + instanceName + "&" + "cc" + "=" + "all" + "&" + "f" + "="
							+ LaunchConstants.convertText(filter) + "&sl=1" + "&e=1");

			break;

		case LaunchConstants.SAP_STEPS_LAUNCH_CODE:
			String action = "";
			String findPart = "<predicates op=\"and\"><predicate key=\"ACTION_STRING\" op=\"eq\"><value>BI" + requestId + "</value></predicate></predicates>";
			ProgramsRetrieval programsRetrieval = new ProgramsRetrieval();
			ArrayList<String> programList;
			programList = programsRetrieval.getPrograms(sapLaunchParams, connectionParams);
			String programName = "program";
			// SQ databases key the program predicate as program-name; all others use program.
			if (DBType.equalsIgnoreCase("SQ")) {
				programName = "program-name";
			}
			String programsPre = "<predicates op=\"and\"><predicate key=\"" + programName + "\" op=\"in\">";
			String programs = programsPre;
			int programListSize = programList.size();
			// Each name is trimmed and wrapped in CDATA so characters in program names do not
			// break the XML filter; an empty list yields an "in" predicate with no values.
			for (int i = 0; i < programListSize; i++) {
				programs = programs.concat("<value><![CDATA[" + programList.get(i).trim() + "]]></value>");
			}
			programs = programs.concat("</predicate></predicates>");
			action = "Zoomin";

			completeLink = completeLink
					.concat("&lpc=" + "SP" + "&" + "envid" + "=" + environmentID + "&apptierID" + "="
							+ apptierID + "&" + "ei" + "=" + "INSTANCE" + "&statisticsDataSource" + "=" + "pw"
							+ "&" + "lwc" + "=" + "Activity" + "&" + "ac"
							+ "=" + action + "&" + "ms" + "=" + "bi-steps" + "&" + "wt" + "="
							+ "26" + "&" + "st" + "=" + "AVG_RESPONSE_TIME" + "&" + "sd" + "="
							+ "desc" + "&" + "cs" + "=" + instanceName + "&" + "cc" + "=" + "all" + "&"
							+ "cboByLevel=M" + "&" + "find" + "=" + LaunchConstants.convertText(findPart) + "&" + "programs"
							+ "=" + LaunchConstants.convertText(programs) + "&" + "pcName" + "="
							+ LaunchConstants.convertText(sapLaunchParams.getProcessChainName()) + "&" + "ipName" + "="
							+ LaunchConstants.convertText(sapLaunchParams.getInfoPackageName()) + getPCExecutionTime(sapLaunchParams) + "&sl=1" + "&e=1");
			break;

		default:
			break;

		}
		return completeLink;

	}

	/**
	 * @param LaunchParameters
	 *            launchParams - requested launch parameters
	 * @return String - marker parameter or empty string. 
	 * 
	 *            This method returns the "FindingsMarkedElements" param to be added to the URL. relevant only for BI jobs launched
	 *            from findings tree. returns empty string in case of regular job launch.
	 * @throws SapBiException
	 */
	private String getMarkerUrlParams(SAPLaunchParameters launchParams) throws SapBiException {
		String ret = "";

		// getDbPercentage reads launchedSystemSID, so this method relies on buildURL having set it
		// first.
		Double dbPercentage = getDbPercentage(launchParams);

		// a regular launch
		if (dbPercentage == null) {
			return ret;
		}

		ret = ret.concat("&launchFromFindings=true");

		// At 50 percent or more the DB column is marked and the rounded percentage is sent as dpr;
		// below that the CPU icon of the first row is marked.
		if (dbPercentage >= 50) {
			// DB is highlighted
			String dbPerc = convertAndRoundDouble(dbPercentage);
			ret = ret.concat("&dpr=" + dbPerc + "&FindingsMarkedElements" + "="
					+ LaunchConstants.convertText("objName:=mainTable^resId:=488^markType:=column^colKey:=Dummy"));
		} else {
			// CPU is highlighted
			ret = ret.concat("&FindingsMarkedElements"
					+ "="
					+ LaunchConstants.convertText("objName:=mainTable^resId:=491^markType:=column^colKey:=BATCH_ICON^rowNum:=0"));
		}
		return ret;
	}

	/**
	 * @return String
	 * 
	 * This method is in charge of rounding a double and returning it as a string
	 */
	private String convertAndRoundDouble(double dbPercentage) {
		double zeros = 10.0;
		// rounds to 1 decimal after the dot
		double d = Math.floor(dbPercentage * zeros + .5);
		return Double.toString(d / zeros);
	}

	/**
	 * @return Double
	 * 
	 * Get the DB percentage for the job, or null if there is none.
	 * @throws SapBiException 
	 */
	private Double getDbPercentage(SAPLaunchParameters launchParams) throws SapBiException {

		String jobName = launchParams.getJobname();
		Date jobStart = launchParams.getJobStart();

		QueryExecutor qe = new QueryExecutor();
		// A null result means a regular launch, so getMarkerUrlParams adds no findings parameters.
		Double result = qe.getJobDBPercentage(launchedSystemSID, jobName, jobStart);

		return result;
	}
}
