/*
 * No-op InstanceConf. init ignores its configuration, both record getters return null, and both
 * change checks return false, so a caller gets null records from it.
 */
package com.sydalia.api.dataloader.utilities;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.util.Collection;

public class DummyInstanceConf implements InstanceConf
{
  public void init(Conf configuration) throws Exception
  {
    // dummy
  }

  public Collection<Record> getAllRecords()
  {
    return null;
  }

  public ReadOnlyRecord getRecord(Long instance)
  {
    return null;
  }

  public boolean isChangedConf()
  {
    return false;
  }

  public boolean isForcedChangedConf()
  {
    return false;
  }
}
