/*
 * Installation code built on the fixed string "ORSAP" that always reports being connected to an
 * instance.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeOracleSap extends InstallationCode
{
  public InstallationCodeOracleSap()
  {
    super("ORSAP");
  }

  @Override
  public boolean isAlwaysConnectedToInstance()
  {
    return true;
  }
}
