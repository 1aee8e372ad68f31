/*
 * For ARM SDK technologies, copies the collector server name into the instance server parameter,
 * so both parameters name the same machine. It asks nothing of the user and is scoped to
 * "collector-server-machine-name".
 */
package com.sydalia.insight.setup.components.entries.apptier.sdk;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySdkInstanceServerArm extends CollectionEntryNoResponse
{
  private TechnologyCodeSdk m_sdkTechnologyCode;

  public EntrySdkInstanceServerArm(SetupProcess setupProcess, TechnologyCode technologyCode) throws PssInternalException
  {
    super(setupProcess);
    m_sdkTechnologyCode = (TechnologyCodeSdk) technologyCode;
    addScope("collector-server-machine-name");
  }

  @Override
  protected void execute() throws PssInternalException
  {
    // Read with the flag set to false. A null result leaves the instance server parameter
    // untouched, while any other value overwrites it and forces the defaults.
    String serverName = getParameters().getParameterValue("collector-server-machine-name", false);
    if (serverName != null)
    {
      setParameterAndForceDefaults("instance-server-machine-name", serverName);
    }
  }

  @Override
  protected boolean isMandatory() throws PssInternalException
  {
    return m_sdkTechnologyCode.isArmTechnology();
  }
}
