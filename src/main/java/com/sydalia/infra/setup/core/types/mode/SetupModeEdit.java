/*
 * Setup mode "edit", which does not change the database.
 */
package com.sydalia.infra.setup.core.types.mode;

public class SetupModeEdit extends SetupMode{

  public SetupModeEdit() {
    super("edit");
  }

  public boolean isDbChanging() {
    return false;
  }

}
