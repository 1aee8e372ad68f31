/*
 * Creates the smartlink loader by reflection from the class named in the registry setting kept in
 * SMARTLINK_PROCESSOR_CLASS, passes only the entry properties, and rethrows any failure as an
 * InfraException.
 */
package com.sydalia.infra.sts.core.i3fp.loader;

import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsEntryProperties;

public class StsLoaderSmartlink
  {
  public static final String  SMARTLINK_PROCESSOR_CLASS = "smartlink-sts-processor-class";
  
  public static StsLoaderInternal getLoader(
    final StsEntryProperties  id
    ) throws PssInternalException
    {
    final String  className;
    
    className = StsRegistrySettings.getInstance().getSetting(SMARTLINK_PROCESSOR_CLASS);
    try
      {
      // The first constructor that getConstructors returns must take a single StsEntryProperties
      // argument.
      return (StsLoaderInternal) Class.forName(className).getConstructors()[0].newInstance(id);
      }
    catch (final Exception e)
      {
      throw new InfraException(e, "failed loading smartlink class");
      }
    }
  }
