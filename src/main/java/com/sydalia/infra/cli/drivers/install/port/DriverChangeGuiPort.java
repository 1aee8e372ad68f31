/*
 * Changes the GUI port recorded in infra/setup.xml, and the control port too if a shutdown-port is
 * given, then points the local proxy URL at the new port and restarts the local infra agent. It
 * refuses to run unless SiteConfigParms reports an i3fp machine. The setup file is written before
 * the proxy update and the restart.
 */
package com.sydalia.infra.cli.drivers.install.port;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.installers.server.SetupFileI3fp;
import com.sydalia.infra.setup.core.LocalInfraAgent;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class DriverChangeGuiPort extends ScriptDriver
  {
  @Override
  protected void addValidArguments() throws PssInternalException
    {
    super.addValidArguments();
    getArguments().addValidArgument("port");
    getArguments().addValidArgument("shutdown-port");
    getArguments().addValidArgument("url");
    }

  @Override
  public void doWork() throws PssInternalException
    {
    int newPort=getArguments().getArgumentAsInteger("port",true);
    Integer shutdownPort=getArguments().getArgumentAsInteger("shutdown-port",false);
    String url=getArguments().getArgument("url",false);
    
    if(!new SiteConfigParms().isI3fpMachine())
      {
      throw new InfraException(null,"must be invoked on the Precise FocalPoint machine");
      }
    
    SetupFileI3fp i3fp=new SetupFileI3fp(true);
    // The old port is read before it is overwritten because the URL rewrite below searches for it.
    int oldPort=i3fp.getGuiPort();
    i3fp.setGuiPort(newPort);
    if(shutdownPort!=null)
      {
      i3fp.setGuiControlPort(shutdownPort);
      }
    i3fp.create("infra/setup.xml");
    
    DbServer localServer=new SiteConfigParms().getLocalDbServer();
    DbProxy dbProxy=localServer.getProxy();
    // With no explicit url, the stored proxy URL has the old port number text replaced by the new
    // one. For example, "host:20702" with old 20702 and new 20703 becomes "host:20703".
    if(url==null)
      {
      url=dbProxy.getUrl();
      url=new EnhancedString(url).replaceAll(Integer.toString(oldPort),Integer.toString(newPort));
      }
    dbProxy.setUrl(url);
    // The URL is saved with update before the restart, so the agent comes back up with the new
    // address.
    dbProxy.update();
    
    CliLogger.infoToScreen("Restarting Precise FocalPoint");
    new LocalInfraAgent().restart(0,false);
    }

  }
