/*
 * Keeps one in-memory output handler per key record, in a TreeMap ordered by a configured
 * comparator. getAvailableCommittedRecords drains the committed records of every handler.
 * Serialization writes only the map of handlers. readObject stores what it reads in
 * loadedOutputHandlersMap, and a later setPersistent call rebuilds the TreeMap from it, attaching
 * every record and handler to the recovered persistent record. The required order is readObject,
 * then setPersistent, then normal use.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.record.recordcomparator.RecordComparator;
import com.sydalia.api.dataloader.infra.transaction.UnsharedObjectsSerializor;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class MemoryOutputHandlerManager implements MemoryOutputHandlerManagerInterface {

  /**
   * Transient, so after deserialization it is taken from the manager in the PersistentObject.
   */
  protected transient RecordComparator comparator;

  protected transient MemoryOutputHandler memoryOutputHandler;

  /**
   * Records that compare as equal under the comparator share one handler.
   */
  protected transient TreeMap<Record, MemoryOutputHandler> outputHandlerHolder;

  /**
   * Holds the deserialized key-to-handler pairs only between readObject and setPersistent.
   */
  protected transient Map<Object, Object> loadedOutputHandlersMap;

  public MemoryOutputHandlerManager() {
  }

  public OutputHandler getMemoryOutputHandler(Record rec) {
    MemoryOutputHandler recordMemoryOutputHandler = outputHandlerHolder.get(rec);
    if (recordMemoryOutputHandler == null) {
      // New handlers are created directly, with no init call, and each starts with empty lists.
      recordMemoryOutputHandler = new MemoryOutputHandler();
      outputHandlerHolder.put(rec, recordMemoryOutputHandler);
    }
    return recordMemoryOutputHandler;
  }

  public OutputHandler getOutputHandler(Record rec) {
    return getMemoryOutputHandler(rec);
  }

  public void init(Conf configuration) throws Exception {
    comparator = (RecordComparator) InstanceFactory.newInstance(configuration.getConf("comparator"));
    memoryOutputHandler = (MemoryOutputHandler) InstanceFactory.newInstance(configuration.getConf("output-manager"));
    outputHandlerHolder = new TreeMap<Record, MemoryOutputHandler>(comparator);
  }

  public void doMaintenance(Object obj) throws TopicException {

  }

  /**
   * This method goes over all current holders of MemoryOutputHandlers and retrieves the committed records that are currently kept in them.
   * The records are "picked up" meaning that they are removed from the committed records of each handler and are returned as a result of this method.
   * @return Collection of records that are currently commited
   */
  public Collection<Record> getAvailableCommittedRecords() {
    Collection<Record> resultCollection = new ArrayList<Record>();

    // Walks the handlers in comparator order, so the result groups records by key in that order.
    Iterator<Map.Entry<Record, MemoryOutputHandler>> outputHandlerHolderIterator = outputHandlerHolder.entrySet().iterator();
    while (outputHandlerHolderIterator.hasNext()) {
      Map.Entry<Record, MemoryOutputHandler> entry = outputHandlerHolderIterator.next();
      MemoryOutputHandler localMemoryOutputHandler = entry.getValue();
      // Empties the handler's committed list while the handler keeps a copy as picked-up records.
      // For example, handlers holding 3 and 2 committed records give 5 records here, and both
      // committed lists end up empty.
      Collection<Record> entryCommittedRecordsList = localMemoryOutputHandler.pickUpCommittedRecords();

      resultCollection.addAll(entryCommittedRecordsList);
    }
    return resultCollection;
  }

  public Map<Record, MemoryOutputHandler> getOutputHandlerHolder() {
    return outputHandlerHolder;
  }

  public void setPersistent(Object obj) {
    PersistentObject spo = (PersistentObject) obj;
    Record persistentRecord = spo.getRecord();

    // Only the map is written by writeObject, so the comparator must come from the manager in the
    // PersistentObject before the TreeMap can be rebuilt.
    comparator = ((MemoryOutputHandlerManager)spo.getOutputHandlerMgr()).comparator;
    // A fresh TreeMap re-sorts the loaded keys with the current comparator, since the loaded pairs
    // sit in a HashMap.
    outputHandlerHolder = new TreeMap<Record, MemoryOutputHandler>(comparator);

    // readObject must have run on this instance first; otherwise loadedOutputHandlersMap is null
    // here and a NullPointerException is thrown.
    Iterator<Map.Entry<Object, Object>> loadedOutputHandlersIterator = loadedOutputHandlersMap.entrySet().iterator();
    while (loadedOutputHandlersIterator.hasNext()) {
      Map.Entry<Object, Object> entry = loadedOutputHandlersIterator.next();
      Record currRecord = (Record)entry.getKey();
      MemoryOutputHandler currMemoryOutputHandler = (MemoryOutputHandler)entry.getValue();

      // Setting persistent entities for both the Record and the outputHandler
      currRecord.setPersistent(persistentRecord);
      // This moves the handler's loaded records into its committed list.
      currMemoryOutputHandler.setPersistent(spo);

      outputHandlerHolder.put(currRecord, currMemoryOutputHandler);
    }
    // Releases the loaded pairs, so setPersistent runs once per deserialization.
    loadedOutputHandlersMap = null;
  }

  public boolean isPersistent() {
    // True after init or setPersistent has built the map.
    return outputHandlerHolder != null;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    // Writes the key records and their handlers; each handler writes its committed and prepared
    // records.
    UnsharedObjectsSerializor.writeMap(outputHandlerHolder,out);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    loadedOutputHandlersMap = new HashMap<Object,Object>();
    UnsharedObjectsSerializor.readMap(loadedOutputHandlersMap,in);

  }
}
