/*
 * Support-matrix check that EntrySupportMatrixForServerParameter runs for the server named by
 * "collector-server-machine-name", using the installation type given at construction.
 */
package com.sydalia.insight.setup.components.entries.apptier.sdk;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySdkInstanceServerSupportMatrix extends EntrySupportMatrixForServerParameter
{
  private ComponentInstallationType m_componentInstallationType;

  public EntrySdkInstanceServerSupportMatrix(SetupProcess setupProcess, ComponentInstallationType componentInstallationType) throws PssInternalException
  {
    super(setupProcess);
    m_componentInstallationType = componentInstallationType;
  }

  @Override
  public String getServerParameterName() throws PssInternalException
  {
    // EntrySdkInstanceServerVerify defaults the collector server to the chosen instance server.
    // This check therefore applies to that same machine unless the collector value was changed
    // afterwards.
    return "collector-server-machine-name";
  }

  @Override
  protected ComponentInstallationType getComponentInstallationType() throws PssInternalException
  {
    return m_componentInstallationType;

  }
}
