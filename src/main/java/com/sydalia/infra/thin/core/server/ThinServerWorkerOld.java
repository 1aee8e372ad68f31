/*
 * Handles one connection in the older, length-framed protocol. doWork reads a start string: a
 * "GET" start is answered as an SSL echo test, and anything else is read as a count of packages
 * that are parsed and handled in turn. Data packages are queued, while install and uninstall
 * packages run at once with a longer socket timeout. Each reply is a Parameters string written
 * through ThinStreamer.writeAmountAndBuffer. On failure the nested catch blocks all go through
 * sendErrorToClient, which writes at most one error reply per worker, and then each block
 * rethrows.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.thin.core.ThinStreamer;
import com.sydalia.infra.thin.core.server.available.ThinAvailableInstancesServer;
import com.sydalia.infra.thin.core.server.security.AuditLog;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.I3Time;

import java.io.BufferedInputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

public class ThinServerWorkerOld
{
   private SSLSocket m_client;
   /**
    * Set on the first call to sendErrorToClient, so when setup and then handle both catch the same
    * exception, only one error reply is written.
    */
   private boolean m_errorReturned;

   public ThinServerWorkerOld(SSLSocket client)
   {
      m_client = client;
      m_errorReturned = false;
   }
   public void doWork(BufferedInputStream buffered, String ip, int firstByte) throws Exception
   {
      // The caller has already taken the first byte off the stream, so it is passed in to be read
      // together with the rest of the start string.
      String messageStart = ThinStreamer.readAmountStringWithCache(buffered, firstByte);
      if (messageStart.startsWith("GET"))
      {
         handleEcho(buffered, ip);
         return;
      }
      MainThread.setMainThread(true);
      int amount = ThinStreamer.verifyAmount(messageStart, 2);
      for (int currentData = 0; currentData < amount; currentData++)
      {
         boolean returnResponse = false;
         // Only the last package of the batch is flagged. For amount 3, indexes 0, 1 and 2 are
         // handled and only index 2 gets true. The flag only matters for data packages, because
         // install and uninstall replies are written regardless.
         if ((currentData + 1) == amount)
            returnResponse = true;
         ThinPackageOld request = new ThinPackageOld(buffered, ip);
         handle(request, returnResponse);
      }
   }
   private void handleEcho(BufferedInputStream buffered, String ip) throws Exception
   {
      String input = "";
      // Only bytes already available are read, without blocking, so header bytes that arrive later
      // are not part of the check.
      while (buffered.available() > 0)
         input = input + ((char)buffered.read());
      String data = "<U>Precise SSL Listener</U>\n\n<B>SSL TEST OK</B>\n\nHeader received from client IP " + ip;
      // The reply reports success only when the received text contains "thin test"; otherwise it
      // reports invalid input.
      if (input.indexOf("thin test") == -1)
         data = "<U>Precise SSL Listener</U>\n\n<B>SSL TEST FAIL</B><P>Invalid input.</P>\n\nHeader received from client IP " + ip;
      // Newlines become <BR> so the test page renders its line breaks as HTML.
      data = new EnhancedString(data).replaceAll("\n", "<BR>");
      OutputStream output = m_client.getOutputStream();
      try
      {
         new EnhancedString(data).write(output);
      }
      catch (Exception e)
      {
         sendErrorToClient(e);
         throw e;
      }
      finally
      {
         output.close();
      }
   }
   private void sendErrorToClient(Exception e)
   {
      if (m_errorReturned)
         return;
      m_errorReturned = true;
      // Any failure while writing the error reply is swallowed, so the caller still rethrows the
      // original exception rather than this one.
      try
      {
         OutputStream output = m_client.getOutputStream();
         Parameters parameters = new Parameters();
         parameters.setParameter("error-code", PssInternalException.getError(e).getCode());
         // The message is the raw exception message, which may be null, while the code comes from
         // PssInternalException.getError.
         parameters.setParameter("error-message", e.getMessage());
         parameters.setParameter("i3-time", I3Time.getTime());
         byte[] messageBuffer = EnhancedString.getBytes(parameters.toStringWithSeparator(false));
         ThinStreamer.writeAmountAndBuffer(output, messageBuffer, messageBuffer.length);
         output.close();
      }
      catch (Exception writeResultError)
      {
      }
   }
   private void handle(ThinPackageOld request, boolean returnResponse) throws Exception
   {
      try
      {
         handleWrapped(request, returnResponse);
      }
      catch (Exception e)
      {
         sendErrorToClient(e);
         throw e;
      }
   }
   private void handleWrapped(ThinPackageOld request, boolean returnResponse) throws Exception
   {
      Parameters header = request.getHeader();
      String type = request.getType();
      ThinInstance thinInstance = new ThinInstance(header, null, type);
      // Dispatch is by type prefix. For example, "data-install" goes to addData, and "install" or
      // "uninstall" goes to setup. Any other type is rejected with an InfraException, which handle
      // turns into an error reply.
      if (type.startsWith("data-"))
         addData(request, thinInstance, returnResponse);
      else if (type.startsWith("install") || type.startsWith("uninstall"))
      {
         // The read timeout is raised to 300000 ms (five minutes) before running an install or
         // uninstall.
         m_client.setSoTimeout(300000);
         setup(type, request, thinInstance, returnResponse);
      }
      else
         throw new InfraException(null, "invalid type " + type);
   }
   private void addData(ThinPackageOld request, ThinInstance thinInstance, boolean returnResponse) throws Exception
   {
      OutputStream output = m_client.getOutputStream();
      // The header is stamped with the wall-clock time in milliseconds before the package enters
      // the queue.
      request.getHeader().setParameter("queue-time", System.currentTimeMillis());
      // A package whose header has "trunc" set to true is reported to the audit log with the
      // client IP. A missing flag counts as false.
      if (request.getHeader().getParameterValueAsBooleanWithDefault("trunc", false))
         AuditLog.getInstance().reportDataTrunc(request.getIp());
      // The instance is recorded as available before its package is queued, and the reply is
      // written only after both steps.
      ThinAvailableInstancesServer.getInstance().add(request.getInstanceId());
      ThinServerQueue.getInstance().add(request);
      writeDataOkResult(output, returnResponse, request, thinInstance);
   }
   private void setup(String type, ThinPackageOld request, ThinInstance thinInstance, boolean returnResponse) throws Exception
   {
      OutputStream output = m_client.getOutputStream();
      try
      {
         setupWrapped(type, request, output, thinInstance);
      }
      catch (Exception e)
      {
         sendErrorToClient(e);
         throw e;
      }
      finally
      {
         // The output is closed whether setup succeeds or fails, which ends the connection's reply
         // stream.
         output.close();
      }
   }
   private void setupWrapped(String type, ThinPackageOld request, OutputStream output, ThinInstance thinInstance) throws PssInternalException
   {
      if (type.startsWith("install"))
         installWrapped(type, request, output, thinInstance);
      else if (type.startsWith("uninstall"))
         uninstallWrapped(type, request, output, thinInstance);
      else
         throw new InfraException(null, "invalid type " + type);
   }
   private void uninstallWrapped(String type, ThinPackageOld request, OutputStream output, ThinInstance thinInstance) throws PssInternalException
   {
      thinInstance.uninstall();
      Parameters response = new Parameters();
      response.setParameter("error-code", 0);
      response.setParameter("i3-time", I3Time.getTime());
      byte[] result = EnhancedString.getBytes(response.toStringWithSeparator(false));
      ThinStreamer.writeAmountAndBuffer(output, result, result.length);
   }
   private void installWrapped(String type, ThinPackageOld request, OutputStream output, ThinInstance thinInstance) throws PssInternalException
   {
      DbInstance dbInstance = thinInstance.install();
      Parameters response = new Parameters();
      response.setParameter("error-code", 0);
      // The id sent back is the instance's translated id, not the database instance's own id.
      response.setParameter("instance-id", getInstanceIdOnProxy(dbInstance));
      response.setParameter("server-id", dbInstance.getServer().getId());
      response.setParameter("real-name", dbInstance.getName());
      response.setParameter("i3-time", I3Time.getTime());
      ThinConnectedInstances connectedInstances = ThinConnectedInstances.getInstance();
      // The connected-instances registry may add its own fields to the response. setInstanceOk
      // runs only when it did so, and only after the reply has been written.
      boolean added = connectedInstances.addResponseIfRequired(response, thinInstance, request);
      byte[] result = EnhancedString.getBytes(response.toStringWithSeparator(false));
      ThinStreamer.writeAmountAndBuffer(output, result, result.length);
      if (added)
         connectedInstances.setInstanceOk(thinInstance);
   }
   private int getInstanceIdOnProxy(DbInstance dbInstance) throws PssInternalException
   {
      return dbInstance.getTranslatedId();
   }
   private void writeDataOkResult(OutputStream output, boolean returnResponse, ThinPackageOld data, ThinInstance instance) throws PssInternalException
   {
      // only the last package of a batch gets a response
      if (!returnResponse)
         return;
      Parameters response = new Parameters();
      response.setParameter("error-code", 0);
      response.setParameter("i3-time", I3Time.getTime());
      ThinConnectedInstances connectedInstances = ThinConnectedInstances.getInstance();
      // Like an install reply, a data reply may be extended by the registry, and the instance is
      // marked ok only after the bytes are written.
      boolean added = connectedInstances.addResponseIfRequired(response, instance, data);
      byte[] result = EnhancedString.getBytes(response.toStringWithSeparator(false));
      ThinStreamer.writeAmountAndBuffer(output, result, result.length);
      if (added)
         connectedInstances.setInstanceOk(instance);
   }
}
