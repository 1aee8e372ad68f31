/*
 * Installation code built on the fixed string "OROA" that always reports being connected to an
 * instance.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeOa extends InstallationCode
{
  public InstallationCodeOa()
  {
    super("OROA");
  }

  @Override
  public boolean isAlwaysConnectedToInstance()
  {
    return true;
  }
}
