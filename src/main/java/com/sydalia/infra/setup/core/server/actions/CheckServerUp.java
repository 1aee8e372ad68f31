/*
 * Checks that a listener answers at a server's full name and port, and tries to recover when it
 * does not. Every constructor reduces to a full name, a port, a GUI handle and an optional setup
 * process, resolving a server alias or DbServer row first. On failure, doUnsafeProcess passes the
 * error to handleError. That method tries an uninstall error handler, then an automatic listener
 * start through ServerStartBa. If neither copes, or error handling is off, the exception is
 * rethrown.
 */
package com.sydalia.infra.setup.core.server.actions;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.instance.InstanceUninstallErrorHandler;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiMessage;

public class CheckServerUp extends GuiInteractiveWrapperStandardLog
{
   private String m_serverFullName;
   private int m_port;
   /**
    * Null when built from a GuiApi alone; it is only handed to InstanceUninstallErrorHandler.
    */
   private SetupProcess m_process;

   public CheckServerUp(GuiApi guiApi, DbProxy dbProxy, String serverAlias) throws PssInternalException
   {
      this(guiApi, DbServer.loadByProxyAndName(dbProxy, serverAlias, false, true));
   }

   public CheckServerUp(SetupProcess process, DbProxy dbProxy, String serverAlias) throws PssInternalException
   {
      this(process, DbServer.loadByProxyAndName(dbProxy, serverAlias, false, true));
   }

   public CheckServerUp(SetupProcess process, DbServer dbServer) throws PssInternalException
   {
      this(process, dbServer.getFullName(), dbServer.getPort());
   }

   public CheckServerUp(GuiApi guiApi, DbServer dbServer) throws PssInternalException
   {
      this(guiApi, dbServer.getFullName(), dbServer.getPort());
   }

   public CheckServerUp(GuiApi guiApi, String serverFullName, int port) throws PssInternalException
   {
      // There is no setup process here, so the error handler receives null.
      this(null, guiApi, serverFullName, port);
   }

   public CheckServerUp(SetupProcess process, String serverFullName, int port) throws PssInternalException
   {
      // The GUI handle is read from the process, so the process must not be null for this
      // constructor.
      this(process, process.getGuiApi(), serverFullName, port);
   }

   public CheckServerUp(SetupProcess process, GuiApi guiApi, String serverFullName, int port) throws PssInternalException
   {
      super(guiApi, SetupLogger.getLogger());
      setIncludeIgnore(SetupRegistrySettings.getInstance().getSettingGeneralIgnore());
      m_serverFullName = serverFullName;
      m_port = port;
      m_process = process;
   }

   @Override
   protected void doUnsafeProcess() throws PssInternalException
   {
      try
      {
         verifyServerUp();
      }
      catch (PssInternalException e)
      {
         // The exception is swallowed only when error handling is on and handleError reports that
         // it dealt with the failure.
         if ((isHandleErrors() == false) || (handleError(e) == false))
         {
            throw e;
         }
      }
   }

   private boolean handleError(PssInternalException e) throws PssInternalException
   {
      // The handler gets the first try. When it accepts the error, a retry is simulated unless it
      // chose ignore, and in either case the failure counts as handled.
      InstanceUninstallErrorHandler handler = new InstanceUninstallErrorHandler(m_process);
      if (handler.handleError(e))
      {
         // retry unless the handler chose to ignore
         if (handler.isIgnore() == false)
         {
            simulateButton(ButtonType.RETRY);
         }
         return true;
      }

      // check to see if we have this server in the DB
      DbServer dbServer = DbServer.loadByFullNameAndPort(m_serverFullName, m_port, false, false);
      // Only a server recorded in the database with this exact name and port can be started
      // automatically; an unknown server leaves the error unhandled.
      if (dbServer == null)
      {
         return false;
      }
      // start the listener through the BA
      if (new ServerStartBa(getGuiApi()).startListener(dbServer))
      {
         // return true to re-check server start
         return true;
      }
      else
      {
         return false;
      }
   }

   private void verifyServerUp() throws PssInternalException
   {
      UiMessage uiMessage = new UiMessage(17617);
      uiMessage.setParameter("server", m_serverFullName);
      uiMessage.setParameter("port", Integer.toString(m_port));
      GuiApiProgress.updateProgressMessage(getGuiApi(), uiMessage);

      try
      {
         CommunicationVerifier verifier = new CommunicationVerifier();
         verifier.verifyListener(m_serverFullName, m_port, true, false);
      }
      catch (Exception e)
      {
         // Any exception from the listener probe becomes error 17604 with the server and port as
         // parameters and the server name as log data, so callers see one error type.
         InfraException setupException = new InfraException(e, "server (" + m_serverFullName + ":" + m_port + ") is down");
         setupException.setErrorNumber(17604);
         setupException.setParameter("server", m_serverFullName);
         setupException.setParameter("port", Integer.toString(m_port));
         setupException.setLogData("1002201", new Object[] { m_serverFullName });
         throw setupException;
      }
   }

   @Override
   protected void handleSkipIgnore(PssInternalException e)
   {
      // no error handler
   }
}
