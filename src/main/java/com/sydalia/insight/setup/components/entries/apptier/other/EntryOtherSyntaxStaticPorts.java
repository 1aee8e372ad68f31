/*
 * When other-monitor-ports is static, checks every from and to pair in other-static-ports. Each
 * port must pass IpUtil's port check, and the from port must not be greater than the to port.
 * Other port modes, such as dynamic, skip the check and make the entry not mandatory. The first
 * bad pair ends the check with an exception.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.types.OtherMonitorPortsEnum;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.IpUtil;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOtherSyntaxStaticPorts extends CollectionEntryNoResponse
{
  public EntryOtherSyntaxStaticPorts(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
    addScope("other-static-ports");
  }

  @Override
  protected void execute() throws PssInternalException
  {
    String monitorPorts = getParameters().getParameterValue("other-monitor-ports", true);
    // The comparison ignores case; any other mode leaves the ranges unchecked.
    if(monitorPorts.equalsIgnoreCase(OtherMonitorPortsEnum.MONITOR_PORTS_STATIC.toString()))
    {
      ComplexParameter values = (ComplexParameter) (getParameters().getParameter("other-static-ports", true));
      for(ComplexSubParameter value : values.getSubParameters())
      {
        // Each sub-parameter is one range, with from and to held as strings.
        String fromPort = value.getAttribute("from").getValue();
        String toPort = value.getAttribute("to").getValue();
        validatePorts(fromPort, toPort);
      }

    }
  }

  /**
   * Both ports are checked by IpUtil before they are compared as numbers.
   */
  private void validatePorts(String from, String to) throws PssInternalException
  {
    IpUtil.validatePort(from);
    IpUtil.validatePort(to);
    // The range 8080 to 8000 fails because 8080 > 8000; an equal pair such as 9000 to 9000 is
    // accepted as a one-port range.
    if(Integer.parseInt(from)>Integer.parseInt(to))
      throw new CommunicationException("Invalid port range. from port should not be greater than to port.");
  }

  @Override
  public boolean isMandatory() throws PssInternalException
  {
    String monitorPorts = getParameters().getParameterValue("other-monitor-ports", true);
    if(monitorPorts.equalsIgnoreCase(OtherMonitorPortsEnum.MONITOR_PORTS_STATIC.toString()))
      return true;
    return false;
  }
}
