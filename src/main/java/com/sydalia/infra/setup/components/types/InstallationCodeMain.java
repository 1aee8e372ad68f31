/*
 * Installation code MN, also marked as not always connected to an instance.
 */
package com.sydalia.infra.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeMain extends InstallationCode {

  public static final String CODE = "MN";

  public InstallationCodeMain() {
    super(CODE);
  }

  @Override
  public boolean isAlwaysConnectedToInstance() {
    return false;
  }
}
