/*
 * Moves the local server's infra listener port to the given port. It refuses to run on an i3fp
 * machine. It stops the server's agents, rewrites the IN port in infra/setup.xml, sends an
 * update-server-port request, updates the listener ports data, then stops and restarts the local
 * infra agent before starting the agents again. The two fields are set at the start of doWork and
 * read by the private update methods, so those methods depend on doWork running first.
 */
package com.sydalia.infra.cli.drivers.install.port;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.LocalInfraAgent;
import com.sydalia.shared.util.communication.ListenerPortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class DriverPortChange extends ScriptDriver
  {
  private String m_localServerName;
  private int m_localServerPort;

  @Override
  public void doWork() throws PssInternalException
    {
    m_localServerPort=getArguments().getArgumentAsInteger("port",true);
    
    SiteConfigParms siteParams=new SiteConfigParms();
    m_localServerName=siteParams.getLocalName();
    if(siteParams.isI3fpMachine())
      {
      throw new InfraException(null,"Replacing the FocalPoint port is not allowed.");
      }

    // Control errors are ignored so that stopping agents that fail to respond does not abort the
    // port change. 30000 is passed as the wait limit.
    Agents agents=Agents.loadByServer(siteParams.getLocalDbServer(),true);
    agents.setIgnoreControlErrors(true);
    agents.stopAndWaitForStatusGuiWrapper(null,30000);

    updateSetupFile();
    updateFocal();
    updateListenerPorts();
    // The stop is attempted twice. Each failure is logged at fine level and skipped, so
    // startAndWait always runs afterwards.
    for(int i=0; i<2; i++)
      {
      try
        {
        new LocalInfraAgent().stop();
        }
      catch(Exception e)
        {
        CliLogger.getLogger().fine("ignoring error",e);
        }
      }
    new LocalInfraAgent().startAndWait(0,false);
    agents.startAndWaitForStatusGuiWrapper(null,30000);
    }

  @Override
  protected void addValidArguments() throws PssInternalException
    {
    getArguments().addValidArgument("port");
    super.addValidArguments();
    }

  private void updateFocal() throws PssInternalException
    {
    // The request names this server and its new port under a "root" element.
    Requestor requestor=new Requestor("in-main-simple-handler-with-user");
    Element data=new Element("root");
    data.addContent(new Element("server").setText(m_localServerName));
    data.addContent(new Element("port").setText(String.valueOf(m_localServerPort)));
    requestor.addRequest("update-server-port",data);
    // The main-thread flag is cleared only for the duration of sendRequests and then set back to
    // true.
    MainThread.setMainThread(false);
    requestor.sendRequests();
    MainThread.setMainThread(true);
    }

  private void updateListenerPorts() throws PssInternalException
    {
    ListenerPortsData listenerPorts=new ListenerPortsData();
    listenerPorts.updateProductPort("IN",m_localServerPort);
    }

  private void updateSetupFile() throws PssInternalException
    {
    Element setupXml=new XmlBuilder("infra/setup.xml").getRoot();
    // The descendant path uses backslash separators down to the IN port element. Its text is
    // replaced and the whole file is printed back to the same path.
    Element infraPort=XmlUtility.getDescendant(setupXml,"listener-ports\\ports\\IN\\port");
    infraPort.setText(String.valueOf(m_localServerPort));
    new XmlPrinter(setupXml).print("infra/setup.xml");
    }
  }
