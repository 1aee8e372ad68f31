/*
 * Contract for per-instance configuration. Once configured, it exposes all instance records, a
 * read-only record by instance number, and two checks for whether the configuration has changed.
 */
package com.sydalia.api.dataloader.utilities;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.ConfKeys;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.GlobalContextInstanceInterface;

import java.util.Collection;

/**
 * Instance level state and behaviour definitions
 **/

public interface InstanceConf extends Configurable, ConfKeys, GlobalContextInstanceInterface
{
  public Collection<Record> getAllRecords();
  public ReadOnlyRecord getRecord(Long instance);
  public boolean isChangedConf();
  public boolean isForcedChangedConf();

}
