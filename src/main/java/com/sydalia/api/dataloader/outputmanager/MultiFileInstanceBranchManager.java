/*
 * Combines instance-id branch filtering with per-key output handlers from MultiFileBranchManager.
 * init reads the id field and builds an InstanceConf after the parent has set up its handler
 * manager. A branch is filtered when no instance record exists for its id. setPersistent copies
 * both settings from the recovered manager, then the parent restores its handler manager.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

public class MultiFileInstanceBranchManager extends MultiFileBranchManager {

  protected transient String fieldInstanceID = null;

  protected transient InstanceConf instanceConf = null;

  public void init(Conf conf) {
    super.init(conf);
    fieldInstanceID = conf.getString("field-instance-id");
    instanceConf = (InstanceConf)InstanceFactory.newInstance(conf.getConf("instance-conf"));
  }

  // Filters out branches whose instance is not known to the instance configuration
  protected boolean filterBranch(Record keyRecord) {
    // The id is boxed as a Long for the lookup; an unknown id gives true and a known id gives
    // false.
    long instanceID = keyRecord.getLongValue(fieldInstanceID);
    ReadOnlyRecord orRecord = instanceConf.getRecord(new Long(instanceID));
    if (orRecord == null)
      return true;
    return false;
  }


  public void setPersistent(Object obj) {
    PersistentObject spo=(PersistentObject)obj;
    MultiFileInstanceBranchManager sbm = (MultiFileInstanceBranchManager)spo.getBranchManager();
    this.fieldInstanceID = sbm.fieldInstanceID;
    this.instanceConf = sbm.instanceConf;
    // Runs after the copy so that the parent and BranchManager restore their own state.
    super.setPersistent(obj);
  }
}
