/*
 * Handles one connection in the newer protocol by parsing a package from the buffered stream and
 * then uninstalling the instance, or marking it available and possibly queueing it. doWork always
 * tries to answer with one status element, code 0 with the instance id on success or the error's
 * code and safe text on failure, and then rethrows the error.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.infra.thin.core.data.ThinDataElement;
import com.sydalia.infra.thin.core.server.available.ThinAvailableInstancesServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.JoinedStringInputStream;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

public class ThinServerWorkerNew
{
   private SSLSocket m_client;

   public ThinServerWorkerNew(SSLSocket client)
   {
      m_client = client;
   }
   public void doWork(BufferedInputStream buffered, String ip) throws Exception
   {
      // It stays null if parsing fails, so the error reply then carries no "instance-id" property.
      Integer instanceId = null;
      try
      {
         instanceId = doWorkWrapped(buffered);
         printResult(0, "success", instanceId);
      }
      catch (Exception e)
      {
         UiMessage error = PssInternalException.getError(e);
         printResult(error.getCode(), error.getTextSafe(), instanceId);
         throw e;
      }
   }
   public void printResult(int code, String message, Integer instanceId) throws PssInternalException, IOException
   {
      OutputStream out = m_client.getOutputStream();
      ThinDataElement element = new ThinDataElement();
      element.setProperty("error-code", code);
      element.setProperty("error-message", message);
      if (instanceId != null)
         element.setProperty("instance-id", instanceId);
      element.print(out);
      // Closing the stream ends the reply, so each connection can get only one result element.
      out.close();
   }
   public int doWorkWrapped(BufferedInputStream buffered) throws PssInternalException
   {
      JoinedStringInputStream input = new JoinedStringInputStream("{", buffered);
      ThinPackageNew packageNew = new ThinPackageNew(input, true, m_client);
      int instanceId = packageNew.getInstanceId();
      // An uninstall returns early, so the instance is neither marked available nor queued.
      if (packageNew.getType().equals("uninstall"))
      {
         packageNew.getThinInstance().uninstall();
         return instanceId;
      }
      ThinAvailableInstancesServer.getInstance().add(instanceId);
      // A "data-install" package is marked available but not queued, while every other
      // non-uninstall type is both marked and queued.
      if (!packageNew.getType().equals("data-install"))
         ThinServerQueue.getInstance().add(packageNew);
      return instanceId;
   }
}
