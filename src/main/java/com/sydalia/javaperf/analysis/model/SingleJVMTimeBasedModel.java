package com.sydalia.javaperf.analysis.model;

import com.sydalia.javaperf.analysis.DataModel;
import com.sydalia.javaperf.analysis.DataModelError;
import com.sydalia.javaperf.db.DatabaseManager;
import com.sydalia.javaperf.db.access.JvmStatus;
import com.sydalia.javaperf.db.cache.CollectorStatusCache;
import com.sydalia.javaperf.integration.query.InstanceIdEnvApptierQuery;
import com.sydalia.javaperf.security.PermissionCache;
import com.sydalia.javaperf.security.PermissionCacheFactory;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.BaseServlet;
import com.sydalia.javaperf.ui.StringFormatter;
import com.sydalia.javaperf.ui.UITimerBean;
import com.sydalia.javaperf.ui.UITools;
import com.sydalia.javaperf.ui.services.TimeFrame;
import com.sydalia.javaperf.ui.services.UIContext;
import com.sydalia.javaperf.ui.services.UIContextHelper;
import com.sydalia.javaperf.util.I3CommonTime;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * A model processor for time based models where the environment is a single JVM
 *  resource over multiple time based slices.
 */
public class SingleJVMTimeBasedModel
    extends DataModel
{
	private static final Trace trace = Trace.getInstance(SingleJVMTimeBasedModel.class);

    /** Constant for the name of the active data archive folder. */
    public static final String ACTIVE_ARCHIVE_FOLDER = "active";
    public static final String ACTIVE_ONLY_STATUS = "1";

    private ArrayList slices = new ArrayList();
    private Slice[] slicesArray = null;
    private Long[] slicesLongArray = null;
    private int sliceCount = 0;
    private long startTime = -1;
    private long endTime = -1;
    private long actualDuration = -1;
    private String hostName = null;
    private String jvmID = null;
    private String archiveFolder = null;
    private String vendor = "undefined";
    private int summaryAppSvrMetricsCount = 0;

    private ArrayList jvmIds = new ArrayList();
    private ArrayList timeFrames = new ArrayList();

    private NamedDataSet namedDataSet = null;
    public static UITimerBean bean = null;
    private HttpServletRequest req;

	protected int getIntParameter(String value, int defaultValue)
	{
		int result = defaultValue;
		try
		{
			result = Integer.parseInt(value);
		}
		catch (Exception ignored)
		{ }
		return result;
	}

	protected long getLongParameter(String value, long defaultValue)
	{
		long result = defaultValue;
		try
		{
			result = Long.parseLong(value);
		}
		catch (Exception ignored)
		{ }
		return result;
	}

	/**
	 * Process the request to populate the data model.
	 * @param request the current <code>HttpServletRequest</code>
	 * 
	 */
	public void process(HttpServletRequest request)
	{
        req = request;

        // Set the user ID used to access collector servers.
        String userId = getUser(request);
        setUserId(userId);

        // Look up the shared UI timer bean.
        if (bean == null)
        {
            try {
                InitialContext initCtx = new InitialContext();
                Context envCtx = (Context)initCtx.lookup("java:comp/env");
                bean = (UITimerBean)envCtx.lookup("bean/UITimerBeanFactory");
                if(trace.isTraceLevelEnabled(TraceLevel.VERBOSE)){
                    trace.log(TraceLevel.VERBOSE, "Got UITimerBean: " + (bean));
                }
            }
            catch (NamingException naming) {
                trace.log(TraceLevel.DEBUG, "Could not lookup UITimerBean: " + naming.getExplanation());
            }
        }

        process(
                    request,
                    request.getParameter("env"),
                    request.getParameter("apptier"),
                    request.getParameter("host"),
                    request.getParameter("jvmid"),
                    request.getParameter("archive_folder"),
                    request.getParameter("dataset"),
                    getIntParameter(request.getParameter("slices"),0),
                    getLongParameter(request.getParameter("start_time"), -1),
                    getLongParameter(request.getParameter("end_time"), -1),
                    userId
                );
    }

    /**
     * Difference in hours.
     *
     */
    public int calcTimeDiff( long time1, long time2 ){
        return (int)((time2 - time1) / 3600);
    }

    /**
     * Process the the request to populate the data model using the given parameters.
     *
     * @param envId an I3 environment to query or <code>null</code>
     * @param apptierId an I3 application tier to query
     * @param host a host identifier. This should be accompanied by a JVM indentifier
     * @param jvmId a JVM identifier. This should be accompanied by a host identifier
     * @param archiveFolder the archive folder to query. A <code>null<code> argument indicates the use of the active archive.
     */
    public void process( String envId,
                         String apptierId,
                         String host,
                         String jvmId,
                         String archiveFolder,
                         String datasetName,
                         int slices,
                         long startTime,
                         long endTime,
                         String userId)
    {
        process( null, envId, apptierId, host, jvmId, archiveFolder, datasetName, slices, startTime, endTime, userId );
    }

    /**
     * Process the the request to populate the data model using the given parameters.
     *
     * @param request the current request or <code>null</code>
     * @param envId an I3 environment to query or <code>null</code>
     * @param apptierId an I3 application tier to query
     * @param urlHost a host identifier. This should be accompanied by a JVM indentifier
     * @param urlJvmId a JVM identifier. This should be accompanied by a host identifier
     * @param archiveFolder the archive folder to query. A <code>null<code> argument indicates the use of the active archive.
     */
    public void process(HttpServletRequest request,
    					String envId,
                         String apptierId,
                         String urlHost,	// this comes from URL
                         String urlJvmId,	// this comes from URL
                         String archiveFolder,
                         String datasetName,
                         int slices,
                         long startTime,
                         long endTime,
                         String userId)
    {
    	long methodStartTime = System.currentTimeMillis();
        String filterHostStr = null;
        String filterJvmStr = null;
        String filterStatusStr = null;
        Pattern hostPat = null;
        Pattern jvmPat = null;

		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
        	trace.log(TraceLevel.DEBUG, "process: envId: = " + envId + "  apptierId: " + apptierId
                                        + " urlHost: " + urlHost + " urlJvmId " + urlJvmId);
        }

        if( request != null ){
            // Read the host, JVM and status filters from the dashboard cookies
            filterHostStr = this.getCookieValue( request, "INDEPTH_J2EE_DASH_HOST", null );
            filterJvmStr = this.getCookieValue( request, "INDEPTH_J2EE_DASH_JVM", null );
            filterStatusStr = this.getCookieValue( request, "INDEPTH_J2EE_DASH_ACTIVE", null );

            if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
            	trace.log(TraceLevel.DEBUG, "process: filterHost: = " + filterHostStr + "  filterJvm: "
                      + filterJvmStr + " filterStatus: " + filterStatusStr);
            }

            try{
                if( filterHostStr != null ){
                    hostPat = Pattern.compile(filterHostStr, Pattern.CASE_INSENSITIVE );
                }
                if( filterJvmStr != null ){
                    jvmPat = Pattern.compile(filterJvmStr, Pattern.CASE_INSENSITIVE );
                }
            } catch( PatternSyntaxException e ){
                addError(new DataModelError(0, e));
                String errorMsg = "Got exception in processing host or jvm from filter. " + 
                                  "Host: " + filterHostStr + " JVM: " + filterJvmStr;
                trace.log(TraceLevel.ERROR, errorMsg, e);
            }
         }// end if( request != null )

        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
        	trace.log(TraceLevel.DEBUG, "process: userId = " + userId + "  getUserId() = " + getUserId());
        }

        // set the user id to access collector
        setUserId(userId);

        try
        {
            if (bean == null)
            {
                try {
                    InitialContext initCtx = new InitialContext();
                    Context envCtx = (Context)initCtx.lookup("java:comp/env");
                    bean = (UITimerBean)envCtx.lookup("bean/UITimerBeanFactory");
                }
                catch (NamingException ne) {
                    trace.log(TraceLevel.DEBUG, "Could not lookup UITimerBean: " + ne.getExplanation());
                }
            }

            String firstHostName = null;
            String firstJvmId = null;

            String cookieHost = getCookieI3TimeChooserValue( request, "host" );
            String cookieJvmId = getCookieI3TimeChooserValue( request, "jvmId" );

    		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
    			trace.log(TraceLevel.DEBUG, "process: cookieHost = " + cookieHost + "  cookieJvmId: " + cookieJvmId);
    		}

            // get permission cache based on user ID
            PermissionCache cache = PermissionCacheFactory.getPermissionCache(getUserId());
            if( cache == null )
            {
                // create cache if it doesn't exist
                trace.log(TraceLevel.DEBUG,
                	"Permission cache not found for user ID " + getUserId() + ". Trying to create permission cache. " );

                try {
                    cache = PermissionCacheFactory.createAndReturnPermissionCache(getUserId(), request );
                }
                catch(com.sydalia.javaperf.security.SecurityException se)
                {
                    trace.log(TraceLevel.ERROR, "Failed to create permission cache for user " +
                    	getUserId() + " based on user ID and HTTP request", se);
                }

                if( cache != null )
                {
                    trace.log(TraceLevel.INFO, "Permission cache was created for user ID " + getUserId());
                }
            }// end no permission cache

            // Query I3 environment for instances
            if( trace.isTraceLevelEnabled(TraceLevel.DEBUG) && envId == null ){
                trace.log(TraceLevel.DEBUG, "process: envId is null");
            }
            
            if (envId != null)
            {
                queryI3Environment( envId, apptierId );

	            if( trace.isTraceLevelEnabled( TraceLevel.DEBUG ) )
	            	trace.log(TraceLevel.DEBUG, "process: queried I3 environment");

                if( cache != null ){

                    // invoke I3 query to get environment instances
                    InstanceIdEnvApptierQuery query = new InstanceIdEnvApptierQuery("JE", envId, apptierId);
                    try{
                        query.invokeQuery();

                        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                        	trace.log(TraceLevel.DEBUG, "process: invoked I3 query");
                        }

                        for( Iterator instancesIterator = query.getInstances();
                             instancesIterator.hasNext(); ){

                           InstanceIdEnvApptierQuery.Instance instance =
                                                             (InstanceIdEnvApptierQuery.Instance)instancesIterator.next();
                            if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                            	trace.log(TraceLevel.DEBUG, "queried instance hostName: " +
                                   instance.getHostName() + " jvmiI: " + instance.getJvmId() );
                            }    

                                String name = new StringBuffer( instance.getHostName() ).append( ":").append(instance.getJvmId()).toString();
                                if( cache.isJVMAccessible( instance.getHostName(), instance.getJvmId() )){
                                    // don't add duplicates and hosts:jvms must match the
                                    // filter pattern
                                	
                                    trace.log(TraceLevel.DEBUG, "Performing matching test for instance " + name);
                                    if( (!jvmIds.contains(name)) ){
                                        if (isMatchToFilter(instance.getHostName(), instance.getJvmId(), hostPat, jvmPat, filterStatusStr))
                                           jvmIds.add(name);
                                        
                                        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                                        	trace.log(TraceLevel.DEBUG, "added to jvmIds list: " + name);
                                        }
                                        //only wanted first one
                                        if( firstHostName == null ){
                                        	firstHostName = instance.getHostName();
                                        	firstJvmId = instance.getJvmId();
                                        }
                                    }
                                }
                        }// end for each instance
                    } catch(Exception ex) {
                        trace.log(TraceLevel.ERROR, "Unexpected Exception getting JVM instances", ex);
                    }
                }
            }// end envId != null

            /*
             *   Set the host and JVM: a host/JVM given on the URL takes precedence,
             *   else the one from the time chooser cookie is used.
             */

            if (urlHost != null && urlJvmId != null)
            {
                hostName = urlHost;
                jvmID = urlJvmId;
            }else  if (cookieHost != null && cookieJvmId != null)
            {
                hostName = cookieHost;
                jvmID = cookieJvmId;
            }


            if( jvmIds.size() == 0 ){

                // NOTE: a jvm uri might be specified on the request string that might not
                // be in the jvm list, need to add to the JVM list!
                if (urlHost != null && urlJvmId != null)
                {
                    if( trace.isTraceLevelEnabled( TraceLevel.DEBUG) )
                    	trace.log(TraceLevel.DEBUG,  "no jvmids, found url host and jvm in urlenv list, setting from url as: " + urlHost + ":" + urlJvmId);
                    hostName = urlHost;
                    jvmID = urlJvmId;

                    String name = hostName + ":" + jvmID;
                    if( (cache != null) && cache.isJVMAccessible( hostName, jvmID )){
                        if( isMatchToFilter(hostName, jvmID, hostPat, jvmPat, filterStatusStr) ){
                            jvmIds.add( name );
                        }
                    }else {
                        trace.log(TraceLevel.WARNING, "JVM not accessible for user " + getUserId() + ": " + name);
                        hostName = null;
                        jvmID = null;
                    }
                }else if (cookieHost != null && cookieJvmId != null)
                {
                    if( trace.isTraceLevelEnabled( TraceLevel.DEBUG) )
                    	trace.log(TraceLevel.DEBUG,  "no jvmids, found url host and jvm in cookie, setting from url as: " + urlHost + ":" + urlJvmId);
                    hostName = cookieHost;
                    jvmID = cookieJvmId;

                    String name = hostName + ":" + jvmID;
                    if( (cache != null) && cache.isJVMAccessible( hostName, jvmID )){
                        if( isMatchToFilter(hostName, jvmID, hostPat, jvmPat, filterStatusStr) ){
                            jvmIds.add( name );
                        }
                    }else {
                        trace.log(TraceLevel.WARNING, "JVM not accessible for user " + getUserId() + ": " + name);
                        hostName = null;
                        jvmID = null;
                    }
                }
                else
                {
                    // WARNING: no jvmids queried and there is no url host/jvmid from the request string
                    // and no host and jvmid in the cookie.  Don't assume host and jvm from URL.
                    trace.log(TraceLevel.WARNING, "no jvmids queried, no url host/jvmid and no cookie host/jvmid");
                }
            }else {
                // jvmid's from I3 query
                // set host/jvm from URL first, it is the priority
                if( (urlHost != null && urlJvmId != null) && jvmIds.contains(urlHost + ":" + urlJvmId) )
                {
                    if( trace.isTraceLevelEnabled( TraceLevel.DEBUG ) )
                    	trace.log(TraceLevel.DEBUG, "found url host and jvm in  urlenv list, setting from url as: " + urlHost + ":" + urlJvmId);
                    hostName = urlHost;
                    jvmID = urlJvmId;
                }else if( (cookieHost != null) && (cookieJvmId != null) && jvmIds.contains(cookieHost + ":" + cookieJvmId)){
                    // URL host and jvm not found in list or not on request string, try cookie
                    if( trace.isTraceLevelEnabled( TraceLevel.DEBUG ) )
                    	trace.log(TraceLevel.DEBUG, "found url host and jvm in  cookie , setting from url as: " + cookieHost + ":" + cookieJvmId);
                    hostName = cookieHost;
                    jvmID = cookieJvmId;
                }else {
                    // default to first entry in the list
                    // can't assume cookie/request host/jvm is valid, display first item in the list
                	if (firstHostName != null)
                	{
                        if( trace.isTraceLevelEnabled( TraceLevel.DEBUG ) )
                        	trace.log(TraceLevel.DEBUG,  "url host and jvm not found in jvm env list, setting as: " + firstHostName + ":" + firstJvmId);
                        hostName = firstHostName;
                        jvmID = firstJvmId;	
                	}
                	else
                	{
                        if( trace.isTraceLevelEnabled( TraceLevel.DEBUG ) )
                        	trace.log(TraceLevel.DEBUG,  "jvmId list empty, setting from url as: " + urlHost + ":" + urlJvmId);
                        hostName = urlHost;
                        jvmID = urlJvmId;
                        
                        String name = urlHost + ":" + urlJvmId;
                        if (isMatchToFilter(hostName, jvmID, hostPat, jvmPat, filterStatusStr))
                           jvmIds.add(name);
                	}
                }
            }

            int requestedSlices = slices;
            this.archiveFolder = archiveFolder;

            // If no parameter to pick a slice - use active data (handle the null pointer case)
            if( null == archiveFolder )
                this.archiveFolder = ACTIVE_ARCHIVE_FOLDER;

            if( datasetName != null ){
                namedDataSet = getNamedDataSet( datasetName );

                if( namedDataSet != null ){
                    this.startTime = namedDataSet.getStartTime();
                    this.endTime = namedDataSet.getEndTime();
                    this.archiveFolder = archiveFolder = namedDataSet.getFolder();
                    jvmID = namedDataSet.getJvmId();
                    if( trace.isTraceLevelEnabled( TraceLevel.DEBUG ) )
                    	trace.log(TraceLevel.DEBUG, "jvmId set by named dataset as: " + jvmID);
                }else {
                    addError( new DataModelError( 1000, "The specified named data set '" + datasetName + "' was not found." ));
                }
                if( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                {
                    trace.log( TraceLevel.DIAGNOSTIC, "PROCESS: Found these data times in the Named Data Set START " + this.startTime + "=" + (new Date(this.startTime*1000)) + " END " + this.endTime + "=" + (new Date(this.endTime*1000)) );
                }
            }else if (requestedSlices == 1 && endTime > 0L) {
                // For the single slice view, look up the slice in the slice table and set the start and end time
                //  to the slice times.
                this.endTime = endTime;
                Connection con = null;
                PreparedStatement stmt = null;
                ResultSet rs = null;

                try{
                    String slicesql = DatabaseManager.getResource( "Analysis Agent", "dm1002_find_slice_using_endtime" );
                    if( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                    {
                        trace.log(TraceLevel.DIAGNOSTIC, "Slice dm1002_find_slice_using_endtime SQL: " + slicesql );
                    }
                    con = getConnection();
                    stmt = con.prepareStatement( slicesql );
                    int index = 1;
                    stmt.setString( index++, this.archiveFolder );
                    stmt.setString( index++, hostName );
                    stmt.setString( index++, jvmID );
                    stmt.setLong(index++, this.endTime );
                    rs = stmt.executeQuery();

                    if( rs.next() )
                    {
                        index = 1;
                        long sliceStartTime = rs.getLong( index++ );
                        long sliceEndTime = rs.getLong( index++ );

                        this.startTime = sliceStartTime;
                        this.endTime = sliceEndTime;
                    }else {
                        throw new Exception("Cannot find slice in DB using end time " + this.endTime + " END=" + (new Date(this.endTime*1000)));
                    }
                }catch(Exception sliceex) {
                    trace.log(TraceLevel.WARNING, "Cannot find slice using its end time. This will cause the single slice view to display " +
                     " unexpected data. " + sliceex.getMessage(), sliceex);
                    // This is not a fatal condition.  Data display should proceeed without it.
                    this.endTime = -1;
                    this.startTime = -1;
                }finally {
                    DatabaseManager.close( rs );
                    DatabaseManager.close( stmt );
                    DatabaseManager.close( con );
                }
                if( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                {
                    trace.log( TraceLevel.DIAGNOSTIC, "PROCESS: Found these data times in the Single slice query START " + this.startTime + "=" + (new Date(this.startTime*1000)) + " END " + this.endTime + "=" + (new Date(this.endTime*1000)) );
                }
            }else if( startTime > 0 && endTime > 0 ){
                this.startTime = startTime;
                this.endTime = endTime;
                if( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                {
                    trace.log( TraceLevel.DIAGNOSTIC, "PROCESS: Found these data times in the URL START " + this.startTime + "=" + (new Date(this.startTime*1000)) + " END " + this.endTime + "=" + (new Date(this.endTime*1000)) );
                }
            }else if( requestedSlices > 0 && startTime <=0 && endTime <= 0 ){
                if( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                {
                    trace.log( TraceLevel.DIAGNOSTIC, "PROCESS: Found " + requestedSlices + " requestedSlices in the the URL, default to 1 slice, START " + this.startTime + "=" + (new Date(this.startTime*1000)) + " END " + this.endTime + "=" + (new Date(this.endTime*1000)) );
                }
                requestedSlices = 1;
            }else {
                if( request == null ){
                    if( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                    {
                        trace.log( TraceLevel.DIAGNOSTIC, "PROCESS: Found no time supplied and the Cookie is inaccessible because the HttpRequest is null.  This is expected when we are called from the TimeChooserConfirm and the target is a Time Frame list selection.");
                    }
                    return;
                }

                // USE HTTP.Request COOKIE TIME DATA
                try {
                    // Read the start/end times and archive folder from the UIContext cookie.
                    UIContext context = UIContextHelper.process(request);
                    if (context == null) {
                        throw new Exception("UIContext from cookie is undefined");
                    }

                    TimeFrame tf = context.getTimeFrame();
                    if (tf == null) {
                        throw new Exception("UIContext TimeFrame from cookie is undefined");
                    }
                    this.archiveFolder = context.getArchiveFolder();
                    this.startTime = tf.getStartTime();
                    this.endTime = tf.getEndTime();
                }catch (Exception cookieDataProblem) {
                    // Fall back to the last hour of live data.
                    this.endTime = I3CommonTime.getTime() / 1000; // seconds time
                    if( bean == null )
                        bean = new UITimerBean();
                    this.startTime = bean.getLongDate(UITimerBean.LAST1);
                    requestedSlices = -1;// get them all

                    if( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                    {
                        trace.log( TraceLevel.DIAGNOSTIC, "WARNING Unexpected cookie data " + cookieDataProblem + " Defaulting the UI display to 1 hour.", cookieDataProblem);
                    }
                }
                if( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                {
                    trace.log( TraceLevel.DIAGNOSTIC, "PROCESS: Found these data times in the Cookie START " + this.startTime + "=" + (new Date(this.startTime*1000)) + " END " + this.endTime + "=" + (new Date(this.endTime*1000)) );
                }
            }

            if( false == hasErrors() ){
                // query main table for useful data
                Connection con = null;
                PreparedStatement stmt = null;
                ResultSet rs = null;
                String sql = null;

                try {
                    sql = DatabaseManager.getResource("Analysis Agent", "dm1002");
                    trace.log(TraceLevel.DEBUG, "SQL: " + sql );

                    con = getConnection();
                    stmt = con.prepareStatement( sql );
                    int index = 1;
                    stmt.setString(index++, this.archiveFolder);
                    stmt.setString(index++, hostName);
                    stmt.setString(index++, jvmID);

                    // Query all slices within the chosen time frame.
                    requestedSlices = Integer.MAX_VALUE;// no limit on the slice count

                    stmt.setLong(index++, this.startTime);
                    stmt.setLong(index++, this.endTime);
                    if( trace.isTraceLevelEnabled(TraceLevel.DEBUG) )
                    {
                        trace.log( TraceLevel.DEBUG, "PROCESS: Query requestedSlices = " + requestedSlices + " and data times used in SQL Query are START " + this.startTime + "=" + (new Date(this.startTime*1000)) + " END " + this.endTime + "=" + (new Date(this.endTime*1000)) );
                    }
                    stmt.setLong(index++, requestedSlices);
                    rs = stmt.executeQuery();

                    // process DB rows
                    startTime = -1;
                    endTime   = -1;
                    sliceCount = 0;

                    while( rs.next() ){
                        sliceCount++;
                        index = 1;
                        long sliceID = rs.getLong(index++);
                        long sliceStartTime = rs.getLong( index++ );
                        long sliceEndTime = rs.getLong(index++);
                        if( (sliceCount == 1) ){
                            vendor = rs.getString(index++);
                        }
                        Slice slice = new Slice( sliceID, sliceStartTime, sliceEndTime );
                        this.slices.add( 0, slice );

                        // set start and end times (min,max values)
                        if( sliceCount == 1 ){
                            startTime = sliceStartTime;
                            endTime = sliceEndTime;
                        }else {
                            if( sliceStartTime < startTime ){
                                startTime = sliceStartTime;
                            }else {
                                endTime = sliceEndTime;
                            }
                        }
                        if( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
                        {
                            trace.log( TraceLevel.DIAGNOSTIC, "Data: " + sliceCount + " S " + startTime + " E " + endTime + " ROW START=" + (new Date(sliceStartTime*1000)) + " END=" + (new Date(sliceEndTime*1000)) );
                        }
                    }// end loop through rows for one chosen time frame
                    trace.log( TraceLevel.DEBUG, "Time frame SQL slices query count: " + sliceCount + " S " + startTime + " E " + endTime + " ROW START=" + (new Date(startTime*1000)) + " END=" + (new Date(endTime*1000))  );
                }catch( Exception e ){
                    addError( new DataModelError( 1001, "Failed to query slice information", e ));
                }finally{
                    DatabaseManager.close( rs );
                    DatabaseManager.close( stmt );
                    DatabaseManager.close( con );
                }
            }else {
                trace.log(TraceLevel.WARNING, "hasErrors() == true; skipping data query");
            }// end if no errors

            //Create timeframe collection here
            createTimeFrames( request, String.valueOf( getStartTime() ), 
                                       String.valueOf( getEndTime() ), 
                                       String.valueOf( slices ), 
                                       datasetName, 
                                       archiveFolder );

        }finally {
        	long methodEndTime = System.currentTimeMillis();
        	if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
        		trace.log(TraceLevel.DEBUG, "process() took " + (methodEndTime - methodStartTime) + " ms");
        }
    }


    protected NamedDataSet getNamedDataSet( String name ){
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = DatabaseManager.getResource( "Analysis Agent", "get_named_data_set" );
            con = getConnection();
            stmt = con.prepareStatement(sql);
            stmt.setString(1,name);
            rs = stmt.executeQuery();
            if( !rs.next() ){
                return null;
            }// end if not found

            // process data
            return new NamedDataSet( rs.getString(1),
                                     rs.getLong(2),
                                     rs.getLong(3),
                                     rs.getString(4),
                                     rs.getString(5),
                                     rs.getString(6) );
        }catch( Exception e ){
            addError( new DataModelError( 1001, "Failed to query named data set information", e ));
        }finally {
            DatabaseManager.close( rs );
            DatabaseManager.close( stmt );
            DatabaseManager.close( con );
        }// end catch
        return null;
    }

    protected void createTimeFrames( HttpServletRequest request, 
                                     String lsStartTime, 
                                     String lsEndTime, 
                                     String lsSlices,
                                     String lsDataset, 
                                     String lsArchiveFolder){
        if( trace.isTraceLevelEnabled(TraceLevel.DEBUG) )
        {
            trace.log( TraceLevel.DEBUG, "BEGIN createTimeFrames " );
            trace.log( TraceLevel.DEBUG, "lsStartTime=" + lsStartTime + " lsEndTime= " + lsEndTime + " lsSlices= " + lsSlices + " lsDataset= " + lsDataset + " lsArchiveFolder= " + lsArchiveFolder );
        }

        // If no parameter to pick a slice - use active data (handle the null pointer case)
        if( (null == lsArchiveFolder) || ("".equals(lsArchiveFolder.trim())) ){
            lsArchiveFolder = ACTIVE_ARCHIVE_FOLDER;
        }

        // The first entry is the "loading data" placeholder; the order of the entries below is fixed.
        timeFrames.add( new Timeframe(UITools.getLocalizedResource( "loading_data", "stdinclude", req ) + "                              ","","","" ));
        
        if( bean == null )
            bean = new UITimerBean();

        if( lsStartTime != null && lsEndTime != null &&
            (!"-1".equals(lsStartTime) && !"-1".equals(lsEndTime)) ){
            // Display times on user-specified time
            timeFrames.add( new Timeframe(this.convertTimesToString( lsStartTime, lsEndTime ), lsStartTime, lsEndTime, null));
            if( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
            {
                trace.log(TraceLevel.DIAGNOSTIC, "Adding TimeFrame data (explicit start/end times): " +
                    "lsStartTime != null (" + lsStartTime + ") && lsEndTime != null (" + lsEndTime + ")" +
                    new Timeframe(this.convertTimesToString( lsStartTime, lsEndTime ), lsStartTime, lsEndTime, null));
            }
        }else if( lsDataset != null && namedDataSet != null ){
            // Display times on user-specified dataset time frame
            timeFrames.add( new Timeframe(this.convertTimesToString( namedDataSet.getStartTime(), namedDataSet.getEndTime() ),null,null,null ));
            if( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
            {
                trace.log(TraceLevel.DIAGNOSTIC, "TimeFrame data (if dataset): " + new Timeframe(this.convertTimesToString( namedDataSet.getStartTime(), namedDataSet.getEndTime() ),null,null,null).toString() );
            }
        }else {
            trace.log(TraceLevel.WARNING, "UNEXPECTED Time Frame specified." );
            timeFrames.add( new Timeframe("no_time",null,null,null));
            if( trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC) )
            {
                trace.log(TraceLevel.DIAGNOSTIC, "TimeFrame data (not sure what showing): " + new Timeframe("no_time",null,null,null).toString() );
            }
        }
        long[] t_ary = bean.getDateArray();

        timeFrames.add( new Timeframe("last_hour", new Long(t_ary[UITimerBean.LAST1]).toString(), new Long(t_ary[UITimerBean.NOW]).toString(), null));
        timeFrames.add( new Timeframe("last_4hour", new Long(t_ary[UITimerBean.LAST4]).toString(), new Long(t_ary[UITimerBean.NOW]).toString(), null));
        timeFrames.add( new Timeframe("last_8hour", new Long(t_ary[UITimerBean.LAST8]).toString(), new Long(t_ary[UITimerBean.NOW]).toString(), null));
        timeFrames.add( new Timeframe("last_day", new Long(t_ary[UITimerBean.LAST24]).toString(), new Long(t_ary[UITimerBean.NOW]).toString(), null));
    }

    /**
      * Retrieve a cookie value given the specified name in the TimeChooser coordinated set of cookies.  This unwraps style data
      * which exists in addition to time data in these cookies, for example time chooser and UI Context.
      *
      *  @param  request  HttpServletRequest To read cookies.
      *  @param  i3_param_name String e.g. startTime, example cookie 'startTime~1181758080|endTime~1181764680'
    */
    public static String getCookieI3TimeChooserValue( HttpServletRequest request,
                                         String i3_param_name)
    {
        return getCookieValue( request, "i3-time-chooser", i3_param_name );
    }

    public static String getCookieValue( HttpServletRequest request,
                                         String cookiename,
                                         String i3_param_name)
    {
        if( (request == null) || (cookiename == null ))
            return null;
        try{
            Cookie[] cookies  = request.getCookies();
            if (null != cookies) {
                nextCookie:
                for(int i=0;i<cookies.length;i++) {
                    if( cookiename.equals(cookies[i].getName()) ){
                        String cookievalue = cookies[i].getValue();

                        // Search a 'key~value|key~value' cookie value for the requested parameter.
                        if( i3_param_name != null && cookievalue != null ){
                          java.util.StringTokenizer cookievaluetokenizer = new java.util.StringTokenizer(cookievalue, "|");
                          while( cookievaluetokenizer.hasMoreTokens() ){
                              String param = cookievaluetokenizer.nextToken();
                              if( param == null ){
                                  continue;
                              }
                              java.util.StringTokenizer paramtokenizer = new java.util.StringTokenizer(param, "~");
                              if( paramtokenizer.hasMoreTokens() ){
                                  String key = paramtokenizer.nextToken();
                                  if( key != null && paramtokenizer.hasMoreTokens() ){
                                      String value = paramtokenizer.nextToken();
                                      if( value != null && i3_param_name.equals(key) ){
                                        return value;
                                      }
                                  }
                              }
                          }
                        }else {
                            return cookievalue;
                        }
                        // Parameter not found in this cookie; keep searching the remaining cookies.
                        continue nextCookie;
                    }
                }
            }
            // This method may return 'null' if no value exists for the specified cookie and specified parameter.
            return null;
        }catch(Exception e) {
            e.printStackTrace();
            if( trace.isTraceLevelEnabled(TraceLevel.DEBUG) ){
                trace.log(TraceLevel.DEBUG, "getCookieI3TimeChooserValue " +  e.getMessage(), e );
            }
            return null;
        }
    }

    public static String convertTimesToString(String start, String end)
    {
        return convertTimesToString(Long.parseLong(start), Long.parseLong(end));
    }

    public static String convertTimesToString(long start, long end)
    {
        StringFormatter sf = new StringFormatter();

        StringBuffer sb = new StringBuffer();
        sb.append( sf.getLocalDateTimeI3UXFormat((start * 1000L)) );
        sb.append(" - " );
        sb.append( sf.getLocalDateTimeI3UXFormat((end * 1000L)) );
        return sb.toString();
    }

    /**
     *  This returns the default number of slices to return to the UI,
     *  as set in the configuration.
     */
    public int getDefaultSliceCount(){
        return (Integer.valueOf(BaseServlet.getConfiguration().getRecentData().getSlices()).intValue());
    }

    /**
     * Gets an iterator for the JVM identifiers available for the
     *  current environment.
     * @return the JVM identifiers
     */
    public Iterator getJvmIds()
    {
        return jvmIds.iterator();
    }

    /**
     * Gets an iterator for the available time frames.
     * @return the time frames
     */
    public Iterator getTimeFrames()
    {
        return timeFrames.iterator();
    }

    /**
     * Gets the slice metrics available to the current host/jvm data view.
     * @return the slices
     */
    public Slice[] getSlices()
    {
        if( null == slicesArray){
            slicesArray = (Slice[])slices.toArray( new Slice[slices.size()] );
        }
        return slicesArray;
    }

    /**
     *  @return Long[] of slice IDs in the order of {@link #getSlices()}.
     */
    public Long[] getSlicesIdLongArray()
    {
        if( null == slicesLongArray ){
            Slice[] slicesArray = getSlices();
            slicesLongArray = new Long[slicesArray.length];

            for( int i=0;i<slicesArray.length; ++i ){
                slicesLongArray[i] = new Long( slicesArray[i].getID() );
            }
        }
        return slicesLongArray;
    }

    /**
     * Maps each slice ID to the slice end time.
     */
    public HashMap getSlicesEndTimeMap()
    {
        HashMap idMap = new HashMap();
        Slice[] slicesArray = getSlices();

        for( int i=0;i<slicesArray.length; ++i ){
            idMap.put(new Long( slicesArray[i].getID() ), new Long( slicesArray[i].getEndTime() ));
        }
        return idMap;
    }


    /**
     * Maps each slice ID to the slice start time.
     */
    public HashMap getSlicesStartTimeMap()
    {
        HashMap idMap = new HashMap();
        Slice[] slicesArray = getSlices();

        for( int i=0;i<slicesArray.length; ++i ){
            idMap.put(new Long( slicesArray[i].getID() ), new Long( slicesArray[i].getStartTime() ));
        }
        return idMap;
    }


    /**
     * Obtains the overall start time of the current environment.
     * @return the starting time in seconds
     */
    public long getStartTime()
    {
        return startTime;
    }

    /**
     * Set the Start Time
     */
    public void setStartTime( long startTime )
    {
        this.startTime = startTime;
    }

    /**
     * Obtain the overall end time of the current environment.
     * @return the ending time in seconds
     */
    public long getEndTime()
    {
        return endTime;
    }

    /**
     * Set the End Time
     */
    public void setEndTime( long endTime )
    {
        this.endTime = endTime;
    }

    /**
     * Gets the name data set details. This will be null if the time range is not based
     *  on a named data set.
     * @return the named data set or <code>null</code>
     */
    public NamedDataSet getNamedDataSet()
    {
        return namedDataSet;
    }

    /**
     * The actual number of seconds worth of data in the model. The actual duration
     *  can be smaller than the end time - start time if the data model as a whole
     *  contains slice information which overlaps in the time axis.
     * @return the actual duration in seconds
     */
    public long getActualDuration()
    {
        if( actualDuration == -1 )
        {
            actualDuration = 0;
            Slice[] slices = getSlices();
            for( int i=0; ((slices != null) && i<slices.length); i++ )
            {
                actualDuration += (slices[i].getEndTime() - slices[i].getStartTime());
            }
        }
        return actualDuration;
    }

    /**
     * The theoretical number of seconds worth of data in the model.
     */
    public long getDuration()
    {
        return endTime - startTime;
    }

    /**
     * Obtains the currently selected host name.
     * @return the host name
     */
    public String getHostName()
    {
        return hostName;
    }

    /**
     * Sets the host name to be used in this model.
     * @param hostName the host name value to use
     */
    protected void setHostName( String hostName )
    {
        this.hostName = hostName;
    }

    /**
     * Obtains the currently selected JVM identifier.
     * @return the JVM identifier
     */
    public String getJvmId()
    {
        return jvmID;
    }

    /**
     * Sets the JVM identifier to use in this model.
     * @param jvmID the JVM identifier to use
     */
    protected void setJvmId( String jvmID )
    {
        this.jvmID = jvmID;
    }

    /**
     * Gets the current archive folder.
     * @return the archive folder
     */
    public String getArchiveFolder()
    {
        return archiveFolder;
    }

    /**
     * Gets the vendor name for slice data.
     * @return the vendor name
     */
    public String getVendor()
    {
        return vendor;
    }

    /**
     * Gets the slice count.
     * @return the slice count
     */
    public int getSliceCount()
    {
        return sliceCount;
    }

    // inherited javadoc
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "SingleJVMTimeBasedModel [" );
        sb.append( startTime ).append(",");
        sb.append( endTime ).append(",");
        sb.append( hostName ).append(",");
        sb.append( jvmID ).append(",");
        sb.append( archiveFolder ).append("]");

        return sb.toString();
    }

    /**
     * A bean class for slice information.
     */
    public class Slice
        implements Comparable
    {
        private long id = 0L;
        private long startTime = 0L;
        private long endTime = 0L;

        /**
         * Constructor.
         * @param id slice identifier
         * @param startTime slice start time
         * @param endTime slice end time
         */
        protected Slice(long id, long startTime, long endTime )
        {
            this.id = id;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        /**
         * Gets the slice identifier.
         * @return the slice identifier
         */
        public long getID()
        {
            return id;
        }

        /**
         * Gets the slice start time.
         * @return the start time
         */
        public long getStartTime()
        {
            return startTime;
        }

        /**
         * Gets the slice end time.
         * @return the end time
         */
        public long getEndTime()
        {
            return endTime;
        }

        /**
         * Gets the slice duration in seconds.
         * @return the duration
         */
        public long getDuration()
        {
            return endTime - startTime;
        }

        // javadoc inherited
        public int compareTo( Object o )
        {
            Long l = (Long)o;
            long lid = l.longValue();
            long rid = getID();
            if( lid > rid )
            {
                return 1;
            }else if( lid < rid )
            {
                return -1;
            }
            return 0;
        }
    }// end class Slice

    public class Timeframe {
        private String name;
        private String startTime;
        private String endTime;
        private String slices;

        public Timeframe(String name, String startTime, String endTime, String slices) {
            this.name = name;
            if (startTime != null) {
                this.startTime = startTime;
            } else {
                this.startTime = "";
            }
            if (endTime != null) {
                this.endTime = endTime;
            } else {
                this.endTime = "";
            }
            if (slices != null) {
                this.slices = slices;
            } else {
                this.slices = "";
            }
        }

        public String getName() {
            return this.name;
        }
        public String getStartTime() {
            return this.startTime;
        }
        public String getEndTime() {
            return this.endTime;
        }
        public String getSlices() {
            return this.slices;
        }

        public String toString() {
            String tfdata = "TimeFrame data: " +
                                this.name + " --> " +
                                this.startTime + " --> " +
                            	this.endTime + " --> " +
                            	this.slices + "\n";
        	return tfdata;        	
        }
	}

    /**
     * @return application server metric count for all resources within a vendor / server type
     * for a summary (of multiple) JVM views.
     */
    public int getAppSvrMetricsCount()
    {
        return summaryAppSvrMetricsCount;
    }

    /**
     * Queries the application server metric count for the current vendor.
     */
    protected void queryAppSvrMetricsCount()
    {
    	boolean debug = trace.isTraceLevelEnabled( TraceLevel.DEBUG );
    	boolean verbose = trace.isTraceLevelEnabled( TraceLevel.VERBOSE );
 		long startTime = System.currentTimeMillis();
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        summaryAppSvrMetricsCount = 0;

        try {
            con = getConnection();
            String sql = DatabaseManager.getResource( "Analysis Agent", "dm2024" );

            if( verbose )
            { 
            	trace.log( TraceLevel.VERBOSE,"queryAppSvrMetricsCount with SQL: " + sql );
            	trace.log( TraceLevel.VERBOSE,"Using SQL params vendor: " + getVendor() );
            }

            stmt = con.prepareStatement( sql );

            int index = 1;
            stmt.setString( index++, getVendor() );

            rs = stmt.executeQuery();
            if( rs.next() ){
                index = 1;
                summaryAppSvrMetricsCount=rs.getInt(index++);
            }// end if
        }catch( Exception sqle ){
            addError( new DataModelError( 0L, sqle ));
        }finally {
            DatabaseManager.close( rs );
            DatabaseManager.close( stmt );
            DatabaseManager.close( con );
        }
        long endTime = System.currentTimeMillis();
        if( debug )
        	trace.log( TraceLevel.DEBUG, "queryAppSvrMetricsCount took " + (endTime-startTime) + " ms" );
    }
    
    /**
     * Check if the host name and JVM tests match the filters. The host and JVM name arguments
     * must match the host and jvm filters returning true or have a null filter argument.
     * The host/jvm pattern filters or jvm status filter will return false when the host name and JVM name 
     * arguments do not match.
     * 
     * @param hostName  the host name to test.
     * @param jvmID     the jvm name to test.
     * @param hostPattern   the host name filter pattern
     * @param jvmPattern    the jvm name filter pattern
     * @param filterStatusStr   the status filter
     * 
     * @return <code>true</code> when the host, jvm and status match the filter
     */
    private boolean isMatchToFilter(String hostName, String jvmID, Pattern hostPattern, Pattern jvmPattern, String filterStatusStr)
    {
    	Matcher hostMatcher = null;
    	Matcher jvmMatcher = null;
    	boolean statusMatch = true;

    	if (hostPattern != null)
    		hostMatcher = hostPattern.matcher(hostName);
    	if (jvmPattern != null)
    		jvmMatcher = jvmPattern.matcher(jvmID);
    	if ((filterStatusStr != null) && filterStatusStr.equals(ACTIVE_ONLY_STATUS))
    	{
            try{
                JvmStatus status = CollectorStatusCache.getInstance().getJvmStatus( hostName, jvmID );
                
                if ((status == null) || (status.isUp() != true))
                	statusMatch = false;
            } catch(Exception ex) {
                trace.log(TraceLevel.ERROR, "Unexpected Exception getting JVM status", ex);
            }
    	}
    	
    	if (((hostMatcher == null) || ((hostMatcher != null) && hostMatcher.find())) &&
    		((jvmMatcher == null) || ((jvmMatcher != null) && jvmMatcher.find())) &&
    		(statusMatch == true))
    		return true;
    	else
    		return false;
    }
}
