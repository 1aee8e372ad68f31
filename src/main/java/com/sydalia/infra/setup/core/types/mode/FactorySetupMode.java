/*
 * Exposes one shared instance of each of the three setup modes, and turns a mode name into a
 * SetupMode through a static name-to-class table. The first construction builds that table, and
 * later instances reuse it.
 */
package com.sydalia.infra.setup.core.types.mode;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

public class FactorySetupMode {

  public static final SetupModeInstall INSTALL = new SetupModeInstall();
  public static final SetupModeEdit EDIT = new SetupModeEdit();
  public static final SetupModeUninstall UNINSTALL = new SetupModeUninstall();
	
  private static ClassesTable<SetupMode> m_modes = null;
  public FactorySetupMode() {
      // Each key is the toString of a fresh instance of a mode, so the names accepted by produce
      // follow each mode's own code.
      if ( m_modes==null ) {
          ClassesTable<SetupMode> modes = new ClassesTable<SetupMode>();
          modes.addClassHandler(new SetupModeEdit().toString(),SetupModeEdit.class);
          modes.addClassHandler(new SetupModeInstall().toString(),SetupModeInstall.class);
          modes.addClassHandler(new SetupModeUninstall().toString(),SetupModeUninstall.class);
          m_modes = modes;
      }
  }
  /**
   * Works only on an instance, which guarantees that the constructor has already filled m_modes.
   */
  public SetupMode produce(String mode) throws PssInternalException {
      return m_modes.getClassInstance(mode, true);
  }
}
