/*
 * Keeps an in-memory list of invocation type names read from the analysis database and hands out
 * copies of it. The no-argument lookup picks a query window, one day back before the first
 * successful query and twenty minutes back after it, and passes it in seconds to the windowed
 * lookup. That lookup reads its cache lifetime from bootstrap properties once. Then, under one
 * lock, it either returns the cached list while it is non-empty and younger than the lifetime, or
 * queries the window and merges new names in. The list only grows: names are appended without
 * duplicates and never removed.
 */
package com.sydalia.javaperf.ui.util;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.db.DatabaseManager;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.I3CommonTime;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class InvocationTypeHelper {

    public static final String CACHE_EXPIRATION_DURATION_PROPERTY = "indepth.j2ee.invocationtypes.cacheduration";
    /**
     * Milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static final long DEFAULT_CACHE_EXPIRATION_DURATION = 5L * 60L * 1000L; // 5 minutes

    private static Trace trace = Trace.getInstance(InvocationTypeHelper.class);
    
    private static Object lock = new Object();
    /**
     * Turns true only after a query's rows have all been read without error, which switches the
     * default window from one day to twenty minutes.
     */
    private static boolean allInvocationTypesListInitialized = false;
    private static List allInvocationTypes = new ArrayList();
    /**
     * Plain clock time in milliseconds of the last successful non-empty refresh; stays zero until
     * the first such refresh.
     */
    private static long cacheTimestamp = 0;
    private static boolean cacheExpirationDurationInitialized = false;
    private static long cacheExpirationDuration = DEFAULT_CACHE_EXPIRATION_DURATION;

    public static List getInvocationTypes() {
        // The offset shifts only the query window; cache age below is measured on the plain clock.
        long currentTime = System.currentTimeMillis() + I3CommonTime.getOffsetMilliseconds();
        long startTime = currentTime - 20*60*1000; //Query the last 20 minutes once the cache is initialized

        if (!allInvocationTypesListInitialized) {
            startTime = currentTime - 24*60*60*1000; //Default to the last 1 day worth of invocation types for the cache initialization
        }

        // Example after initialization: a current time of 10,000,000 ms gives a start of 8,800,000
        // ms, so seconds 8,800 to 10,000 are queried.
        return getInvocationTypes(startTime/1000, currentTime/1000);
    }
	
    public static List getInvocationTypes(long queryTimeFrameStartInSeconds, long queryTimeFrameEndInSeconds) {
        boolean debug = trace.isTraceLevelEnabled(TraceLevel.DEBUG);

        //1st Determine the cache expiration duration
        if (!cacheExpirationDurationInitialized) {
            // Read on the first call only; a missing property keeps the current duration and a
            // non-numeric one is logged and ignored. A value set through
            // setCacheExpirationDuration before that first call is overwritten when the property
            // is present.
            String expirationDuration = BootstrapProperties.getInstance().getProperty(CACHE_EXPIRATION_DURATION_PROPERTY);
            if (expirationDuration != null) {
                try {
                    cacheExpirationDuration = Long.parseLong(expirationDuration);
                    if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                        trace.log(TraceLevel.DEBUG, "set InvocationTypes cache duration to " + cacheExpirationDuration +" ms");
                    }
                } catch (NumberFormatException invalidNumber) {
                    trace.log(TraceLevel.WARNING, "User specified InvocationTypes cache duration invalid (value=" + expirationDuration + "); "
                                                                        + "reverting to default value: " + DEFAULT_CACHE_EXPIRATION_DURATION, invalidNumber);
                }
            }
            // Set even after a parse failure, so an invalid value is reported once rather than on
            // every call.
            cacheExpirationDurationInitialized = true;
        }

        //2nd Determine if the existing cached invocation types can be returned as long as they're within the specified expiration duration.
        synchronized (lock) {
            long now = System.currentTimeMillis();
            // With the default lifetime, a refresh at time T serves later calls from cache until T
            // + 299999 ms, and at T + 300000 the database is queried again. An empty list always
            // forces a query.
            if (!allInvocationTypes.isEmpty() && (now - cacheTimestamp) < cacheExpirationDuration) {
                if (debug) {
                    trace.log(TraceLevel.DEBUG, "Returning list of Invocation Types from cache");
                }
                // A copy of the cached list is returned, so callers do not share it with later
                // refreshes that append to it.
                return new ArrayList(allInvocationTypes);
            }

            Connection con = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            boolean querySuccess = true;
            try {
                con = DatabaseManager.getConnection("Analysis Agent");
                String sql = DatabaseManager.getResource("Analysis Agent", "GetInvocationTypes");
                stmt = con.prepareStatement(sql);
                // Both bounds are in seconds; parameter 1 is the start and parameter 2 the end.
                stmt.setLong(1, queryTimeFrameStartInSeconds);
                stmt.setLong(2, queryTimeFrameEndInSeconds);
                if (debug) {
                    trace.log(TraceLevel.DEBUG, "Querying invocation types with SQL: " + sql);
                    trace.log(TraceLevel.DEBUG, "Querying invocation types with start/end time: " + queryTimeFrameStartInSeconds +"/"+ queryTimeFrameEndInSeconds);
                }
                long startTime = System.currentTimeMillis();
                rs = stmt.executeQuery();
                long endTime = System.currentTimeMillis();
                if (debug) {
                    trace.log(TraceLevel.DEBUG, "Querying invocation types took " + (endTime - startTime) + " ms");
                }
    
                while (rs.next()) {
                    String invocationType = rs.getString(1);
                    if (debug) {
                        trace.log(TraceLevel.DEBUG, "Found invocation type: " + invocationType);
                    }
                    // A linear membership check keeps names unique, so rows repeating a name
                    // already cached by this or an earlier query are skipped.
                    if (!allInvocationTypes.contains(invocationType)) {
                        allInvocationTypes.add(invocationType);
                        if (debug) {
                            trace.log(TraceLevel.DEBUG, "Added new invocation type: " + invocationType);
                        }
                    } else {
                        if (debug) {
                            trace.log(TraceLevel.DEBUG, "Skipping invocation type that already exists: " + invocationType);
                        }
                    }
                }
                allInvocationTypesListInitialized = true;
            } catch (Exception e) {
                // Rows read before the failure stay in the list, but the timestamp is left alone
                // so the next call queries again.
                querySuccess = false;
                trace.log(TraceLevel.ERROR, "Unexpected exception fetching invocation types", e);
            } finally {
                DatabaseManager.close(rs);
                DatabaseManager.close(stmt);
                DatabaseManager.close(con);
            }
            //If we were able to successfully query the invocation types, set the cache timestamp
            //If we weren't able to successfully query the invocation types, or there aren't any invocation types (i.e. empty list), then do not reset the cache timestamp
            if (querySuccess && !allInvocationTypes.isEmpty()) {
                cacheTimestamp = System.currentTimeMillis();
                if (debug) {
                    trace.log(TraceLevel.DEBUG,"Set invocation type cache timestamp to: " + cacheTimestamp);
                }
            }
            // Returns the accumulated list even after a failed query, so callers may get stale or
            // partial names rather than an error.
            return new ArrayList(allInvocationTypes);
        }
    }

    public static long getCacheExpirationDuration() {
        return cacheExpirationDuration;
    }

    /**
     * Takes effect on the next cache check, where it is compared against the cache age in
     * milliseconds.
     */
    public static void setCacheExpirationDuration(long cacheExpirationDuration) {
        InvocationTypeHelper.cacheExpirationDuration = cacheExpirationDuration;
    }

    public static long getCacheTimestamp() {
        return cacheTimestamp;
    }
}
