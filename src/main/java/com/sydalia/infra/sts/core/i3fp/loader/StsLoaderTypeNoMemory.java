/*
 * Chooses a reflective loader by table name. Tables listed in the "smartlink-tables" setting get
 * the smartlink loader, other tables whose name starts with "alerts" get the alerts loader, and
 * every other table gets null.
 */
package com.sydalia.infra.sts.core.i3fp.loader;

import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsEntryProperties;

public class StsLoaderTypeNoMemory extends StsLoaderType
  {
  public static final String SMARTLINK_TABLES   = "smartlink-tables";
  public static final String CORRELATION_TABLES = "correlation-tables";

  @Override
  public StsLoaderInternal produce( StsEntryProperties properties, String[] columnNames) throws PssInternalException
    {
    // The smartlink check runs first, so a listed table whose name starts with "alerts" still gets
    // the smartlink loader.
    if (isSmartLink(properties.getTableName()))
      {
      return StsLoaderSmartlink.getLoader(properties);
      }
    else if (properties.getTableName().startsWith("alerts"))
      {
      return StsLoaderAlerts.getLoader(properties, columnNames);
      }
    return null;
    }

  public static boolean isSmartLink(final String tableName)
  throws
  PssInternalException
    {
    final String smartLinkSettings;
    final String smartLinkSearchName;

    smartLinkSettings = StsRegistrySettings.getInstance().getSetting(SMARTLINK_TABLES);
    // Matching wraps the name in pipes. With the setting "|a|ab|", the name "a" finds "|a|" and
    // the name "b" finds nothing, so first and last entries match only when the setting has pipes
    // at both ends.
    smartLinkSearchName = "|" + tableName + "|";
    if (smartLinkSettings.indexOf(smartLinkSearchName) == -1)
      {
      return false;
      }
    return true;
    }

  public static boolean isCorrelation(final String tableName)
  throws
  PssInternalException
    {
    final String correlationSettings;
    final String correlationSearchName;

    correlationSettings = StsRegistrySettings.getInstance().getSetting(CORRELATION_TABLES);
    correlationSearchName = "|" + tableName + "|";
    if (correlationSettings.indexOf(correlationSearchName) == -1)
      {
      return false;
      }
    return true;
    }
  }
