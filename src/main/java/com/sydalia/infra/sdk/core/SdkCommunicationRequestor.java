package com.sydalia.infra.sdk.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.sdk.SdkLogger;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * Facilitates communicating with a remote service via the communication method
 * and keeps the result of the request.
 */
public class SdkCommunicationRequestor
{
   // string for service full name ( server + service Id)
   private String m_targetDescription;

   // request input
   private String m_input;

   // result string (service  output)
   private String m_result;

   public SdkCommunicationRequestor()
   {
      // With no vars, the literal "none" is sent as the input.
      m_input = "none";
   }

   public SdkCommunicationRequestor(String[] vars)
   {
      // Vars are joined with "\n" and no trailing newline, so {"a","b"} gives "a\nb". Because an
      // empty string so far adds no separator, {"","a"} gives "a".
      m_input = "";
      // prepare the inputs
      for (int i = 0; i < vars.length; i++)
      {
         if (m_input.length() > 0)
         {
            m_input += "\n";
         }
         m_input += vars[i];
      }
   }

   public String sendRequest(String productCode, String messageCodeSuffix, DbServer server) throws PssInternalException
   {
      try
      {
         SdkLogger.fine("input stream to service :"+  productCode + messageCodeSuffix + ": " + m_input);

         // prepare the client data
         ByteArrayInputStream byteIn = new ByteArrayInputStream(m_input.getBytes("UTF-8"));
         ClientData data = new ClientData(byteIn);

         // get the requestor according to the message code and send the request
         ClientRequestor requestor = getRequestor(productCode, messageCodeSuffix, server);
         // The requestor also sets m_targetDescription, which the result log below uses.
         data = requestor.sendAndReceive(data);

         // load the result to a string
         m_result = new EnhancedInputStream(data.getReturnedInputStream()).loadToString();
         SdkLogger.fine("result from " + m_targetDescription + ":\n" + m_result);


         return m_result;
      }
      catch (Exception e)
      {
         // Every failure, including encoding and requestor errors, is wrapped with the message
         // code.
         throw new InfraException(e, "error in sendRequestInputStream  " +  productCode + messageCodeSuffix);
      }

   }
   

   /** Creates the requestor for the message code on the given server */
   private ClientRequestor getRequestor(String productCode, String messageCodeSuffix, DbServer server) throws PssInternalException
   {
      // The message code is EnhancedString.lower of the product code plus the suffix; the target
      // server is addressed by its id.
      String msgCode = EnhancedString.lower(productCode) + messageCodeSuffix;
      m_targetDescription = "running ("  + msgCode + ") ";

      try
      {
         ClientRequestor requestor = new ClientRequestor(msgCode,  "/server_id/" + server.getId());

         // The server name is appended only once the requestor has been created.
         m_targetDescription += "on server " + server.getName();
         return requestor;
      }
      catch (CommunicationException e)
      {
         throw new InfraException(e, "error creating requestor");
      }
   }

   /** Returns a description of the target to send the request to */
   public String getTargetDescription()
   {
      return m_targetDescription;
   }

   /** Returns a reader of the result from the request */
   public LineNumberReader getReader() throws PssInternalException
   {
      try
      {
         InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(m_result.getBytes("UTF-8")), "UTF-8");
         return new LineNumberReader(reader);
      }
      catch (Exception e)
      {
         throw new InfraException(e, "failed creating reader");
      }
   }
}
