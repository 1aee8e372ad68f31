/*
 * Offers as the detected value of other-remote-servers the names of all servers loaded for the
 * proxy whose id is in detected-proxy-id. getComplexParameter turns each name into one
 * sub-parameter under the single remote-server field. No defaults are mapped, and the detected
 * value is cleaned by defaults.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectComplex;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

public class EntryOtherRemoteServers extends CollectionEntryDetectComplex
{
  /**
   * Sub-parameter field name; EntryOtherSyntaxRemoteServers reads this same attribute back, so
   * both must agree.
   */
  public static final String REMOTE_SERVER = "remote-server";

  public EntryOtherRemoteServers(SetupProcess process) throws PssInternalException
  {
    super(process);
  }

  @Override
  protected String getRequiredField() throws PssInternalException
  {
    return "other-remote-servers";
  }

  @Override
  protected String[] getComplexParameterFieldsNames() throws PssInternalException
  {
    return new String[] {REMOTE_SERVER};
  }

  /**
   * Collects server names in the order DbServers returns them; a proxy with no servers gives an
   * empty list.
   */
  private List<String> getList() throws PssInternalException
  {
    int proxyId = getParameters().getParameterValueAsInteger("detected-proxy-id", true);
    DbProxy proxy = DbProxy.loadById(proxyId, true);
    List<String> list = new LinkedList<>();
    for (DbServer server : DbServers.loadByProxy(proxy, true, false))
    {
      list.add(server.getName());
    }
    return list;
  }

  @Override
  public ComplexParameter getComplexParameter() throws PssInternalException
  {
    // The value is empty; the entries live only in the sub-parameters.
    ComplexParameter parameter = new ComplexParameter(getRequiredField(), "");
    String[] fields = getComplexParameterFieldsNames();
    // For servers A and B this adds two sub-parameters, remote-server = A and remote-server = B;
    // an empty list leaves none.
    for(String remoteServer :  getList())
      parameter.addSubParameter(fields, remoteServer);
    return parameter;
  }

  @Override
  protected void handleDefaults() throws PssInternalException
  { }

  @Override
  protected boolean isCleanDetectedByDefaultsRequired() throws PssInternalException
  {
    return true;
  }

  @Override
  protected boolean isAllowEditChange()
  {
    return true;
  }
}
