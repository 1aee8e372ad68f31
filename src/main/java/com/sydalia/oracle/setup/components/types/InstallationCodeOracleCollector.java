/*
 * Installation code built on the fixed string "ORCOL" that always reports being connected to an
 * instance.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeOracleCollector extends InstallationCode
{
  public InstallationCodeOracleCollector()
  {
    super("ORCOL");
  }

  @Override
  public boolean isAlwaysConnectedToInstance()
  {
    return true;
  }
}
