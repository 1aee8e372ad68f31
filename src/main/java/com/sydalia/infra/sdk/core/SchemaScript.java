/*
 * SdkMessage that calls the service named at construction once per proxy, either the one given or
 * every proxy loaded. For each proxy it builds script input from the product plus technology code
 * and that proxy's DBMS parameters, then sends it to the proxy's focal PW server. It fails when
 * the call throws or when the output reports FAIL-RESOURCE.
 */
package com.sydalia.infra.sdk.core;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.sdk.SdkLogger;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * class which run the CreateSchema script.
 */
public class SchemaScript extends SdkMessage
{
   private String m_serviceId;

   public SchemaScript (String serviceId)
   {
      m_serviceId = serviceId;
   }

   @Override
   public void perform (TechnologyCode technologyCode, String productCode, DbProxy dbproxy) throws PssInternalException
   {
      Set   proxiesList = new HashSet();

      // A null proxy means every proxy; the HashSet drops equal duplicates, and the processing
      // order is not defined.
      if (dbproxy != null)
         proxiesList.add (dbproxy);
      else
         proxiesList.addAll (DbProxies.loadAll(true));

      Iterator i = proxiesList.iterator();
      while (i.hasNext())
      {
         DbProxy proxy = (DbProxy)i.next();

         // An exception from one proxy leaves perform, so the remaining proxies are skipped.
         performPerProxy (proxy, technologyCode, productCode);
      } // while
   }

   private void performPerProxy (DbProxy proxy, TechnologyCode technologyCode, String productCode) throws PssInternalException
   {
      String output;
      ScriptInput scriptInput;

      scriptInput = new ScriptInput();
      // The value joins the two codes, so "P1" and "T1" give "P1T1".
      scriptInput.addLine("product", productCode + technologyCode);
      new DbmsParameters(proxy).addParametersForScript (scriptInput, false, false);
      String input = scriptInput.getInputForScript();

      SdkLogger.getLogger().fine("parameters for sdk schema are:\n" + scriptInput.getInputForLog());

      try
      {
         // prepare the client data and get the focal server we'll connect to
         ClientData data = new ClientData (new ByteArrayInputStream (input.getBytes("UTF-8")));
         // The request is routed as "/server_id/" followed by this server's id.
         DbServer serverPw = RegisteredProductPw.TYPE_FOCAL.getInstalledDbServer(proxy);

         // call the service
         ClientRequestor requestor = new ClientRequestor(m_serviceId, "/server_id/" + serverPw.getId());
         data = requestor.sendAndReceive(data);
         InputStream result = data.getReturnedInputStream();

         output = new EnhancedInputStream(result).loadToString();
         SdkLogger.getLogger().fine("output from schema script:\n" + output);
      }
      catch (Exception e)
      {
         // Encoding, lookup, sending and reading failures are all wrapped with the service id.
         throw new InfraException(e, "error in sending " + m_serviceId + " message");
      }

      // A call that returns normally can still fail; the full output goes into the exception.
      if (output.contains("FAIL-RESOURCE"))
         throw new InfraException(null, "error from script:\n" + output);
   }
 }
