package com.sydalia.infra.sts.core.collector;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * this class is responsible for injecting data to correlation queue
 * 
 *
 */
public class StsCorrelationDataInjector extends StsDataInjector
{
  /**
   * the constructor
   * 
   * @param tableName table name
   * @param columns columns
   */
  public StsCorrelationDataInjector(String tableName, String[] columns)
  {
    super(tableName, columns);
  }

  @Override
  protected String getBackupFolder() throws PssInternalException
  {
    // Relative path, resolved against the process working directory.
    return "./infra/sts/backup/correlation";
  }

  @Override
  protected StsQueueType getQueueType()
  {
    return StsQueueType.CORRELATION;
  }
}
