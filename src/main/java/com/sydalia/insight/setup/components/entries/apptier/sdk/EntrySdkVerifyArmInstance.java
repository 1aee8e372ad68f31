/*
 * Verifies an SDK instance by running the "is-sdk-verify" script on the instance database server.
 * When the technology is ARM, it first transfers the insight agent packages to that server. Its
 * scope lists the parameters it reads, so the library path, library version, instance server and
 * instance name must be set before it runs. The script input is built from those parameters as key
 * and value lines under the instance's path. The entry is mandatory only for ARM.
 */
package com.sydalia.insight.setup.components.entries.apptier.sdk;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.insight.setup.components.files.PackagesSpecifierInsightAgent;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySdkVerifyArmInstance extends CollectionEntryVerifierNoResponse
{
  private TechnologyCodeSdk m_sdkTechnology;

  public EntrySdkVerifyArmInstance(SetupProcess setupProcess, TechnologyCode technologyCode) throws PssInternalException
  {
    super(setupProcess, null);
    addScope("detected-proxy-id");
    addScope("sdk-library-version");
    addScope("sdk-library-path");
    addScope("instance-server-machine-name");
    addScope("instance-name");

    m_sdkTechnology = (TechnologyCodeSdk) technologyCode;
  }

  @Override
  protected void execute() throws PssInternalException
  {
    // The cast requires the process to be a SetupProcessTier; any other process type throws
    // ClassCastException.
    SetupProcessTier setupProcessTier = (SetupProcessTier) getSetupProcess();
    DbServer instanceServer = setupProcessTier.getInstanceDbServer();

    if (m_sdkTechnology.isArmTechnology())
    {
      PackagesSpecifierInsightAgent filesSpecifier = new PackagesSpecifierInsightAgent();
      // Packages are transferred only for ARM, but the verify script below runs every time this
      // entry executes, whatever the technology.
      filesSpecifier.getFilesForInstallationComponent(setupProcessTier, instanceServer).prepareAndTransfer(setupProcessTier, getExpectedTime(), instanceServer);
    }

    ScriptInput scriptInput = getScriptInput(setupProcessTier);
    ScriptCollection scriptCollection = new ScriptCollection(setupProcessTier, "is-sdk-verify", scriptInput, setupProcessTier.getInstanceDbServer());
    scriptCollection.setOldStdoutFormat(true,false);
    scriptCollection.invoke();
  }

  private ScriptInput getScriptInput(SetupProcessTier setupProcessTier) throws PssInternalException
  {
    String instanceServerName = setupProcessTier.getInstanceServerName();
    String instanceName = getParameters().getParameterValue("instance-name", true);
    String sdkLibraryPath = getParameters().getParameterValue("sdk-library-path", true);
    String sdkLibraryVersion = getParameters().getParameterValue("sdk-library-version", true);

    ScriptInput scriptInput = new ScriptInput();
    // The first line always sets the mode to ARM, regardless of the technology check in execute.
    scriptInput.addLineWithoutValue("sdk_mode ARM");
    scriptInput.addLineWithoutValue(setupProcessTier.getInstanceDbServer().getInstallationFolder());
    // Server "srv1" and instance "inst1" give the key
    // /instances/sdk/srv1/inst1/sdk_dynamic_library, followed by a space and the library path.
    scriptInput.addLineWithoutValue("/instances/sdk/" + instanceServerName + "/" + instanceName + "/sdk_dynamic_library " + sdkLibraryPath);
    scriptInput.addLineWithoutValue("/instances/sdk/" + instanceServerName + "/" + instanceName + "/sdk_extension_version " + sdkLibraryVersion);

    return scriptInput;
  }

  @Override
  protected boolean isMandatory() throws PssInternalException
  {
    return m_sdkTechnology.isArmTechnology();
  }

}
