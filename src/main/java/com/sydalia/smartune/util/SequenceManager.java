/*
 * Hands out run and result ids from two named sequences that are registered once, when the class
 * is first loaded. The static block creates both generators under the names in SmtTags and times
 * that step with Clocker. A failure there is only logged, so the class still loads. nextRunId()
 * and nextResultId() look the generator up by name on each call, log any failure and rethrow it as
 * SmtException.
 */
package com.sydalia.smartune.util;

import com.sydalia.shared.dbms.utils.SequenceGenerator;
import com.sydalia.shared.util.logger.Level;

/**
 * Manage the next run/result id
 *
 */
public class SequenceManager {
    /**
     * the logger name
     */
    private static String _logger_name = "com.sydalia.smartune.util";

    /**
     * Static constructor
     */
    static {
        // Both sequences are created with the same arguments, and the Clocker start and end calls
        // bracket only this creation step.
        try {
            Clocker.getInstance().setStartTime("instance", "infra", SequenceManager.class.toString(), "start");
            SequenceGenerator.create(SmtTags.PW_SEQUENCE_RUN_ID, 100L, 1, 5);
            SequenceGenerator.create(SmtTags.PW_SEQUENCE_RESULT_ID, 100L, 1, 5);
            Clocker.getInstance().setEndTime("instance", "infra", SequenceManager.class.toString(), "start");
        } catch (Exception e) {
            SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080087", null, new Object[]{SmtTags.PW_SEQUENCE_RUN_ID, SmtTags.PW_SEQUENCE_RESULT_ID}, e);
        }
    }

    /**
     * Get the next run id
     * @return the next run id
     * @throws SmtException
     */
    public static long nextRunId() throws SmtException {
        try {
            // Each call asks SequenceGenerator for the generator by name rather than keeping a
            // reference to it.
            return SequenceGenerator.getGenerator(SmtTags.PW_SEQUENCE_RUN_ID).next();
        }
        catch (Exception e) {
            SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080088", null, new Object[]{SmtTags.PW_SEQUENCE_RUN_ID}, e);
            throw new SmtException("Exception occured while trying to get next value from sequence " + SmtTags.PW_SEQUENCE_RUN_ID + ". Check whether sequence startup was successful");
        }
    }

    /**
     * Get the next result id
     * @return the next result id
     * @throws SmtException
     */
    public static long nextResultId() throws SmtException {
        try {
            return SequenceGenerator.getGenerator(SmtTags.PW_SEQUENCE_RESULT_ID).next();
        }
        catch (Exception e) {
            SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080088", null, new Object[]{SmtTags.PW_SEQUENCE_RESULT_ID}, e);
            throw new SmtException("Exception occured while trying to get next value from sequence " + SmtTags.PW_SEQUENCE_RESULT_ID);
        }

    }

    /**
     * Main
     * @param args
     */
    public static void main(String[] args) {
    }
}
