/*
 * Extends the instance verification for processes that may need OS authentication. When the
 * process reports that OS authentication is required, the OS user, encrypted password and domain
 * join the scope and are appended to the script input. Otherwise execute skips verification
 * entirely. The process must implement the OS-authentication interface for the casts to succeed.
 */
package com.sydalia.sybase.setup.components.entries.apptier.sybase;

import com.sydalia.infra.services.core.setup.InterfaceSetupProcessWithOsAuthetication;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySybaseOsConnectionVerify extends EntrySybaseVerifyInstance {

  public EntrySybaseOsConnectionVerify(SetupProcess process) throws PssInternalException {
    super(process);
  }

  @Override
  protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {

    // If the inherited scope check already fails, false is returned without adding the OS scopes.
    if(!super.isScopeExist(forceMandatory)) {
      return(false);
    }
    else {

      InterfaceSetupProcessWithOsAuthetication process =
        (InterfaceSetupProcessWithOsAuthetication) getSetupProcess();

      // The OS scopes are added only when the process requires OS authentication.
      if(process.isOsAuthenticationRequired(false)) {

        addScope("os-user");
        addScope("os-encrypted-password");
        addScope("os-domain");
      }

      // The scope is checked again so that the newly added OS parameters count toward the result.
      return(super.isScopeExist(forceMandatory));
    }
  }

  @Override
  protected void execute() throws PssInternalException {

    InterfaceSetupProcessWithOsAuthetication process =
      (InterfaceSetupProcessWithOsAuthetication) getSetupProcess();

    // no need to verify connection to remote server if OS authentication is not required
    if(process.isOsAuthenticationRequired(false)) {
      // When OS authentication is not required, nothing runs at all, so the parent's version
      // detection and instance-name step are also skipped.
      super.execute();
    }
  }

  @Override
  protected boolean getStdinConnectToPw() throws PssInternalException {
    // The parent returns the negation of the OS requirement, which would be false whenever this
    // entry actually runs. Forcing true keeps connect-to-pw set in that case.
    return(true);
  }
  
  @Override
  protected ScriptInput getInput() throws PssInternalException {
  
    // The OS lines are appended after all of the parent's lines, so they come last in the script
    // input.
    ScriptInput input = super.getInput();

    // add os authentication values
    input.addLineDirect("os-user", getParameters());
    input.addLineDirect("os-encrypted-password",
                          getParameters());
    input.addLineDirect("os-domain", getParameters());

    return(input);
  }
}
