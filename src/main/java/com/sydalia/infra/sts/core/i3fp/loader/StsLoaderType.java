/*
 * Factory contract: a subclass turns an entry's properties and column names into a
 * StsLoaderInternal for that table.
 */
package com.sydalia.infra.sts.core.i3fp.loader;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsEntryProperties;

public abstract class StsLoaderType
  {
  public abstract StsLoaderInternal produce( StsEntryProperties  properties, String[] columnNames) throws PssInternalException;
  }
