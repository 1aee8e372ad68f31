/*
 * Creates the alerts table loader by reflection: the class name comes from the registry setting
 * "alerts-sts-processor-class", and any lookup or construction failure is rethrown as an
 * InfraException.
 */
package com.sydalia.infra.sts.core.i3fp.loader;

import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsEntryProperties;

public class StsLoaderAlerts
  {
  public static StsLoaderInternal getLoader(
    final StsEntryProperties  id,
    final String[]            columns
    ) throws PssInternalException
    {
    final String  className;
    
    className = StsRegistrySettings.getInstance().getSetting("alerts-sts-processor-class");
    try
      {
      // Uses the first constructor that getConstructors returns, which must accept the entry
      // properties and the column array, in that order.
      return (StsLoaderInternal) Class.forName(className).getConstructors()[0].newInstance(id, columns);
      }
    catch (final Exception e)
      {
      throw new InfraException(e, "failed loading alerts class");
      }
    }
  }
