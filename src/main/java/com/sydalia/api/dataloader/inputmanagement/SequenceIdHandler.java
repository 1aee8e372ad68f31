/*
 * Gives each record an identifier drawn from a named sequence through a SequenceMgr built from
 * configuration. init must run before computeRecordId, which ignores the record and both ids it is
 * passed.
 */
package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.datarepository.SequenceMgr;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.ApiRTException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

public class SequenceIdHandler extends AbstractRecordIdHandler {

  /* The sequence manager to generate a sequence*/
  private SequenceMgr sequenceMgr;

  /* The name of the sequence the record ids are taken from */
  private String resourceName;

  public void init(final Conf configuration){
    super.init(configuration);
    sequenceMgr = (SequenceMgr) InstanceFactory.newInstance(configuration.getConf("sequence-manager"));
    resourceName = configuration.getString("sequence-name");
  }

  public Object computeRecordId(Record record, final Object parentId, final Object rootId){
    try{
      // Each call asks the sequence manager for a value, and a DataRepositoryException is rethrown
      // unchecked inside ApiRTException.
      return new Long(sequenceMgr.getSequence(resourceName));
    }catch(DataRepositoryException e){ throw new ApiRTException(e); }
  }
}
