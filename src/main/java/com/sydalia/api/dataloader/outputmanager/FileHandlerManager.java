/*
 * Maps key records to file handlers, creating one handler per distinct key. init builds the
 * comparator and a prototype handler from configuration, and getFileHandler looks a key up in a
 * TreeMap ordered by that comparator. New handlers come from the prototype's createNew.
 * setPersistent takes over the comparator, prototype and map of the manager held in a
 * PersistentObject.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.record.recordcomparator.RecordComparator;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.TreeMap;

public class FileHandlerManager implements FileHandlerManagerInterface {

  /**
   * Decides key identity: records that compare as equal share one file handler.
   */
  protected transient RecordComparator comperator;

  /**
   * Prototype handler; it is never handed out itself, only used through createNew and for cleanup.
   */
  protected transient FileHandler fileHandler;

  protected transient TreeMap<Record, FileHandler> fileHandlerHolder;


  public void init(Conf configuration) throws Exception {
    comperator = (RecordComparator) InstanceFactory.newInstance(configuration.getConf("comparator"));
    fileHandler = (FileHandler) InstanceFactory.newInstance(configuration.getConf("output-manager"));
    // Lookups and puts use the comparator, not equals or hashCode.
    fileHandlerHolder = new TreeMap(comperator);
  }

  public FileHandler getFileHandler(Record rec) {
    FileHandler result = fileHandlerHolder.get(rec);
    if (result == null) {
      // Only the first request for a key creates a handler; later requests for an equal key get
      // the same one, as OutputHandlerManagerInterface asks.
      result = (FileHandler) fileHandler.createNew();
      fileHandlerHolder.put(rec, result);
    }
    return result;
  }

  public void doMaintenance(Object obj) throws TopicException {
    // Cleanup is delegated once to the prototype, not to each handler in the map.
    fileHandler.fileCleanUp(obj);
  }

  public OutputHandler getOutputHandler(Record rec) {
    return getFileHandler(rec);
  }


  public boolean isPersistent() {
    // The map exists only after init or setPersistent, so true means the manager is ready for use.
    return fileHandlerHolder != null;
  }

  public void setPersistent(Object obj) {
    // Takes the references themselves, so this manager and the one in the PersistentObject share
    // one map of handlers.
    FileHandlerManager fileHandlerManager = (FileHandlerManager) ((PersistentObject) obj).getOutputHandlerMgr();
    this.comperator = fileHandlerManager.comperator;
    this.fileHandler = fileHandlerManager.fileHandler;
    this.fileHandlerHolder = fileHandlerManager.fileHandlerHolder;
  }

}
