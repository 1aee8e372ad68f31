/*
 * Installation code "JECOL" that always reports being connected to an instance.
 */
package com.sydalia.j2ee.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeJ2eeCollector extends InstallationCode {

  public InstallationCodeJ2eeCollector() {
    super("JECOL");
  }
  
  @Override
  public boolean isAlwaysConnectedToInstance() {
    // Unlike the remote collector code, which returns false.
    return true;
  }
}
