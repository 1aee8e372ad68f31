package com.sydalia.sap.bi.communication;

import com.sydalia.sap.bi.services.DBLaunchParameters;
import com.sydalia.sap.bi.services.LaunchConstants;
import com.sydalia.sap.bi.services.LaunchParameters;
import com.sydalia.sap.bi.services.SAPLaunchParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The parameters of one SAP BI request: the logon details of the BI system, and the request
 * parameters kept by name (for example "logID", "variant", "requestId").
 * The typed getters read the request parameters under the names below; times are given in
 * milliseconds since 1970 (GMT), and a missing value gives null.
 */
public class Parameters {

	// Names of the request parameters read by the typed getters
	public static final String SAP_SID = "sapSID";
	public static final String PROCESS_CHAIN_NAME = "processChainName";
	public static final String REQUEST_ID = "requestId";
	public static final String JOB_START = "jobStart";
	public static final String JOB_END = "jobEnd";
	public static final String START_TIME_FRAME = "startTimeFrame";
	public static final String END_TIME_FRAME = "endTimeFrame";
	public static final String TIME_FRAME_SUMMARY_LEVEL = "timeFrameSummaryLevel";
	public static final String ENV_ID = "envId";
	public static final String APPTIER_ID = "apptierId";
	public static final String LAUNCH_TYPE = "launchType";
	public static final String URL_CONTEXT = "urlContext";
	public static final String MDX_ROWS = "mdxRows";
	public static final String MDX_SLICER = "mdxSlicer";
	public static final String RECENTNESS = "recentness";
	public static final String TOP_N = "topN";
	public static final String SORT_COLUMN = "sortColumn";
	public static final String SORT_FUNCTION = "sortFunction";
	public static final String SEARCH_MDX = "searchMDX";
	public static final String SHOW_ONLY_MTE_WITH_ALERTS = "showOnlyMTEWithAlerts";

	private HashMap<String, String> m_params = new HashMap<String, String>();

	// Logon details of the BI system
	private String m_sapBiClient;
	private String m_sapBiLanguage;
	private String m_sapBiPassword;
	private String m_sapBiServer;
	private String m_sapBiSystemNumber;
	private String m_sapBiUser;

	/**
	 * Sets a request parameter; a later value under the same name replaces the earlier one.
	 */
	public void setParameter(String key, String value) {
		m_params.put(key, value);
	}

	/**
	 * @return the request parameter of this name, or null if it was not given.
	 */
	public String getParamByKey(String key) {
		return m_params.get(key);
	}

	/**
	 * @return the logon details of the BI system, named by its SID.
	 */
	public ConnectionParameters getConnectionParams() {
		return new ConnectionParameters(getSapSID(), m_sapBiClient, m_sapBiUser, m_sapBiPassword,
				m_sapBiLanguage, m_sapBiServer, m_sapBiSystemNumber);
	}

	/**
	 * Builds the launch parameters of the given launch type (LaunchConstants.LAUNCH_TO_SAP or
	 * LAUNCH_TO_DB) from the launch string the client sent back ("urlContext").
	 * @return the launch parameters, or null for any other launch type.
	 * @throws SapBiException if the launch string is not in the Name=Value;... form.
	 */
	public LaunchParameters getLaunchParams(String launchTo) throws SapBiException {
		String launchString = getParamByKey(URL_CONTEXT);
		if (LaunchConstants.LAUNCH_TO_SAP.equalsIgnoreCase(launchTo)) {
			return new SAPLaunchParameters(launchString, this);
		}
		if (LaunchConstants.LAUNCH_TO_DB.equalsIgnoreCase(launchTo)) {
			return new DBLaunchParameters(launchString, this);
		}
		return null;
	}

	public String getSapSID() {
		return getParamByKey(SAP_SID);
	}

	public void setSapSID(String sapSID) {
		setParameter(SAP_SID, sapSID);
	}

	public String getProcessChainName() {
		return getParamByKey(PROCESS_CHAIN_NAME);
	}

	public String getRequestId() {
		return getParamByKey(REQUEST_ID);
	}

	public Date getJobStart() {
		return getDate(JOB_START);
	}

	public Date getJobEnd() {
		return getDate(JOB_END);
	}

	public Date getStartTimeFrameAsDate() {
		return getDate(START_TIME_FRAME);
	}

	public Date getEndTimeFrameAsDate() {
		return getDate(END_TIME_FRAME);
	}

	public String getTimeFrameSummaryLevel() {
		return getParamByKey(TIME_FRAME_SUMMARY_LEVEL);
	}

	public String getEnvId() {
		return getParamByKey(ENV_ID);
	}

	public String getApptierId() {
		return getParamByKey(APPTIER_ID);
	}

	public String getLaunchType() {
		return getParamByKey(LAUNCH_TYPE);
	}

	public String getMdxRows() {
		return getParamByKey(MDX_ROWS);
	}

	public void setMdxRows(String mdxRows) {
		setParameter(MDX_ROWS, mdxRows);
	}

	public String getMdxSlicer() {
		return getParamByKey(MDX_SLICER);
	}

	public String getRecentness() {
		return getParamByKey(RECENTNESS);
	}

	/**
	 * @return the number of top rows asked for, 0 if not given.
	 */
	public int getTopN() {
		String topN = getParamByKey(TOP_N);
		if (SapBiUtil.isEmptyFilter(topN)) {
			return 0;
		}
		return Integer.parseInt(topN.trim());
	}

	public String getSortColumn() {
		return getParamByKey(SORT_COLUMN);
	}

	public String getSortFunction() {
		return getParamByKey(SORT_FUNCTION);
	}

	/**
	 * @return the MDX search predicates, given as one ';'-separated value (see
	 *         SapBiUtil.buildFilter), or null if there are none.
	 */
	public List<String> getSearchMDX() {
		String search = getParamByKey(SEARCH_MDX);
		if (SapBiUtil.isEmptyFilter(search)) {
			return null;
		}
		return new ArrayList<String>(Arrays.asList(search.split(";")));
	}

	public String getShowOnlyMTEWithAlerts() {
		return getParamByKey(SHOW_ONLY_MTE_WITH_ALERTS);
	}

	public String getSAPBiLanguage() {
		return m_sapBiLanguage;
	}

	public void setSAPBiLanguage(String language) {
		m_sapBiLanguage = language;
	}

	public String getSAPBiUser() {
		return m_sapBiUser;
	}

	public void setSAPBiUser(String user) {
		m_sapBiUser = user;
	}

	public void setSAPBiClient(String client) {
		m_sapBiClient = client;
	}

	public void setSAPBiPassword(String password) {
		m_sapBiPassword = password;
	}

	public void setSAPBiServer(String server) {
		m_sapBiServer = server;
	}

	public void setSAPBiSystemNumber(String systemNumber) {
		m_sapBiSystemNumber = systemNumber;
	}

	/**
	 * Reads a time parameter given in milliseconds since 1970.
	 */
	private Date getDate(String key) {
		String time = getParamByKey(key);
		if (SapBiUtil.isEmptyFilter(time)) {
			return null;
		}
		return new Date(Long.parseLong(time.trim()));
	}
}
