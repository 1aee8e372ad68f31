package com.sydalia.javaperf.analysis.model;

import com.sydalia.javaperf.analysis.DataModel;
import com.sydalia.javaperf.analysis.DataModelError;
import com.sydalia.javaperf.archive.conf.ArchiveAgentConfiguration;
import com.sydalia.javaperf.archive.conf.Collector;
import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.ixp.InstrumentationType;
import com.sydalia.javaperf.ixp.PagingFilter;
import com.sydalia.javaperf.ixp.QueryFilter;
import com.sydalia.javaperf.ixp.SortFilter;
import com.sydalia.javaperf.ixp.SurveyColumnType;
import com.sydalia.javaperf.ixp.TreeNodeType;
import com.sydalia.javaperf.ixp.interfaces.IInstrumentationChange;
import com.sydalia.javaperf.ixp.interfaces.ISurveyDataQuery;
import com.sydalia.javaperf.ixp.interfaces.ISurveyDataService;
import com.sydalia.javaperf.ixp.interfaces.ISurveyQueryResult;
import com.sydalia.javaperf.ixp.service.SurveyDataServiceFactory;
import com.sydalia.javaperf.ixp.ui.PageState;
import com.sydalia.javaperf.j2c.rmi.CollectorClientCommandChannel;
import com.sydalia.javaperf.j2c.rmi.J2CRMIPlugIn;
import com.sydalia.javaperf.j2c.rmi.XMLResultWrapper;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UIEngine;
import com.sydalia.javaperf.ui.UITools;
import com.sydalia.javaperf.ui.conf.UIConfiguration;
import com.sydalia.javaperf.ui.ixp.PagingRenderer;
import com.sydalia.javaperf.ui.ixp.TreeRenderer;
import com.sydalia.javaperf.xml.objects.HeatSeeker;
import com.sydalia.javaperf.xml.objects.Jvm;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * IXPModel is a model for getting information out of a JVM Instrumentation
 * Server.
 * 
 * If no port is given, the Archive Agent is used to resolve a host name to a
 * port number.
 */
public class InstrumentationExplorerModel extends DataModel {
	/**
	 * A Trace object for logging output.
	 */
	private static Trace trace = Trace.getInstance(InstrumentationExplorerModel.class);

	/**
	 * The ISurveyDataService instance we'll use for all requests. It is
	 * initialized by querying the SurveyDataServiceFactory and cached in this
	 * static variable for re-use in subsequent invocations of this model.
	 */
	private static ISurveyDataService cachedSurveyDataServiceImpl = null;

	private static final String HOST_PARAM = "host";

	private static final String JVM_PARAM = "jvmid";

	private static final String ENV_PARAM = "env";

	private static final String APPTIER_PARAM = "apptier";

	private static final String ARCHIVE_FOLDER_PARAM = "archive_folder";

	private static final String TREE_VIEW_PARAM = "treeView";

	private static final String SORT_COLUMN_PARAM = "sortcolumn";

	private static final String SORT_ORDER_PARAM = "ascending";

	private static final String PAGE_START_INDEX_PARAM = "pageStartIndex";

	private static final String METHOD_FILTER_PARAM = "methodFilter";

	private static final String INVOCATION_FILTER_PARAM = "invFilter";

	private static final String INVOCATION_COUNT_FILTER_PARAM = "invCount";

	private static final String INVOCATION_TYPE_FILTER_PARAM = "invocation_type";

	private static final String RESPONSE_TIME_FILTER_PARAM = "responseFilter";

	private static final String RESPONSE_TIME_COUNT_FILTER_PARAM = "responseCount";

	private static final String INVERSE_METHOD_FILTER_PARAM = "inverseFilter";

	private static final String INSTRUMENTATION_STATUS_FILTER_PARAM = "instrumentation_status";

	private static final String ACTION_PARAM = "action";

	private static final String APPLY_CHANGES_ACTION = "applyChanges";

	private static final String CLEAR_COUNTERS_ACTION = "clearCounters";

	private static final String REFRESH_SURVEY_DATA_ACTION = "refresh";

	private static final String INSTRUMENTATION_CHANGE_RECORD_DELIMITER = "~";

	private static final String INSTRUMENTATION_CHANGE_FIELD_DELIMITER = ";";
	
	private static final String PORT_PARAM = "port";

	public static final String IXP_CACHE_TIMEOUT_PROPERTY = "indepth.j2ee.ixp.cachetimeout";

	private static final String IXP_VISIBLE_TREE_HEIGHT = "ixp.visible.tree.height";

	private static final String DEFAULT_IXP_VISIBLE_TREE_HEIGHT = "270";

	/**
	 * The default time-out in milliseconds for the cached ISurveyDataService impl
	 * that we'll use. Currently 1 hour = 60 minutes * 60 seconds/minute * 1000
	 * milliseconds/second.
	 */
	private static final long DEFAULT_CACHE_TIMEOUT = 60 * 60 * 1000;

	/**
	 * The timestamp of the last time we updated our cached ISurveyDataService
	 * impl. If the cached impl is older than the cache timeout, we will re-query
	 * the SurveyDataServiceFactory to get a new ISurveyDataService impl.
	 */
	private static long cacheTimestamp = 0;

	/**
	 * The configured time-out in milliseconds for the cached ISurveyDataService
	 * impl that we'll use. If this is less than 0, then the cache timeout hasn't
	 * been queried yet. Once queried, and if not overridden by the system
	 * property, it is set to the DEFAULT_CACHE_TIMEOUT value. Use
	 * getCacheTimeout() to get this value, NOT the member variable directly.
	 */
	private static long cacheTimeout = -1;

	/**
	 * Returns a reference to the cached ISurveyDataService implementation to use.
	 * <p>
	 * Queries the SurveyDataServiceFactory the first time through, then returns a
	 * cached reference to the same ISurveyDataService impl each time it is
	 * subsequently invoked. The factory is queried again if the cache timeout
	 * value has expired or the request asks for a refresh.
	 * <p>
	 * This caching avoids the overhead of instantiating an ISurveyDataService
	 * impl on every request.
	 */
	public static ISurveyDataService getSurveyDataService(HttpServletRequest request) {
		ISurveyDataService result = cachedSurveyDataServiceImpl;
		boolean cacheExpired = false;
		long now = System.currentTimeMillis();
		// cacheTimestamp starts at 0, so the first call always counts as expired. Example: with a
		// 3,600,000 ms timeout, a service fetched at time t is reused through t+3,600,000 and
		// replaced on the first request after that.
		if ((now - cacheTimestamp) > getCacheTimeout()) {
			cacheExpired = true;
		}

		// The cached service and its timestamp are static, so every model instance and every
		// request share one service. The "refresh" action replaces it regardless of age. The
		// request must be non-null because its parameter is read here.
		if ((result == null) || cacheExpired || REFRESH_SURVEY_DATA_ACTION.equals(request.getParameter(ACTION_PARAM))) {
			// Initialize the ISurveyDataService impl via the SurveyDataServiceFactory. This
			// is an expensive operation, so we only want to invoke the factory if we
			// don't already have a cached ISurveyDataService impl handy to use.

			result = cachedSurveyDataServiceImpl = SurveyDataServiceFactory.getInstance().getService();
			// The timestamp is taken after the factory returns, so time spent building the service
			// does not count against its lifetime.
			cacheTimestamp = System.currentTimeMillis();
		}

		return result;
	}

	/**
	 * Empties out the cached SurveyDataServiceImpl, forcing the Model to query
	 * the SurveyDataServiceFactory to get a new instance next time around
	 */
	public static void flushSurveyDataCache() {
		// Only the reference is cleared and the timestamp is left alone. The null check in
		// getSurveyDataService is enough to force a new factory call.
		cachedSurveyDataServiceImpl = null;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// fields
	// //////////////////////////////////////////////////////////////////////////////
	private ISurveyQueryResult queryResults;

	private String errorMessage;

	private String treeViewOverride = null;

	// //////////////////////////////////////////////////////////////////////////////
	// getter and setter methods
	// //////////////////////////////////////////////////////////////////////////////
	public void setTreeViewOverride(String ViewOverride) {
		treeViewOverride = ViewOverride;
	}

	/**
	 * Sets the error message (if any) for this model.
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Returns the error message (if any) for this model.
	 */
	public String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * Returns a flag indicating whether any changes attempted failed, i.e.
	 * whether any
	 * {@link com.sydalia.javaperf.ixp.interfaces.IInstrumentationChange#isChangeAppliedSuccessfully()}
	 * value in the last operation was false.
	 * 
	 * @return String representation of boolean value returned: "true" or "false"
	 */
	public String getFailedInstrumentationChangeMessage() {
		boolean changesFailed = false;

		if (this.getQueryResults() == null) {
			return "false";
		}
		List actualChanges = this.getQueryResults().getInstrumentationChanges();

		if (actualChanges != null) {
			// Any single failed change gives "true". A missing result or change list gives
			// "false", and so does an empty one.
			for (Iterator actualChangesIter = actualChanges.iterator(); actualChangesIter.hasNext();) {
				IInstrumentationChange actualChange = (IInstrumentationChange) actualChangesIter.next();

				if (!actualChange.isChangeAppliedSuccessfully()) {
					changesFailed = true;
				}
			}
		}

		if (changesFailed) {
			return "true";
		} else {
			return "false";
		}
	}

	/**
	 * Renders and returns the HTML for the Paging table.
	 * <p>
	 * The current query results and the request are passed into the
	 * PagingRenderer.
	 * 
	 * @return HTML for rendering the Paging table using the specified request.
	 */
	public String getPagingHTML(HttpServletRequest request) {
		return PagingRenderer.renderPaging(this.getQueryResults(), request);
	}

	public void setQueryResults(ISurveyQueryResult queryResults) {
		this.queryResults = queryResults;
	}

	public ISurveyQueryResult getQueryResults() {
		return queryResults;
	}

	public String getTreeHTML(HttpServletRequest request) {
		return new TreeRenderer().renderTree(this.getQueryResults(), getIXPPageState(request), request);
	}

	public String getTreeHeadersHTML(HttpServletRequest request) {
		return TreeRenderer.renderTreeHeaders(getIXPPageState(request), request);
	}

	/**
	 * Returns the visible tree height as a String value, taken from the bootstrap
	 * properties. A scroll bar will appear on the page if the number of rows
	 * exceeds this height.
	 */
	public String getIXPTreeVisibleHeight() {
		String treeViewHeight = BootstrapProperties.getInstance().getProperty(IXP_VISIBLE_TREE_HEIGHT);

		if (treeViewHeight != null) {
			return treeViewHeight;
		} else {
			// No property specified, so use default of "270"
			return DEFAULT_IXP_VISIBLE_TREE_HEIGHT;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// methods
	// //////////////////////////////////////////////////////////////////////////////

	@Override
	public void process(HttpServletRequest request) {
		long startTime = System.currentTimeMillis();
		// Clears any message from an earlier call so a stale error is not shown with fresh
		// results.
		setErrorMessage(null);

		// The parameter dump is built only at VERBOSE level, which avoids the string work on every
		// request. It looks like "ui?&host=h1&jvmid=j1".
		if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE)) {
			String r = new String("ui?");
			Enumeration en = request.getParameterNames();
			while (en.hasMoreElements()) {
				String name = (String) en.nextElement();
				r = r + "&" + name + "=" + request.getParameter(name);
			}

			trace.log(TraceLevel.VERBOSE, "REQUEST:" + r);
		}
		
		queryI3Environment(request);

		
		// Get the ISurveyDataService implementation to use
		ISurveyDataService service = getSurveyDataService(request);

		// Create the query to use
		ISurveyDataQuery query = createSurveyDataQuery(request);

		try {
			// Invoke the service
			String action = request.getParameter(ACTION_PARAM);
			// A null or empty action runs a plain query, and so does any unrecognized action.
			if ((action == null) || ("".equals(action))) {
				trace.log(TraceLevel.INFO, "Getting surveyData with query: " + query);
				this.setQueryResults(service.querySurveyData(query));
			} else if (APPLY_CHANGES_ACTION.equals(action)) {
				trace.log(TraceLevel.INFO, "Applying instrumentation changes with query: " + query);
				// This branch needs the instrumentationChangesList parameter.
				this.setQueryResults(service.applyInstrumentationChanges(getInstrumentationChangesList(request), query));
			} else if (CLEAR_COUNTERS_ACTION.equals(action)) {
				trace.log(TraceLevel.INFO, "Clearing counters with query: " + query);
				this.setQueryResults(service.clearAllSurveyCounters(query));
			} else {
				trace.log(TraceLevel.INFO, "Getting surveyData with query: " + query);
				this.setQueryResults(service.querySurveyData(query));
			}
		} catch (Throwable failed) {
			trace.log(TraceLevel.ERROR, "Unexpected exception calling ISurveyDataService.", failed);
			// The exception message is used as a resource key in the "ixp" bundle. Query results
			// are not reset on failure, so a reused instance keeps those of an earlier call.
			this.setErrorMessage(UITools.getLocalizedResource(failed.getMessage(), "ixp", request));
		}
		long endTime = System.currentTimeMillis();
		trace.log(TraceLevel.INFO, "IXPModel.process() took " + (endTime - startTime) + " ms");

	}

	public String verifyInstrumentationModeIsExpert (HttpServletRequest request) throws Exception {
		
		//Get the HOST name
		//Send a GetJvmConfig to Collector
		//Return the instrumentation mode found in the JVM configuration
		try {
			String host = request.getParameter(HOST_PARAM);
			String jvmid = request.getParameter(JVM_PARAM);

			
			// This lookup runs only when both values are missing. If just one is supplied, the
			// other stays null.
			if (host == null && jvmid == null) {
				
				//No host or jvm in request parms, query for them
				try {
					trace.log(TraceLevel.DIAGNOSTIC ,"host == null && jvm == null CALLING SingleJvmTimeBasedModel process env=" +request.getParameter(ENV_PARAM) + " folder="+request.getParameter(ARCHIVE_FOLDER_PARAM));
					SingleJVMTimeBasedModel model2 = new SingleJVMTimeBasedModel();
					model2.process(null, request.getParameter(ENV_PARAM), request.getParameter(APPTIER_PARAM), null,
							null, request.getParameter(ARCHIVE_FOLDER_PARAM), null, -1, -1, -1, getUser(request));

					host = model2.getHostName();
					jvmid = model2.getJvmId();
					
					trace.log(TraceLevel.DIAGNOSTIC,"Found host=" + host + " jvmid=" + jvmid);
				} catch (Exception e2) {
					trace.log(TraceLevel.DIAGNOSTIC,"Exception calling SingleJVMTimeBasedModel. Failed to query JVM information. " + e2.getMessage(),e2);
					// The error is recorded and execution continues, possibly with a null host or
					// jvmid.
					this.addError(new DataModelError(1001, "Failed to query JVM information from SingleJVMTimeBasedModel (2). " + e2.getMessage(), e2));
					
				}
			}


			String port = request.getParameter(PORT_PARAM);
			if(port == null || port.equals("")){
				// A missing or empty port is resolved through the Archive Agent. A failed lookup
				// yields "-1", which still parses and is passed to the channel.
				port = Integer.toString(queryCollectorsForPort(host));
			}
			// A non-numeric port parameter throws NumberFormatException out of this method, unlike
			// createSurveyDataQuery, which logs it and keeps the default.
			int port_int = Integer.parseInt(port);
			
			// use J2CRMIPlugIn to create a CollectorClientCommandChannel
			CollectorClientCommandChannel channel = 
				J2CRMIPlugIn.getInstance().createCollectorClientCommandChannel("j2c-management", host, port_int);
			
			//send the command and capture result
			// GetJvmConfig
			InputStream is = channel.sendCommand("GetJvmConfig", Arrays.asList(new String[]{jvmid}));
			XMLResultWrapper wrapper = channel.createXMLResultWrapper(is);
			String xml_result = wrapper.unwrap().getXml();
			String type_result = wrapper.unwrap().getResultType();
			String desc_result = wrapper.unwrap().getResultDescription();
	
			trace.log(TraceLevel.DEBUG, this, "verifyInstrumentationModeIsExpert GetJvmConfig xml_result:" + xml_result);
			trace.log(TraceLevel.DEBUG, this, "verifyInstrumentationModeIsExpert GetJvmConfig type_result:" + type_result);
			trace.log(TraceLevel.DEBUG, this, "verifyInstrumentationModeIsExpert GetJvmConfig desc_result:" + desc_result);
	
			// An ERROR result is recorded, but the returned XML is still examined.
			if("ERROR".equals(type_result)){
				this.addError(new DataModelError(1, desc_result));
			}
			//Look for survey-caller-enabled attr in the XML String
			//If it isn't there, the mode is expert
			if(xml_result.indexOf("survey-caller-enabled")==-1){
				return "expert";
			}
	
			//unmarshall
			Jvm jvm = Jvm.unmarshal(new StringReader(xml_result));
			if(jvm == null || jvm.getHeatSeeker()==null){
				// The string returned here is not a mode name, so callers comparing against
				// "expert" treat it as not expert.
				return "Unknown, null invalid JVM configuration";
			}
			HeatSeeker hs = jvm.getHeatSeeker();
			return JVMSettingsModel.getInstrumentationMode(this, hs);
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * Asks the Archive Agent for its configuration over a plain socket, sending the "GetConfig"
	 * line and reading the reply back. Returns the collector port for the host, or -1 when none
	 * matches or anything fails. A failure also adds a DataModelError, and a null host ends up on
	 * that same path.
	 */
	private int queryCollectorsForPort(String host){
			
			Socket socket = null;
			try {
			UIConfiguration conf = UIEngine.getConfiguration();
			
			// The override property is in seconds and is multiplied by 1000, so "30" gives 30000
			// ms. A non-numeric value falls back to 15000.
			int socket_timeout = 15000;  // default to 15 sec
    		if(BootstrapProperties.getInstance().getProperty("indepth.j2ee.j2c.connect.timeout.secs")!=null){
    			try {
    				socket_timeout=new Integer(BootstrapProperties.getInstance().getProperty("indepth.j2ee.ui.socket.connect.timeout.secs")).intValue() * 1000;
    			} catch (Exception e) {
    				socket_timeout=15000; 
    				e.printStackTrace();
    			}
		        trace.log(TraceLevel.INFO, "Socket timeout = " + socket_timeout);
    		}
		       
			socket = new Socket(conf.getArchiveAgent().getHost(), conf.getArchiveAgent().getPort());
			// This timeout bounds each blocking read of the reply. It does not apply to the
			// connect already made by the Socket constructor.
			socket.setSoTimeout(socket_timeout);
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
			out.println("GetConfig");
			// The flush must come before reading, or the command can sit in the writer's buffer
			// while the read below blocks.
			out.flush();
			Reader in = new InputStreamReader(socket.getInputStream());
            ArchiveAgentConfiguration archiveAgentConfiguration = ArchiveAgentConfiguration.unmarshal(in);
            Collector[] configuredCollectors = archiveAgentConfiguration.getListener().getCollectors().getCollector();
            
			// The first collector whose trimmed host name equals the trimmed host wins. With no
			// match, execution falls through to return -1.
			for(int i=0;i<configuredCollectors.length;i++){
				if(configuredCollectors[i].getHostName().trim().equals(host.trim())){
					return configuredCollectors[i].getPort();
				}
			}
			} catch (Exception e) {
				addError(new DataModelError(1, "queryCollectorsForPortFailed to retrieve J2EE Collector list"));
				trace.log(TraceLevel.INFO, " queryCollectorsForPort Failed to retrieve J2EE Collector list", e);
			} finally {
				// The socket is closed on every path, including the early return from inside the
				// loop.
				if (socket != null) {
					try {
						socket.close();
					} catch (Exception ignored) {
					}
				}
			}
			return -1;
	}
    
    /**
     * Takes out the wild card characters from a given string
     */
    public static String removeWildcards(String s) {
	if(s == null){
	    return null;
	}
	// Each pass removes exactly one "*": a leading one, then a trailing one, then the first inner
	// one. Example: "a*b*" becomes "a*b", then "ab"; "*foo*bar*" becomes "foobar".
	int index = s.indexOf("*");

	while (index > -1) {
	    if (index == 0) {
		s = s.substring(1);
	    } else if (s.endsWith("*")) {
		s = s.substring(0, s.length() - 1);
	    } else {
		s = s.substring(0, index) + s.substring(index + 1);
	    }
	    index = s.indexOf("*");
	}

	return s;
    }
    
	@Override
	public String toString() {
		// getClass() makes subclasses report their own simple name, for example
		// "InstrumentationExplorerModel".
		String fullClassName = getClass().getName();
		int lastPeriod = fullClassName.lastIndexOf(".");
		if (lastPeriod == -1) {
			// No package name case
			return fullClassName;
		} else {
			return fullClassName.substring(lastPeriod + 1);
		}
	}

	/**
	 * Returns the IXP PageState object being used for this request. If
	 * there is no PageState object in the request, it will be created and
	 * initialized with default values.
	 */
	protected PageState getIXPPageState(HttpServletRequest request) {
		// The page state is a request attribute keyed by the PageState class name, so all callers
		// on one request share one instance.
		PageState pageState = (PageState) request.getAttribute("com.sydalia.javaperf.ixp.ui.PageState");

		if (pageState == null) {
			trace.log(TraceLevel.INFO, "No IXP PageState object found in request; creating...");
			pageState = new PageState();
			// Stored immediately so later calls on the same request reuse it instead of creating
			// fresh defaults.
			this.persistPageState(pageState, request);
		}

		return pageState;
	}

	/**
	 * Returns the number of results (rows) per page for any tables that are to be
	 * paged. This implementation returns 500. Subclasses should override this method
	 * as desired to alter this behavior.
	 */
	protected int getNumberOfResultsPerPage() {
		return PageState.DEFAULT_ITEMS_PER_PAGE;
	}

	/**
	 * Returns a flag indicating whether sorting should be ascending or descending
	 * (i.e., ascending (true) or descending (false)). This implementation returns
	 * true. Subclasses should override this method as desired to alter this
	 * behavior.
	 */
	protected boolean isSortAscending() {
		return true;
	}

	protected void persistPageState(PageState pageState, HttpServletRequest request) {
		request.setAttribute("com.sydalia.javaperf.ixp.ui.PageState", pageState);
	}

	/**
	 * Returns the number of milliseconds after which to reinitialize the cached
	 * ISurveyDataService impl. The default is 1 hour, but the user can alter this
	 * via the system property
	 * {@value InstrumentationExplorerModel#IXP_CACHE_TIMEOUT_PROPERTY}.
	 * 
	 * @see #IXP_CACHE_TIMEOUT_PROPERTY
	 */
	private static long getCacheTimeout() {
		// A negative cacheTimeout marks "not read yet". The value comes from a JVM system
		// property, not from the bootstrap properties. It is in milliseconds: "600000" gives 10
		// minutes, and "0" makes nearly every request build a new service.
		long result = cacheTimeout;

		// First time only, check the IXP_CACHE_TIMEOUT_PROPERTY property to see if
		// user has specified a non-default value to use. An ERROR is logged if this
		// value is not in the correct format.

		if (result < 0) {
			String userDefinedTimeout = System.getProperty(IXP_CACHE_TIMEOUT_PROPERTY);
			if ((userDefinedTimeout != null) && (!"".equals(userDefinedTimeout))) {
				try {
					result = cacheTimeout = Long.parseLong(userDefinedTimeout);
				}
				// If the user's time-out value is not numeric, log an error and
				// proceed with the default timeout (DEFAULT_CACHE_TIMEOUT).
				catch (Throwable ignored) {
					trace.log(TraceLevel.ERROR, "User defined IXP cache timeout is not numeric.", ignored);
					result = cacheTimeout = DEFAULT_CACHE_TIMEOUT;
				}
			} else {
				cacheTimeout = DEFAULT_CACHE_TIMEOUT;
			}
		}
		return result;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Private methods
	// ////////////////////////////////////////////////////////////////////////////

	private List getInstrumentationChangesList(HttpServletRequest request) {
		// Encoded form is records split by "~", each holding exactly three ";" fields:
		// uniqueId;type;enabled. For example "a|b;caller;true~c;callee;false" yields a caller
		// change with calling context "a", id "b", enabled, and a callee change with id "c",
		// disabled. StringTokenizer skips empty tokens, so "~~" or a leading "~" produces no empty
		// record. The parameter must be present, since the StringTokenizer constructor throws on a
		// null string.
		List instrumentationChangesList = new ArrayList();
		String encodedChanges = request.getParameter("instrumentationChangesList");
		StringTokenizer instrumentationChangeRecordTokenizer = new StringTokenizer(encodedChanges,
				INSTRUMENTATION_CHANGE_RECORD_DELIMITER);

		while (instrumentationChangeRecordTokenizer.hasMoreTokens()) {
			String instrumentationChangeRecord = instrumentationChangeRecordTokenizer.nextToken();
			try {
				StringTokenizer instrumentationChangeFieldTokenizer = new StringTokenizer(instrumentationChangeRecord,
						INSTRUMENTATION_CHANGE_FIELD_DELIMITER);

				String uniqueId = instrumentationChangeFieldTokenizer.nextToken();
				String instrumentationType = instrumentationChangeFieldTokenizer.nextToken();
				// Boolean.valueOf yields true only for "true" in any case; every other token,
				// including typos, means disable.
				boolean instrumentationEnabled = Boolean.valueOf(instrumentationChangeFieldTokenizer.nextToken())
						.booleanValue();
				// A record with a fourth field is logged and dropped here. One with fewer than
				// three fields fails in nextToken and is dropped by the catch below. Either way
				// the remaining records are still built.
				if (instrumentationChangeFieldTokenizer.hasMoreTokens()) {
					trace.log(TraceLevel.ERROR,
							"Too many tokens to create InstrumentationChange record; ignoring record '"
									+ instrumentationChangeRecord + "'!");
				} else {
					String instrumentationId = uniqueId;
					String callingContextId = null;

					// Test if this is a Caller Context change, and extract the component uids if so
					if (instrumentationType.equalsIgnoreCase("caller") && uniqueId.indexOf("|") >= 0) {
						int index = uniqueId.indexOf("|");
						callingContextId = uniqueId.substring(0, index);
						instrumentationId = uniqueId.substring(index + 1);
					}

					IXPInstrumentationChange instrumentationChange = new IXPInstrumentationChange(instrumentationId,
							instrumentationType.equalsIgnoreCase("caller") ? "caller" : "callee", callingContextId,
							instrumentationEnabled, false);
					instrumentationChangesList.add(instrumentationChange);
					trace.log(TraceLevel.INFO, "Built instrumentation change: " + instrumentationId + ", "
							+ instrumentationType + ", " + callingContextId + ", " + instrumentationEnabled);
				}
			} catch (NoSuchElementException notEnoughTokens) {
				trace.log(TraceLevel.ERROR,
						"Not enough tokens to create InstrumentationChange record; ignoring record '"
								+ instrumentationChangeRecord + "'!", notEnoughTokens);
			}
		}

		return instrumentationChangesList;
	}

	private PagingFilter createPagingFilter(PageState pageState) {
		PagingFilter pagingFilter = new PagingFilter();
		try {
			// Check if we have a user-defined value for the number of items per page
			String userDefinedItemsPerPage = System.getProperty("ixp.items.per.page");
			if ((userDefinedItemsPerPage != null) && (!"".equals(userDefinedItemsPerPage))) {
				try {
					pagingFilter.setMaxResultsToReturn(Integer.parseInt(userDefinedItemsPerPage));
				}
				// If the user's items per page value is not numeric, log a warning
				// and proceed with the default of 500.
				catch (NumberFormatException nfe) {
					pagingFilter.setMaxResultsToReturn(PageState.DEFAULT_ITEMS_PER_PAGE);
					trace.log(TraceLevel.WARNING,
							"IE Model createPageFilter(): " + userDefinedItemsPerPage
									+ " is not an integer. Will use the default " + PageState.DEFAULT_ITEMS_PER_PAGE);
				}
			} else {
				pagingFilter.setMaxResultsToReturn(PageState.DEFAULT_ITEMS_PER_PAGE);
			}
			// The start index reflects the request's pageStartIndex, because createSurveyDataQuery
			// updates the page state before calling this.
			pagingFilter.setResultStartIndex(pageState.getPageStartIndex());
		} catch (Exception failed) {
			trace.log(TraceLevel.ERROR, "PagingFilter parameters are out of the acceptable range!", failed);
		}

		return pagingFilter;

	}

	private List createQueryFilters(PageState pageState) {
		ArrayList result = new ArrayList();

		// Process the method name filter, if any
		String methodName = pageState.getMethodNameFilter();
		if (methodName != null) {
			try {
				QueryFilter methodFilter = new QueryFilter();
				methodFilter.setColumn(SurveyColumnType.NAME);
				// Only a leading "*" changes the operator, and wildcards are stripped from the
				// value wherever they are. So "*Foo*" and "*Foo" send the same value "Foo" with
				// the same operator.
				if (methodName.startsWith("*")) {
					methodFilter.setFilterOperator(32);
				} else {
					methodFilter.setFilterOperator(64);
				}
				methodFilter.setInverseFilter(pageState.isInverseMethodFilter());
				methodFilter.setFilterValue(removeWildcards(methodName));

				result.add(methodFilter);
			} catch (Exception invalid) {
				trace.log(TraceLevel.ERROR, "Invalid methodName filter specified", invalid);
				// Nothing to do here for now. We just won't add the filter.
			}
		}

		// Process the invocation count filter, if any
		String invFilter = pageState.getInvocationCountFilterType();
		String invCount = pageState.getInvocationCountFilterNumber();
		// Both the type and the number are needed. Type "1" picks one operator and any other value
		// picks the other. The number is passed on as a string without parsing here.
		if ((invFilter != null) && (invCount != null)) {
			try {
				QueryFilter invocationCountFilter = new QueryFilter();
				invocationCountFilter.setColumn(SurveyColumnType.INVOCATION_COUNT);
				if ("1".equals(invFilter)) {
					invocationCountFilter.setFilterOperator(4);
				} else {
					invocationCountFilter.setFilterOperator(16);
				}
				invocationCountFilter.setFilterValue(invCount);

				result.add(invocationCountFilter);
			} catch (Exception invalid) {
				trace.log(TraceLevel.ERROR, "Invalid invocationCount filter specified", invalid);
				// Nothing to do here for now. We just won't add the filter.
			}
		}

		// Process the invocation type filter, if any
		String invocationType = pageState.getInvocationTypeFilter();
		// "Any", in any case, means no invocation type filter is added.
		if ((invocationType != null) && (!"Any".equalsIgnoreCase(invocationType))) {
			try {
				QueryFilter invocationTypeFilter = new QueryFilter();
				invocationTypeFilter.setColumn(SurveyColumnType.INVOCATION_TYPE);
				invocationTypeFilter.setFilterOperator(1);
				invocationTypeFilter.setFilterValue(invocationType);

				result.add(invocationTypeFilter);
			} catch (Exception invalid) {
				trace.log(TraceLevel.ERROR, "Invalid invocationType filter specified", invalid);
				// Nothing to do here for now. We just won't add the filter.
			}
		}

		// Process the response time filter, if any
		String responseFilter = pageState.getResponseTimeFilterType();
		String responseCount = pageState.getResponseTimeFilterNumber();
		if ((responseFilter != null) && (responseCount != null)) {
			try {
				QueryFilter responseTimeFilter = new QueryFilter();
				responseTimeFilter.setColumn(SurveyColumnType.RESPONSE_TIME);
				if ("1".equals(responseFilter)) {
					responseTimeFilter.setFilterOperator(4);
				} else {
					responseTimeFilter.setFilterOperator(16);
				}
				responseTimeFilter.setFilterValue(responseCount);

				result.add(responseTimeFilter);
			} catch (Exception invalid) {
				trace.log(TraceLevel.ERROR, "Invalid responseTime filter specified", invalid);
				// Nothing to do here for now. We just won't add the filter.
			}
		}

		// Process the instrumentation status filter, if any
		String statusFilter = pageState.getInstrumentationStatusFilter();
		if ((statusFilter != null) && (!"Any".equalsIgnoreCase(statusFilter))) {
			try {
				QueryFilter instrumentationStatusFilter = new QueryFilter();
				instrumentationStatusFilter.setColumn(SurveyColumnType.INSTRUMENTATION_ENABLED);
				instrumentationStatusFilter.setFilterOperator(1);
				instrumentationStatusFilter.setFilterValue(statusFilter);

				result.add(instrumentationStatusFilter);
			} catch (Exception invalid) {
				trace.log(TraceLevel.ERROR, "Invalid instrumentationStatus filter specified", invalid);
				// Nothing to do here for now. We just won't add the filter.
			}
		}

		return result;
	}

	private List createSortFilters(PageState pageState) {
		ArrayList filters = new ArrayList();
		SortFilter sortFilter = new SortFilter();

		sortFilter.setSortAscending(pageState.isSortAscending());
		// An unrecognized column name leaves setColumnToSortBy uncalled. The returned list always
		// holds exactly one SortFilter.
		if (pageState.getSortColumn().equals("Name")) {
			sortFilter.setColumnToSortBy(SurveyColumnType.NAME);
		} else if (pageState.getSortColumn().equals("CumulativeInvocationCount")) {
			sortFilter.setColumnToSortBy(SurveyColumnType.INVOCATION_COUNT);
		} else if (pageState.getSortColumn().equals("CumulativeResponseTime")) {
			sortFilter.setColumnToSortBy(SurveyColumnType.RESPONSE_TIME);
		} else if (pageState.getSortColumn().equals("MeanResponseTime")) {
			sortFilter.setColumnToSortBy(SurveyColumnType.MEAN_RESPONSE_TIME);
		} else if (pageState.getSortColumn().equals("CumulativeWorkTime")) {
			sortFilter.setColumnToSortBy(SurveyColumnType.WORK_TIME);
		} else if (pageState.getSortColumn().equals("LastChangedBy")) {
			sortFilter.setColumnToSortBy(SurveyColumnType.LAST_CHANGED_BY);
		} else if (pageState.getSortColumn().equals("CalleeSequence")) {
			sortFilter.setColumnToSortBy(SurveyColumnType.CALLEE_SEQUENCE);
		} else if (pageState.getSortColumn().equals("Type")) {
			sortFilter.setColumnToSortBy(SurveyColumnType.INSTRUMENTATION_TYPE);
		}

		filters.add(sortFilter);
		return filters;
	}

	/**
	 * Creates and returns an appropriate ISurveyDataQuery object based on the
	 * provided HttpServletRequest. Any state (such as filters, sorting, etc.) is
	 * persisted into the request so that the appropriate filters, as selected by
	 * the user in the IXP UI, are re-used for subsequent navigation (such as paging
	 * or sorting) unless and until the filter changes.
	 */
	private ISurveyDataQuery createSurveyDataQuery(HttpServletRequest request) {
		// Get the IXP Model's current page state, which holds page-specific
		// state for the IXP Model.
		PageState pageState = getIXPPageState(request);

		// Create the SurveyDataQueryImpl object and initialize it
		ISurveyDataQuery query = new SurveyDataQueryImpl();

		// Initialize the host name
		String host = request.getParameter(HOST_PARAM);
		if ((host != null) && (!host.equals(""))) {
			query.setHostName(host);
		}

		// Initialize the JVM ID
		String jvm = request.getParameter(JVM_PARAM);
		if ((jvm != null) && (!jvm.equals(""))) {
			query.setJvmId(jvm);
		}

		// If host and jvm are not present, query for host and jvm
		if (host == null && jvm == null) {
			SingleJVMTimeBasedModel model2 = null;
			try {
				trace.log(TraceLevel.DIAGNOSTIC,"host == null && jvm == null CALLING SingleJvmTimeBasedModel process env=" +request.getParameter(ENV_PARAM) + " folder="+request.getParameter(ARCHIVE_FOLDER_PARAM));
				model2 = new SingleJVMTimeBasedModel();
				model2.process(null, request.getParameter(ENV_PARAM), null, null, request.getParameter(ARCHIVE_FOLDER_PARAM), null, -1, -1, -1, getUser(request));
				host = model2.getHostName();
				jvm = model2.getJvmId();
				query.setHostName(host);
				query.setJvmId(jvm);
				trace.log(TraceLevel.DIAGNOSTIC, "Found host=" + host + " jvm=" + jvm);
			} catch (Exception e2) {
				trace.log(TraceLevel.DIAGNOSTIC, "Exception calling SingleJVMTimeBasedModel. Failed to query JVM information. " + e2.getMessage(), e2);
				addError(new DataModelError(1001, "Failed to query JVM information from SingleJVMTimeBasedModel(1). " + e2.getMessage(), e2));
			}
		}

		// Initialize the IXP collector's port using the port param or the host name
		String port = request.getParameter(PORT_PARAM);
		if ((port != null) && (!port.equals(""))) {
			try {
				// A non-numeric port is logged, and the query keeps its default collector port.
				query.setCollectorPort(Integer.parseInt(port));
			} catch (NumberFormatException nfe) {
				trace.log(TraceLevel.ERROR, "The value provided for the port is non-numeric and not valid. ", nfe);
			}
		} else {
			// Ask the Archive Agent for the port of the collector on this host
			trace.log(TraceLevel.INFO, "Port not provided... querying Archive Agent for the port");
			// A failed or unmatched lookup returns -1, which replaces the default port on the
			// query.
			query.setCollectorPort(queryCollectorsForPort(host));
			trace.log(TraceLevel.INFO, "     The port will be:  "+query.getCollectorPort());

		}

		// If we've got a UI control determining the view to show in the IXP, process it
		// (an override set on this model takes precedence over the request parameter)
		String treeView = request.getParameter(TREE_VIEW_PARAM);
		if (treeViewOverride != null) {
			treeView = treeViewOverride;
		}
		if (treeView != null) {
			// An unrecognized view value, or no view at all, leaves the query at its constructor
			// defaults (CALLER, INVOCATION_TYPE) and the page state unchanged.
			if (treeView.equals("caller_top_down")) {
				query.setInstrumentationType(InstrumentationType.CALLER);
				query.setRootNodeType(TreeNodeType.INVOCATION_TYPE);
				pageState.setCurrentDataType(InstrumentationType.CALLER);
				pageState.setRootNodeType(TreeNodeType.INVOCATION_TYPE);
			}
			if (treeView.equals("caller_bottom_up")) {
				query.setInstrumentationType(InstrumentationType.CALLER);
				query.setRootNodeType(TreeNodeType.METHOD);
				pageState.setCurrentDataType(InstrumentationType.CALLER);
				pageState.setRootNodeType(TreeNodeType.METHOD);
			}
			if (treeView.equals("callee_top_down")) {
				query.setInstrumentationType(InstrumentationType.CALLEE);
				query.setRootNodeType(TreeNodeType.INVOCATION_TYPE);
				pageState.setCurrentDataType(InstrumentationType.CALLEE);
				pageState.setRootNodeType(TreeNodeType.INVOCATION_TYPE);
			}
			if (treeView.equals("callee_bottom_up")) {
				query.setInstrumentationType(InstrumentationType.CALLEE);
				query.setRootNodeType(TreeNodeType.METHOD);
				pageState.setCurrentDataType(InstrumentationType.CALLEE);
				pageState.setRootNodeType(TreeNodeType.METHOD);
			}
			if (treeView.equals("package")) {
				query.setInstrumentationType(InstrumentationType.CALLEE);
				query.setRootNodeType(TreeNodeType.PACKAGE);
				pageState.setCurrentDataType(InstrumentationType.CALLEE);
				pageState.setRootNodeType(TreeNodeType.PACKAGE);
			}
		}

		// If we've got a UI control determining the column and order to sort by, process it
		String sortColumn = request.getParameter(SORT_COLUMN_PARAM);
		// The sort settings go into the page state before createSortFilters reads them. Moving
		// this below would sort by the previous column.
		if (sortColumn != null && !sortColumn.equals("")) {
			// The sortColumn value is a column name known by the ui.
			// It will be converted into correct I3 column when building SortFilters for IXP query.
			pageState.setSortColumn(sortColumn);
		}
		String sortOrder = request.getParameter(SORT_ORDER_PARAM);
		if (sortOrder != null && !sortOrder.equals("")) {
			// The sortOrder is a boolean kept in the page state to be persisted from one request to another.
			pageState.setSortAscending("true".equalsIgnoreCase(sortOrder));
		}
		query.setSortFilters(createSortFilters(pageState));

		// If we've got an explicit start index that we're navigating to for our paged request, process it
		String pageStartIndex = request.getParameter(PAGE_START_INDEX_PARAM);
		if ((pageStartIndex != null) && (!pageStartIndex.equals(""))) {
			try {
				// A non-numeric index is logged and the previous start index is kept.
				pageState.setPageStartIndex(Integer.parseInt(pageStartIndex));
			} catch (Exception notNumeric) {
				trace.log(TraceLevel.WARNING, "pageStartIndex specified in request is not numeric!", notNumeric);
			}
		}
		query.setPagingFilter(createPagingFilter(pageState));

		// Process any new query filters that have been selected by the user, and build the list of filters we'll be using.
		// These filter updates persist for subsequent paged request navigation. We overwrite any previous query filters in
		// the PageState with the new ones.

		String methodFilter = request.getParameter(METHOD_FILTER_PARAM);
		// An empty or missing parameter keeps the filter already in the page state, so an empty
		// value cannot clear it.
		if ((methodFilter != null) && (!methodFilter.equals(""))) {
			pageState.setMethodNameFilter(methodFilter);
		}

		String inverseMethodFilter = request.getParameter(INVERSE_METHOD_FILTER_PARAM);
		if ((inverseMethodFilter != null) && (!inverseMethodFilter.equals(""))) {
			// Unlike the other filters, the inverse flag resets to false when absent, so it must
			// be sent with every request that wants it.
			pageState.setInverseMethodFilter(Boolean.valueOf(inverseMethodFilter));
		} else {
			pageState.setInverseMethodFilter(false);
		}

		String invFilter = request.getParameter(INVOCATION_FILTER_PARAM);
		if ((invFilter != null) && (!invFilter.equals(""))) {
			pageState.setInvocationCountFilterType(invFilter);
		}

		String invCount = request.getParameter(INVOCATION_COUNT_FILTER_PARAM);
		if ((invCount != null) && (!invCount.equals(""))) {
			pageState.setInvocationCountFilterNumber(invCount);
		}

		String invTypeFilter = request.getParameter(INVOCATION_TYPE_FILTER_PARAM);
		if ((invTypeFilter != null) && (!invTypeFilter.equals(""))) {
			pageState.setInvocationTypeFilter(invTypeFilter);
		}

		String responseFilter = request.getParameter(RESPONSE_TIME_FILTER_PARAM);
		if ((responseFilter != null) && (!responseFilter.equals(""))) {
			pageState.setResponseTimeFilterType(responseFilter);
		}

		String responseCount = request.getParameter(RESPONSE_TIME_COUNT_FILTER_PARAM);
		if ((responseCount != null) && (!responseCount.equals(""))) {
			pageState.setResponseTimeFilterNumber(responseCount);
		}

		String statusFilter = request.getParameter(INSTRUMENTATION_STATUS_FILTER_PARAM);
		if ((statusFilter != null) && (!statusFilter.equals(""))) {
			pageState.setInstrumentationStatusFilter(statusFilter);
		}

		// Set any query filters for instrumentation type, enabled status, etc.
		query.setQueryFilters(createQueryFilters(pageState));

		// Persist any changes that have occurred back to the PageState
		persistPageState(pageState, request);

		return query;
	}

	/**
	 * An implementation of IInstrumentationChange that the IXP can use.
	 */
	class IXPInstrumentationChange implements IInstrumentationChange {
		/**
		 * The "unique Id" to use to identify the instrumented component(s) to change.
		 */
		private String uniqueId;

		/**
		 * The unique Id to use to identify the calling context for this instrumented component to change. This will be null if this is a Callee
		 * change, or if the instrumentation is indicated as Caller but no specific calling context is requested. This will be set to a valid
		 * "unique Id" of a "calling component" value if this is a request to change the instrumentation status of the given instrumented
		 * component, but only when invoked from the given calling component.
		 */
		private String callingContextUniqueId;

		/**
		 * The type of change to be made (i.e., toggle instrumentation of the given Caller or Callee data).
		 */
		private String instrumentationType;

		/**
		 * The desired status of the given instrumentation: true = enabled, false = disabled.
		 */
		private boolean instrumentationEnabled;

		/**
		 * The result status of the requested instrumentation change (i.e., did it succeed or not).
		 */
		private boolean changeAppliedSuccessfully;

		public IXPInstrumentationChange(String uniqueId, String instrumentationType, String callingContextUniqueId,
				boolean instrumentationEnabled, boolean changeAppliedSuccessfully) {
			this.uniqueId = uniqueId;
			this.instrumentationType = instrumentationType;
			this.callingContextUniqueId = callingContextUniqueId;
			this.instrumentationEnabled = instrumentationEnabled;
			this.changeAppliedSuccessfully = changeAppliedSuccessfully;
		}

		/**
		 * Sets the {@link #callingContextUniqueId} value for this instance.
		 */
		public void setCallingContextUniqueId(String callingContextUniqueId) {
			this.callingContextUniqueId = callingContextUniqueId;
		}

		/**
		 * Returns the {@link #callingContextUniqueId} value for this instance.
		 */
		@Override
		public String getCallingContextUniqueId() {
			return callingContextUniqueId;
		}

		/**
		 * Sets the {@link #changeAppliedSuccessfully} value for this instance.
		 */
		@Override
		public void setChangeAppliedSuccessfully(boolean changeAppliedSuccessfully) {
			this.changeAppliedSuccessfully = changeAppliedSuccessfully;
		}

		/**
		 * Returns the {@link #changeAppliedSuccessfully} value for this instance.
		 */
		@Override
		public boolean isChangeAppliedSuccessfully() {
			return changeAppliedSuccessfully;
		}

		/**
		 * Sets the {@link #instrumentationEnabled} value for this instance.
		 */
		public void setInstrumentationEnabled(boolean instrumentationEnabled) {
			this.instrumentationEnabled = instrumentationEnabled;
		}

		/**
		 * Returns the {@link #instrumentationEnabled} value for this instance.
		 */
		@Override
		public boolean isInstrumentationEnabled() {
			return instrumentationEnabled;
		}

		/**
		 * Sets the {@link #instrumentationType} value for this instance.
		 */
		public void setInstrumentationType(String instrumentationType) {
			this.instrumentationType = instrumentationType;
		}

		/**
		 * Returns the {@link #instrumentationType} value for this instance.
		 */
		@Override
		public String getInstrumentationType() {
			return instrumentationType;
		}

		/**
		 * Sets the {@link #uniqueId} value for this instance.
		 */
		public void setUniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
		}

		/**
		 * Returns the {@link #uniqueId} value for this instance. This is the "unique
		 * Id" identifying the instrumentable component which we desire to change.
		 */
		@Override
		public String getUniqueId() {
			return uniqueId;
		}
	} // End class IXPInstrumentationChange

	/**
	 * An implementation of ISurveyDataQuery that the IXP can use.
	 */
	class SurveyDataQueryImpl implements ISurveyDataQuery {
		private InstrumentationType instrumentationType;

		private List queryFilters;

		private List sortFilters;

		private PagingFilter pagingFilter;

		private String hostName;

		private String jvmId;

		private TreeNodeType rootNodeType;
		
		/**
		 * Kept only when neither the port parameter nor the Archive Agent lookup sets a port.
		 */
		private int collectorPort=20763;

		public SurveyDataQueryImpl() {
			// Initialize the instrumentation type to be CALLER
			this.setInstrumentationType(InstrumentationType.CALLER);

			// Initialize the root node type
			this.setRootNodeType(TreeNodeType.INVOCATION_TYPE);

			// Initialize the query filters
			this.setQueryFilters(new ArrayList());

			// Initialize the paging filter
			PagingFilter pagingFilter = null;
			try {
				// As an inner class, this calls the enclosing model's overridable page size and
				// sort order. A failure leaves the paging filter null.
				pagingFilter = new PagingFilter(1, InstrumentationExplorerModel.this.getNumberOfResultsPerPage());
			} catch (Exception failed) {
				// Log this and proceed with no paging
				trace.log(TraceLevel.ERROR, "Exception while creating PagingFilter.", failed);
			}
			this.setPagingFilter(pagingFilter);

			// Initialize the sort filters
			ArrayList filters = new ArrayList();
			filters.add(new SortFilter(SurveyColumnType.NAME, InstrumentationExplorerModel.this.isSortAscending()));
			this.setSortFilters(filters);

			// Defaults are replaced by createSurveyDataQuery when the request supplies a host or
			// jvmid, or when the lookup finds them.
			this.setHostName("localhost");
			this.setJvmId("j2ee_ui");
		}
		
		@Override
		public void setCollectorPort(int collectorPort){
			this.collectorPort = collectorPort;
		}
		
		@Override
		public int getCollectorPort(){
			return this.collectorPort;
		}
		
		@Override
		public void setHostName(String hostName) {
			this.hostName = hostName;
		}

		@Override
		public String getHostName() {
			return this.hostName;
		}

		@Override
		public void setInstrumentationType(InstrumentationType instrumentationType) {
			this.instrumentationType = instrumentationType;
		}

		@Override
		public InstrumentationType getInstrumentationType() {
			return this.instrumentationType;
		}

		@Override
		public void setJvmId(String jvmId) {
			this.jvmId = jvmId;
		}

		@Override
		public String getJvmId() {
			return this.jvmId;
		}

		@Override
		public void setPagingFilter(PagingFilter pagingFilter) {
			this.pagingFilter = pagingFilter;
		}

		@Override
		public PagingFilter getPagingFilter() {
			return this.pagingFilter;
		}

		@Override
		public void setQueryFilters(List queryFilters) {
			this.queryFilters = queryFilters;
		}

		@Override
		public List getQueryFilters() {
			return this.queryFilters;
		}

		@Override
		public void setRootNodeType(TreeNodeType rootNodeType) {
			this.rootNodeType = rootNodeType;
		}

		@Override
		public TreeNodeType getRootNodeType() {
			return this.rootNodeType;
		}

		@Override
		public void setSortFilters(List sortFilters) {
			this.sortFilters = sortFilters;
		}

		@Override
		public List getSortFilters() {
			return this.sortFilters;
		}

		@Override
		public void addQueryFilter(QueryFilter filter) {
			// The list is created on demand because setQueryFilters accepts null.
			if (this.queryFilters == null) {
				this.queryFilters = new ArrayList();
			}
			this.queryFilters.add(filter);
		}

		@Override
		public String toString() {
			StringBuffer result = new StringBuffer(this.getClass().getName());
			result.append("{ instrumentationType=");
			result.append(this.instrumentationType.name);
			result.append("; rootNodeType=");
			result.append(this.rootNodeType.name);
			result.append("; host=");
			result.append(this.hostName);
			result.append("; jvm=");
			result.append(this.jvmId);
			result.append("; queryFilters=[");
			Iterator filterIter = this.queryFilters.iterator();
			while (filterIter.hasNext()) {
				QueryFilter filter = (QueryFilter) filterIter.next();
				result.append(filter.toString());
				// The separator goes only between entries, so a single filter has none.
				if (filterIter.hasNext()) {
					result.append("; ");
				}
			}
			result.append("]; pagingFilter=");
			result.append(this.pagingFilter.toString());
			result.append("; sortFilter=");
			result.append(this.sortFilters.toString());
			result.append(" }");

			return result.toString();
		}
	}
}
