/*
 * Validates the collected instance name. The inherited checks run first. The name is then rejected
 * if it contains any of a fixed set of characters, and the error carries UI message 17669.
 */
package com.sydalia.sybase.setup.components.entries.apptier.sybase;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class EntrySybaseInstanceNameValidate extends EntryInstanceNameValidate {

  public EntrySybaseInstanceNameValidate(SetupProcess process) throws PssInternalException {
    super(process);
  }

  @Override
  protected void execute() throws PssInternalException {

    // Inherited validation runs first; if it throws, the character check below is never reached.
    super.execute();

    String instanceName = getParameters().getParameterValue("instance-name",
        true);

    // Each entry is matched as a substring, so "db/01" fails on "/" and "db01" passes. One entry
    // is a multi-character sequence, and it only matches when that whole sequence appears.
    if(instanceName.indexOf("/") != -1 || instanceName.indexOf(":") != -1 ||
        instanceName.indexOf("?") != -1  || instanceName.indexOf("\u00ef\u00bf\u00bd") != -1 ||
        instanceName.indexOf("<") != -1  || instanceName.indexOf(">") != -1 ||
        instanceName.indexOf("|") != -1) {

      // The error message comes from the override below, so a rejected character reports message
      // 17669.
      throw new InfraException(getUiValidationErrorMessage());
    }
  }

  @Override
  protected UiMessage getUiValidationErrorMessage() {
    return (new UiMessage(17669));
  }
}
