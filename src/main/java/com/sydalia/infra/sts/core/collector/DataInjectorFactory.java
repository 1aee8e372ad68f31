package com.sydalia.infra.sts.core.collector;

import com.sydalia.infra.sts.core.i3fp.loader.StsLoaderTypeNoMemory;
import com.sydalia.shared.util.exception.PssInternalException;

public class DataInjectorFactory
{
  /**
   * get a data injector according to the table name
   * @param tableName table name
   * @param columnsNames column names
   * @return the created data injector
   * @throws PssInternalException 
   */
  public static StsDataInjector produceInjector(String tableName, String[] columnsNames) throws PssInternalException
  {
    // Smartlink is checked before correlation, so a name that matches both gets the smartlink
    // injector.
    if (StsLoaderTypeNoMemory.isSmartLink(tableName))
    {
      return new StsSmartlinkDataInjector(tableName, columnsNames);
    }
    else if (StsLoaderTypeNoMemory.isCorrelation(tableName))
    {
      return new StsCorrelationDataInjector(tableName, columnsNames);
    }
    else
    {
      // Any table name not recognised by either check falls through to the general injector.
      return new StsDataInjector(tableName, columnsNames);
    }
  }
}
