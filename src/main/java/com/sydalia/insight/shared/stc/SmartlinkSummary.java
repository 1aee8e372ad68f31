/*
 * Builds per-time-slice summaries of execution records from collector files. Each summary line
 * becomes an Action keyed by its incoming plus current coloring, and each following '@' line
 * becomes an InvokedAction under that parent. The caller's sequence is initSlice to set the slice,
 * reset the action map, refresh registry settings and create the STS manager, then load to
 * aggregate or copy lines, then optionally Filter or FilterTopN to merge or drop entries, then
 * SaveSummary or saveSummaryToSts to serialize. saveSummaryToSts can also write debug and
 * previous-run copies and prune those folders by the timestamp embedded in file names. The actions
 * map and the static threshold fields are shared across these calls, and a failed file delete
 * clears isSummaryActivated.
 */
package com.sydalia.insight.shared.stc;

import com.sydalia.insight.shared.Base64;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.sts.StsDataManager;
import com.sydalia.shared.util.time.I3Time;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one instance's summary for one slice at a time; calling initSlice again discards the
 * previous slice's actions and starts a new one.
 */
class SmartlinkSummary
{
    /**
     * Maps the incoming plus current full coloring, with sequence segments already stripped, to
     * its Action; initSlice and saveSummaryToSts replace the whole map.
     */
    HashMap actions;
    boolean StcDebugMode = false;
    /**
     * Set to false whenever a summary or pruning delete fails; nothing in this class reads it back
     * or resets it to true.
     */
    public boolean isSummaryActivated = true;
    /**
     * Relative path, so it resolves against the process working directory; the static initializer
     * creates it when the class loads.
     */
    private static final String WEB_TOPN_DEBUG_PATH = "products/insight/web-topn-debug-files/";

    /**
     * Actions whose CountColorLength exceeds this are skipped, with a fine log, by both
     * SaveSummary and the STS writer.
     */
    static final int maxColorParts = 10; // maximal color length supported in Insight

    /**
     * Static, so every instance shares the value; Filter() passes it as the DB merge threshold and
     * a failed registry read sets it to 0.
     */
    static double filterThreshold;

    /**
     * Slice timestamp of the last successful threshold load; a failed load leaves it unchanged, so
     * the next newer slice retries.
     */
    static long LastFilterThresholdTSUpdate = 0;
    
    private final static String SUMMARY_TABLE = "SL_SUMMARY_TABLE";
    private final static String SUMMARY_COLUMN =
            "SL_SUMMARY_RECORD";
    private final static long NOT_INITIALIZED = 0;
    
    /**
     * Created by initStsManager, which initSlice calls; the constructors that skip initSlice leave
     * it null until one of those runs.
     */
    private StsDataManager stsDataManager;

    /**
     * Text of the most recent exception from SaveSummary or FilterTopN, one stack frame per line;
     * each save overwrites the last.
     */
    String statLastException = null;

    /**
     * Number of distinct slice timestamps to keep in the previous-run folder; 0 turns off
     * previous-run copies, and a registry failure falls back to 8.
     */
    private int previousDeleteTSThreshhold = 0;
    /**
     * Number of distinct slice timestamps to keep in the debug folder; 0, which is also the
     * fallback on a registry failure, turns debug copies off.
     */
    private int numberOfWebTopnDebugFiles;
    
    //seconds
    protected double timeSliceSizeSec;
    
    /**
     * Refreshed from the registry with a default of true; no method in this class reads it.
     */
    protected boolean loadCompleteToPrevSlice = true;
    
    /**
     * Slice time, in seconds, of the last registry refresh; 0 forces a read on the next initSlice.
     */
    private long lastUpdatedFromRegistry = 0;
    
    /**
     * Matches a '#' segment up to the next delimiter, where the lookahead leaves that delimiter in
     * place; RemoveSeqFromColor deletes every match, so "x#7,y" becomes "x,y".
     */
    private static Pattern colorWithSequencePattern;
    static {
    	colorWithSequencePattern = Pattern.compile("#[^\\s-~,:]*(?=-|~|,|\\s|$|:)");
    }

    /**
     * Replaces statLastException with the exception's toString followed by every stack frame, each
     * ending in a newline.
     */
    void SaveLastException(Exception e)
    {
        statLastException = e.toString() + "\n";
        StackTraceElement[] sTE = e.getStackTrace();
        for (int i = 0; i < sTE.length; i++)
        {
            statLastException += (sTE[i].toString() + "\n");
        }
    }

    /**
     * Reloads the threshold only when ts is newer than the last successful load. The registry path
     * comes with a backup file name. On either failure the threshold becomes 0, which makes Filter
     * merge no DB call, because the summed durations it compares are never negative.
     */
    synchronized void UpdateThresholdFilter(String techId, long ts)
    {
        if (ts > LastFilterThresholdTSUpdate)
        {
            try
            {
                SmartlinkLogger.logFine("Load FilterThreshold");
                filterThreshold = Double
                        .parseDouble(QuickRegistry.getValue(
                                                "/registry/products/insight/focalpoint/stc/db-exit-point-duration-threshold",
                                                "products/insight/stc/stc_filter-threshold.xml"));
                LastFilterThresholdTSUpdate = ts;
            }
            catch (PssInternalException e)
            {
                SmartlinkLogger
                        .logSevere("3010490",
                                   "Failed to get the filter threshold from the registry or from backup",
                                   null,
                                   e);
                filterThreshold = 0;
            }
            catch (Exception e)
            {
                SmartlinkLogger
                .logSevere("3010490",
                           "Failed to get the filter threshold from the registry or from backup",
                           null,
                           e);
                filterThreshold = 0;
            }
        }
    }

    public boolean IsStcDebug()
    {
        return StcDebugMode;
    }

    /**
     * Built per instance in initSlice; group 3 holds the 10-digit timestamp that pruning sorts on,
     * so pruning before initSlice has no pattern to use.
     */
    Pattern STC_INSTANCE_FILENAME_PATTERN = null;

    /**
     * Every log call in this class goes through this; it must be non-null before initSlice or load
     * runs.
     */
    protected SmartlinkLoggerInterface SmartlinkLogger;

    /**
     * The patterns below are compiled once in the static block; load uses only noWwPattern and
     * invokedPattern.
     */
    static Pattern wwPattern;
    static Pattern noWwPattern;
    static Pattern invokedPattern;
    static Pattern WebColorPattern;
    
    /**
     * Formats durations with at most three decimals and '.' as separator regardless of locale, so
     * 1.23456 prints as "1.235" and 2.0 prints as "2".
     */
    private static DecimalFormat tsWithMiliFormat;
    static
    {
    	// Runs once when the class loads; the mkdirs result is not checked, so a failure only
    	// shows up later when debug files are written or listed.
    	File file = new File(WEB_TOPN_DEBUG_PATH);
        if (!file.exists())
          file.mkdirs();
        
        // Eight comma-terminated fields with an optional "#~#" tail in group 9; blank lines and
        // lines starting with "--" also match, but with every group null.
        wwPattern = Pattern
        .compile("^\\s*(?:--.*$|$|(?:([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*(?:#~#(.*))?(?:$|--.*$)))");
        // Six comma-terminated fields; the first may not start with '@', which keeps invoked lines
        // out. Groups 1 to 6 are start, end, incoming color, current color, url id and invocation
        // parameters, with an optional "#~#" tail in group 7. Blank and "--" lines match with
        // group 1 null.
        noWwPattern = Pattern
        .compile("^\\s*(?:--.*$|$|(?:\\s*((?!@)[^,\\s]*)\\s*,)(?:\\s*([^,\\s]*)\\s*,)(?:\\s*([^,\\s]*)\\s*,)(?:\\s*([^,\\s]*)\\s*,)(?:\\s*([^,\\s]*)\\s*,)(?:\\s*([^,\\s]*)\\s*,)\\s*(?:#~#(.*)$)?(?:$|--.*$))");
        // Lines whose first field starts with '@': groups 1 to 5 are start, end, color, tech id
        // and parameters, with an optional "#~#" tail in group 6. Blank and "--" lines also match
        // here with null groups.
        invokedPattern = Pattern
        .compile("^\\s*(?:--.*$|$|(?:\\s*@\\s*\\s*([^,\\s]*)\\s*,)(?:\\s*([^,\\s]*)\\s*,)(?:\\s*([^,\\s]*)\\s*,)(?:\\s*([^,\\s]*)\\s*,)(?:\\s*([^,\\s]*)\\s*,)\\s*(?:#~#(.*)$)?(?:$|--.*$))");
        // Group 1 is the run after the first ':' that stops at '-' or '~'; group 2 is filled only
        // when a further "-...:" segment follows.
        WebColorPattern = Pattern
        .compile("[^-]*-[^:]*:([^-~]*)(?:$|-[^:]*:([^-~]*))$");
        // Forcing '.' keeps the written records readable the same way whatever the default locale
        // is.
        tsWithMiliFormat = new DecimalFormat("###.###");
        DecimalFormatSymbols symbols = tsWithMiliFormat.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        tsWithMiliFormat.setDecimalFormatSymbols(symbols);
    }

    /**
     * CalcFileType picks web when the file name starts with "WW"; load parses lines only for the
     * non-web type.
     */
    static final int SMARTLINK_FILE_TYPE_WEB = 1;
    static final int SMARTLINK_FILE_TYPE_NWEB = 2;

    /**
     * Slice start in seconds; it is multiplied by 1000 wherever a millisecond time is needed.
     */
    long ts;
    String instanceId;
    String techId;
    /**
     * The slice size as given by the caller; it is parsed into timeSliceSizeSec and also embedded
     * verbatim in summary and debug file names.
     */
    String css;
    String stcPath;
    /**
     * Built by appending "sts_previous_run/" directly, so the base path must end with a separator.
     */
    String stcPreviousRunPath;
    /**
     * Assigned only when initSlice handles the summary file; otherwise it stays null or keeps an
     * earlier slice's name, and that value goes into every STS record and into the previous-run
     * path.
     */
    String summaryFileName;

    int fileType;

    /**
     * Full file-handling setup: the previous-run folder is created first, then initSlice deletes
     * any existing summary file for this slice.
     */
    SmartlinkSummary(String techId, String instanceId, long ts, String path,
                     SmartlinkLoggerInterface logger, String aCss)
    {
        SmartlinkLogger = logger;
        this.techId = techId;
        this.instanceId = instanceId;
        stcPath = path;
        stcPreviousRunPath = stcPath + "sts_previous_run/";

        createPreviousRunFolder();
        initSlice(ts, true, aCss);
    }

    /**
     * Uses no path, so stcPath and the previous-run path stay null and initSlice leaves the
     * summary file alone.
     */
    SmartlinkSummary(String techId, String instanceId,
                     long ts, SmartlinkLoggerInterface logger, String aCss)
    {
        this.techId = techId;
        SmartlinkLogger = logger;
        this.instanceId = instanceId;
        initSlice(ts, false, aCss);
    }

    /**
     * A css value that is not numeric throws NumberFormatException from parseDouble before any
     * other state has changed.
     */
    public void initSlice(long ts, boolean bHandleSummaryFile, String aCss)
    {
        this.ts = ts;
        css = aCss;
        timeSliceSizeSec = Double.parseDouble(aCss);
        // A fresh map per slice; any counters from the previous slice that were not saved are lost
        // here.
        actions = new HashMap();

        // The instance id goes into the regex unescaped; the last group accepts "30" or "300", so
        // only those slice sizes match when pruning.
        String strInstanceFilePattern = "([A-Z]{2})_(" + instanceId
                + ")_(\\d{10})_(3[0]{1,2})";
        STC_INSTANCE_FILENAME_PATTERN = Pattern
                .compile(strInstanceFilePattern);

        // Runs before the summary file is handled, so the threshold and retention counts are
        // current for this slice.
        getRegistryConfiguration(ts);
        
        if ( bHandleSummaryFile )
        {
            // The name follows the pattern techId_instanceId_ts_css.ssa, which matches the pruning
            // pattern when techId is two capital letters.
            summaryFileName =
                techId + "_" + instanceId + "_" + ts + "_" + aCss + ".ssa";
            
            File file = new File(stcPath, summaryFileName);
            if (file.exists())
            {
                // An old file for the same slice must go because SaveSummary appends; if it cannot
                // be deleted, summarizing is switched off and the STS manager is not created.
                boolean isDeleted = file.delete();
                if (!isDeleted)
                {
                    isSummaryActivated = false;
                    SmartlinkLogger.logSevere("3010496", "Unable to delete file. No additional summary process will be done.", new String[] { file.getPath() });
                    return;
                }
            }
        }
        // A failure here is only logged, so the manager may be left from an earlier slice or only
        // partly set up.
        try
        {
            initStsManager();
        }
        catch (PssInternalException e)
        {
            SmartlinkLogger.logSevere("3010501", "Failed to update PW with new environment ids after attach/detach process.", new String[0], e);
        }
    }
    
    /**
     * The instance id must be set first, because initSlice builds both the file-name pattern and
     * the summary name from it.
     */
    public void initSlice(long ts, boolean bHandleSummaryFile, String insId, String aCss){            
        this.instanceId = insId;
        initSlice(ts, bHandleSummaryFile, aCss);
    }
    
    /**
     * Sets up paths without a slice; initSlice must still be called before load or save.
     */
    SmartlinkSummary(String techId, String instanceId,
                     String path, SmartlinkLoggerInterface logger, String aCss)
    {
        SmartlinkLogger = logger;
        this.techId = techId;
        this.instanceId = instanceId;
        stcPath = path;
        stcPreviousRunPath = stcPath + "sts_previous_run/";

        createPreviousRunFolder();

    }
    
    /**
     * Bare instance with no path or slice; initPrevFolder and initSlice supply them.
     */
    SmartlinkSummary(String techId, SmartlinkLoggerInterface logger)
    {
        this.techId = techId;
        SmartlinkLogger = logger;
    }

    public void initPrevFolder(String currentPath)
    {
        stcPreviousRunPath = currentPath + "sts_previous_run/";
        createPreviousRunFolder();
    }
    
    /**
     * Asks for a refresh on the first call and then once 900 slice-seconds have passed: with a
     * last read at 1000, slice 1899 gives 899 and no refresh, while slice 1900 refreshes.
     */
    private boolean toReadFromRegistry(long currentTimeSlice)
    {
        if ( lastUpdatedFromRegistry == 0 )
        {
            return true;
        }
        else
        {
            long timeElapsed = currentTimeSlice - lastUpdatedFromRegistry;
            if ( timeElapsed >= 15*60) 
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Refreshes the filter threshold, previous-run retention, debug-file retention and the
     * complete-to-previous-slice flag together.
     */
    private void getRegistryConfiguration(long currentSlice)
    {
        if ( toReadFromRegistry(currentSlice) )
        {
        	// Reload the filter threshold
            UpdateThresholdFilter(techId, ts);
            
            // Reset first so that a half-finished read never leaves an old value behind.
            previousDeleteTSThreshhold = 0;
            //read value from registry
            try
            {
                previousDeleteTSThreshhold = QuickRegistry
                .getValueInt("/registry/products/insight/focalpoint/stc/sts-prev-file-ts-count-in-collector");
            }
            catch ( PssInternalException ex )
            {
                SmartlinkLogger
                .logSevere("3010504", "Failed to get value from the registry. Initialize number of slices to keep in previous_run to default value (8).", null, ex);
                previousDeleteTSThreshhold = 8;
            }
            catch (Exception e)
            {
                SmartlinkLogger
                .logSevere("3010504", "Failed to get value from the registry. Initialize number of slices to keep in previous_run to default value (8).", null, e);
                previousDeleteTSThreshhold = 8;
            }
            
            // Marked as refreshed even when the reads above fell back to defaults, so the next
            // attempt waits another 900 seconds.
            lastUpdatedFromRegistry = currentSlice;

            try
            {
                // Only PssInternalException is caught here, so any other failure propagates out of
                // initSlice.
                numberOfWebTopnDebugFiles = 
                	QuickRegistry.getValueInt("/registry/products/insight/focalpoint/stc/number-of-web-topn-debug-files");
            }
            catch (PssInternalException e)
            {
                SmartlinkLogger.logWarning("3010506", "Failed after reading from registry. Set default value.", null, e);
                numberOfWebTopnDebugFiles = 0;
            }
            
            loadCompleteToPrevSlice = true;
            try
            {
                loadCompleteToPrevSlice = 
                	QuickRegistry.getValueBoolean("/registry/products/insight/focalpoint/stc/load-wc-complete-to-prev-slice");
            }
            catch (PssInternalException e)
            {
                SmartlinkLogger.logWarning("3010506", "Failed after reading from registry. Set default value.", null, e);
                loadCompleteToPrevSlice = true;
            }
        }
    }

    /**
     * Creates the whole folder chain if it is missing; the mkdirs result is not checked.
     */
    private void createPreviousRunFolder()
    {
        File stcPreviousDestPathFile = new File(stcPreviousRunPath);
        if (!stcPreviousDestPathFile.exists())
        {
            stcPreviousDestPathFile.mkdirs();
        }
    }
    
    /**
     * Registers the single-column summary table that every addSmartLinkActivityRecord and sendData
     * call in this class targets.
     */
    public void initStsManager() throws PssInternalException
    {
        stsDataManager = new StsDataManager();
        stsDataManager.addActivityTable(SUMMARY_TABLE, new String[]{SUMMARY_COLUMN});
    }

    /**
     * Summary colorings start with 'S'. An empty coloring throws StringIndexOutOfBoundsException,
     * which load's per-line catch logs as an unparseable line.
     */
    private boolean isSummeryColor(String color)
    {
        return color.substring(0, 1).equals("S"); // NLS-OK
    }

    /**
     * STS mode aggregates every non-web line and writes no output file.
     */
    public void stsLoadFile(String anInputFileName)
    {
        load(anInputFileName, null, true);
    }
    
    /**
     * File mode aggregates lines with summary colors and appends all other lines verbatim to the
     * output file.
     */
    public void LoadFile(String anInputFileName, String anOutputFileName)
    {
        load(anInputFileName, anOutputFileName, false);
    }

    /**
     * Reads the input line by line. In STS mode, or for summary colorings, each line is aggregated
     * into actions; otherwise it is copied to the output. Invoked '@' lines attach to the most
     * recent aggregated action.
     */
    public void load(String inputFileName, String outputFileName, boolean anStsFlag)
    {
        BufferedReader in = null;
        BufferedWriter out = null;
        String line;

        SmartlinkLogger.logFineMsg("Starting load(\"%s\", \"%s\", STS=%s)", new String[]{inputFileName,
			                                                                                 outputFileName,
			                                                                                 Boolean.toString(anStsFlag)});

        try
        {
            // A file name shorter than two characters throws here and is handled by the outer
            // catch, which stops the load.
            fileType = CalcFileType(inputFileName);
            SmartlinkLogger.logFineMsg("get fileType: CalcFileType(\"%s\") = %s", new String[]{inputFileName, String.valueOf(fileType)});
            in =
                    new BufferedReader(new FileReader(inputFileName));
            // The output file is opened in append mode, so repeated loads into the same file add
            // to it.
            if (!anStsFlag)
            {
                out =
                        new BufferedWriter(new FileWriter(outputFileName, true));
            }

            // Parent for the '@' lines that follow. It is null until the first aggregated line, so
            // an invoked line before that throws NullPointerException, which the per-line catch
            // logs.
            Action lastAction = null;

            // Set when the last summary line was copied verbatim, so its '@' lines are copied too
            // and stay next to it; in STS mode it is never set.
            boolean lastIsDetailed = false;

            while ((line = in.readLine()) != null)
            {
                SmartlinkLogger.logFineMsg("Parse line \"%s\"", new String[]{line});
                try
                {
                    // only non-web files are parsed here
                    if (fileType == SMARTLINK_FILE_TYPE_NWEB)
                    {
                        Matcher m = noWwPattern.matcher(line);
                        if (m.find())
                        {
                            SmartlinkLogger.logFineMsg("parse line as J2EE/DN(or comment): \"%s\"", new String[]{line});
                            
                            // A comment or blank line matched with no fields; it is skipped
                            // without changing lastAction or lastIsDetailed.
                            if (m.group(1) == null)
                            {
                                continue;
                            }

                            // Stripping the '#' sequence parts lets lines that differ only in
                            // sequence fall into one Action.
                            String incomingFullColoring =
                                RemoveSeqFromColor(m.group(3));

                            String currentFullColoring =
                                RemoveSeqFromColor(m.group(4));

                            String fullColor =
                                incomingFullColoring
                                + currentFullColoring;

                            lastIsDetailed = false;
                            if (isSummeryColor(fullColor) || anStsFlag)
                            {
                            	// A non-numeric time throws NumberFormatException, which the
                            	// per-line catch logs before the loop continues.
                            	double startValue = Double.valueOf(m.group(1));
                            	double endValue = Double.valueOf(m.group(2));

                                if ((endValue < startValue) || (endValue < 0))
                                {
                                    SmartlinkLogger.logSevere("3010498", "DSA data problem", new String[] { line });
                                    continue;
                                }
                                
                                // The first line for a coloring fixes the url id, parameters and
                                // debug tail; later lines with the same coloring only add to its
                                // counters.
                                if (!actions.containsKey(fullColor))
                                {
                                    Action action = new Action();

                                    action.incomingFullColor =
                                        incomingFullColoring;

                                    action.currentFullColor =
                                        currentFullColoring;

                                    action.urlId =
                                        new String(m.group(5));
                                    action.webType = null;
                                    action.invocationSpecificParameters =
                                        new String(m.group(6));
                                    action.InvokedActions = new HashMap();

                                    if (m.group(7) != null)
                                    {
                                        action.debugInfo =
                                            new String(m.group(7));
                                    }

                                    actions.put(fullColor, action);

                                }

                                Action action = (Action) actions.get(fullColor);
                                // Passing the start value as both start and original start makes
                                // longestDuration equal this line's own end minus start.
                                updateActionCounters(action, startValue, startValue, endValue, true);

                                // With a 300 s slice, start -5 and end 10 count as one more
                                // completion that began in an earlier slice, on top of the
                                // completeExecutions increment made above.
                                if ((endValue < timeSliceSizeSec)
                                	&& (!action.bReportedAsActive) 
                                	&& (startValue < 0) )
                                {
                                    // this action was completed in this time slice and was executed in the previous one
                                    action.activeExecutionsOfCompletedTrans++;
                                }
                                lastAction = action;
                            }
                            else
                            {
                                if (!anStsFlag)
                                {
                                    out.write(line);
                                    out.newLine();
                                }
                                lastIsDetailed = true;
                            }
                        }
                        else
                        {
                            // Only lines that failed the summary pattern are tried as invoked
                            // lines.
                            m = invokedPattern.matcher(line);
                            if (m.find())
                            {
                                SmartlinkLogger.logFineMsg("parse line as Invoked(or comment): \"%s\"", new String[]{line});
                                String fullColor =
                                    RemoveSeqFromColor(m.group(3));

                                // An invoked line under a copied detailed line is copied too and
                                // is not aggregated.
                                if (lastIsDetailed && !anStsFlag)
                                {
                                    out.write(line);
                                    out.newLine();
                                    continue;
                                }

                            	double startValue = Double.valueOf(m.group(1));
                            	double endValue = Double.valueOf(m.group(2));

                                if ((endValue < startValue) || (endValue < 0))
                                {
                                    SmartlinkLogger.logSevere("3010498", "DSA data problem", new String[] { line });
                                    continue;
                                }

                                // Invoked entries are keyed by their stripped color within each
                                // parent, so repeats under the same parent accumulate.
                                if (!lastAction.InvokedActions
                                        .containsKey(fullColor))
                                {
                                    InvokedAction invokedAction =
                                        new InvokedAction();

                                    invokedAction.invokedactivityAddition =
                                        fullColor;
                                    invokedAction.invokedTechId =
                                        new String(m.group(4));
                                    invokedAction.invokedSpecificParameters =
                                        new String(m.group(5));
                                    if (m.group(6) != null)
                                    {
                                        invokedAction.debugInfo =
                                                new String(m.group(6));
                                    }

                                    lastAction.InvokedActions.put(fullColor,
                                                                  invokedAction);
                                }

                                InvokedAction invokedAction =
                                    (InvokedAction) lastAction.InvokedActions
                                            .get(fullColor);

                                updateActionCounters(invokedAction, startValue, startValue, endValue, true);

                            }
                            else
                            {
                                // A line that matches neither pattern is logged and skipped;
                                // lastAction stays as it was.
                                SmartlinkLogger.logSevere("3010491", "Unable to parse the line: " + line, new String[] { line });
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    SmartlinkLogger.logSevere("3010491", "Unable to parse the line: " + line, new String[] { line }, e);
                    String errorMessage = e.getMessage();
                    if ( errorMessage != null && errorMessage.indexOf("space") > -1)
                    {
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            SmartlinkLogger.logSevere("3010492", "Error on files handling", new String[]{inputFileName, outputFileName}, e);
        }
        finally
        {
            try
            {
                // In STS mode out was never opened, so only the reader needs closing.
                if (out != null && !anStsFlag)
                {
                    out.close();
                }
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                SmartlinkLogger.logSevere("3010492", "Error on files handling", new String[]{inputFileName, outputFileName}, e);
            }
        }
        SmartlinkLogger.logFineMsg("Ending LoadFile(\"%s\", \"%s\")", new String[]{inputFileName, outputFileName});
    }

    /**
     * Adds one execution to the counters. A run that ends inside the slice and is not flagged
     * active counts as complete; otherwise it counts as active. With slice 300, start -20 and end
     * 40 add 60 to completeDuration, 40 to the in-slice total and 40 to allDuration. End 300
     * instead goes to the active counters.
     */
    public void updateActionCounters(ActionCounters action,
                                     double startValue,
                                     double originalStartTime,
                                     double endValue,
                                     boolean bCalcCompleteExecutions)
    {
        // The same check load makes; it is repeated because other callers may pass values straight
        // in.
        if ( (endValue < startValue) || (endValue < 0) )
        {
            SmartlinkLogger.logSevere("3010498", "DSA data problem",
                                                    new String[]{"End Value: " +
                                                        endValue + ", Start Value: " +
                                                        startValue });
            return;
        }
        
        // Only warns; an end past the slice size still counts, and it counts as active because it
        // is not below the slice size.
        if ( endValue > timeSliceSizeSec )
        {
            SmartlinkLogger.logWarning("3010498", "DSA data problem",
                    new String[]{"End Value: " +
                        endValue + ", is greater than slice size."});
        }
        
        // Clamped at 0, and the negative-start case counts time since the true start, while the
        // in-slice figure measures only from 0.
        double durationUntilNow = Math.max(endValue - startValue, 0);
        double durationInTimeslice = endValue - Math.max(startValue, 0);
        
        // bReportedAsActive forces the active branch even when the end falls inside the slice.
        if ( (endValue < timeSliceSizeSec) && (!action.bReportedAsActive) )
        {
            action.completeDuration += durationUntilNow;
            action.completeDurationInTimeslice += durationInTimeslice;
            
            if ( bCalcCompleteExecutions )
            {
                action.completeExecutions++;
            }
        }
        else
        {
            action.activeDuration += durationUntilNow;
            action.activeExecutions++;
        }
        
        // allDuration grows in both branches, so it equals the sum of the complete and active
        // in-slice time.
        action.allDuration += durationInTimeslice;
        
        // originalStartTime can be earlier than startValue, so the longest duration can be
        // measured from an earlier start than the in-slice figures.
        double origDurationUntilNow = Math.max(endValue - originalStartTime, 0);
        
        if ( action.longestDuration < origDurationUntilNow )
        {
            action.longestDuration = origDurationUntilNow;
        }
    }

    /**
     * Appends every action map in allMaps to the file, with the current slice's actions added
     * under ts, and returns the number of lines written. Only after a fully successful write does
     * it create a marker file: "a.ssa" becomes "a.sok", because the last two characters are
     * replaced by "ok".
     */
    public long SaveSummary(String outputFileName, HashMap allMaps)
    {
        long numLines = 0;
        BufferedWriter out = null;
        
        if (allMaps == null)
        {
            allMaps = new HashMap();
        }
        // This changes the caller's map, and any map already stored under the same ts is replaced
        // by the current actions.
        allMaps.put(new Long(ts), actions);

        SmartlinkLogger.logFineMsg("Starting SaveSummary(\"%s\")", new String[]{outputFileName});
        
        try
        {
            out = new BufferedWriter(new FileWriter(outputFileName, true));
            Iterator mapIter = allMaps.values().iterator();
            while (mapIter.hasNext())
            {
                HashMap currentActionsMap = (HashMap)mapIter.next();
                Iterator it = currentActionsMap.keySet().iterator();
                while (it.hasNext())
                {
                    StringBuffer lineBuilder;
                    String outLine;
                    
                    Action action = (Action) currentActionsMap.get(it.next());
                    SmartlinkLogger.logFineMsg("Save action (\"%s\")", new String[]{action.incomingFullColor
                									                                      + ","
                									                                      + action.currentFullColor
                									                                      + "#~#"
                									                                      + action.debugInfo
                									                                      + "#~#"
                                                                                  + action.userIdentifierDebugInfo
                                                                                  + "#~#"
                									                                      + action.locationIdentifierName}); 
                    String fullColor =
                            action.incomingFullColor
                                    + action.currentFullColor;

                    // Skipping a too-long coloring also skips all of its invoked children.
                    if ( (CountColorLength(fullColor)) > maxColorParts)
                    {
                        SmartlinkLogger.logFine("Coloring is too long (%s).", fullColor);
                        continue;
                    }

                    // The web line carries optional tails in a fixed order: debug info, then user
                    // identifier, then location name, each prefixed by "#~#".
                    if (action.webType != null)
                    {
                        lineBuilder = new StringBuffer();
                        lineBuilder.append(getWebRecordAsString(action));

                        if (action.debugInfo != null)
                        {
                            lineBuilder.append("#~#" + action.debugInfo);
                        }
                        
                        if ( action.userIdentifierDebugInfo != null )
                        {
                            lineBuilder.append("#~#" + action.userIdentifierDebugInfo);
                        }
                        
                        if ( action.locationIdentifierName != null )
                        {
                            lineBuilder.append("#~#" + action.locationIdentifierName);
                        }

						
						outLine = lineBuilder.toString();
						
                        out.write(outLine);
                        out.newLine();
                       numLines++;
                    }
                    else
                    {
                        // A non-web action is written on one line, followed by one indented line
                        // per invoked child that Filter has not merged away.
                        lineBuilder = new StringBuffer();
                        lineBuilder.append(getRecordAsString(action));

                        if (action.debugInfo != null)
                        {
                            lineBuilder.append("#~#" + action.debugInfo);
                        }

                        outLine = lineBuilder.toString();
                        out.write(outLine);
                        out.newLine();
                       numLines++;
                        Iterator invokedIt =
                                action.InvokedActions.keySet().iterator();
                        while (invokedIt.hasNext())
                        {
                            InvokedAction invokedAction =
                                    (InvokedAction) action.InvokedActions
                                            .get(invokedIt.next());
                            // Merged into the other entry by Filter; its time is already counted
                            // there.
                            if (invokedAction.isDeleted)
                            {
                                continue;
                            }
                            SmartlinkLogger.logFineMsg("Save invoked action (\"%s\")", new String[]{invokedAction.invokedactivityAddition
					                                                                         + "#~#"
					                                                                         + invokedAction.debugInfo}); 
                            lineBuilder = new StringBuffer();
                            lineBuilder.append(buildInvokedRecord(invokedAction));

                            if (invokedAction.debugInfo != null)
                            {
                                lineBuilder.append("#~#" + invokedAction.debugInfo);
                            }
                            
                            outLine = lineBuilder.toString();
                            out.write(outLine);
                            out.newLine();
                            numLines++;
                        }
                    }
                }
            }
            // Closing before creating the marker means any write or close error skips the marker,
            // because control jumps to the catch.
            out.close();

            // The marker name keeps all but the last two characters of the output name.
            int len = outputFileName.length();
            new File(outputFileName.substring(0, len - 2) + "ok")
                .createNewFile();
        }
        catch (Exception e)
        {
            SaveLastException(e);
            SmartlinkLogger.logSevere("3010492", "Error on files handling", new String[]{null, outputFileName}, e);
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                SmartlinkLogger.logSevere("3010492", "Error on files handling", new String[]{null, outputFileName}, e);
            }
        }
        SmartlinkLogger.logFineMsg("Ending SaveSummary(\"%s\")", new String[]{outputFileName});
        
        return numLines;
    }
    
    /**
     * Sends the current, unfiltered actions with no web-client maps.
     */
    public void saveSummaryToSts() throws PssInternalException
    {
        saveSummaryToSts(actions, null);
    }
    
    /**
     * Uses the same line layout as SaveSummary, but each line becomes a separate STS record that
     * shares the instance id and slice time.
     */
    private void writeDataToSTSManager( HashMap actionsMap, 
                                        int id, 
                                        long timeslice) throws PssInternalException
    {
        Iterator iterator = actionsMap.values().iterator();
        while ( iterator.hasNext() )
        {
            
            Action action = (Action) iterator.next();
            SmartlinkLogger.logFineMsg("Save action (\"%s\")", new String[] { action.incomingFullColor
                                        + ","
                                        + action.currentFullColor
                                        + "#~#"
                                        + action.debugInfo });
            String fullColor = action.incomingFullColor
            + action.currentFullColor;

            if ( (CountColorLength(fullColor)) > maxColorParts )
            {
                SmartlinkLogger.logFine(
                                        "Coloring is too long (%s).", 
                                        fullColor);
                continue;
            }
            
            StringBuffer record = new StringBuffer();
            if (action.webType != null)
            {
                record.append(getWebRecordAsString(action));
                
                if (action.debugInfo != null)
                {
                    record.append("#~#").append(action.debugInfo);
                }

                if (action.userIdentifierDebugInfo != null)
                {
                    record.append("#~#").append(action.userIdentifierDebugInfo);
                }

                if (action.locationIdentifierName != null)
                {
                    record.append("#~#")
                            .append(action.locationIdentifierName);
                }

                // Every record carries summaryFileName, which is null unless initSlice handled the
                // summary file.
                stsDataManager.addSmartLinkActivityRecord(
							                                SUMMARY_TABLE, 
							                                id, 
							                                timeslice, 
							                                new String[]{record.toString()},
							                                summaryFileName);
			}
            else
            {
                record.append(getRecordAsString(action));

                if (action.debugInfo != null)
                {
                    record.append("#~#").append(action.debugInfo);
                }

                stsDataManager.addSmartLinkActivityRecord(
						                        SUMMARY_TABLE,
						                        id, 
						                        timeslice, 
						                        new String[]{record.toString()},
						                        summaryFileName);
			
				
			
				Iterator invokedIterator = action.InvokedActions.values().iterator();
				while (invokedIterator.hasNext())
				{
				    InvokedAction invokedAction = (InvokedAction) invokedIterator.next();
				    if (invokedAction.isDeleted)
				    {
				        continue;
				    }
				    SmartlinkLogger.logFineMsg("Save invoked action (\"%s\")", new String[]{
				                                invokedAction.invokedactivityAddition + "#~#"
				                                + invokedAction.debugInfo}); 
				    StringBuffer invokedRecord = new StringBuffer();
				    invokedRecord.append(buildInvokedRecord(
				                                            invokedAction));
				
				    if (invokedAction.debugInfo != null)
				    {
				        invokedRecord.append("#~#").append(invokedAction.debugInfo);
				    }
				
					stsDataManager.addSmartLinkActivityRecord(
						                        SUMMARY_TABLE,
						                        id, 
						                        timeslice, 
						                        new String[]{invokedRecord.toString()},
						                        summaryFileName);
				}
			}
		}
	}
    
    
    /**
     * Writes the debug "Before" copy, then the filtered actions and every web-client map, each
     * under the current slice. It adds a "NO DATA" record when both are empty, sends the table,
     * adopts the filtered map as actions, writes the "After" copy and then the previous-run copy.
     */
    public void saveSummaryToSts(HashMap FilteredActions, HashMap webClientActions) throws PssInternalException
    {
        // STS expects milliseconds, while ts is kept in seconds.
        long timeslice = ts * 1000;
        // instanceId must be numeric; otherwise NumberFormatException is thrown before anything is
        // written.
        int id = Integer.parseInt(instanceId);
        
        saveSummaryToDebug("Before");
        
        // First write regular slice 
        writeDataToSTSManager( FilteredActions, id, timeslice );
        
        // Second write webclient nodes
        long numOfWebClientNodes = 0;
        if ( ( webClientActions != null ) && ( webClientActions.size() > 0) )
        {
            Iterator iter = webClientActions.keySet().iterator();
            while ( iter.hasNext() )
            {
            	Long timeSliceValue = (Long)iter.next();
            	HashMap currActions = (HashMap)webClientActions.get(timeSliceValue);
            	if ( currActions != null )
            	{
            		numOfWebClientNodes += currActions.size();
            		// Each web-client map is written under the current slice's time, not under the
            		// time key it is stored with.
            		writeDataToSTSManager( currActions, id, timeslice);
            	}
            }
        }
        
        // Counts map entries, so actions skipped for a too-long coloring still prevent the "NO
        // DATA" record.
        if ((FilteredActions.size() + numOfWebClientNodes) == 0)
        {
            stsDataManager.addSmartLinkActivityRecord(
					                        SUMMARY_TABLE,
					                        id, 
					                        timeslice, 
					                        new String[]{"NO DATA"}, 
					                        summaryFileName);
        }
        
        stsDataManager.sendData(SUMMARY_TABLE);
        
        logMessageCurrentTime("saveSummaryToSts: SSA data sent to Insight FP.");
        
        // From this point the debug and previous-run copies, and any later save, use the filtered
        // set.
        actions = FilteredActions;
        saveSummaryToDebug("After");
        
        // SaveSummary adds the current actions under ts into this map, so the caller's map
        // changes; if the map is null, only the actions are saved.
        saveSummaryToPreviousRun( webClientActions );
    }
    
    /**
     * Logs the message with both the slice start and the current time, formatted in the JVM
     * default time zone.
     */
    public void logMessageCurrentTime(String message) 
    {
		long currentI3Time = I3Time.getTime();
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer strBuffer = new StringBuffer();
		String formattedCurrentI3Time = date.format(new Date(currentI3Time));
		String formattedTime = date.format(new Date((ts * 1000)));
		strBuffer.append(message).append(" - Time Slice (").append(String.valueOf(formattedTime)).append("). Current Time (").append(formattedCurrentI3Time).append(")");
		SmartlinkLogger.logFineMsg(strBuffer.toString(), new String[0]);
	}
    
    private void saveSummaryToPreviousRun(HashMap timeSliceActions)
    {        
        //check if we should keep previous run
        if ( previousDeleteTSThreshhold > 0 )
        {
            // Relies on summaryFileName, which is set only when initSlice handled the summary
            // file.
            String ssaFileNameInPrevious = stcPreviousRunPath + summaryFileName;
            
            SaveSummary(ssaFileNameInPrevious, timeSliceActions);
            deleteOldFilesFromPreviousRun();
        }
    }
    
    /**
     * Each call writes a file named after the slice with ".Before" or ".After" as its extension;
     * passing null makes SaveSummary write only the current actions.
     */
    private void saveSummaryToDebug(String topNStatus)
    {        
        //check if we should keep debug files
        if ( numberOfWebTopnDebugFiles > 0 )
        {
            String ssaFileNameInDebug = WEB_TOPN_DEBUG_PATH + 
            	techId + "_" + instanceId + "_" + ts + "_" + css + "." + topNStatus;
            
            SaveSummary(ssaFileNameInDebug, null);
            deleteOldFilesFromDebug();
        }
    }
    
    /**
     * Gathers the distinct timestamps from matching file names and removes the newest N, where N
     * is the retention count; the last one removed becomes the cut-off. Files with older
     * timestamps are then deleted. With timestamps 100, 200, 300 and 400 and N = 2, the cut-off is
     * 300, so the 100 and 200 files go.
     */
    private void deleteOldFilesFromPreviousRun()
    {
        File prevDir = new File(stcPreviousRunPath);
        String[] fileNames = prevDir.list();
        
        //remove duplicate time Slice values
        TreeMap tss = new TreeMap();
        for (int i=0; i< fileNames.length; i++)
        {
            String name = fileNames[i];
            Matcher m = STC_INSTANCE_FILENAME_PATTERN.matcher(name);
            try
            {
                if (m.lookingAt())
                {
                    Long fileTs = Long.valueOf(m.group(3));
                    tss.put(fileTs, null);
                }
            }
            catch (Exception e)
            {
                SmartlinkLogger.logSevere("3010495", "Unable to delete file",null, e);
            }
        }
        
        //get the Oldest file
        Long nTS = new Long(0);
        // With fewer distinct timestamps than N, the cut-off ends up at the oldest one, so nothing
        // is deleted; with none at all it stays 0, which also deletes nothing.
        for(int i=0; i < previousDeleteTSThreshhold; i++)
        {
            if ( tss.size() == 0 )
            {
                break;
            }
            
            nTS = (Long)tss.lastKey();
            tss.remove(nTS);
        }
        
        FilenameFilter fileFilter = 
            new FileOlderThanFilter(nTS);
        
        //Delete files older than the oldest
        File[] files = prevDir.listFiles(fileFilter);
        if ( files == null )
        {
            return;
        }
        // Stops at the first file that cannot be deleted, leaving the rest, and turns summarizing
        // off.
        for( int i=0; i < files.length; i++ )
        {
            File f = files[i];
            
            boolean isDeleted = f.delete();
            if ( !isDeleted )
            {
                isSummaryActivated = false;
                SmartlinkLogger.logSevere("3010496", "Unable to delete file. No additional summary process will be done!", new String[] { f.getPath() });
                return;
            }
        }
    }

    /**
     * Same pruning as the previous-run folder, but for the debug folder and with the debug-file
     * retention count.
     */
    private void deleteOldFilesFromDebug()
    {
        File prevDir = new File(WEB_TOPN_DEBUG_PATH);
        String[] fileNames = prevDir.list();
        
        //remove duplicate time Slice values
        TreeMap tss = new TreeMap();
        for (int i=0; i< fileNames.length; i++)
        {
            String name = fileNames[i];
            Matcher m = STC_INSTANCE_FILENAME_PATTERN.matcher(name);
            try
            {
                if (m.lookingAt())
                {
                    Long fileTs = Long.valueOf(m.group(3));
                    tss.put(fileTs, null);
                }
            }
            catch (Exception e)
            {
                SmartlinkLogger.logSevere("3010495", "Unable to delete file.",null, e);
            }
        }
        
        //get the Oldest file
        Long nTS = new Long(0);
        for(int i=0; i < numberOfWebTopnDebugFiles; i++)
        {
            if ( tss.size() == 0 )
            {
                break;
            }
            
            nTS = (Long)tss.lastKey();
            tss.remove(nTS);
        }
        
        FilenameFilter fileFilter = 
            new FileOlderThanFilter(nTS);
        
        //Delete files older than the oldest
        File[] files = prevDir.listFiles(fileFilter);
        if ( files == null )
        {
            return;
        }
        for( int i=0; i < files.length; i++ )
        {
            File f = files[i];
            
            boolean isDeleted = f.delete();
            if ( !isDeleted )
            {
                isSummaryActivated = false;
                SmartlinkLogger.logSevere("3010496", "Unable to delete file. No additional summary process will be done!", new String[] { f.getPath() });
                return;
            }
        }
    }
    
    /**
     * Accepts only file names that match this instance's pattern and whose embedded timestamp is
     * strictly below the cut-off; names that do not match or do not parse are kept.
     */
    public class FileOlderThanFilter implements FilenameFilter
    {
        private long olderThanTime;
        
        public FileOlderThanFilter(long olderThanTime)
        {
            this.olderThanTime = olderThanTime;
        }

        @Override
        public boolean accept(File dir, String name)
        {
            Matcher m = STC_INSTANCE_FILENAME_PATTERN.matcher(name);
            try
            {
                if (!m.lookingAt())
                {
                    //does not match the instance pattern
                    return false;
                }
                
                long fileTs = Long.parseLong(m.group(3));
                if ( fileTs >= olderThanTime )
                {
                    return false;
                }
                
                return true;
            }
            catch (Exception e)
            {
            }
            return false;
        }
    }

    /**
     * Field order of a web line: slice, durations and counts, averaged-graph values, network time,
     * errors, colors, web type, url id, "|user|location|", then two "^"-joined groups of four SLA
     * values. Both SLA arrays need at least four entries.
     */
    private StringBuffer getWebRecordAsString(Action anAction)
    {
        StringBuffer builder = new StringBuffer();
        builder.append(String.valueOf(anAction.timeSlice)).append(",");
        
        builder.append(DoubleToTSString(anAction.allDuration)).append(",");
        
        builder.append(DoubleToTSString(anAction.completeDuration)).append(",");
        builder.append(String.valueOf(anAction.completeExecutions)).append(",");
        builder.append(DoubleToTSString(anAction.activeDuration)).append(",");
        builder.append(String.valueOf(anAction.activeExecutions)).append(",");
        builder.append(DoubleToTSString(anAction.staleDuration)).append(",");
        builder.append(String.valueOf(anAction.staleExecutions)).append(",");
        builder.append(DoubleToTSString(anAction.longestDuration)).append(",");
        builder.append(DoubleToTSString(anAction.completeDurationInTimeslice))
        .append(",");
        
        builder.append(DoubleToTSString(anAction.activeExecutionsOfCompletedTrans)).append(",");
    	builder.append(DoubleToTSString(anAction.staleExecutionsOfCompletedTrans)).append(",");
    	builder.append(DoubleToTSString(anAction.activeExecutionsForAvgGraph)).append(",");
    	builder.append(DoubleToTSString(anAction.activeDurationForAvgGraph)).append(",");
        
        builder.append(DoubleToTSString(anAction.networkTime)).append(",");
        builder.append(String.valueOf(anAction.webErrors)).append(",");
        builder.append(anAction.incomingFullColor).append(",");
        builder.append(anAction.currentFullColor).append(",");
        builder.append(anAction.webType).append(",");
        builder.append(anAction.urlId).append(",");
        builder.append("|").append(anAction.userIdentifierId);
        builder.append("|").append(anAction.locationIdentifierId).append("|,");
        builder.append(anAction.sla[0]).append("^");
        builder.append(anAction.sla[1]).append("^");
        builder.append(anAction.sla[2]).append("^");
        builder.append(anAction.sla[3]).append(",");

        builder.append(anAction.activeSla[0]).append("^");
        builder.append(anAction.activeSla[1]).append("^");
        builder.append(anAction.activeSla[2]).append("^");
        builder.append(anAction.activeSla[3]).append(",");
        
        return builder;
    }

    /**
     * Non-web line: nine duration and count fields, then incoming color, current color and url id,
     * each followed by a comma.
     */
    private StringBuffer getRecordAsString(Action anAction)
    {
        StringBuffer builder = new StringBuffer();

        builder.append(DoubleToTSString(anAction.allDuration)).append(",");
        builder.append(DoubleToTSString(anAction.completeDuration)).append(",");
        builder.append(String.valueOf(anAction.completeExecutions)).append(",");
        builder.append(DoubleToTSString(anAction.activeDuration)).append(",");
        builder.append(String.valueOf(anAction.activeExecutions)).append(",");
        builder.append(DoubleToTSString(anAction.staleDuration)).append(",");
        builder.append(String.valueOf(anAction.staleExecutions)).append(",");
        builder.append(DoubleToTSString(anAction.longestDuration)).append(",");
        builder.append(DoubleToTSString(anAction.completeDurationInTimeslice))
                .append(",");
        builder.append(anAction.incomingFullColor).append(",");
        builder.append(anAction.currentFullColor).append(",");
        builder.append(anAction.urlId).append(",");

        return builder;
    }

    /**
     * The leading tab and '@' mark the line as a child of the action line written just before it.
     */
    private StringBuffer buildInvokedRecord(InvokedAction anInvokedAction)
    {
        StringBuffer builder = new StringBuffer();

        builder.append("\t@").append(DoubleToTSString(anInvokedAction.allDuration))
                .append(",");
        builder.append(DoubleToTSString(anInvokedAction.completeDuration))
                .append(",");
        builder.append(String.valueOf(anInvokedAction.completeExecutions)).append(",");
        builder.append(DoubleToTSString(anInvokedAction.activeDuration))
                .append(",");
        builder.append(String.valueOf(anInvokedAction.activeExecutions)).append(",");
        builder.append(DoubleToTSString(anInvokedAction.staleDuration))
                .append(",");
        builder.append(String.valueOf(anInvokedAction.staleExecutions)).append(",");
        builder.append(DoubleToTSString(anInvokedAction.longestDuration))
                .append(",");
        builder.append(DoubleToTSString(anInvokedAction.completeDurationInTimeslice))
                .append(",");
        builder.append(String.valueOf(anInvokedAction.invokedactivityAddition)).append(",");
        builder.append(String.valueOf(anInvokedAction.invokedTechId)).append(",");

        return builder;
    }

    /**
     * Only the name part of the path is checked, so the folder names do not affect the type.
     */
    public int CalcFileType(String fileName)
    {
        File file = new File(fileName);
        String name = file.getName();
        if (name.substring(0, 2).equals("WW")) return SMARTLINK_FILE_TYPE_WEB;
        return SMARTLINK_FILE_TYPE_NWEB;
    }

    private String DoubleToTSString(double dbl)
    {
        return tsWithMiliFormat.format(dbl);
    }

    /**
     * Removes every '#' sequence segment but keeps the delimiter that followed it.
     */
    public static String RemoveSeqFromColor(String color)
    {
        Matcher m = colorWithSequencePattern.matcher(color);
        color = m.replaceAll("");
        return color;
    }

    /**
     * Drops web actions whose url id, decoded as a Long, is not in topN, so topN must hold Long
     * values. Removals are collected first and applied in finally, which avoids changing the map
     * while it is being iterated.
     */
    void FilterTopN(Collection topN)
    {
        HashSet topNHash = new HashSet();
        topNHash.addAll(topN);

        List actionsToDelete = new ArrayList();

        Iterator it = actions.values().iterator();

        try
        {
            while (it.hasNext())
            {
                Action action = (Action) it.next();
                // Meeting a non-web action ends the scan early, yet the finally block still
                // removes the keys collected before it; which keys those are depends on HashMap
                // order.
                if (action.webType == null)
                {
                    // no web
                    return;
                }

                Long currentColorLong = new Long(0);
                currentColorLong = new Long(
                                            Base64.decodeLong(action.urlId));

                if (!topNHash.contains(currentColorLong))
                {
                    actionsToDelete
                            .add(action.incomingFullColor
                                    + action.currentFullColor);
                }
            }
        }
        catch (Exception e)
        {
            // A decode failure stops the scan; the keys already collected are still removed.
            SaveLastException(e);
        }
        finally
        {
            it = actionsToDelete.iterator();
            String key;
            while (it.hasNext())
            {
                key = (String) it.next();
                if (key == null)
                {
                    continue;
                }
                actions.remove(key);
            }
        }
    }

    /**
     * Merges each action's DB children whose active plus complete duration is below the threshold
     * into one "~////I3OTHER" child per action. The originals stay in the map but are flagged
     * deleted, so saves skip them. With threshold 0.5, a child with 0.2 s complete and 0.1 s
     * active is merged.
     */
    public void Filter(double threshold)
    {
        String I3Other = "~////I3OTHER"; // NLS-OK

        Iterator actionsIt = actions.keySet().iterator();
        while (actionsIt.hasNext())
        {
            Action action = (Action) actions.get(actionsIt.next());
            HashMap invokedActions = action.InvokedActions;
            // Iterates over a copy because adding the other entry to the live map during iteration
            // would break its iterator.
            HashMap invokedActionsMiror = new HashMap(invokedActions);
            Iterator invokedIt = invokedActionsMiror.keySet().iterator();
            while (invokedIt.hasNext())
            {
                InvokedAction invokedAction =
                        (InvokedAction) invokedActions.get(invokedIt
                                .next());

                // short DB calls are merged into a single "other" entry
                if ( (invokedAction.invokedTechId.equals("DB")) // NLS-OK
                        && (((invokedAction.activeDuration + invokedAction.completeDuration) < threshold) ))
                {
                    if (!action.InvokedActions.containsKey(I3Other))
                    {
                        InvokedAction i3OtherInvokedAction =
                            new InvokedAction();
                        i3OtherInvokedAction.invokedactivityAddition = I3Other;
                        i3OtherInvokedAction.invokedTechId = "DB"; // NLS-OK
                        action.InvokedActions.put(I3Other,
                                                      i3OtherInvokedAction);
                    }

                    InvokedAction i3OtherInvokedAction =
                            (InvokedAction) action.InvokedActions
                                    .get(I3Other);
                    // Sums are added, and the longest duration is kept as a maximum, so the merged
                    // entry reports totals that match the children it replaced.
                    i3OtherInvokedAction.completeDuration +=
                            invokedAction.completeDuration;
                    i3OtherInvokedAction.completeExecutions +=
                            invokedAction.completeExecutions;
                    i3OtherInvokedAction.activeDuration +=
                        invokedAction.activeDuration;
                    i3OtherInvokedAction.activeExecutions +=
                            invokedAction.activeExecutions;
                    i3OtherInvokedAction.staleDuration +=
                            invokedAction.staleDuration;
                    i3OtherInvokedAction.staleExecutions +=
                            invokedAction.staleExecutions;
                    i3OtherInvokedAction.allDuration +=
                            invokedAction.allDuration;
                    i3OtherInvokedAction.longestDuration =
                            Math.max(i3OtherInvokedAction.longestDuration,
                                     invokedAction.longestDuration);

                    i3OtherInvokedAction.completeDurationInTimeslice +=
                            invokedAction.completeDurationInTimeslice;

                    invokedAction.isDeleted = true;
                }
            }
        }
    }

    /**
     * Uses the shared registry threshold, which is 0, and so merges nothing, until
     * UpdateThresholdFilter has loaded a value.
     */
    public void Filter()
    {
        Filter(filterThreshold);
    }

    // ***********************************************************************
    // counting the length of the color
    // ***********************************************************************
    int CountColorLength(String color)
    {
        // Counts '-' and '~' separators; each search starts at index 1, so a separator at index 0
        // is not counted. "A-B~C" gives 1 + 1 = 2, and a coloring with neither character gives 0.
        int i = 0;
        int lastIndex = 0;
        
        while( (lastIndex != -1) )
        {
            lastIndex = color.indexOf("-",lastIndex+1);
            i++;
        }
        i--;
        
        lastIndex = 0;
        while ( lastIndex != -1 )
        {
        	lastIndex = color.indexOf("~",lastIndex+1);
        	i++;
        }
        i--;
        
        return i;
    }

}
