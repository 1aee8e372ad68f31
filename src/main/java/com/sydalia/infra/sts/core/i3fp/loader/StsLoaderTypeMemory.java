/*
 * Factory that ignores the entry properties and column names and returns a new StsLoaderMemory on
 * every call.
 */
package com.sydalia.infra.sts.core.i3fp.loader;

import com.sydalia.shared.util.sts.StsEntryProperties;

public class StsLoaderTypeMemory extends StsLoaderType
  {
  public StsLoaderTypeMemory()
    {
    }
  @Override
  public StsLoaderInternal produce(
    final StsEntryProperties id,
    String[] columnNames)
    {
    return new StsLoaderMemory();
    }
  }
