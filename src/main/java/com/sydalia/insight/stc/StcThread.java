/*
 * Drives file-based correlation for one environment. Each doCorrelation pass looks for the oldest
 * timeslice that has input files newer than the stored one, correlates it and persists it. If no
 * regular files appear within the wait window, it correlates the latest whole slice when
 * continuous files are in play, and otherwise just sleeps on a 15-minute timer. Timeslices are int
 * seconds, and every stored value is set one past the slice it handled. Errors are logged, and a
 * slice that was found is skipped rather than retried.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.shared.InsightDeltaTimer;
import com.sydalia.insight.tac.OldestTimeSlice;
import com.sydalia.insight.tac.TacTimeSlicesCoordinator;
import com.sydalia.shared.util.taskpools.TaskPoolFactory;
import com.sydalia.shared.util.taskpools.TaskPoolInterface;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.ArrayList;

public class StcThread extends AbstractStcThread  {

    /**
     * This is a field rather than a local so the catch block can still see the slice found before
     * a failure; 0 means no regular files were found.
     */
    private int oldestTsFromInputFiles;

    /**
     * Directory scanned for input files by both waitForTSFound and doTSFilesExist.
     */
    private String inputFilesPath;
    private String errorFilesPath;
    private String previousFilePath;


    private TaskPoolInterface tpFileProcessing = null;
    private TaskPoolFactory tpFactory = null;

    private TacTimeSlicesCoordinator TSC;

    private static boolean isEnablePrevious = com.sydalia.insight.globalParams.Env.get( "tac.previous-enable", true);

    public StcThread(String envId, long aTimesliceInterval) throws Exception {
        super(envId, aTimesliceInterval);

        inputFilesPath = com.sydalia.insight.globalParams.Env.get("smartlink-input-files-path", "products/insight/FocalPoint/data_files/stc/");
        errorFilesPath = com.sydalia.insight.globalParams.Env.get("error-files-path", "products/insight/FocalPoint/data_files/error/");
        previousFilePath = com.sydalia.insight.globalParams.Env.get("smartlink-previous-path", "products/insight/FocalPoint/data_files/stc/previous_run/");


        // One coordinator file per environment, named the same way as the one StcNrtThread builds.
        String tscFileName = PsiConstants.ETC_DIR + envId  + "tsTimeFile.dat";

        TSC = new TacTimeSlicesCoordinator(tscFileName);

    }

    @Override
    protected void doCorrelation(){
        // get the oldestFile in the smartlink source directory.
        // get the data from the expected instances files
        try {
            int currentTime;

            // Expected file instances for this environment; the same list is passed to every file
            // scan in this pass.
            ArrayList instancesList = StcSingleton.getStcExpectedFiles(this.envId);

            // check if regular files exist
            oldestTsFromInputFiles = waitForTSFound(TSC.getLastTimeSlice(), instancesList);

            // check if we have continuous files
            if (oldestTsFromInputFiles == 0 && !ExpectedFilesManager.IsFilesInContinues()) {
                // no "steady" files were found - and no "continuous" files were found
                oldestTsFromInputFiles = TSC.getLastTimeSlice();

                // Neither regular nor continuous files: sleep on a 15-minute timer and return,
                // leaving the stored timeslice untouched so the next pass searches from the same
                // point.
                InsightDeltaTimer timerTs = new InsightDeltaTimer();
                timerTs.resetMod(15 * 60 * 1000, 15 * 60 * 1000 + 100);
                timeToSleep = timerTs.getNextTimingDelta();
                PsiLog.logDebug(PsiConstants.PSI_STC_DBG, "SmartLink next run will be at I3 Time: " + PsDateFormat.format(I3Time.getTime() + timeToSleep));
                Thread.sleep(timeToSleep);

                return;

            } else{
                // Assigned only on this branch, but the other branch returns, so currentTime is
                // always set before the age check below.
                currentTime =  (int) (I3Time.getTime() / 1000);
                if (oldestTsFromInputFiles == 0 && ExpectedFilesManager.IsFilesInContinues()) {
                    // Steps back to the whole 900-second slice before the current one: at
                    // currentTime 3700, 3700 / 900 = 4, 4 * 900 = 3600, and 3600 - 900 gives 2700.
                    oldestTsFromInputFiles = ((currentTime / 900) * 900) - 900; //oldest possible timeslice

                    StcCorrelation SC = new StcCorrelation(new String(envId));
                    SC.runCorrelation(oldestTsFromInputFiles);
                    TSC.setLastTimeSlice(oldestTsFromInputFiles + 1);

                    InsightDeltaTimer timerTs = new InsightDeltaTimer();
                    timerTs.resetMod(15 * 60 * 1000, 15 * 60 * 1000 + 100);
                    timeToSleep = timerTs.getNextTimingDelta();
                    PsiLog.logDebug(PsiConstants.PSI_STC_DBG, "Handled Continuous files only, SmartLink next run will be at I3 Time: " + PsDateFormat.format(I3Time.getTime() + timeToSleep));
                    Thread.sleep(timeToSleep);

                    return;
                }
            }

            // we found the oldest timeslices to run "new" files.

            if (oldestTsFromInputFiles > TSC.getLastTimeSlice()
                    && currentTime - oldestTsFromInputFiles < com.sydalia.insight.globalParams.Env.get("tac-time-to-load-files-sec", Integer.MAX_VALUE) ) {
                // Runs only when the found slice is newer than the stored one and is no older than
                // 'tac-time-to-load-files-sec' allows (no limit by default). Otherwise the
                // exception below sends control to the catch, which skips the slice.
                StcCorrelation SC = new StcCorrelation(new String(envId));
                SC.runCorrelation(oldestTsFromInputFiles);
                TSC.setLastTimeSlice(oldestTsFromInputFiles + 1);

                //Check if there are some ss files to run. If not, sleep till next run.
                if (!doTSFilesExist (oldestTsFromInputFiles + 1, instancesList)) {
                    // Sleeps only when no files exist past the slice just handled; with a backlog
                    // the method returns at once so the next pass can take the following slice.
                    InsightDeltaTimer timerTs = new InsightDeltaTimer();
                    timerTs.resetMod(15*60*1000 , 15*60*1000 + 100);
                    timeToSleep = timerTs.getNextTimingDelta();
                    PsiLog.logDebug(PsiConstants.PSI_STC_DBG, "Handled ssa files, no new ssa files found. SmartLink next run will be at I3 Time: " + PsDateFormat.format(I3Time.getTime() + timeToSleep));
                    Thread.sleep(timeToSleep);
                }

                return;

            } else {
                // Oldest timeslice found is before we stopped  (the time in TSC), this is ok, but raises concerns...
                throw new Exception("Cant be that oldestTsFromInputFiles < TSC.getLastTimeSlice() something is wrong.");
            }
        } catch (Throwable e){
            // Also reached by the ordering or age exception above. Advancing past a nonzero found
            // slice stops that same slice from failing on every pass.
            PsiLog.logError("3010326", e);

            // assure that we wont do the exception over and over again.
            if (oldestTsFromInputFiles != 0)
                TSC.setLastTimeSlice(oldestTsFromInputFiles + 1);
            return;
        }
    }


     /**
      * Returns true when a scan of inputFilesPath from the given slice finds a positive timeslice;
      * the slice value itself is discarded.
      */
     private boolean doTSFilesExist(int tscLastTimeSlice, ArrayList instancesList){
        OldestTimeSlice oldestTimeSlice = new OldestTimeSlice (inputFilesPath, instancesList, "sok", "sok", "sip");
        int oldestTsFromFiles = oldestTimeSlice.olderstTimeSliceFound(tscLastTimeSlice);
        if ( oldestTsFromFiles > 0 ){
            return true;
        }
        return false ;
    }

    /**
     * Polls for a slice newer than tscLastTimeSlice, retrying every
     * 'smartlink-time-to-wait-for-files-retry-sec' (default 120 s). Polling continues while a
     * timer built from a 15-minute period and 'smartlink-time-to-wait-for-files-sec' (default 600
     * s) still reports time left. Returns the first positive result, or else the result of one
     * last scan, which doCorrelation treats as nothing found when it is 0.
     */
    int waitForTSFound(int tscLastTimeSlice, ArrayList instancesList){
        // wait for the correct files - for the user determined time , until the files are ready !
        InsightDeltaTimer timer = new InsightDeltaTimer();
        timer.resetMod(15*60*1000 , Env.get("smartlink-time-to-wait-for-files-sec", 10 * 60)*1000);
        long periodCheck = Env.get("smartlink-time-to-wait-for-files-retry-sec", 2 * 60)*1000; // retry check after the sleep time.

        do {
            OldestTimeSlice oldestTimeSlice = new OldestTimeSlice (inputFilesPath, instancesList, "sok", "sok", "sip");
            int oldestTsFromFiles = oldestTimeSlice.olderstTimeSliceFound(tscLastTimeSlice);
            if ( oldestTsFromFiles > 0 ){
                return oldestTsFromFiles;
            }
            timer.sleepMinDelta(periodCheck);
        } while (timer.getNextTimingDelta() > 0);

        // Final scan after the timer runs out, so files that arrived during the last sleep are
        // still seen.
        OldestTimeSlice oldestTimeSlice = new OldestTimeSlice (inputFilesPath, instancesList, "sok", "sok", "sip");
        return oldestTimeSlice.olderstTimeSliceFound(tscLastTimeSlice);
    }
}
