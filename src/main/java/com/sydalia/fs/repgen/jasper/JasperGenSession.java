/*
 * Opens Jasper reports by looking up, for the report's id, the name of a JasperReport subclass
 * stored in the database, then building that class by reflection with the report name. The
 * id-to-class map is static and shared by all sessions. openReport reloads it through initSessions
 * when it is absent or lacks the id. A session keeps no other state, so close does nothing.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.repgen.RepGenReport;
import com.sydalia.fs.repgen.RepGenSession;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;

public class JasperGenSession implements RepGenSession {

    static volatile HashMap<String, String>  reportClassMap = null;

    public RepGenReport openReport(String reportName) throws RepGenException {
        try {
            String repId = "" + ReportUtil.getReportId(reportName);
            // Reading the volatile field once means containsKey and get work on the same map, even
            // if another thread swaps the map in between.
            HashMap<String, String> classMap = reportClassMap;
            if (classMap == null || classMap.containsKey(repId) == false) {
                initSessions();
                classMap = reportClassMap;
            }
            // The map keys are ids as strings, so repId is built by string concatenation to match
            // rs.getString(1).
            String className = classMap.get(repId);
            if (className == null) {
                long now = System.currentTimeMillis();
                System.out.println("time=" + new Date(now));
                System.out.println("className is null for repId=" + repId + ".");
                System.out.println("reportClassMap=" + reportClassMap);
                throw new RepGenException("class name is null for repId=" + repId);
            }
            // The class must be in this package, extend JasperReport and have a public constructor
            // that takes only the report name. Otherwise the error is logged and rethrown below.
            Class<?> reportClass = Class.forName("com.sydalia.fs.repgen.jasper." + className);

            Class<?>[] constructorArgsClasses = new Class[1];
            constructorArgsClasses[0] = String.class;

            Constructor<?> reportClassConstructor = null;
            Object[] constructorArgs = null;
            reportClassConstructor = reportClass.getConstructor(constructorArgsClasses);

            constructorArgs = new Object[1];
            constructorArgs[0] = reportName;

            return (JasperReport)reportClassConstructor.newInstance(constructorArgs);
        }
        catch (Exception exc) {
            // Every failure, including an unknown id, ends as a RepGenException that carries only
            // the original message.
            ForesightLogger.log(exc, ForesightLogger.SEVERE, "2510165", "Unable to start report execution.");
            throw new RepGenException(exc.getMessage());
        }
    }


    public void close() throws RepGenException {
    }

    /**
     * Fills a new map and replaces the shared one only when complete, so a failed query keeps
     * the previous map and the next lookup of an unknown id loads it again.
     */
    public static void initSessions() throws SQLException, ConnectionPoolException {
        HashMap<String, String> newMap = new HashMap<>();

        Connection con = null;
        Statement stmt = null;
        try {
            con = PWUtil.getPWConnection();
            stmt = con.createStatement();
            // The first branch gives each jasper report the class name from its parameter groups,
            // but only when the report has no value of its own. The second branch gives the values
            // set directly on a report. If an id is returned more than once, the last row read
            // wins.
            ResultSet rs = stmt.executeQuery(
                    "SELECT FSRP_ID, FSPV_VALUE FROM PS_FSRP_REPORTS FSRP, PS_FSRA_REPORT_PARAMETERS, PS_FSPV_PARAMETER_VALUES, PS_FSRG_REPORT_PARAM_GROUPS " +
                            "WHERE FSRP_GENERATOR_NAME = 'jasper' AND FSRA_NAME = 'jasper_class_name' AND FSPV_FSRA_ID = FSRA_ID AND FSPV_FSPG_ID = FSRG_FSPG_ID AND FSRG_FSRP_ID = FSRP_ID " +
                            "AND NOT EXISTS (SELECT FSPV_VALUE FROM PS_FSRA_REPORT_PARAMETERS, PS_FSPV_PARAMETER_VALUES " +
                                                "WHERE FSRP.FSRP_ID=FSPV_FSRP_ID AND FSRA_NAME = 'jasper_class_name' AND FSPV_FSRP_ID IS NOT NULL AND FSPV_FSRA_ID = FSRA_ID) " +
                            "UNION ALL " +
                            "SELECT FSPV_FSRP_ID,FSPV_VALUE FROM PS_FSRA_REPORT_PARAMETERS, PS_FSPV_PARAMETER_VALUES " +
                            "WHERE FSRA_NAME = 'jasper_class_name' AND FSPV_FSRP_ID IS NOT NULL AND FSPV_FSRA_ID = FSRA_ID"
            );
            while (rs.next()) {
                newMap.put(rs.getString(1), rs.getString(2));
            }
            reportClassMap = newMap;
            stmt.close();
        } finally {
            try {
                if (stmt != null) stmt.close();
                // The connection is returned through freePWConnection. Errors while closing are
                // ignored, so they cannot replace an exception from the query.
                if (con != null) PWUtil.freePWConnection(con);
            } catch(Exception exc1) {};
        }
    }

    public int getSaveRetryCount() {
        return 1;
    }
}
