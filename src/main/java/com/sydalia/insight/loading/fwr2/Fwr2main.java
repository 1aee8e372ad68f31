/*
 * Runs a timer-driven worker thread that keeps going while the controller reports the system up.
 * On each pass it scans the input directory for ".xok" tokens and each timeslice technology
 * directory for ".pok" tokens. It keeps the files whose stream status allows processing, marks
 * each with a ".xip" file, and queues tasks on thread pools. startComponent reads its settings
 * from Env and starts the three pools before the thread. stopComponent joins the running pass
 * through the static fwr2TaskRef and then stops the pools. main runs the component on its own with
 * an optional "-dbtype" argument.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TokFileList;
import com.sydalia.insight.focalManager.controller.ComponentInterface;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.loading.dictionary.LoadDictionary;
import com.sydalia.insight.loading.dictionary.TableData;
import com.sydalia.insight.shared.InsightTimer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.TaskPoolFactory;
import com.sydalia.shared.util.taskpools.TaskPoolInterface;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Fwr2main implements ComponentInterface {
    /**
     * Static and volatile so that stopComponent, called from another thread, sees which thread is
     * in a pass; it is null between passes.
     */
    static volatile Thread fwr2TaskRef = null;

// members for xml directory
    private String xmlDir;

// members for sdk directory
    private String sdkDir;

// maximum size of a file to process
    private long maxFileSize = 0;

    // base time for timer
     private long baseTime = 0;

    // delta time for timer - this is the distance from base time
    private long deltaTime = 0;

    // time gap between retry attempts
    private long timeBetweenRetries = 0;

    // the number of retry attempts
    private int retriesNum = 0;

    private TaskPoolFactory tpFactory = null;

    //thread pool for the file processing
    private TaskPoolInterface tpFileProcessing = null;

    //thread pool for the timeslice processing
     private TaskPoolInterface tpTimesliceProcessing = null;

    //thread pool for the availability
    private TaskPoolInterface tpAvailability = null;
    
    /**
     * The first iteration runs at once. Each later iteration first sleeps for the delta the timer
     * gives, then checks the enabled flag and the up state again.
     */
    private class Fwr2Task extends Thread {
        public void run() {
            boolean isFirstRun = true;
            try {
                // The timer is built from fields set by initRegistryVars, which startComponent
                // calls before starting this thread.
                InsightTimer timer = new InsightTimer(baseTime, deltaTime, timeBetweenRetries, retriesNum);

                Thread.currentThread().setName("Fwr2-Timer");

                // this thread is running up till service shutdown
                while (Controller.getInstance().isFocalUp()) {
                    try {
                        // put the thread to sleep if this is not the 1st iteration.
                        if (isFirstRun) {
                            isFirstRun = false;
                        } else {
                            long timeToSleep = timer.getNextTimingDelta();
                            PsiLog.logDebug(PsiConstants.PSI_FWR2_DBG,"Fwr2 next run will be at I3 Time: " + PsDateFormat.format(I3Time.getTime() + timeToSleep));
                            Thread.sleep(timeToSleep);
                        }

                        // if FWR2 is enabled...
                        if (!Controller.getInstance().isComponentEnaled("FWR2")) 
                        {
                            // A disabled component skips the pass and loops back to the timer wait.
                            continue;
                        }
                        
                        // set for every iteration, before the focal check, so stopComponent joins
                        // any pass that runs
                        fwr2TaskRef = Thread.currentThread();
                        // The up state is checked again because the sleep may have been long.
                        if (Controller.getInstance().isFocalUp()) {
                            // for every iteration, re-load singleton objects
                            // without reloading the schema.
                            Fwr2Singletons.reloadSingletons(false);
                            // The three steps run in order; an exception in one skips the rest of
                            // the pass.
                            invokeFileProcessing();
                            invokeTimesliceProcessing();
                            invokeAvailability();
                        }

                        // once an iteration finished, clear the reference
                        // so the outside world sees no running iteration
                        fwr2TaskRef = null;
                    } catch (Throwable e) {
                        // a failed iteration is over too
                        fwr2TaskRef = null;
                        // run checks to detect DB problem (if any)
                        Controller.getInstance().requestToRunChecks();
                        PsiLog.logError("3010240",e);
                    }
                }
            } catch (Exception e) {
                PsiLog.logError("3010240",e);
            } catch (Throwable e) {                
                PsiLog.logError("3010240",e);
            }
        } // run method

        private void invokeFileProcessing() throws InsightException {
          // Each accepted token gets its marker before its task is queued. The loop stops early if
          // the system goes down, leaving the rest for a later pass.
          TokFileList tokFileList = new TokFileList(xmlDir, maxFileSize, "xok", "xip");
           File[] okFilelist = tokFileList.fileList();
          List filesToProcess = filterEscalatedStreams(okFilelist);
          try {
            Iterator it = filesToProcess.iterator();
            while (Controller.getInstance().isFocalUp() && it.hasNext()) {
              File f = (File)it.next();
              Fwr2Utils.createInProcessFile(f);
              tpFileProcessing.addTask(new Fwr2FileTask(f));
            }
          } catch (Exception e) {
            // Any failure is wrapped and ends this step; tasks already queued stay queued.
            throw new InsightException(new PsiLogMsg("3010240"),e);
          }

//          OK max file size files
        File[] okMaxSizeFiles = tokFileList.getFilteredMaxSizeFileList();
        for(int i = 0;i < okMaxSizeFiles.length;i++){
          File f = okMaxSizeFiles[i];

          Fwr2Utils.moveToErrorFile(Fwr2Utils.getFileFromTok(f, "xok", "xml"), f);
        }
        }
        private void invokeTimesliceProcessing() throws InsightException {
          // The whole step is skipped when no ".pok" token exists in any timeslice technology
          // directory.
          int totalNumOfFiles = calcNumFiles();
          try {
            if (totalNumOfFiles > 0) {
              Iterator it = LoadDictionary.getInstance().getTableDataByThreadGroup("fwr2-timeslice-processing").iterator();
              while (Controller.getInstance().isFocalUp() && it.hasNext()) {
                TableData table = (TableData)it.next();
                // The "~tech~" placeholder is replaced by the table's technology code; e.g. the
                // default ".../sdk/~tech~/" with code "DB" gives ".../sdk/DB/".
                String loadDir = StringUtils.replaceString(sdkDir, "~tech~", table.getTechCode());
                TokFileList tokFileList = new TokFileList(loadDir, maxFileSize, "pok", "xip");
                File[] okFilelist = tokFileList.fileList();
                List filesToProcess = filterEscalatedStreams(okFilelist);
                Iterator instItr = InstanceManager.getInstance().getTechInstances(table.getTechCode()).iterator();
                while (Controller.getInstance().isFocalUp() && instItr.hasNext()) {
                  Instance instance = (Instance)instItr.next();
                  List filesToLoad = new ArrayList();
                  Iterator fileItr = filesToProcess.iterator();
                  while (Controller.getInstance().isFocalUp() && fileItr.hasNext()) {
                    File f = (File)fileItr.next();
                    // A file matches when its full path contains both the instance name and the
                    // server name. A file can match several instances and then lands in several
                    // lists.
                    if (f.getPath().indexOf(instance.name) >= 0 && f.getPath().indexOf(instance.serverName) >= 0) {
                      filesToLoad.add(f);
                    }
                  }
                  if (filesToLoad.size() > 0) {
                    Iterator i = filesToLoad.iterator();
                    while (i.hasNext()) {
                      // All markers are created before the task is queued; the task removes each
                      // one when that file is done.
                      Fwr2Utils.createInProcessFile((File)i.next());
                    }
                    // One task per instance that has matching files.
                    tpTimesliceProcessing.addTask(new Fwr2TimesliceTask(instance, filesToLoad));
                  }

                }
              }
            }
          } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010240"),e);
          }
        }
        private void invokeAvailability() throws InsightException{

        }
        
        /**
         * Keeps only the files that DataStreamManager accepts; a null array gives an empty list.
         * The stream status is looked up again only for the log line.
         */
        private List filterEscalatedStreams( File [] okFileList )
        {
          List filesToProcess = new ArrayList();
          
          if( okFileList != null )
          {
          for( int i = 0; i < okFileList.length ; i++ )
            if( DataStreamManager.getInstance().toProcessFile( okFileList[i]) )
            {
              PsiLog.logDebug(PsiConstants.PSI_FWR2_DBG,"File " + okFileList[i].getName() + 
                              " is in status " + DataStreamManager.getInstance().getStreamStatus( DataStreamManager.getStreamKey( okFileList[i].getName() )) +
                              " and will be processed.");
              filesToProcess.add(okFileList[i]);
            } else {
            PsiLog.logDebug(PsiConstants.PSI_FWR2_DBG,"File " + okFileList[i].getName() +
                              " is in status " + DataStreamManager.getInstance().getStreamStatus( DataStreamManager.getStreamKey( okFileList[i].getName() )) +
                              " and will not be processed.");
            }
         }
         return filesToProcess;
        }
        
        private int calcNumFiles() throws InsightException {
          int numOfFiles = 0;
          Iterator it = LoadDictionary.getInstance().getTableDataByThreadGroup("fwr2-timeslice-processing").iterator();
          while (it.hasNext()) {
            TableData table = (TableData)it.next();
            String loadDir = StringUtils.replaceString(sdkDir, "~tech~", table.getTechCode());
            // Counts tokens without stream filtering. A directory with no list adds nothing.
            TokFileList tokFileList = new TokFileList(loadDir, maxFileSize, "pok");
            if (tokFileList != null && tokFileList.fileList() != null) {
              numOfFiles += tokFileList.fileList().length;
            }
          }
          return numOfFiles;
        }
    } // inner class

    /**
     * Settings are read, then the pools are started, then the thread. A pool failure is wrapped
     * and the thread is never started.
     */
    public void startComponent() throws InsightException {
        initRegistryVars();  //common
        try{
            initThreadPools();
        } catch (PssInternalException e) {
            throw new InsightException(new PsiLogMsg("3010264"),e);
        }

        Fwr2Task fwr2Task = new Fwr2Task();
        fwr2Task.start();
    }

    public void stopComponent() throws Exception {
        
        // The join timeout defaults to 0, and Thread.join(0) waits with no limit.
        int timeOut = Env.get("fwr2-task-join-time",0);

        // Wait for the thread to finish (if exists) up to the configured timeout.
        if (fwr2TaskRef != null)
            fwr2TaskRef.join(timeOut);

        // The pools are stopped after the join, so any tasks queued by the last pass are already
        // in them.
        tpFileProcessing.stop(timeOut);
        tpTimesliceProcessing.stop(timeOut);
        tpAvailability.stop(timeOut);
       
        tpFileProcessing = null;
        tpTimesliceProcessing = null;
        tpAvailability = null;

        tpFactory = null;
    }
    

    private void initRegistryVars(){

        // Each setting falls back to its default when the key is absent; the sdk path keeps
        // "~tech~" for later replacement per technology.
        xmlDir = Env.get("fwr2-input-files-path","products/insight/FocalPoint/data_files/fwr/");
        sdkDir   = Env.get("fwr2-sdk-files-path","products/insight/FocalPoint/data_files/sdk/~tech~/");        
        maxFileSize = Env.get("fwr2-max-file-size",EnvDefaults.MAX_FILE_SIZE);
        baseTime = Env.get("fwr2-base-time",EnvDefaults.FWR2_BASE_TIME);
        deltaTime = Env.get("fwr2-delta-time",EnvDefaults.FWR2_DELTA_TIME);
        timeBetweenRetries = Env.get("fwr2-time-between-retries",EnvDefaults.FWR2_TIME_BETWEEB_RETRIES);
        retriesNum = Env.get("fwr2-retries-num",EnvDefaults.FWR2_RETRIES_NUM);
    }

    private void initThreadPools() throws PssInternalException{
        tpFactory = new TaskPoolFactory("IS");
        tpFileProcessing = tpFactory.loadFromRegistry("fwr2-file-processing");
        tpTimesliceProcessing = tpFactory.loadFromRegistry("fwr2-timeslice-processing");
        tpAvailability = tpFactory.loadFromRegistry("fwr2-availability");
        tpFileProcessing.start();
        tpTimesliceProcessing.start();
        tpAvailability.start();
    }    
    
    
    /**
     * Standalone entry point: applies the arguments, then starts the component; a start failure is
     * only logged.
     */
    public static void main(String[] args){
      Fwr2main fwr2main = new Fwr2main();
      try{
        fwr2main.readArgs(args);
        fwr2main.startComponent();
      } catch (InsightException ie) {
        PsiLog.logError("3010240",ie);
      }
    }
  private void readArgs(String[] args) throws InsightException {
    try{
      // Only "-dbtype <value>" in the first two positions is recognised; all other arguments are
      // ignored.
      if(args.length >= 2)
      {
        if(args[0].equals("-dbtype"))
          QueryUtil.dbType = args[1];
      }
    }
    catch(Exception e){
      // Any exception while reading arguments prints this text and is raised again as an
      // InsightException.
      String e1 = "Invalid debug arguments.";
      System.out.print(e1);
      throw new InsightException(e1);
    }
  }
    
    
}
