package com.sydalia.javaperf.util;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.Iterator;
import java.util.Map;

public class LogUtilities {


    public static final String ARCHIVE_AGENT_LOG_FILE_NAME = "j2ee.archive.agent.log";
    public static final String REPLAY_LOG_FILE_NAME = "j2ee.replay.log";
    public static final String ADVISOR_LOG_FILE_NAME = "j2ee.advisor.log";



    /**
     * Print lines describing what is occurring ( status statements).  The parameters and their values
     * will be printed after these status statements which are expected to be in the opening message string.
     * For example:
     * 1)Attempting to archive files into zip: [ file1: com/sydalia/.../file1.zip  **   outdir: com/sydalia/....  ]"
     * In the case above, the full string "Attempting to archive files into zip" is logged first, followed by
     * the list of parameter names and corresponding values, both at the given trace level.
     * Note that if any one of the parameter values is mostly a list, for example a list of file names,
     * those parameter values have to be converted to string and concatenated
     * before being passed into map for logging.
     * If a throwable is given, the level ERROR is used and the throwable is logged with the opening message.
     *
     * @param trace            Trace object that should be used
     * @param traceLevel       The trace level that should be used when no throwable is given.
     * @param openingMessage   the status statement to log first, may be null
     * @param parametersAndValuesMap this is a map object where the keys are the names of the
     *                         parameters and the values are their values.
     * @param t                throwable object to print stack trace for
     */
    private static void logParametersData(Trace trace, TraceLevel traceLevel, String openingMessage, Map parametersAndValuesMap, Throwable t) {

        // A throwable forces level ERROR and replaces any level passed in.
        if (t != null) {
            traceLevel = TraceLevel.ERROR;
            String errorMsg = t.getMessage();
            if (openingMessage != null) {
                // Gives "opening: message"; a null throwable message shows up as "null".
                errorMsg = openingMessage + ": " + errorMsg;

            }
            trace.log( traceLevel, errorMsg, t);
        } else if (openingMessage != null) {
            trace.log( traceLevel, openingMessage);
        }

        // Parameters go on one line after the opening message, e.g. "Printing parameters: [ a: 1
        // ** b: 2 **   ]"; a null value throws NullPointerException.
        if (parametersAndValuesMap != null && parametersAndValuesMap.size() > 0) {
            Iterator parameterNamesIterator = parametersAndValuesMap.keySet().iterator();
            StringBuffer parametersPrintingSbf = new StringBuffer("Printing parameters: [ ");

            while (parameterNamesIterator.hasNext()) {
                String parameterName = (String) parameterNamesIterator.next();

                Object parameterValue = parametersAndValuesMap.get(parameterName);
                parametersPrintingSbf.append(parameterName).append(": ").append(parameterValue.toString()).append(" ** ");
            }

            parametersPrintingSbf.append("  ]");

            trace.log( traceLevel, parametersPrintingSbf.toString());
        }
    }

    public static void logParametersData(Trace trace, TraceLevel traceLevel, String openingMessage, Map parametersAndValuesMap) {
        logParametersData(trace, traceLevel, openingMessage, parametersAndValuesMap, null);
    }

    public static void logParametersDataWithError(Trace trace, String openingMessage, Map parametersAndValuesMap, Throwable t) {
        // The null level is replaced by ERROR when t is not null; with a null t the null level is
        // passed to the trace.
        logParametersData(trace, null, openingMessage, parametersAndValuesMap, t);
    }



    public static void logParametersDataWithError(Trace trace, Map parametersAndValuesMap, Throwable t) {
        logParametersDataWithError(trace, null, parametersAndValuesMap, t);
    }


}
