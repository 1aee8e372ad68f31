/*
 * Installation code "JRCOL" that reports not always being connected to an instance.
 */
package com.sydalia.j2ee.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeJ2eeRemoteCollector extends InstallationCode {

  public InstallationCodeJ2eeRemoteCollector() {
    super("JRCOL");
  }
  
  @Override
  public boolean isAlwaysConnectedToInstance() {
    // Remote collector installations are linked to instances explicitly elsewhere.
    return false;
  }
}
