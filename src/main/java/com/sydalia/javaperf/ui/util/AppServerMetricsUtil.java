/*
 * Loads the application server metric names from the analysis database as vendor and name pairs.
 * One static method borrows a connection and runs a stored SQL statement looked up by resource
 * key. It wraps each row in an AppServerMetricName and closes its resources whether or not the
 * query succeeds. Failures are logged and never thrown, so callers receive whatever rows were read
 * before the error, possibly an empty list.
 */
package com.sydalia.javaperf.ui.util;

import com.sydalia.javaperf.db.DatabaseManager;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class AppServerMetricsUtil {

    private static Trace trace = Trace.getInstance(AppServerMetricsUtil.class);

    public static List getAvailableAppServerMetricNames() {
        long startMillis = System.currentTimeMillis();
        boolean debug = trace.isTraceLevelEnabled(TraceLevel.DEBUG);
        List result = new ArrayList();
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = DatabaseManager.getConnection("Analysis Agent");
            String sql = DatabaseManager.getResource("Analysis Agent", "dm4504");
            stmt = con.prepareStatement(sql);
            if (debug) {
                trace.log(TraceLevel.DEBUG, "Querying app server metric names with SQL: " + sql);
            }
            long startTime = System.currentTimeMillis();
            rs = stmt.executeQuery();
            long endTime = System.currentTimeMillis();
            if (debug) {
                trace.log(TraceLevel.DEBUG, "Querying app server metrics names took " + (endTime - startTime) + " ms");
            }

            while (rs.next()) {
                // Column 1 is taken as the vendor and column 2 as the metric name, so the
                // statement's select order must match.
                AppServerMetricName metric = new AppServerMetricName(rs.getString(1), rs.getString(2));
                result.add(metric);
                if (debug) {
                    trace.log(TraceLevel.DEBUG, "Found appServerMetric name: " + metric.getLongFormattedName());
                }
            }
        } catch (Exception e) {
            trace.log(TraceLevel.ERROR, "Unexpected exception fetching appServerMetric names", e);
        } finally {
            // Runs on success and on failure, closing result set, statement and connection in
            // reverse order of opening.
            DatabaseManager.close(rs);
            DatabaseManager.close(stmt);
            DatabaseManager.close(con);
        }
        return result;
    }
}
