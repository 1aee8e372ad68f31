package com.sydalia.javaperf.ixp.service;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.db.DatabaseManager;
import com.sydalia.javaperf.ixp.ConnectException;
import com.sydalia.javaperf.ixp.InstrumentationType;
import com.sydalia.javaperf.ixp.IxpStaticServices;
import com.sydalia.javaperf.ixp.QueryFilter;
import com.sydalia.javaperf.ixp.SortFilter;
import com.sydalia.javaperf.ixp.SurveyColumnType;
import com.sydalia.javaperf.ixp.interfaces.IInstrumentationChange;
import com.sydalia.javaperf.ixp.interfaces.ISurveyData;
import com.sydalia.javaperf.ixp.interfaces.ISurveyDataQuery;
import com.sydalia.javaperf.ixp.interfaces.ISurveyDataService;
import com.sydalia.javaperf.ixp.interfaces.ISurveyQueryResult;
import com.sydalia.javaperf.ixp.util.InstrumentationWriter;
import com.sydalia.javaperf.lib.config.ConfigPlugIn;
import com.sydalia.javaperf.lib.config.JVMConfiguration;
import com.sydalia.javaperf.runtime.ClassInstanceData;
import com.sydalia.javaperf.runtime.ClientType;
import com.sydalia.javaperf.runtime.RuntimeAgent;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.ConfigManager;
import com.sydalia.javaperf.util.JvmIdUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class encapsulating business logic around instrumentation changes and performance queries.
 */
public class SurveyDataServiceImpl implements ISurveyDataService {

    /** Trace for this class. */
    public static final Trace trace = Trace.getInstance(SurveyDataServiceImpl.class);

    /** Exception message when connection fails. */
    private static final String CANT_CONNECT_TO_JVM_MESSAGE = "connection_exception_message";
    /** System or Bootstrap Property that denotes whether or not IXP should connect directly. */
    private static final String IXP_BYPASS_CHANNEL = "indepth.j2ee.ixp.directconnect";
    /** System or Bootstrap Property that denotes the port IXP using the direct connect attempts to use. */
    private static final String RUNTIME_AGENT_PORT = "indepth.j2ee.runtime.runtimeAgent.port";

    /**
     * Port used for the direct connection when the bootstrap property gives none.
     */
    private static final int RUNTIME_AGENT_PORT_DEFAULT = 20764;
    /** The JDBC Connection Pool to use for the Analysis Agent. */
    public static final String ANALYSIS_AGENT_POOL = "Analysis Agent";

    /** Cached query results, keyed by host name and JVM id. */
    private HashMap currentResultsMap;

    /** Whether or not the query has finished (i.e., come back from the remote JVM). */
    private boolean finished;

    /**
     * Default constructor.
     */
    public SurveyDataServiceImpl() {
        finished = false;
    }

    /**
     * Encapsulates the calling of all logic to
     * communicate instrumentation changes to the remote JVM
     * and to communicate back the new results of the basic query.
     *
     * @param instrumentationChanges the instrumentation changes
     * @param query the query containing timefilter information
     *
     * @return the new results
     *
     * @throws ConnectException if anything fails
     */
    public ISurveyQueryResult applyInstrumentationChanges(List instrumentationChanges,
                                                          ISurveyDataQuery query) throws ConnectException {
        // Every change is collected here, including ones of an unknown type, so the caller gets
        // back one reply per change it sent.
        ArrayList changeReplies = new ArrayList();

        ISurveyQueryResult resultsOfQuery = null;

        // A null change list applies nothing, but the cache is still cleared, the results
        // re-queried and the configuration written below.
        if (instrumentationChanges != null) {
            Iterator iter = instrumentationChanges.iterator();
            while (iter.hasNext()) {
                // Declared final because the anonymous listeners below capture it and set its
                // success flag when the remote JVM replies.
                final IInstrumentationChange change = (IInstrumentationChange) iter.next();

                // If the caller instrumentation type, set the settings within the remote JVM
                if (InstrumentationType.CALLER.id.equalsIgnoreCase(change.getInstrumentationType())) {
                    setCallerConditionalEnabledWithinJvm(change, query,
                            new RuntimeAgent.SetCallerConditionalEnabledListener() {
                                public void receivedMethodData(String className,
                                                               String methodName,
                                                               String signature,
                                                               String classNameOfCallee,
                                                               String methodNameOfCallee,
                                                               String signatureOfCallee,
                                                               boolean enabled) {
                                    // A change counts as applied only when the state the JVM
                                    // reports equals the state that was requested.
                                    change.setChangeAppliedSuccessfully(
                                            change.isInstrumentationEnabled()
                                                    == enabled);
                                    System.err.println("Enabled" + enabled);
                                    trace.log(TraceLevel.DEBUG, "receivedMethodData: "
                                            + className + ","
                                            + methodName + ","
                                            + signature + ","
                                            + classNameOfCallee + ","
                                            + methodNameOfCallee + ","
                                            + signatureOfCallee + ","
                                            + enabled);
                                }
                            }
                    );
                } else if (InstrumentationType.CALLEE.id.equalsIgnoreCase(change.getInstrumentationType())) {
                    // If the callee instrumentation type, set the settings within the remote JVM
                    setCalleeConditionalEnabledWithinJvm(change, query,
                            new RuntimeAgent.SetCalleeConditionalEnabledListener2() {
                                // The remote JVM reports the callee state as two ints, which are
                                // turned into one flag below.
                                public void receivedMethodData(String className,
                                                               String methodName,
                                                               String signature,
                                                               int not,
                                                               int enabled) {
                                    // PrimID is enabled is != 0 but NOTVal is == 0
                                    // PrimID is disabled if != 0 but NOTVal is != 0
                                    // There could be other cases, but that should be the most common
                                    boolean determinedEnabled = false;
                                    // Decoding examples: not=0 and enabled=5 gives true; enabled=0
                                    // gives false whatever not is; not=3 and enabled=5 matches
                                    // neither branch and keeps the starting value of false.
                                    if ((not + enabled) == 0 || enabled == 0) {
                                        determinedEnabled = false;
                                    } else if ((not + enabled) == 0 || not == 0) {
                                        determinedEnabled = true;
                                    }

                                    change.setChangeAppliedSuccessfully(
                                            change.isInstrumentationEnabled()
                                                    == determinedEnabled);
                                    System.err.println("Enabled" + enabled);
                                    trace.log(TraceLevel.DEBUG, "receivedMethodData: "
                                            + className + ","
                                            + methodName + ","
                                            + signature + ","
                                            + enabled);
                                }
                            }
                    );
                } else {
                    trace.log(TraceLevel.WARNING, "instrumentation type: " + change.getInstrumentationType()
                            + " not understood in applyInstrumentationChanges");
                }
                // Added after the remote call whatever its outcome, so a change whose call failed
                // is still returned, with its success flag left as the call found it.
                changeReplies.add(change);
            }
        }

        // Clear the results (to ensure the newest results are returned from the remote JVM)
        clearCurrentResults(query);

        // Ensure the return results are the newest values
        resultsOfQuery = querySurveyData(query);

        // Ensure the return results have the proper override value
        saveTheIXPChanges(query);

        if (changeReplies != null) {
            // The replies are attached after the configuration is written, so the returned result
            // carries both the fresh data and the per-change outcome.
            resultsOfQuery.setInstrumentationChanges(changeReplies);
        }

        return resultsOfQuery;
    }

    /**
     * Resets the baselines of all survey counters for the JVM and returns the new results.
     *
     * @param query a query encapsulating the information about the JVM.
     *
     * @return the clear survey result
     *
     * @throws ConnectException if we're unable to connect to the JVM.
     */
    public ISurveyQueryResult clearAllSurveyCounters(ISurveyDataQuery query) throws ConnectException {

        // Ensure all the current baselines reset
        clearAllSurveyCounters(IxpStaticServices.getInstance().getMethods(
                query.getHostName(),
                query.getJvmId())
        );

        // Set the current time as the time the current baseline started.
        IxpStaticServices.getInstance().updateBaselinesUpdatedTime();

        // Return the new results of this query, after ensuring the results are the most current.
        return querySurveyData(query);
    }

    /**
     * Handles calling all of the business logic to return query results
     * from a currently-running profiled application specified by the query.
     *
     * @param query the query object encapsulating the information
     *              about the application from which to fetch the results.
     *
     * @return the survey query results.
     *
     * @throws ConnectException if we're unable to connect to the JVM.
     */
    public ISurveyQueryResult querySurveyData(ISurveyDataQuery query) throws ConnectException {

        // Get the newest results on this filtered query
        ISurveyQueryResult filteredResult = createFilteredSurveyResult(getCurrentResults(query), query);

        return filteredResult;
    }

    /**
     * Get the most up-to-date survey query results from a JVM.
     *
     * @param query the query encapsulating the information about the JVM
     *
     * @return the query results
     *
     * @throws ConnectException if connnection fails
     * @throws MalformedURLException if the passed in strings are malformed
     */
    protected ISurveyQueryResult getSurveyResultFromRemoteJvm(ISurveyDataQuery query) throws ConnectException,
            MalformedURLException {

        // The list holds whatever the listener collected during the remote call.
        List classInstanceData = queryRemoteJvm(query);

        // If the ClassInstanceData is not found, assume we can't connect to this JVM
        if (classInstanceData == null || classInstanceData.size() == 0) {
            // An empty reply is treated the same as an unreachable JVM.
            throw new ConnectException(CANT_CONNECT_TO_JVM_MESSAGE);
        } else {
            // The methods are built for this host and JVM pair, so they line up with the cache key
            // used in getCurrentResults.
            List methods = MethodFactory.getInstance().createMethods(query.getHostName(),
                    query.getJvmId(), classInstanceData);

            return createSurveyResult(query, methods);

        }
    }

    /**
     * Returns the proper JVMID to be used when constructing the connect string
     */
    protected String extractProperJvmId(String queryJvmId) {
        // The channel connect string needs the JVM id in its underscore form.
        return com.sydalia.javaperf.util.JvmIdUtils.getIdWithUnderScore(queryJvmId);
    }

    /**
     * Communicates with the remote JVM to set the callee instrumentation conditionals.
     *
     * @param change information about the change
     * @param query the query used to determine which JVM to communicate with
     * @param listener the listener listening for the completion of the event being sent over the pipe
     */
    private void setCalleeConditionalEnabledWithinJvm(
            IInstrumentationChange change,
            ISurveyDataQuery query,
            com.sydalia.javaperf.runtime.RuntimeAgent.SetCalleeConditionalEnabledListener2 listener) {

        try {

            // Remember the results contain all instrumented method names, find and update the one involved in this event
            com.sydalia.javaperf.util.Pattern[] id = null;

            id = new com.sydalia.javaperf.util.Pattern[1];
            // Only one pattern is sent, built from the change's unique id.
            id[0] = new com.sydalia.javaperf.util.Pattern(getPatternUsingUniqueId(query, change.getUniqueId()));

            trace.log(TraceLevel.VERBOSE, "Id: " + id[0]);

            long start = System.currentTimeMillis();

            // The listener passed in receives the JVM's reply and sets the change's success flag.
            getRuntimeAgent(query).setCalleeConditionalEnabled(
                    id,
                    com.sydalia.javaperf.runtime.CalleeConditionalType.LOGGING,
                    change.isInstrumentationEnabled(),
                    listener
            );

            long end = System.currentTimeMillis();

            trace.log(TraceLevel.INFO, "Changing the callee instrumentation within the remote JVM took: "
                    + ((end - start) / 1000.0) + " seconds");

        } catch (Throwable unexpected) {
            // Any failure is only logged. The caller is not told, and the change's success flag is
            // not set here.
            trace.log(TraceLevel.ERROR, "Error updating conditional within the JVM. ", unexpected);
        }
    }

    /**
     * Communicates with the remote JVM to set the caller instrumentation conditionals.
     *
     * @param change information about the change
     * @param query the query used to determine which JVM to communicate with
     * @param listener the listener listening for the completion of the event being sent over the pipe
     */
    private void setCallerConditionalEnabledWithinJvm(
            IInstrumentationChange change,
            ISurveyDataQuery query,
            com.sydalia.javaperf.runtime.RuntimeAgent.SetCallerConditionalEnabledListener listener) {

        try {

            // Remember the results contain all instrumented method names, find and update the one involved in this event
            com.sydalia.javaperf.util.Pattern[][] id = null;

            // This is one pair. [0][0] is the calling context and [0][1] is the method being
            // changed.
            id = new com.sydalia.javaperf.util.Pattern[1][2];
            id[0][0] = new com.sydalia.javaperf.util.Pattern(
                    getPatternUsingUniqueId(query, change.getCallingContextUniqueId())
            );
            id[0][1] = new com.sydalia.javaperf.util.Pattern(
                    getPatternUsingUniqueId(query, change.getUniqueId())
            );

            trace.log(TraceLevel.VERBOSE, "Context: " + id[0][0]);
            trace.log(TraceLevel.VERBOSE, "Id: " + id[0][1]);

            long start = System.currentTimeMillis();

            getRuntimeAgent(query).setCallerConditionalEnabled(
                    id,
                    com.sydalia.javaperf.runtime.CallerConditionalType.LOGGING,
                    change.isInstrumentationEnabled(),
                    listener
            );

            long end = System.currentTimeMillis();

            trace.log(TraceLevel.INFO, "Changing the caller instrumentation within the remote JVM took: " + ((end - start) / 1000.0) + " seconds");

        } catch (Throwable unexpected) {
            trace.log(TraceLevel.ERROR,
                    "Error updating conditional within the JVM. ", unexpected);
        }
    }

    /**
     * Get the current local copy of the results from the JVM specified by the query.
     *
     * @param query the query encapsulating the information about the JVM
     *
     * @return the query results
     *
     * @throws ConnectException if connection fails
     */
    private ISurveyQueryResult getCurrentResults(ISurveyDataQuery query) throws ConnectException {
        ISurveyQueryResult retVal = null;

        try {
            // Holding the map lock makes the cache check, the restart handling and the remote
            // fetch one step for each caller of this instance.
            synchronized (getCurrentResultsMap()) {

                // Check to see whether the most up to date results for this JVM
                // has been saved already, if not, query the remote JVM for that information
                boolean jvmRestarted = jvmHasRestarted(query.getHostName(), query.getJvmId());
                // The cache key is "host:jvmId", for example "srv1:7_0". clearCurrentResults must
                // build exactly the same key.
                if (getCurrentResultsMap().containsKey(query.getHostName() + ":" + query.getJvmId()) && !jvmRestarted) {
                    retVal = (ISurveyQueryResult) getCurrentResultsMap().get(query.getHostName() + ":" + query.getJvmId());
                } else {
                    if (jvmRestarted) {
                        // After a restart the cached result, the method hash and the baselines are
                        // all dropped before the fresh fetch. Without this, old counters would mix
                        // with the new ones.
                        clearCurrentResults(query);
                        IxpStaticServices.getInstance().resetBaselineValues(query.getHostName(), query.getJvmId());
                    }

                    // If this throws ConnectException, nothing is stored, so the next call tries
                    // the remote JVM again.
                    retVal = getSurveyResultFromRemoteJvm(query);

                    getCurrentResultsMap().put(query.getHostName() + ":" + query.getJvmId(), retVal);
                }
            }
        } catch (MalformedURLException e) {
            // A malformed connect string is reported to callers as a connection failure.
            throw new ConnectException(CANT_CONNECT_TO_JVM_MESSAGE);
        }

        return retVal;
    }

     /**
     * Returns a reference to the query results map, creating it if necessary.
     *
     * @return HashMap reference to results map
     */
    private HashMap getCurrentResultsMap() {
        // The map is created on first use. Every access goes through this getter.
        if (currentResultsMap == null) {
            currentResultsMap = new HashMap();
        }
        return currentResultsMap;
    }

    /**
     * Convenience method to get the real method name using the unique ID.
     *
     * @param query the query encapsulating the JVM information
     * @param id the unique id
     *
     * @return the internal name of the method with the same unique id.
     */
    private String getPatternUsingUniqueId(ISurveyDataQuery query, String id) {
        Method method = IxpStaticServices.getInstance().getMethodFromHash(query.getHostName(),
                query.getJvmId(),
                id);

        // The internal name is sent to the remote JVM as the match pattern.
        if (method != null) {
            return method.getInternalName();
        } else {
            trace.log(TraceLevel.INFO, "Method not found in hash. Using the ID itself: " + id);
            // If the id is not known, the raw id followed by "*" is sent as the pattern instead.
            return id + "*";
        }
    }

    /**
     * Get the runtime agent for the JVM specified by the query object.
     *
     * @param query the query encapsulating the JVM information.
     *
     * @return the runtime agent.
     *
     * @throws MalformedURLException if any of the string info is corrupt.
     */
    private RuntimeAgent getRuntimeAgent(ISurveyDataQuery query) throws MalformedURLException {
        boolean useDirectConnect = false;
        // The default used when neither the system settings nor collector.xml give a port.
        int port = RUNTIME_AGENT_PORT_DEFAULT;

        // If the direct connect option is provided directly through system props, just use those (for now)
        if ("TRUE".equalsIgnoreCase(BootstrapProperties.getInstance()
                .getProperty(IXP_BYPASS_CHANNEL))) {
            // A non-numeric port property makes parseInt throw NumberFormatException, which is not
            // caught here.
            port = Integer.parseInt(BootstrapProperties.getInstance()
                    .getProperty(RUNTIME_AGENT_PORT,
                            String.valueOf(RUNTIME_AGENT_PORT_DEFAULT)));
            trace.log(TraceLevel.WARNING, "IXP direct connect settings specified in collector.xml " +
                    "are overridden by -Dindepth.j2ee.ixp.directconnect and -Dindepth.j2ee.runtimeAgent.port system properties");
            useDirectConnect = true;
        }
        // Otherwise use the directconnect settings in collector.xml
        else {
            try {
                String jvmId = query.getJvmId();

                // Build up the location to the information about the JVM
                String configDir =
                        ConfigManager.getGlobalConfigDirectoryName()
                                + File.separator +
                                JvmIdUtils.stripUnderScoreZeroFromJvmId(jvmId);

                // Get the configuration object
                JVMConfiguration jvmConfig =
                        ConfigPlugIn.getInstance().createJVMConfiguration(
                                new File(configDir, "collector.xml"), jvmId);

                // A configuration that is missing or has direct connect disabled keeps the default
                // port.
                if (jvmConfig != null && jvmConfig.getIXPDirectConnectEnabled()) {
                    port = jvmConfig.getIXPDirectConnectPort();
                    useDirectConnect = true;
                }
            } catch (Exception e) {
                // Reading collector.xml can fail. In that case the error is logged and the default
                // port is kept.
                trace.log(TraceLevel.ERROR, "Error when getting IXP direct connect info", e);
            }
        }

        // The direct connection is always attempted, whatever the settings above say
        useDirectConnect = true;

        // Connect directly
        if (useDirectConnect) {
            try {
                trace.log(TraceLevel.INFO, "Getting runtime agent using a direct connect");
                // Only UnknownHostException falls through to the channel connect below. Any other
                // failure from connect goes back to the caller.
                return RuntimeAgent.connect(
                        InetAddress.getByName(query.getHostName()),
                        port, ClientType.IXP);

                // Worst case using this port, switch to channel connect
            } catch (UnknownHostException uhe) {
                trace.log(TraceLevel.WARNING, "Host provided cannot be located.  " +
                        "Defaulting to the channel connect.", uhe);
            }
        }

        // Fall back to the channel connection
        String jvm = extractProperJvmId(query.getJvmId());

        String connectString = "jvm:j2c://" + query.getHostName() + ":" + query.getCollectorPort() +
                "/" + jvm + "/com.sydalia.javaperf.runtime.RuntimeAgent";

        trace.log(TraceLevel.DEBUG, "Getting runtime agent with connect string: " + connectString);

        return RuntimeAgent.connect(connectString, ClientType.IXP);
    }

    /**
     * Ensures that all filter types are handled for this
     * result.
     *
     * @param result the result to apply the filters to
     * @param filters the filters to apply
     */
    private void applyFilter(ISurveyQueryResult result, List filters) {
        // A null filter list leaves the result unchanged. Null entries in the list are skipped.
        if (filters != null) {
            Iterator iter = filters.iterator();
            while (iter.hasNext()) {
                Object filter = iter.next();

                if (filter != null) {
                    if (filter instanceof QueryFilter) {
                        applyFilter(result, (QueryFilter) filter);
                    } else if (filter instanceof SortFilter) {
                        applyFilter(result, (SortFilter) filter);
                    }

                    else {
                        // Filters of any other type are ignored rather than failing the query.
                        trace.log(TraceLevel.WARNING, "Filter type not recognized: " + filter + " Dropping it;");
                    }
                }
            }
        }
    }

    /**
     * Validates the filter is applicable before applying to result.
     *
     * @param results the list of survey data objects
     * @param filter the QueryFilter to apply
     */
    private void applyFilter(List results, QueryFilter filter) {
        SurveyColumnType column = filter.getColumn();

        // Depth-first search for results that don't have anything
        // left after the top level has completed
        for (int i = results.size() - 1; i >= 0; i--) {
            ISurveyData data = (ISurveyData)results.get(i);
            boolean passesFilter = false;

            passesFilter = applyFilter(column, data, filter);

            // The top level is not completely represented within the DB, there
            // may exist invocations that are only represented under the instruments
            // or they hang out as raw invocations not associated to an instrument that
            // hang out as top level invocations, therefore the next two if statements
            // assume that in reality more data exists within those structures

            // If the top-level items pass, that's not enough, the lower levels
            // of the hierarchy must be considered. ALSO
            // sometimes when filtering, the top-level invocations disappear, but what is
            // shown are the lower-level invocations, in this case they must be promoted up
            // to the top
            if ( (!passesFilter || data.getDataType().equals("invocation-type") || filter.getColumn().equals(SurveyColumnType.INSTRUMENTATION_ENABLED)) && data.hasChildren()) {
                // The recursion removes non-matching children from the same list in place. The
                // parent then survives only if at least one child is left, so a matching
                // descendant keeps its whole path to the top.
                applyFilter(data.getChildren(), filter);
                // If even one child passed the filter, promote the child up, otherwise it will disappear
                if (!data.hasChildren()) {
                    passesFilter = false;
                } else {
                    passesFilter = true;
                }
            }

            // If no match is found, drop this node from the resultset
            if (!passesFilter) {
                // Removes the node from the cloned result only; the cached original is left
                // untouched.
                results.remove(i);
            }
        }
    }

    /**
     * Ensures there are results, then calls the private method.
     *
     * @param result the result to apply the filter to.
     * @param filter the QueryFilter to apply
     */
    private void applyFilter(ISurveyQueryResult result, QueryFilter filter) {
        List results = result.getResults();
        applyFilter(results, filter);
    }

    /**
     * Applies the proper attribute filter to the node.
     * This is done to separate out some of the logic
     * to make the code easier to read.
     *
     * @param column the type of column to filter on.
     * @param data the data column to filter
     * @param filter the filter to apply
     *
     * @return true if the node passed, false otherwise.
     */
    private boolean applyFilter(SurveyColumnType column, ISurveyData data, QueryFilter filter) {
        boolean passesFilter = false;
        // Each column reads its own value from the node. A column that is not listed here returns
        // false, and every node is then dropped.
        if (column == SurveyColumnType.CALLEE_SEQUENCE) {
            int seq = data.getCalleeSequence();
            passesFilter = filter.applyFilter(seq);
        } else if (column == SurveyColumnType.INVOCATION_COUNT) {
            long count = data.getCumulativeInvocationCount();
            passesFilter = filter.applyFilter(count);
        } else if (column == SurveyColumnType.LAST_CHANGED_BY) {
            String changedBy = data.getLastChangedBy();
            passesFilter = filter.applyFilter(changedBy);
        } else if (column == SurveyColumnType.NAME) {
            String name = data.getDisplayName();
            passesFilter = filter.applyFilter(name);
        } else if (column == SurveyColumnType.RESPONSE_TIME) {
            long respTime = data.getCumulativeResponseTime();
            passesFilter = filter.applyFilter(respTime);
        } else if (column == SurveyColumnType.WORK_TIME) {
            long workTime = data.getCumulativeWorkTime();
            passesFilter = filter.applyFilter(workTime);
        } else if (column == SurveyColumnType.INSTRUMENTATION_TYPE) {
            String type = data.getInstrumentationType();
            passesFilter = filter.applyFilter(type);
        } else if (column == SurveyColumnType.INVOCATION_TYPE) {
            // INVOCATION_TYPE is matched against the instrumentation type, the same value
            // INSTRUMENTATION_TYPE uses.
            String type = data.getInstrumentationType();
            passesFilter = filter.applyFilter(type);
        } else if (column == SurveyColumnType.INSTRUMENTATION_ENABLED) {
            boolean enabled = data.isInstrumentationEnabled();
            passesFilter = filter.applyFilter(enabled);
        }
        return passesFilter;
    }

    /**
     * Ensure the type is valid then apply the sort.
     *
     * @param result to apply the sort to
     * @param sort the SortFilter
     */
    private void applyFilter(ISurveyQueryResult result, com.sydalia.javaperf.ixp.SortFilter sort) {
        if (sort != null) {
            sort.applyFilter(result);
        }
    }

    /**
     * Ensure the type is valid then apply the paging.
     *
     * @param result the result
     * @param paging the paging filter
     */
    private void applyFilter(ISurveyQueryResult result, com.sydalia.javaperf.ixp.PagingFilter paging) {
        if (paging != null) {
            paging.applyFilter(result);
        }
    }


    /**
     * Helper method for reseting baseline values.  Ensure that after
     * resetting the baselines, everything is still synchronized.
     *
     * @param list list to reset the values of.
     */
    private void clearAllSurveyCounters(List list) {
        // The list is locked so no other thread changes it while every method's baseline is reset.
        synchronized (list) {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Method method = (Method) iter.next();
                if (method != null) {
                    method.setBaselineValues();
                }
            }
        }
    }

    /**
     * Ensures whenever clear survey is called that the truly up-to-date data
     * is provided.
     *
     * @param query the query identifying the JVM whose cached results are dropped
     */
    private void clearCurrentResults(ISurveyDataQuery query) {
        // The method hash is reset together with the cached result, so pattern lookups are rebuilt
        // from the next fetch.
        IxpStaticServices.getInstance().resetMethodHash(query.getHostName(), query.getJvmId());
        if (getCurrentResultsMap().containsKey(query.getHostName() + ":" + query.getJvmId())) {
            getCurrentResultsMap().remove(query.getHostName() + ":" + query.getJvmId());
        }
    }

    /**
     * Helper method for creating a deep clone of the results, with the
     * filters of the query applied.
     *
     * @param currentResults the current results.
     * @param query the current query.
     *
     * @return the filtered clone of the results.
     */
    private ISurveyQueryResult createFilteredSurveyResult(ISurveyQueryResult currentResults,
                                                          ISurveyDataQuery query) {
        // Clone the results so we haven't messed up any of the local survey result information
        SurveyQueryResult newResult = (SurveyQueryResult) currentResults.clone();

        // With a null query the result is an unfiltered clone.
        if (query != null) {
            // Update the results based on any information specific to the query (i.e. recalc
            // cumulative sums within the hierarchy.
            newResult.updateResultsBasedOnQuery(query);

            // The order matters. Rows are filtered first, root totals are then recomputed from
            // what is left, and only after that are the rows sorted and paged, so paging works on
            // the filtered, sorted rows.
            applyFilter(newResult, query.getQueryFilters());
            newResult.recalculateRootValues();
            applyFilter(newResult, query.getSortFilters());
            applyFilter(newResult, query.getPagingFilter());
        }

        return newResult;
    }

    /**
     * Convenience method for creating the results.
     *
     * @param query the query - used to determine the title of the top-level node.
     * @param methods the list of methods - - these methods are implicitly associated to the top-level node.
     */
    private ISurveyQueryResult createSurveyResult(ISurveyDataQuery query, List methods) {
        return new SurveyQueryResult(query, methods);
    }

    /**
     * Determines whether or not a JVM has restarted by checking
     * the table used for storing the JVM restart statuses.
     *
     * @param host the JVM's hostname
     * @param jvmId the JVM's ID
     *
     * @return true if the JVM has restarted, false otherwise.
     */
    private boolean jvmHasRestarted(String host, String jvmId) {
        boolean hasRestarted = false;
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet results = null;

        try {
            String sql = DatabaseManager.getResource(ANALYSIS_AGENT_POOL, "JVM_LAST_STATUS_TIMESTAMP");
            connection = DatabaseManager.getConnection(ANALYSIS_AGENT_POOL);
            // The connection and statement are taken from the Analysis Agent pool.
            stmt = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            // The parameters are the status, the host and the JVM id, in the order the stored SQL
            // expects.
            stmt.setString(1, "active");
            stmt.setString(2, host);
            stmt.setString(3, jvmId);
            results = stmt.executeQuery();

            // If no row is found, the timestamp stays 0 and no restart can be detected.
            long lastActiveTimestamp = 0;
            if (results.next()) {
                lastActiveTimestamp = results.getLong(1);
            }

            // If the baseline time is update and it happened before the last time the JVM
            // was active, it has restarted
            if (IxpStaticServices.getInstance().getBaselinesUpdatedTime() > 0
                    && IxpStaticServices.getInstance().getBaselinesUpdatedTime() < lastActiveTimestamp) {
                hasRestarted = true;
            }
        } catch (Exception e) {
            trace.log(TraceLevel.ERROR, "An error occured while checking if the JVM has restarted.  " +
                    "Assuming false.", e);
            // Any error is taken as "not restarted", so the cached results keep being used.
            hasRestarted = false;
        } finally {
            DatabaseManager.close(results);
            DatabaseManager.close(stmt);
            DatabaseManager.close(connection);
        }

        return hasRestarted;
    }

    /**
     * Communicates with the JVM through its runtime agent to get the survey data.
     *
     * @param query the query encapsulating the information about the JVM.
     *
     * @return the list of returned ClassInstanceData results.
     *
     * @throws MalformedURLException if the hostname is not the correct format.
     */
    private List queryRemoteJvm(ISurveyDataQuery query) throws MalformedURLException {
        // A fresh listener is used for each query, so results from earlier calls are not mixed in.
        RuntimeAgent.GetClassInstanceDataListener listener = new RuntimeAgentListener();

        RuntimeAgent agent = getRuntimeAgent(query);

        long start = System.currentTimeMillis();
        // The elapsed time logged below is measured around this call.
        agent.getClassInstanceData(listener);
        long end = System.currentTimeMillis();

        trace.log(TraceLevel.INFO, "Instrumentation query to the remote JVM took: "
                + ((end - start) / 1000.0) + " seconds");

        RuntimeAgentListener listener1 = (RuntimeAgentListener) listener;

        if (finished) {
            trace.log(TraceLevel.DEBUG, "Done collecting data;");
        }

        // This is whatever the listener collected. An empty list makes the caller report a
        // connection failure.
        return listener1.returnedData;
    }

    /**
     * Writes out out the current instrumentation changes
     * to the IXP.xml.
     *
     * @param query to use to determine which JVMs config dir to save out the file into
     */
    private void saveTheIXPChanges(ISurveyDataQuery query) {
        // A failed write is only logged; the caller still gets the query results.
        try {
            new InstrumentationWriter().writeInstrumenterConfig(query);
        } catch (IOException ioe) {
            trace.log(TraceLevel.ERROR, "An error occured while persisting the " +
                    "IXP.xml to the JVM config directory", ioe);
        }
    }

    /**
     * Collects the ClassInstanceData items sent by the runtime agent, one callback for each item.
     */
    public class RuntimeAgentListener extends RuntimeAgent.GetClassInstanceDataListener {
        public List returnedData;

        public RuntimeAgentListener() {
            super();
            returnedData = new ArrayList();
        }

        public void receivedClassInstanceData(ClassInstanceData data) {
            returnedData.add(data);
        }

        /**
         * The count sent at the end marks the end of the reply. It sets the outer instance's
         * finished flag, and the count itself is not used.
         */
        public void receivedClassInstanceDataCount(int count) {

            finished = true;
            // Collection of results ended
        }
    }
}
