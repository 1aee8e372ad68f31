package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.Collection;

/**
 * Gives each branch its own output handler, taken from the configured manager.
 */
public class MultiFileBranchManager extends BranchManager {

  protected OutputHandlerManagerInterface outputHandlerManager;

  public void init(Conf conf)  {
    super.init(conf);
    outputHandlerManager = (OutputHandlerManagerInterface)InstanceFactory.newInstance(conf.getConf("file-handler-manager"));
  }

  public void setPersistent(Object obj) {
    PersistentObject spo=(PersistentObject)obj;
    MultiFileBranchManager sbm = (MultiFileBranchManager)spo.getBranchManager();
    // Stores the persisted manager in the persistent object before setPersistent runs, so the
    // managers that copy from getOutputHandlerMgr find it there.
    spo.setOutputHandlerMgr(sbm.outputHandlerManager);
    // Must run after setOutputHandlerMgr, because the managers read their saved state from the
    // persistent object.
    outputHandlerManager.setPersistent(obj);
    super.setPersistent(obj);
  }

  protected void updateAddedBranch(Record rec, Branch branchIn) {
    // The manager hands back the same handler for equal records, so branches with equal keys share
    // output.
    OutputHandler outputHandler = outputHandlerManager.getOutputHandler(rec);
    branchIn.setFileHandler(outputHandler);
  }

  public void doMaintenance(Object obj) throws TopicException {
    // Runs the base maintenance first, then the handler manager's.
    super.doMaintenance(obj);
    outputHandlerManager.doMaintenance(obj);
  }

  /**
   * This method checks whether the outputHandlerManager of the manager is of a type of MemoryOutputHandlerManagerInterface (which implies that it includes OutputHandlers that
   * put records in memory).
   * In case it is such, the method calls the getAvailableCommittedRecords method on the manager, to attain all committed records.
   * @return Collection<Record> Collection of records that are retrieved from the memory-output-handlers-manager, or null in case it does not implement MemoryOutputHandlerManagerInterface
   */
  public Collection<Record> getAvailableCommittedRecords() {
    if (outputHandlerManager instanceof MemoryOutputHandlerManagerInterface) {
      MemoryOutputHandlerManagerInterface memoryOutputHandlerManager = (MemoryOutputHandlerManagerInterface)outputHandlerManager;
      return memoryOutputHandlerManager.getAvailableCommittedRecords();
    }
    return null;
  }

}
