/*
 * Installation code built on the fixed string "ORPPS" whose isAlwaysConnectedToInstance always
 * answers true.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeOraclePeopleSoft extends InstallationCode
{
  public InstallationCodeOraclePeopleSoft()
  {
    super("ORPPS");
  }

  @Override
  public boolean isAlwaysConnectedToInstance()
  {
    return true;
  }
}
