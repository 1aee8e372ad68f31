/*
 * A branch manager that filters branches by instance id. init reads the record field that holds
 * the id and builds an InstanceConf from configuration. A branch is filtered when InstanceConf has
 * no record for that id. setPersistent copies both settings from the manager held in the
 * PersistentObject, then lets BranchManager restore its own state.
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

public class InstanceBranchManager extends BranchManager {

  protected transient String fieldInstanceID = null;

  protected transient InstanceConf instanceConf = null;

  public void init(Conf conf) {
    super.init(conf);
    fieldInstanceID = conf.getString("field-instance-id");
    instanceConf = (InstanceConf)InstanceFactory.newInstance(conf.getConf("instance-conf"));
  }

  // Filters out branches whose instance is not known to the instance configuration
  protected boolean filterBranch(Record keyRecord) {
    // The id is read as a long and boxed as a Long key for the lookup. For example, an id of 42
    // with no record in InstanceConf gives true.
    long instanceID = keyRecord.getLongValue(fieldInstanceID);
    ReadOnlyRecord orRecord = instanceConf.getRecord(new Long(instanceID));
    if (orRecord == null)
      return true;
    return false;
  }

  public void setPersistent(Object obj) {
    PersistentObject spo=(PersistentObject)obj;
    InstanceBranchManager sbm = (InstanceBranchManager)spo.getBranchManager();
    // Both fields are transient, so after recovery they are taken from the live manager in the
    // PersistentObject.
    this.fieldInstanceID = sbm.fieldInstanceID;
    this.instanceConf = sbm.instanceConf;
    super.setPersistent(obj);
  }
}
