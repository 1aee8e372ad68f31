package com.sydalia.smartune;

import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.smartune.knowledgebase.RegistryManager;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PWJobResponse;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;
import com.sydalia.smartune.util.SmtTags;

import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Child class that deals with SmarTune variables that it needs to know
 */
public class SmarTuneSchemaChanges extends SmarTuneMain implements ServerClassInterface {


    /**
     * Sets the default run type of this class before the parent initialization
     * @param root
     * @throws SmtException
     */
    @Override
    protected void init(Element root) throws SmtException {

        // Default run type for current class is Changes
        if (_runType == null) {
            // The run type must be fixed before super.init, which may read it; a value already set
            // is kept.
            _runType = "CHANGES";
        }

        super.init(root);
    }


    /**
     * 1. Open a LoadBuilder on the output stream <br>
     * 2. Analyze the instance by calling checkSchemaChanges <br>
     * 3. Run a loop that will make sure that the instance is analyzed for all the hours not yet analyzed
     * (if a lot of data, need to split into more than one analysis) <br>
     * 4. Flush the results, or an empty response if no problems were found <br>
     *
     * @param instanceNum   instance number as a String
     * @param runType       the name of the current runType
     * @param ist           The InstanceSmarTune object
     * @param ous           outputStream reference
     * @param startTime     Snapshot of the starting timestamp
     * @throws SmtException
     */
    @Override
    protected void checkInstance(String instanceNum, String runType, InstanceSmarTuneSingleInstance ist, OutputStream ous, Timestamp startTime) throws SmtException {
        // Stays null until getMaxAnalyzeTo answers; null means no earlier run of this run type
        // exists for the instance.
        Date last_run = null;
        // Hours for which the analysis was run - useful for logging and debugging
        String analyzedHours = "";
        // Necessary for defining if there were problems found during analysis or a totally empty response
        // needs to be returned
        boolean emptyXML = true;
        // Kept outside the try so the error branch and the final flush can still reach it.
        LoadBuilder lbb = null;
        // Tells the catch block whether an error can be written into the response or has to be
        // thrown.
        boolean lbbOpen = false;

        Clocker.getInstance().setStartTime("main", "instance",
                this.getClass().toString(), "checkInstance");
        try {

            SmtLogger.getLogger(_logger_name, instanceNum).log(Level.FINER, "-1",
                    "Beginning checkInstance  for instance %s, with run type: %s.", new Object[]{instanceNum, runType});

            boolean finish_flag = false;

            // Find out what is the MAX analyzeTo value in runControl for this Instance
            last_run = getMaxAnalyzeTo(runType, instanceNum);
            String strLastRun;
            if (last_run == null) {
                strLastRun = "null (instance was never analyzed before with this run type)";
                analyzedHours = "First run ever";
            } else {
                strLastRun = last_run.toString();
                analyzedHours = last_run.toString();
            }
            SmtLogger.getLogger(_logger_name, instanceNum).log(Level.FINER, "-1",
                    "Last date analyzed for instance: %s, with run type: %s was: %s.", new Object[]{instanceNum, runType, strLastRun});

            try {
                // The response is built here for the whole instance; every call to
                // checkSchemaChanges in the loop writes into this one builder.
                lbb = new LoadBuilder(ous, true, 0, true);
                if (lbb != null) {
                    // loadBuilder was successfully created - open flag to true
                    lbbOpen = true;
                } else {
                    SmtLogger.getLogger(_logger_name, instanceNum).log(Level.SEVERE, "5080095");
                    throw new SmtException("Error occured while trying to initialize a new LoadBuilder for sending the results to the PW. LoadBuilder returned was null");
                }
            } catch (Exception e) {
                SmtLogger.getLogger(_logger_name, instanceNum).log(Level.SEVERE, "5080094", null, null, e);
                throw new SmtException("Exception occured while trying to initialize a new LoadBuilder for sending the results to the PW. Message is: " + e.getMessage());
            }

            // Each pass covers at most one window, so a long gap since the last run is worked off
            // across several passes, each starting from the end the previous pass returned.
            while (!finish_flag) {
                Date last_run_p = last_run;
                // The returned date is the new starting point; an unchanged date means there was
                // nothing left to analyze.
                last_run = checkSchemaChanges(instanceNum, ist, ous, startTime, last_run, lbb);
                // Check if this was the last run for this instance, or are there
                // hours for which this instance was not analyzed yet?
                if (last_run_p != null) {
                    // On the first pass last_run_p is null, so the loop always runs a second pass;
                    // it stops only once a pass returns the same date it was given.
                    if (last_run_p.equals(last_run)) {
                        // Nothing new was analyzed - finish the loop
                        if (ist.problemsFound()) {
                            // Problems are only checked once the loop has ended, so an instance
                            // with findings gets the full builder output instead of the empty
                            // response.
                            emptyXML = false;
                        }
                        finish_flag = true;
                    }
                }
                // Add the last run hour to the string
                if (!finish_flag) {
                    // Builds a log trail such as "First run ever - <end1> - <end2>", one entry per
                    // window analyzed.
                    analyzedHours = analyzedHours + " - " + last_run.toString();
                }
            }

        } catch (Throwable ex) {
            // LoadBuilder wasn't opened - we can't send response back to the PW
            if (!lbbOpen) {
                SmtLogger.getLogger(_logger_name, instanceNum).log(Level.SEVERE, "5080118", new Object[]{instanceNum, runType}, ex);
                throw new SmtException("Exception occurred while trying to analyze instance");
            }
            // LoadBuilder is open - send error response to the PW
            else {
                try {
                    SmtLogger.getLogger(_logger_name, instanceNum).log(Level.SEVERE, "5080116", new Object[]{instanceNum, runType}, ex);
                    // Once the builder is open the failure goes back to the caller as an error
                    // entry instead of an exception, so the response still carries a result.
                    lbb.addErrorToResponse(SmtTags.GENERAL_JOB_ERROR, "Exception occurred while trying to analyze instance");
                    // Forces a flush so the error entry is actually sent rather than replaced by
                    // an empty response.
                    emptyXML = false;
                } catch (Exception e) {
                    // Couldn't add the error to the response - declare a failure in the log
                    SmtLogger.getLogger(_logger_name, instanceNum).log(Level.SEVERE, "5080117", new Object[]{instanceNum, runType}, ex);
                }
            }
        }

        SmtLogger.getLogger(_logger_name, instanceNum).log(Level.FINE, "-1",
                "Instance: %s, runtype: %s - Analyzed hours were: %s", new Object[]{instanceNum, runType, analyzedHours});

        // Return stream completion statement
        if (!emptyXML) {
            SmtLogger.getLogger(_logger_name, instanceNum).log(Level.FINE, "-1", "Flushing full response into the PW reply buffer", null);
            try {
                // When emptyXML is false the builder is known to be open, because an earlier
                // failure to open it has already thrown.
                lbb.flushStream();
            } catch (Exception e) {
                SmtLogger.getLogger(_logger_name, instanceNum).log(Level.SEVERE, "5080096", null, null, e);
                throw new SmtException("Exception occured while trying to flush results from LoadBuilder to the PW output. Message is: " + e.getMessage());
            }
        } else {
            SmtLogger.getLogger(_logger_name, instanceNum).log(Level.FINE, "-1",
                    "Instance: %s, runtype: %s - No problems were found - preparing empty response in the PW reply buffer", new Object[]{instanceNum, runType});

            // Sent whenever no problems were found and no error was added, so the reply buffer
            // never stays empty.
            PWJobResponse.createEmptyResponse(ous);
        }

        lbb = null;
        Clocker.getInstance().setEndTime("main", "instance",
                this.getClass().toString(), "checkInstance");
    }

    /**
     * Check the timestamps and decide the timeframe to analyze schema changes for the current
     * instance.<br>
     * Then call RunInstance, to execute the analysis<br>
     *
     * @param instanceNum
     * @param ist
     * @param ous
     * @param startTime
     * @param last_run
     * @param lbb
     * @return the end of the analyzed timeframe, or last_run if no analysis was needed
     * @throws SmtException
     */
    private Date checkSchemaChanges(String instanceNum,
                                    InstanceSmarTuneSingleInstance ist,
                                    OutputStream ous,
                                    Timestamp startTime,
                                    Date last_run,
                                    LoadBuilder lbb) throws SmtException {
        long i3_time = 0;

        Clocker.getInstance().setStartTime("main", "instance",
                this.getClass().toString(), "checkSchemaChanges");
        try {

            // Length in days of one analysis window; it is also the size of each step when
            // catching up.
            int changes_problems_timeframe = RegistryManager.getInstance().getChangesTimeFrame();

            // Get the number of days of the follow up period
            // This value is read from the ANALYZE-CHANGES parameter of PW job 24
            int changes_followup_length = getAnalyzeChangesTimeFrame();

            Date from_Time = null;
            Date to_Time = null;

            Date follow_from_Time = null;
            Date follow_to_Time = null;

            Calendar current_time = null;
            try {

                i3_time = I3Time.getTime();
                SmtLogger.getLogger(_logger_name, instanceNum).log(Level.FINEST, "-1", "2 - i3_time is: %s", new Object[]{i3_time + ""});

                current_time = Calendar.getInstance();
                // Round-tripping through formatGMT and parse moves the I3 time onto the GMT clock
                // before it is truncated.
                Timestamp currentTimestamp = PsDateFormat.parse(PsDateFormat.formatGMT(new Date(i3_time)));
                current_time.setTime(new Date(currentTimestamp.getTime()));

            } catch (ParseException e) {
                SmtLogger.getLogger(_logger_name, instanceNum).log(Level.SEVERE, "5080099", null, null, e);
                throw new SmtException("Exception occured while trying to parse and adjust the current time to GMT for setting the run timeframe. Message is: " + e.getMessage());
            }
            // Clear the hour (24-hour clock), minute and second fields of the current time
            current_time.add(Calendar.HOUR_OF_DAY, -current_time.get(Calendar.HOUR_OF_DAY));
            current_time.add(Calendar.MINUTE, -current_time.get(Calendar.MINUTE));
            current_time.add(Calendar.SECOND, -current_time.get(Calendar.SECOND));

            // First run: analyze changes_problems_timeframe days back from now, and follow up
            // changes_followup_length days back from now.
            if (last_run == null) {
                // Then this is the first time the job is run and we simply bring a limited timeframe
                to_Time = current_time.getTime();
                follow_to_Time = to_Time;

                Calendar follow_from = Calendar.getInstance();
                follow_from.setTime(current_time.getTime());
                follow_from.add(Calendar.DAY_OF_YEAR, -changes_followup_length);
                follow_from_Time = follow_from.getTime();

                // current_time is changed in place here, which is safe only because this branch
                // returns right after.
                current_time.add(Calendar.DAY_OF_YEAR, -changes_problems_timeframe);
                from_Time = current_time.getTime();

                SmtLogger.getLogger(_logger_name, instanceNum).log(Level.FINE, "-1",
                        "This is the first time that the schema changes job is run for instance: %s (no entries exist in run control table). " +
                                "Instance will be run from today minus %s days (%s) until today (%s)", new Object[]{instanceNum, changes_followup_length + "",
                                follow_from_Time.toString(), follow_to_Time.toString()});

                runInstance("CHANGES", instanceNum, ist, ous, startTime, from_Time, to_Time, follow_from_Time, follow_to_Time, lbb);
                Clocker.getInstance().setEndTime("main", "instance",
                        this.getClass().toString(), "checkSchemaChanges");
                return to_Time;
            }

            SmtLogger.getLogger(_logger_name, instanceNum).log(Level.FINER, "-1", "Current time is: %s, last run was: %s", new Object[]{current_time.getTime().toString(), last_run.toString()});
            // Set limitation for older hours - up to changes_followup_length old
            // A new Calendar instance is used so that current_time keeps its fields
            Calendar last_time = Calendar.getInstance();
            last_time.setTime(last_run);
            last_time.add(Calendar.DAY_OF_YEAR, changes_followup_length);
            // Steps are checked from largest to smallest: the followup length, then the analysis
            // window, then one day.
            if (!last_time.after(current_time)) {
                // The last run for this instance, is older than system_time - changes_followup_length
                // The timeframe to analyze will end at last_run + changes_followup_length

                to_Time = last_time.getTime();
                follow_to_Time = to_Time;

                Calendar follow_from = Calendar.getInstance();
                follow_from.setTime(to_Time);
                follow_from.add(Calendar.DAY_OF_YEAR, -changes_followup_length);
                follow_from_Time = follow_from.getTime();

                // from_Time is the window end minus the analysis window, so with 30 and 7 days it
                // starts 23 days after last_run.
                last_time.add(Calendar.DAY_OF_YEAR, -changes_problems_timeframe);
                from_Time = last_time.getTime();

                SmtLogger.getLogger(_logger_name, instanceNum).log(Level.FINE, "-1",
                        "Last run of the schema changes job was more than the follow up period (%s days)." +
                                " Analysis will be run from last run (%s) to last-run + followup length (%s)", new Object[]{changes_followup_length + "",
                                follow_from_Time.toString(), follow_to_Time.toString()});

                runInstance("CHANGES", instanceNum, ist, ous, startTime, from_Time, to_Time, follow_from_Time, follow_to_Time, lbb);
                Clocker.getInstance().setEndTime("main", "instance",
                        this.getClass().toString(), "checkSchemaChanges");
                return to_Time;
            } else {
                // last_time is after the current time
                // Check if the current timeframe needs to be covered now, which means last_run + changes_problems_timeframe is before current time
                last_time.setTime(last_run);
                // last_time is reused here; it is reset to last_run first so the earlier addition
                // is not carried over.
                last_time.add(Calendar.DAY_OF_YEAR, changes_problems_timeframe);
                if (!last_time.after(current_time)) {
                    // last_run + changes_problems_timeframe is before current time
                    // >> set from_Time to last_run, to_Time to last_run + changes_problems_timeframe

                    to_Time = last_time.getTime();
                    follow_to_Time = to_Time;

                    Calendar follow_from = Calendar.getInstance();
                    follow_from.setTime(to_Time);
                    follow_from.add(Calendar.DAY_OF_YEAR, -changes_followup_length);
                    follow_from_Time = follow_from.getTime();

                    // Windows from this branch on start exactly at the previous end, so there is
                    // no gap and no overlap.
                    from_Time = last_run;

                    SmtLogger.getLogger(_logger_name, instanceNum).log(Level.FINE, "-1",
                            "Last run of the schema changes job was more than the job analysis timeframe ago (%s days). " +
                                    "Analysis will be run from last run (%s) to last-run + job analysis timeframe (%s)", new Object[]{changes_problems_timeframe + "",
                                    follow_from_Time.toString(), follow_to_Time.toString()});

                    runInstance("CHANGES", instanceNum, ist, ous, startTime, from_Time, to_Time, follow_from_Time, follow_to_Time, lbb);
                    Clocker.getInstance().setEndTime("main", "instance",
                            this.getClass().toString(), "checkSchemaChanges");
                    return to_Time;
                } else {
                    // Check if at least one day passed since the last run
                    last_time.setTime(last_run);
                    // Less than one day since the last run means the window that was already
                    // covered still holds.
                    last_time.add(Calendar.DAY_OF_YEAR, 1);
                    if (!last_time.after(current_time)) {
                        // last_run + next day is before current time
                        // >> set from_Time to last_run, and to_Time to now

                        to_Time = current_time.getTime();
                        follow_to_Time = to_Time;

                        Calendar follow_from = Calendar.getInstance();
                        follow_from.setTime(to_Time);
                        follow_from.add(Calendar.DAY_OF_YEAR, -changes_followup_length);
                        follow_from_Time = follow_from.getTime();

                        from_Time = last_run;

                        SmtLogger.getLogger(_logger_name, instanceNum).log(Level.FINE, "-1",
                                "Last run of the schema changes job was more than one day ago. " +
                                        "Analysis will be run from now minus followup length (%s days) (%s) until now (%s)", new Object[]{changes_followup_length + "",
                                        follow_from_Time.toString(), follow_to_Time.toString()});

                        runInstance("CHANGES", instanceNum, ist, ous, startTime, from_Time, to_Time, follow_from_Time, follow_to_Time, lbb);
                        Clocker.getInstance().setEndTime("main", "instance",
                                this.getClass().toString(), "checkSchemaChanges");
                        return to_Time;
                    } else {
                        // Already covered up to last_run - log what is the last_run covered

                        SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1",
                                "Instance: %s, RunType: Changes - no need to run because last run time (%s) covers the latest timeframe to analyze.", new Object[]{instanceNum, last_run.toString()});

                        Clocker.getInstance().setEndTime("main", "instance",
                                this.getClass().toString(), "checkSchemaChanges");
                        // Returning the input unchanged is the signal that ends the loop in
                        // checkInstance.
                        return last_run;
                    }
                }
            }

        } catch (Exception e) {
            SmtLogger.getLogger(_logger_name, instanceNum).log(Level.SEVERE, "5080114", null,
                    new Object[]{"analyze changes", instanceNum}, e);
            // Every failure, including one in runInstance, is passed on as SmtException, so the
            // caller's error handling is reached either way.
            throw new SmtException("Exception occured while trying to analyze changes, for instance: " + instanceNum + ". Message is: " + e.getMessage());
        }
    }


    /**
     * Reads the Analyze_Changes time frame from the PW job parameters
     *
     * @return the number of days of the follow up period
     */
    private int getAnalyzeChangesTimeFrame() {
        int retVal = -1;
        try {
            retVal = getPwJobParameter(
                    Integer.parseInt("24"),
                    "ANALYZE-CHANGES");
        } catch (Exception e) {
            // Will have a default value of 30 days
            retVal = 30;
        }
        return retVal;
    }

    /**
     * Returns the int value for a PW job parameter
     *
     * @param jobNumber
     * @param parameterName
     * @return the int value for a PW job parameter
     * @throws SmtException
     */
    private int getPwJobParameter(int jobNumber, String parameterName) throws SmtException {
        int retVal = -1;
        try {
            Document doc = InstanceParamsManager.getProcessParameters(jobNumber);
            // Expects the root to hold rowset then row then a child named after the parameter; a
            // missing level or a non-numeric value lands in the catch.
            retVal = Integer.parseInt(doc.getRootElement().getChild("rowset").getChild("row").getChildText(parameterName));
        } catch (Exception e) {
            SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080093", null,
                    new Object[]{parameterName, new Integer(jobNumber).toString()}, e);
            throw new SmtException("Exception occured while trying to job parameter: " + parameterName + " for job: " + jobNumber);
        }
        return retVal;
    }


}
