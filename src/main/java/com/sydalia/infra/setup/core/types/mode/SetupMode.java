/*
 * Base type for setup modes, each named by a code. Subclasses say whether the mode changes the
 * database. Every mode uses the INSTALL file-extract event unless it overrides getExtractEvent.
 */
package com.sydalia.infra.setup.core.types.mode;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.files.FileExtractEventType;

public abstract class SetupMode extends Code{

  protected SetupMode(String value) {
    super(value);
  }
  public abstract boolean isDbChanging();

  /**
   * None of the edit, install or uninstall modes overrides this, so all of them report INSTALL.
   */
  public FileExtractEventType getExtractEvent() {
      return FileExtractEventType.INSTALL;
  }

}
