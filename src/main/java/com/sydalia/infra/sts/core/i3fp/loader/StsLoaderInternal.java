/*
 * Abstract base for table loaders: subclasses must supply addRow and commitRows, and the in-memory
 * flag is fixed at construction. The remaining hooks default to doing nothing, returning false or
 * returning null, so a subclass overrides only what it uses.
 */
package com.sydalia.infra.sts.core.i3fp.loader;

import com.sydalia.shared.util.exception.PssInternalException;

public abstract class StsLoaderInternal
  {
  private boolean m_loadToMemory;

  public StsLoaderInternal(final boolean loadToMemory)
    {
    m_loadToMemory = loadToMemory;
    }

  public abstract void addRow(String[] rowValues)
  throws PssInternalException;

  public abstract void commitRows()
  throws PssInternalException;

  public boolean isLoadToMemory()
    {
    return m_loadToMemory;
    }

  public void cleanup() throws PssInternalException {}

  public boolean isSmartlink()
    {
    return false;
    }

  public String getDataFileName()
    {
    return null;
    }

  public void reportEndOfStream(String  setServerName) {}
  public void reportPullError(String  setServerName) {}
  public void setServerName(String        m_setServerName) {}
  }
