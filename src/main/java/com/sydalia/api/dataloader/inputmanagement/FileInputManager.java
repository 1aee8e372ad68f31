/*
 * Loads input files one after another and runs each record through the step manager chosen by its
 * record type. The file list comes from the directory listing, minus files already used in the
 * open transaction. Each file gets a new state wrapper, and doBatchStep pulls its records one at a
 * time. Record and file counters fire the two-phase-commit, timestamp and loop-debug topics
 * through the shared topic manager, and doCommit commits every loaded file and resets the
 * per-transaction state. init or the full constructor must run before subscribe and run, because
 * they fill the builder, wrapper and lists.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.DataLoader;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.record.recordTypes.RecordTypesManager;
import com.sydalia.api.dataloader.steps.StepManager;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.topic.LoopDebugTopicInterface;
import com.sydalia.api.dataloader.topic.MaintenanceTopicInterface;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.dataloader.utilities.ExceptionsIgnoreHandler;
import com.sydalia.api.dataloader.utilities.LoggerContextInterface;
import com.sydalia.api.dataloader.utilities.TimeDebugHolder;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.ApiException;
import com.sydalia.api.sharedutil.utilities.ApiRTException;
import com.sydalia.api.sharedutil.utilities.ExceptionUtils;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.controller.Controller;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FileInputManager extends
                           AbstractInputManager implements MaintenanceTopicInterface, LoopDebugTopicInterface
{

  protected FileListBuilder fileListBuilder;

  /**
   * Wrapper for the file now being read; run replaces it for each file with the result of
   * createNew on the current one.
   */
  protected AbstractFileStateWrapper fileStateWrapper;

  protected TopicMgr topicManager;

  protected Conf filesConf;

  /**
   * Wrappers of files fully handled since the last commit; run compares their count with
   * maxNumberOfFilesPerTran, and doCommit commits and clears them.
   */
  protected ArrayList<AbstractFileStateWrapper> loadedFiles;

  /**
   * Files handled since the last commit, removed from the listing in getFileList so a file that is
   * not yet committed is not picked up again.
   */
  protected ArrayList<File> currentlyUsedFiles;

  /**
   * Created in initSkipOnExceptionData only when a skip option is on; doBatchStep reads it only
   * behind those same flags.
   */
  protected ExceptionsIgnoreHandler skipRecordOnExceptionsHandler = null;

  protected long maxNumberOfFilesPerTran;

  protected long maxNumberOfRecordsPerTran;
  
  protected long maxNumberOfFilesToHandle;
  
  /**
   * Modulus for timestamp-topic activations: with 10000, records 10000, 20000 and so on since the
   * last commit fire it, unless that record reaches the commit limit first.
   */
  protected long amountOfRecordsBeforeTS;

  /**
   * Zero turns off the record-count trigger for the loop-debug topic; zero in maxTimeSliceForDebug
   * likewise turns off the time trigger.
   */
  protected long maxNumberOfRecordsForDebug = 0b0;

  protected long maxTimeSliceForDebug = 0b0;

  /**
   * Records since the last commit, reset only in doCommit; debugRecordCounter is reset instead
   * whenever the debug topic fires by count.
   */
  protected long commitRecordCounter = 0b0;

  protected long debugRecordCounter = 0b0;

  protected boolean skipFileOnException;
  protected boolean skipRecordOnException;

  /**
   * volatile, so a false written by doShutdown is seen by the loops in run and doBatchStep even
   * when it comes from another thread.
   */
  protected volatile boolean running = true;

  /**
   * Start of the current debug time slice; it begins at zero, so with a time slice set, the first
   * statisticDataOutput call fires at once.
   */
  protected long timeStampForDebug = 0b0;
  
  private static final String RECORD_NUM_LOG_STR = "Record No: ";
  
  /**
   * Exception classes that make a failed record trigger a controller retest; a
   * ClassNotFoundException stops the additions and keeps whatever was added before it.
   */
  protected static final List<Class<?>> retestClasses = new ArrayList<>();

  static {
    try{
      retestClasses.add(Class.forName("java.sql.SQLException"));
      retestClasses.add(Class.forName("com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException"));
    } catch(ClassNotFoundException e) {
      ;
    }
  }
  
  /**
   * Times each wrapper.process call; doLoopDebug logs it when it has changed.
   */
  protected TimeDebugHolder parseTimeDebugHolder = new TimeDebugHolder("File Parsing");

  /**
   * Creates a new FileInputManager object.
   */
  public FileInputManager()
  {
  }

  /**
   * Creates a new FileInputManager object.
   */
  public FileInputManager(FileListBuilder fileListBuilderIn,
                          AbstractFileStateWrapper fileStateWrapperIn,
                          long maxNumberOfFilesPerTranIn,
                          long maxNumberOfRecordsPerTranIn,
                          long amountOfRecordsBeforeTSIn)
  {
    fileListBuilder = fileListBuilderIn;
    fileStateWrapper = fileStateWrapperIn;
    maxNumberOfFilesPerTran = maxNumberOfFilesPerTranIn;
    maxNumberOfRecordsPerTran = maxNumberOfRecordsPerTranIn;
    amountOfRecordsBeforeTS = amountOfRecordsBeforeTSIn;
    loadedFiles = new ArrayList<AbstractFileStateWrapper>();
    currentlyUsedFiles = new ArrayList<File>();
  }

  public void init(Conf conf)
  {
    super.init(conf);
    // Builder and wrapper are each built from their own sub-configuration; max-files-to-handle
    // defaults to Long.MAX_VALUE, so there is no limit.
    fileListBuilder = (FileListBuilder)(InstanceFactory.newInstance(conf.getConf("file-list-builder")));
    fileStateWrapper = (AbstractFileStateWrapper)(InstanceFactory.newInstance(conf.getConf("file-state-wrapper")));
    maxNumberOfFilesPerTran = conf.getLong("max-files-in-transaction", 50);
    maxNumberOfFilesToHandle = conf.getLong("max-files-to-handle", Long.MAX_VALUE);
    maxNumberOfRecordsPerTran = conf.getLong("max-recors-in-transaction", 200000);
    amountOfRecordsBeforeTS = conf.getLong("amount-of-records-before-timestamp",
                                           10000);
    maxNumberOfRecordsForDebug = conf.getLong("max-records-for-debug", 0);
    maxTimeSliceForDebug = conf.getLong("max-time-for-debug", 0);
    initSkipOnExceptionData(conf);
    loadedFiles = new ArrayList<AbstractFileStateWrapper>();
    currentlyUsedFiles = new ArrayList<File>();
  }
  
  /**
   * Reads both skip flags; the ignore handler exists only if at least one of them is true.
   */
  protected void initSkipOnExceptionData(Conf conf)
  {
    skipFileOnException = conf.getBoolean("skip-file-on-exception", false);
    skipRecordOnException = conf.getBoolean("skip_record_on_error", false);
    if(skipRecordOnException || skipFileOnException)
    {//Create Exceptions Handler
      skipRecordOnExceptionsHandler = new ExceptionsIgnoreHandler();
      skipRecordOnExceptionsHandler.init(conf);
    }
  }

  /**
   * Subscribes both this manager and the record-types manager of the current wrapper's record
   * processor, so fileStateWrapper must already be set.
   */
  public void subscribe(TopicMgr tm)
  {
    tm.subscribe(this);
    setTopicManager(tm);
    fileStateWrapper.recordProcessor.getRecordTypesManager().subscribe(tm);
  }

  public void setTopicManager(TopicMgr tm)
  {
    topicManager = tm;
  }

  protected boolean keepRunning()
  {
    return(running);
  }

  public void run()
    throws Exception
  {
    Logger.trace(LoggerContextInterface.DL_INPUT_MANAGER, Logger.FINEST, "FileInputManager::run - begin");
    if(!isToRun())
    {
      return;
    }
    boolean finishedProcessingFile;
    long numberOfFilesHandled = 0;
    // The list is taken once per run call, so files that appear later are seen only on a later
    // call.
    Iterator<File> files = getFileList().iterator();
    // Stops on shutdown, at the end of the list, or after maxNumberOfFilesToHandle finished files;
    // a file left unfinished does not count.
    while(keepRunning() && files.hasNext() && (numberOfFilesHandled < maxNumberOfFilesToHandle))
    {
      try
      {
        File currFile = files.next();
        fileStateWrapper = fileStateWrapper.createNew();
        fileStateWrapper.manage(currFile);
        Logger.trace(LoggerContextInterface.DL_INPUT_MANAGER, Logger.FINER,
            "FileInputManager::run - start of file" + fileStateWrapper);
    
        // A file failing fileOK is treated as finished: it is marked loaded and counted without
        // reading any record.
        if(fileStateWrapper.fileOK())
        {
          finishedProcessingFile = doBatchStep();
        }
        else
        {//to Set finished
          finishedProcessingFile = true;
        }
        
        // finished is false only when doBatchStep stopped on shutdown before the end of the file;
        // such a file is neither marked loaded nor added to the used list.
        if(finishedProcessingFile)
        {
          currentlyUsedFiles.add(currFile);
          fileStateWrapper.markLoaded();
          fileStateWrapper.close();
          loadedFiles.add(fileStateWrapper);
          numberOfFilesHandled++;
          // With the default of 50, the 50th finished file since the last commit requests a
          // commit, and doCommit then empties loadedFiles.
          if(loadedFiles.size() >= maxNumberOfFilesPerTran)
          {
            topicManager.activate("TwoPhaseCommitTopicInterface", null);
          }
          Logger.trace(LoggerContextInterface.DL_INPUT_MANAGER, Logger.FINER, "FileInputManager::run - end of file" + 
              fileStateWrapper);
        }
      }
      catch(Exception e)
      {
        // Any failure closes the current wrapper and ends the run, wrapping the cause.
        Logger.severe("9010028", fileStateWrapper);
        fileStateWrapper.close();
        throw new InputManagementException(e);
      }
      Logger.trace(LoggerContextInterface.DL_INPUT_MANAGER, Logger.FINEST, "FileInputManager::run - end");
    }
  }
    

  /**
   * Fires the loop-debug topic every maxNumberOfRecordsForDebug records, or else once
   * maxTimeSliceForDebug ms have passed since the last firing; e.g. with 1000 records and 0 ms,
   * records 1000 and 2000 fire it and the counter restarts each time.
   */
  private void statisticDataOutput() throws Exception
  {
    if(maxNumberOfRecordsForDebug > 0b0 && debugRecordCounter >= maxNumberOfRecordsForDebug)
    {
      debugRecordCounter = 0b0;
      topicManager.activate("LoopDebugTopicInterface", null);
      timeStampForDebug = System.currentTimeMillis();
    }
    else
    {
      if(maxTimeSliceForDebug > 0b0)
      {
        if((System.currentTimeMillis() - timeStampForDebug) >= maxTimeSliceForDebug)
        {
          topicManager.activate("LoopDebugTopicInterface", null);
          timeStampForDebug = System.currentTimeMillis();
        }
      }
    }
    
  }
  
  /**
   * Reads records of the current file until shutdown or end of file, returning true when the file
   * is done: either at its end, or because skip-file ignored an error. errorNumber tells the log
   * whether a failure came from parsing or from the step.
   */
  public boolean doBatchStep()
    throws Exception
  {
    Record record = null;
    StepStatus status = null;
    String errorNumber = "9010049";
    boolean finishedProcessingFile = false;
    while(keepRunning() && fileStateWrapper.hasNext())
    {
      try{
        try
        {
          parseTimeDebugHolder.setServiceStart();
          record = fileStateWrapper.process();
          parseTimeDebugHolder.setServiceEnd();
        }
        catch(Exception e)
        {
          fileStateWrapper.handleError();
          // Parse failures get their own error number before the shared handling in the outer
          // catch.
          errorNumber = "9010026";
          throw e;
        }
        try
        {
          StepManager currentStepManager = getStepManager(record);
          status = currentStepManager.doStep(record, null);
          // A non-OK status is only recorded on the wrapper; the loop goes on and the record still
          // counts toward the commit and debug counters.
          if(!status.isOK())
          {
            fileStateWrapper.handleError();
          }
          else
          {
            if(status.isDebug())
            {
              fileStateWrapper.handleDebug();
            }
          }
        }
        catch (Exception e)
        {
          errorNumber = "9010049";
          throw e;
        }
      }catch(Exception ex){
        // For the retest exception classes the controller retests its rule set; if that fails, the
        // input stops whatever the skip options say.
        if(shouldCallRetest(ex))
       {
         if(!Controller.getInstance().reTest(DataLoader.getControllerRuleSetName()))
         {
           throw new InputManagementException(ex);
         }
       }        
        fileStateWrapper.handleError();
        Logger.config("9010027", new Object[]{record}, new Object[]{ex});
        // skip-file is checked before skip-record, so with both on, an ignorable error drops the
        // rest of the file, not just the record; an error the handler does not ignore is rethrown.
        if(skipFileOnException)
        {
          if(skipRecordOnExceptionsHandler.shouldIgnore(ex))
          {//Ignore current file - treat as finished file processing
            Logger.severe(errorNumber, fileStateWrapper, ex);
            finishedProcessingFile = true;
            break;
          }
          else
          {
            throw ex;
          }
        }
        
        if(skipRecordOnException)
        {
          if(skipRecordOnExceptionsHandler.shouldIgnore(ex))
          {//Ignore current record
            String recordNumData = RECORD_NUM_LOG_STR + fileStateWrapper.getRecordNumber();
            Logger.severe("9010150", recordNumData, record, ex);
            // A skipped record increments no counter, so it does not count toward the commit,
            // timestamp or debug thresholds.
            continue;
          }
          else
          {
            throw ex;
          }
        }
        throw ex;
      }
      debugRecordCounter++;
      commitRecordCounter++;

      // The record that reaches the commit limit does not also fire a timestamp; e.g. with 200000
      // and 10000, record 200000 requests only a commit.
      if(commitRecordCounter >= maxNumberOfRecordsPerTran)
      {
        topicManager.activate("TwoPhaseCommitTopicInterface", null);
      } else{
        if(commitRecordCounter % amountOfRecordsBeforeTS == 0b0){
          topicManager.activateTimestampTopic();
        }
      }
      statisticDataOutput();
    }
    // After a shutdown break the wrapper may still have records, so the result stays false unless
    // skip-file set it to true.
    if(!fileStateWrapper.hasNext())
    {//Reached End Of File
      finishedProcessingFile = true;
    }
    return(finishedProcessingFile);
  }

  public void doPrepare()
                 throws TopicException
  {
    //Nothing to do
  }

  public void doRollback()
                  throws TopicException
  {
    //Nothing to do
  }

  /**
   * Commits each loaded file and then the current wrapper, and clears the per-transaction lists
   * and record counter, so those files are no longer filtered out of getFileList.
   */
  public void doCommit()
                throws TopicException
  {
    try{
        Iterator<AbstractFileStateWrapper> fileIter = loadedFiles.iterator();
        while(fileIter.hasNext()){
          fileIter.next().doCommit();
        }
        currentlyUsedFiles.clear();
        loadedFiles.clear();
        fileStateWrapper.doCommit();
        commitRecordCounter = 0;
        }
        catch(InputManagementException ime){
          throw new TopicException(ime);
        }

  }

  public boolean doShutdown()
                     throws TopicException
  {
    running = false;
    return(true);
  }

  /**
   * The current listing minus the files used since the last commit; File equality compares paths.
   */
  public Collection<File> getFileList()
  {
    Collection<File> temp = fileListBuilder.getFiles();
    temp.removeAll(currentlyUsedFiles);
    return(temp);
  }

  /**
   * Lists the directory again on each call.
   */
  public boolean hasMore()
  {
    return(!getFileList().isEmpty());
  }

  public void doMaintenance(Object obj)
  {
    fileStateWrapper.doMaintenance(obj);
  }

public ExceptionsIgnoreHandler getSkipRecordOnExceptionsHandler() {
	return skipRecordOnExceptionsHandler;
}

public boolean isSkipRecordOnException() {
	return skipRecordOnException;
}
  
  
  /**
   * Only ApiException and ApiRTException are checked against the retest classes, through isA; any
   * other exception gives false.
   */
  protected boolean shouldCallRetest(Exception x)
  {
    if(x instanceof ApiException)
    {
     return(((ApiException)x).isA(retestClasses));
    } else if(x instanceof ApiRTException)
    {
     return(((ApiRTException)x).isA(retestClasses));
    }
    else
    {
      ExceptionUtils.isOneOfAny(retestClasses, x.getClass());
      return (false);
    } 
  }//end of shouldRetest
  
  /**
   * The step manager comes from the record's type, looked up in the record types manager of the
   * current wrapper.
   */
  protected StepManager getStepManager(Record record)
  {
    RecordTypesManager recTypesMgr = fileStateWrapper.recordProcessor.getRecordTypesManager();
    return(recTypesMgr.getRecordTypeSetting(record.getRecordType()).getStepManager());
  }
  
  
  
  /**
   * Logs the parse timing only when statistics logging at FINE is on and the timing has changed
   * since it was last logged, then clears the changed flag.
   */
  public void doLoopDebug(Object data) throws TopicException {
    if(Logger.isLoggerLevelEnabled(LoggerContextInterface.DL_STATISTICS,
        Logger.FINE))
    {//first test for statistics leve enabled - avoid unnecessary print
      if(parseTimeDebugHolder.isChanged())
      {//Only if changed
        Logger.trace(LoggerContextInterface.DL_STATISTICS, Logger.FINE, parseTimeDebugHolder.toString());
        parseTimeDebugHolder.setChanged(false);
      }
    }
    
  }

  public void startDebugHolder() {
    
  }

  public void stopDebugHolder() {
    
  }

  public boolean isChanged() {
    return(parseTimeDebugHolder.isChanged());
  }//end of isChanged
  
}
