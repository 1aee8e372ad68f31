/*
 * Correlates records of type WCWSRecord with other records that carry the same UUID, parking each
 * UUID's records in a handler cloned from a configured prototype and stored in a TreeMap keyed by
 * UUID. doStep sends records with a UUID and an enabled instance id to the matching handler, and
 * matched records collect in correlatedUrlCol until they are emitted. Size and age limits evict
 * handlers, in the order given by a configured comparator, and their held records are released
 * uncorrelated. doWakeup pushes pending and evicted records to a follow-on step and logs
 * statistics. The transaction callbacks save and restore the four non-transient fields, so init
 * must run before any other call.
 */
package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.transaction.TransLoadException;
import com.sydalia.api.dataloader.infra.transaction.TransSaveException;
import com.sydalia.api.dataloader.infra.transaction.UnsharedObjectsSerializor;
import com.sydalia.api.dataloader.steps.Step;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.steps.TransactiveStep;
import com.sydalia.api.dataloader.topic.ReloadTopicInterface;
import com.sydalia.api.dataloader.topic.TimestampTopicInterface;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.loggerimp.LoggerContextInterface;
import com.sydalia.ifweb.dataloader.stepsimp.wcwsimp.UUIDCorrelationHandler;
import com.sydalia.ifweb.dataloader.stepsimp.wcwsimp.WCWSRecord;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Acts both as a pipeline step through doStep and as a timer/transaction participant through the
 * doWakeup, doPrepare, doCommit, doRollback and doReload callbacks.
 */
public class WWCorrelationStep extends TransactiveStep implements ReloadTopicInterface, TimestampTopicInterface, LoggerContextInterface
{

   private static final long serialVersionUID = 1887353006097415467L;

   /**
    * Record prototypes: both are handed to the handler prototype, and defaultURLRecord also
    * re-attaches defaults to records restored in setPersistent.
    */
   protected transient Record defaultURLRecord;
   protected transient Record defaultWCWSRecord;
   
   /**
    * Prototype handler; createNew makes one handler per UUID, and restored handlers take their
    * defaults from it.
    */
   protected transient UUIDCorrelationHandler uuidCorrelationHandler;

   protected transient LinkedList pageRecordFieldName;
   protected transient Comparator lastUsedHandlerComparator;
   //limits
   protected transient long
      maxUUIDAmount,
      maxRecordsAmountInMap,
      uuidUpperDelayPeriod,
      uuidLowerDelayPeriod;

   /**
    * Share of the current load that a size-driven flush tries to keep; the flush methods remove (1
    * - fraction) of it.
    */
   protected transient double fractionSizeForUUIDAmount;

   // overall correlation statistic
   protected transient long totalAmountOfRecords = 0;
   /**
    * Running totals across wakeups, fed from the per-cycle counters below just before each
    * statistics log.
    */
   protected transient long totalAmountOfCorrelatedRecords = 0;
   // current correlation statistic
   protected transient long
      unCorrelatedRecordAmount = 0,
      correlatedRecordAmount = 0;

   /**
    * Instance ids as strings, compared against String.valueOf of a record's instance id, so "12"
    * matches id 12.
    */
   protected transient ArrayList disableInstancesList;
   
   // transient and persistent data
   public transient String fieldUUID = null;
   protected transient String RECORDS_CONSTRAINT = "records";
   protected transient String UUID_CONSTRAINT = "uuid";

   /**
    * Last-used time of the last handler a flush reached; isExistOldUUID compares it against the
    * upper delay to decide whether an age flush is due.
    */
   protected long minLastUsedUUIDTime;
   /**
    * UUID string to UUIDCorrelationHandler; persisted.
    */
   protected TreeMap uuidMap;
   /**
    * Records ready to pass downstream: matched records pulled out of handlers and records without
    * a UUID; persisted between cycles.
    */
   protected Collection correlatedUrlCol;
   /**
    * Running count of records held in all handlers, kept by hand on every put, match and flush
    * rather than recomputed; calcRecordAmount recomputes it only for logging.
    */
   protected long totalRecordsAmountInMap;
   
   /**
    * Receives every record that doWakeup emits, one call per record.
    */
   protected transient Step afterCorrelationStep = null;
   

   @Override
   public void init(Conf conf)
   {
      super.init(conf);

      // InstanceFactory builds each collaborator from its sub-configuration, so the concrete
      // record, handler and comparator classes come from configuration.
      defaultURLRecord = (Record)InstanceFactory.newInstance(conf.getConf("url-record"));
      defaultWCWSRecord = (Record)InstanceFactory.newInstance(conf.getConf("wcws-record"));
      Conf uuidCorrealtionConf = conf.getConf("uuid-correlation-handler");

      uuidCorrelationHandler = (UUIDCorrelationHandler) InstanceFactory.newInstance(uuidCorrealtionConf);
      // sets the defaults
      uuidCorrelationHandler.setDefaultRecord(defaultURLRecord);
      uuidCorrelationHandler.setDefaultPageRecord(defaultWCWSRecord);

      // Limits are counts, not bytes: handlers in the map and records held across them.
      maxUUIDAmount = conf.getLong("max-uuid-amount",50000);
      maxRecordsAmountInMap = conf.getLong("max-record-amount",10000);
      fractionSizeForUUIDAmount = conf.getDouble("uuid-fraction-from-limit",0.8);

      // Both delays are milliseconds; the default 1000*60*5 is 300000, five minutes.
      uuidUpperDelayPeriod = conf.getLong("uuid-upper-delay-amount",1000*60*5); //5 minutes
      uuidLowerDelayPeriod = conf.getLong("uuid-lower-delay-amount",1000*60*5); // 5 minutes

      // Sets the eviction order: each flush walks handlers sorted by this comparator and removes
      // them from the front.
      lastUsedHandlerComparator =(Comparator) InstanceFactory.newInstance(conf.getConf("last-used-handler-comparator"));

      // Starting at the current time means no age flush can trigger until uuidUpperDelayPeriod has
      // passed.
      minLastUsedUUIDTime = System.currentTimeMillis();

      uuidMap = new TreeMap();
      correlatedUrlCol = new LinkedList();

      totalRecordsAmountInMap = 0;

      disableInstancesList = new ArrayList();
      // The disable list is optional; a ConfigurationException is ignored, leaving the list with
      // whatever ids were added before it was thrown, possibly none.
      try{
         Conf disableInstancesConf =  conf.getConf("disable-instances");
         Iterator instItr =  disableInstancesConf.getConfs("instance-id");
         String instanceId = null;
         while ( instItr.hasNext() ) {
             instanceId = ((Conf)instItr.next()).getValue();
             disableInstancesList.add(instanceId);
         }
      }
      catch (ConfigurationException ex) {
      }

      // Built last, so a failure here happens after all other state is already set up.
      afterCorrelationStep = (Step)InstanceFactory.newInstance(conf.getConf("after-correlation-step-manager"));
   }

   
   public StepStatus doStep(Record inputRec,Collection<Record> recordCol) throws StepException
   {
      // get current time stamp
      long curTime = System.currentTimeMillis();
      long curCorrelatedUrlColSize = correlatedUrlCol.size();
      String instanceId = null;

      // Page records read their instance from PageInstanceID; every other record uses InstanceID.
      if(inputRec instanceof WCWSRecord) {
         instanceId = String.valueOf(inputRec.getLongValue("PageInstanceID"));
         // if instance is not disabled then process it.
         if ( isRecWithUUID(inputRec) && !disableInstancesList.contains(instanceId)) {
            // The page record itself goes out at once, while records it matches land in
            // correlatedUrlCol and wait for the next non-page record or the next wakeup.
            handleWCWSRecord(inputRec,correlatedUrlCol);
            recordCol.add(inputRec);
         }
      }
      else {
         // Limit checks run only on the non-page path, before the record is handled, so evicted
         // records reach recordCol ahead of the records emitted below.
         handleConstraint(curTime,recordCol);
         instanceId = String.valueOf(inputRec.getLongValue("InstanceID"));
         // if instance is not disabled then process it.
         if ( isRecWithUUID(inputRec) && !disableInstancesList.contains(instanceId)) {
            handleWSRecord(inputRec,correlatedUrlCol);
         }
         else {
            // object without uuid not need process
            correlatedUrlCol.add(inputRec);
            Logger.trace("web.dataloader.ww_correlation",Logger.FINER,
                  "WWCorrelationStep::doStep - An object without a UUID, no special process, pass to next step");
         }

         // Everything pending leaves here, including matches released earlier by page records, and
         // the list is emptied so nothing is emitted twice.
         recordCol.addAll(correlatedUrlCol);
         correlatedUrlCol.clear();
      }

      return StepStatus.OK;
   }


   /**
    * The string "0" marks a record as having no UUID; fieldUUID is public and is not set by init,
    * so it must be assigned before doStep runs.
    */
   protected boolean isRecWithUUID(Record record)
   {
      // find if any UUID exists for it.
	   if ( record.getStringValue(fieldUUID).equals("0"))
         return false;
      else
         return true;
   }

   protected String getUUID(Record record)
   {
	   return record.getStringValue(fieldUUID);
   }


   /**
    * A first page record for a UUID only creates and stores a handler; on later page records, the
    * handler releases matched records into recordCol, which adds them to the correlated count and
    * removes them from the map count. The map counter grows by whatever setPageRecord returns.
    */
   protected void handleWCWSRecord(Record inputRec,Collection recordCol)
   {
      long curTime = System.currentTimeMillis();
      int tmpCorrelatedRecords = 0;

      String uuid = getUUID(inputRec);
      UUIDCorrelationHandler uuidCorHandler = (UUIDCorrelationHandler)uuidMap.get(uuid);
      if ( uuidCorHandler == null ) {
         // create a new handler
         uuidCorHandler = (UUIDCorrelationHandler) uuidCorrelationHandler.createNew();
         // remember the time and add the size
         totalRecordsAmountInMap += uuidCorHandler.setPageRecord(inputRec,curTime);
         uuidMap.put(uuid, uuidCorHandler);
      }
      else {
         int prevSize = recordCol.size();
         // if it's a Page record, put to the current UUID
         totalRecordsAmountInMap += uuidCorHandler.setPageRecord(inputRec,curTime);
         //pull all correlated records to inputCollection
         uuidCorHandler.removeCorrelatedRecords(recordCol);
         // calculate all correlated records
         tmpCorrelatedRecords = recordCol.size() - prevSize;
         // Example: if recordCol grew from 4 to 7 entries, 3 records were matched, so
         // correlatedRecordAmount rises by 3 and the map count drops by 3.
         correlatedRecordAmount += tmpCorrelatedRecords;
         totalRecordsAmountInMap -= tmpCorrelatedRecords;
      }
   }

   
   /**
    * Mirrors handleWCWSRecord for non-page records: each one adds exactly one to the map count,
    * and it can itself be released right away if the handler already holds a page record it
    * matches.
    */
   protected void handleWSRecord(Record inputRec,Collection recordCol)
   {
      long curTime = System.currentTimeMillis();
      int tmpCorrelatedRecords = 0;

      String uuid = getUUID(inputRec);
      UUIDCorrelationHandler uuidCorHandler = (UUIDCorrelationHandler)uuidMap.get(uuid);
      if ( uuidCorHandler == null ) {
         // create a new handler
         uuidCorHandler = (UUIDCorrelationHandler) uuidCorrelationHandler.createNew();
         // put url record in
         uuidCorHandler.putURLRecord(inputRec,curTime);
         uuidMap.put(uuid, uuidCorHandler);

         totalRecordsAmountInMap ++;
      }
      else {
         // prevSize is taken before the put, so a record matched at once is counted as correlated
         // and cancels its own increment.
         int prevSize = recordCol.size();
         // if it's a URL record, put it into the handler
         uuidCorHandler.putURLRecord(inputRec,curTime);
         totalRecordsAmountInMap ++;
		   //pull all correlated records to inputCollection
         uuidCorHandler.removeCorrelatedRecords(recordCol);
         // calculate all correlated records
         tmpCorrelatedRecords = recordCol.size() - prevSize;
         // correlation statistic
         correlatedRecordAmount += tmpCorrelatedRecords;
         totalRecordsAmountInMap -= tmpCorrelatedRecords;
      }
   }


   /**
    * Same flow as handleConstraint, but it tests the UUID count through isExceedUUIDSize and
    * flushToReduceUUIDAmount instead of the record count.
    */
   protected void handleConstraintUUID(final long curTime ,Collection recordCol)
   {
      // check if need some constraint and flushing
      int prevSize = recordCol.size();

      boolean
            isExceedUUIDSize = isExceedUUIDSize(),
            isExistOldUUID = isExistOldUUID(curTime);

      if ( isExceedUUIDSize || isExistOldUUID ) {
         // The sort copies the map values, so removing entries from uuidMap during the flush
         // leaves the iteration intact.
         LinkedList lastUsedList = new LinkedList(uuidMap.values());
         Collections.sort(lastUsedList,lastUsedHandlerComparator);
         Iterator lastUsedIter = lastUsedList.iterator();

         // Both flushes share one iterator: the age flush resumes after the handlers the size
         // flush already removed.
         if ( isExceedUUIDSize )
            flushToReduceUUIDAmount(lastUsedIter,recordCol);
         if ( isExistOldUUID )
            flushOldUUID(lastUsedIter,curTime,recordCol);

         // statistic
         unCorrelatedRecordAmount += recordCol.size() - prevSize ;
      }
   }

   
   /**
    * Called from doStep and doWakeup; anything the flushes add to recordCol counts as
    * uncorrelated.
    */
   protected void handleConstraint(final long curTime ,Collection recordCol)
   {
      // check if need some constraint and flushing
      int prevSize = recordCol.size();

      boolean
            isExceedRecordAmount = isExceedRecordAmount(),
            isExistOldUUID = isExistOldUUID(curTime);

      if ( isExceedRecordAmount || isExistOldUUID ) {
         LinkedList lastUsedList = new LinkedList(uuidMap.values());
         Collections.sort(lastUsedList,lastUsedHandlerComparator);
         Iterator lastUsedIter = lastUsedList.iterator();

         // Both flushes share one iterator: the age flush resumes after the handlers the size
         // flush already removed.
         if ( isExceedRecordAmount )
            flushToReduceRecordAmount(lastUsedIter,recordCol);
         if ( isExistOldUUID )
            flushOldUUID(lastUsedIter,curTime,recordCol);

         // statistic
         unCorrelatedRecordAmount += recordCol.size() - prevSize ;
      }
   }


   /**
    * True from the limit itself upward: with the default 50000, the 50000th UUID already triggers.
    */
   protected boolean isExceedUUIDSize()
   {
      return (uuidMap.size() >= maxUUIDAmount);
   }

   
   /**
    * Compares the hand-kept counter, not a fresh sum, against max-record-amount.
    */
   protected boolean isExceedRecordAmount()
   {
      return (totalRecordsAmountInMap >= maxRecordsAmountInMap);
   }

   
   /**
    * Example with the default 300000 ms: if minLastUsedUUIDTime is 400000 ms before curTime, it
    * lies past the cutoff and an age flush is due.
    */
   protected boolean isExistOldUUID(long curTime)
   {
      return (minLastUsedUUIDTime < (curTime - uuidUpperDelayPeriod));
   }

   
   /**
    * Removes handlers in comparator order until the target count is reached or the iterator runs
    * out, releasing each handler's held records uncorrelated.
    */
   protected void flushToReduceUUIDAmount(Iterator lastUsedIter,Collection recordCol)
   {
      long flushURLAmount = recordCol.size() ;
      long removedRecords = 0;
      Logger.trace("web.dataloader.ww_correlation",Logger.FINER,
            "WWCorrelationStep::flushToReduceUUIDAmount - before [" + uuidMap.size() + "] uuid elements");

      UUIDCorrelationHandler urlHandler = null;
      int setSize = uuidMap.size();
      // Example: with 100 handlers and a fraction of 0.75, (int)(100 * 0.25) removes 25; the cast
      // truncates, so a tiny map can give 0 and remove nothing.
      int targetSizeToRemove = (int) (setSize * (1.0 - fractionSizeForUUIDAmount));

      for ( int i=0; (i < targetSizeToRemove) && (lastUsedIter.hasNext()) ; i++) {
         urlHandler = (UUIDCorrelationHandler)lastUsedIter.next();
         uuidMap.remove(urlHandler.getUUID());
         removedRecords += urlHandler.getRecordAmount();
         recordCol.addAll(urlHandler.removeURLRecords());
      }

      totalRecordsAmountInMap -= removedRecords;
      // The last removed handler's last-used time becomes the new reference for the age check.
      if ( urlHandler != null )
         minLastUsedUUIDTime = urlHandler.getLastUsed();

      flushURLAmount = recordCol.size() - flushURLAmount;

      if ( flushURLAmount > 0 )
         Logger.trace("web.dataloader.ww_correlation",Logger.FINE,
            "WWCorrelationStep::flushToReduceUUIDAmount - flushing [" + flushURLAmount + "] url elements");

      Logger.trace("web.dataloader.ww_correlation",Logger.FINER,
            "WWCorrelationStep::flushToReduceUUIDAmount - after [" + uuidMap.size() + "] uuid elements");
   }


   /**
    * Unlike the UUID flush, it stops as soon as the records removed so far reach the target, so
    * the last handler may push the total over it.
    */
   protected void flushToReduceRecordAmount(Iterator lastUsedIter,Collection recordCol)
   {
      // flush URL records
      long flushURLAmount = recordCol.size() ;
      int removedRecords = 0;

      Logger.trace("web.dataloader.ww_correlation",Logger.FINER,
            "WWCorrelationStep::flushToReduceRecordAmount - before [" + totalRecordsAmountInMap + "] records in the map");
      Logger.trace("web.dataloader.ww_correlation",Logger.FINER,
            "WWCorrelationStep::flushToReduceRecordAmount - before [" + uuidMap.size() + "] UUIDs in the map");

      UUIDCorrelationHandler urlHandler = null;
      // Example: 10000 records held and a fraction of 0.75 give a target of 2500 records.
      int targetSizeToRemove = (int) (totalRecordsAmountInMap * (1.0 - fractionSizeForUUIDAmount));
      Logger.trace("web.dataloader.ww_correlation",Logger.FINE,
            "WWCorrelationStep::flushToReduceRecordAmount - target size to remove [" + targetSizeToRemove + "] records");

      while ( lastUsedIter.hasNext() ) {
         urlHandler = (UUIDCorrelationHandler)lastUsedIter.next();
         uuidMap.remove(urlHandler.getUUID());
         removedRecords += urlHandler.getRecordAmount();
         recordCol.addAll(urlHandler.removeURLRecords());

         // The check follows the removal, so at least one handler is always flushed when any
         // exists, even with a target of 0.
         if ( removedRecords >= targetSizeToRemove )
            break;
      }

      totalRecordsAmountInMap -= removedRecords;
      if ( urlHandler != null )
         minLastUsedUUIDTime = urlHandler.getLastUsed();

      // flushed objects staticstic
      flushURLAmount = recordCol.size() - flushURLAmount;

      if ( flushURLAmount > 0 )
         Logger.trace("web.dataloader.ww_correlation",Logger.FINE,
            "WWCorrelationStep::flushToReduceRecordAmount - flushing [" + flushURLAmount + "] url records");

      Logger.trace("web.dataloader.ww_correlation",Logger.FINER,
            "WWCorrelationStep::flushToReduceRecordAmount - after [" + totalRecordsAmountInMap + "] records in the map");
   }


   /**
    * Removes handlers in comparator order while their last use is older than curTime minus
    * uuidLowerDelayPeriod.
    */
   protected void flushOldUUID(Iterator lastUsedIter,long curTime,Collection recordCol)
   {
      long flushURLAmount = recordCol.size();
      int removedRecords = 0;

      Logger.trace("web.dataloader.ww_correlation",Logger.FINER,
            "WWCorrelationStep::flushOldUUID - before [" + uuidMap.size() + "] uuid elements");

      UUIDCorrelationHandler urlHandler = null;
      while ( lastUsedIter.hasNext() ) {
         urlHandler = (UUIDCorrelationHandler)lastUsedIter.next();
         // The handler that stops the loop stays in the map, yet its time still becomes
         // minLastUsedUUIDTime below.
         if ( urlHandler.getLastUsed() >= (curTime - uuidLowerDelayPeriod) )
            break;
         uuidMap.remove(urlHandler.getUUID());
         removedRecords += urlHandler.getRecordAmount();
         recordCol.addAll(urlHandler.removeURLRecords());
      }

      // Removed records are subtracted in one step after the loop, not per handler.
      totalRecordsAmountInMap -= removedRecords;
      // must have last used time as next object
      if ( urlHandler != null )
        minLastUsedUUIDTime = urlHandler.getLastUsed();

      // check flushed objects statistics
      flushURLAmount = recordCol.size() - flushURLAmount; // total objects removed
      if ( flushURLAmount > 0 )
         Logger.trace("web.dataloader.ww_correlation",Logger.FINE,
                 "WWCorrelationStep::flushOldUUID - flushing [" + flushURLAmount + "] url elements and total of [" + removedRecords + "] records");


         Logger.trace("web.dataloader.ww_correlation",Logger.FINER,
               "WWCorrelationStep::flushOldUUID - after [" + uuidMap.size() + "] uuid elements");
   }


   /**
    * Emits pending results each cycle, even when no new record has arrived, so matched records and
    * timed-out handlers don't wait for input; it always returns true.
    */
   public boolean doWakeup(Object obj) throws TopicException
   {
      try{
         long time = System.currentTimeMillis();
         LinkedList results = new LinkedList();

         // add correlated from previous cycle
         results.addAll(correlatedUrlCol);
         // Pending records go into results before the limit flush adds evicted ones, so they are
         // passed on first.
         correlatedUrlCol.clear();

         // Runs the flushes without any input record; counters updated here show up in the
         // statistics printed just below.
         handleConstraint(time,results);
         flushResults(results);

         // print dataloader statistic
         if ( (correlatedRecordAmount != 0) || (unCorrelatedRecordAmount != 0) ) {
            // calculate totaling statistic
            totalAmountOfCorrelatedRecords += correlatedRecordAmount;
            totalAmountOfRecords += correlatedRecordAmount+unCorrelatedRecordAmount;
            // printLog object statistic just for last time stam
            printStatisticLog();
            correlatedRecordAmount=0;
            unCorrelatedRecordAmount=0;
         }
      }
      catch(StepException sex){
         throw new TopicException(sex);
      }

      return true;
   }


   /**
    * Drains the list from the front; each record gets a new empty output collection that isn't
    * kept afterwards.
    */
   protected void flushResults(LinkedList lists) throws StepException
   {
      while ( !lists.isEmpty() )
         afterCorrelationStep.doStep((Record)lists.removeFirst(), new LinkedList());
   }

   /**
    * The step passes itself twice to the transaction manager; saving goes through writeObject
    * below.
    */
   public void doPrepare() throws TopicException
   {
      try{
         tranManager.prepare(this,this);
      }
      catch(TransSaveException tsex){
         throw new TopicException(tsex);
      }
   }


   public void doCommit() throws TopicException
   {
      try{
         tranManager.commit(this);
      }
      catch(TransSaveException tsex){
         throw new TopicException(tsex);
      }
   }


   /**
    * Rollback throws no checked exception, so it isn't wrapped in TopicException.
    */
   public void doRollback() throws TopicException
   {
      tranManager.rollback(this);
   }

   
   /**
    * Loads a saved copy of this step and copies its state into the live instance; with nothing
    * saved, the current state is kept.
    */
   public void doReload() throws TopicException
   {
      WWCorrelationStep wwCorrelationStep = null;
      Object obj = null;

      try{
         obj = tranManager.load(this);
         if (obj==null)
            return;

         wwCorrelationStep = (WWCorrelationStep)obj;
      }
      catch(TransLoadException tle){
         throw new TopicException(tle);
      }

      setPersistent(wwCorrelationStep);
   }

   /**
    * The loaded object holds only the serialized fields, so handlers and records regain their
    * transient defaults here from this instance's prototypes before being adopted.
    */
   public void setPersistent(Object obj)
   {
      // set uuid objects
      uuidMap.clear();
      // Handlers are re-keyed by their own getUUID value, not by the keys of the loaded map.
      Iterator valIter = ((WWCorrelationStep)obj).uuidMap.values().iterator();
      UUIDCorrelationHandler urlHandler = null;

      while ( valIter.hasNext() ) {
         urlHandler = (UUIDCorrelationHandler)valIter.next();
         urlHandler.setPersistent(uuidCorrelationHandler); // set the defaults
         uuidMap.put(urlHandler.getUUID(),urlHandler);
      }

      // set number of objects in map
      totalRecordsAmountInMap = ((WWCorrelationStep)obj).totalRecordsAmountInMap;

      // set past results
      correlatedUrlCol.clear();
      Iterator correlatedIter = ((WWCorrelationStep)obj).correlatedUrlCol.iterator();
      Record urlRec = null;

      while ( correlatedIter.hasNext() ) {
         urlRec = (Record)correlatedIter.next();
         // Restored records get their defaults from defaultURLRecord.
         urlRec.setPersistent(defaultURLRecord);
         correlatedUrlCol.add(urlRec);
      } // end while

      Logger.trace("web.dataloader.ww_correlation",Logger.FINER,
                    "WWCorrelationStep::setPersistant - UUID size [" + uuidMap.size() + "] Record amount in map [" + calcRecordAmount() + "]");
   } // end setPersistent


   protected void printStatisticLog()
   {
      // Per-cycle figures come before the cumulative ones; example: 30 correlated and 10
      // uncorrelated give 40 records and 75.0 percent.
      Logger.trace("web.dataloader.ww_correlation",Logger.FINE,
      new StringBuilder()
         .append("WWCorrelation statistic: \r\n   Amount of records: ").append(unCorrelatedRecordAmount+correlatedRecordAmount)
         .append("\r\n").append("   Amount of uncorrelated records: ").append(unCorrelatedRecordAmount)
         .append("\r\n").append("   Correlation percentage: ").append(correlatedRecordAmount*100.0/(correlatedRecordAmount+unCorrelatedRecordAmount))
         .append("\r\n").append("   Total amount of records: ").append(totalAmountOfRecords)
         .append("\r\n").append("   Total amount of correlated records: ").append(totalAmountOfCorrelatedRecords)
         .append("\r\n").append("   Total correlation percentage: ").append(totalAmountOfCorrelatedRecords*100.0/totalAmountOfRecords)
      .toString());
   }



   /**
    * Writes only the four non-transient fields, in a fixed order that readObject must read back
    * identically; configuration is rebuilt by init, not saved.
    */
   private void writeObject(ObjectOutputStream out) throws IOException
   {
      out.writeLong(minLastUsedUUIDTime);
      out.writeLong(totalRecordsAmountInMap);
      UnsharedObjectsSerializor.writeMap(uuidMap,out);

      UnsharedObjectsSerializor.writeList((List)correlatedUrlCol,out);
   }

   
   /**
    * Creates fresh collections before filling them, since fields are not initialized when
    * deserialization runs.
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      minLastUsedUUIDTime = in.readLong();
      totalRecordsAmountInMap = in.readLong();
      uuidMap = new TreeMap();
      UnsharedObjectsSerializor.readMap(uuidMap,in);

      correlatedUrlCol = new LinkedList();
      UnsharedObjectsSerializor.readList((List)correlatedUrlCol,in);
   }

   /**
    * Sums getRecordAmount across all handlers, which gives a value to compare with the hand-kept
    * totalRecordsAmountInMap in the reload log.
    */
   protected long calcRecordAmount()
   {
      long sum = 0;
      LinkedList list = new LinkedList(uuidMap.values());

      for ( int i=0;i < uuidMap.size();++i ) {
          sum += ((UUIDCorrelationHandler)list.get(i)).getRecordAmount();
      }
      return sum;
   }

}
