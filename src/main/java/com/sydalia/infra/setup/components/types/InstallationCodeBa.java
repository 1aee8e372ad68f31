/*
 * Installation code INBA, marked as not always connected to an instance.
 */
package com.sydalia.infra.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeBa extends InstallationCode {

  public static final String CODE = "INBA";

  public InstallationCodeBa() {
    super(CODE);
  }

  @Override
  public boolean isAlwaysConnectedToInstance() {
    return false;
  }

}
