/*
 * Loader created with the in-memory flag set; its addRow and commitRows do nothing with the rows
 * handed to them.
 */
package com.sydalia.infra.sts.core.i3fp.loader;

import com.sydalia.shared.util.exception.PssInternalException;

public class StsLoaderMemory extends StsLoaderInternal
  {
  public StsLoaderMemory()
    {
    super(true);
    }

  @Override
  public void addRow(final String[] rowValues) {}

  @Override
  public void commitRows() throws PssInternalException {
  }
  }
