/*
 * Installation code built on the fixed string "ORXP" whose isAlwaysConnectedToInstance always
 * answers true.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeOracleCrossPoint extends InstallationCode
{
  public InstallationCodeOracleCrossPoint()
  {
    super("ORXP");
  }

  @Override
  public boolean isAlwaysConnectedToInstance()
  {
    return true;
  }
}
