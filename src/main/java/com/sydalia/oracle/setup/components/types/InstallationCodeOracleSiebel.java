/*
 * Installation code built on the fixed string "ORSBL" that always reports being connected to an
 * instance.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeOracleSiebel extends InstallationCode
{
  public InstallationCodeOracleSiebel()
  {
    super("ORSBL");
  }

  @Override
  public boolean isAlwaysConnectedToInstance()
  {
    return true;
  }
}
