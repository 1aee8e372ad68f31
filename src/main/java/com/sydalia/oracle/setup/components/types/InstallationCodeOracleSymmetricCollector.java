/*
 * Installation code built on the fixed string "ORSYC"; unlike the other codes here,
 * isAlwaysConnectedToInstance answers false.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeOracleSymmetricCollector extends InstallationCode
{
  public InstallationCodeOracleSymmetricCollector()
  {
    super("ORSYC");
  }

  @Override
  public boolean isAlwaysConnectedToInstance()
  {
    return false;
  }
}
