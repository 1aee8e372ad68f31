/*
 * Setup mode "uninstall", which changes the database.
 */
package com.sydalia.infra.setup.core.types.mode;

public class SetupModeUninstall extends SetupMode{

  public SetupModeUninstall() {
    super("uninstall");
  }

  public boolean isDbChanging() {
    return true;
  }

}
