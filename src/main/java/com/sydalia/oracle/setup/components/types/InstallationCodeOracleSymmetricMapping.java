/*
 * Installation code built on the fixed string "ORSYM" whose isAlwaysConnectedToInstance always
 * answers true.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeOracleSymmetricMapping extends InstallationCode
{
  public InstallationCodeOracleSymmetricMapping()
  {
    super("ORSYM");
  }

  @Override
  public boolean isAlwaysConnectedToInstance()
  {
    return true;
  }
}
