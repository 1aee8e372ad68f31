/*
 * Handles a status update notification for one database instance. init reads a single text line of
 * host, SID, sample time and status from the request stream into the instance fields.
 * serverClassFunction writes that status through
 * InstanceAvailability.updateCurrentAvailabilityFile and gets back the snapshot held before the
 * update. When the notified sample is newer than that snapshot, a status change whose old and new
 * values share no bits triggers requestAlertsResample, which sends the document from
 * buildXMLforResampleRequest to the alerts product; the status is then loaded with
 * InstanceAvailability.loadCurrentAvailToPW. Every outcome ends with one END or FAIL line written
 * to the request's output stream.
 */
package com.sydalia.db.availability;

import com.sydalia.db.shared.FpLoggers;
import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.communication.SiteConfigParms;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This class updates the availability status of an instance
 */

public final class FpAvailStatusMgr implements ServerClassInterface
{
  /**
   * Filled by init from the request line and read by every later step of the same request.
   */
  private String m_DBHostName;
  private String m_SID;
  private int m_notifiedInstanceStatus;
  private long m_notifiedSampleTime;

  private static String s_serverName;

  /**
   * initialization
   */
  private void init (ServerClassDataInterface data) throws Exception
  {
    // Only the first line is read; an empty stream gives a null line, the tokenizer then throws,
    // and serverClassFunction reports that as FAIL.
    BufferedReader reader = new BufferedReader(new InputStreamReader(data.getInputStream()));
    String params = reader.readLine(); 
    // Commas and whitespace both separate tokens, so "hostA,SIDX 1200 2" gives host hostA, SID
    // SIDX, time 1200 and status 2.
    StringTokenizer tokenizer = new StringTokenizer(params, ", \t\n\r");
    int numOfTokens = tokenizer.countTokens();
    if (numOfTokens != 4)
    {
      throw new Exception("init: invalid inputStream: " + params);
    }
    this.m_DBHostName = tokenizer.nextToken(); 
    this.m_SID = tokenizer.nextToken();
    this.m_notifiedSampleTime = Long.parseLong(tokenizer.nextToken());
    this.m_notifiedInstanceStatus = Integer.parseInt(tokenizer.nextToken());
  }

// parameter format is "hostName sid sampleTime instanceStatus"  
  /**
   * Updates the current availability file with the notified status and,
   * if the status changed, asks Pulse to resample it.
   *
   * @param data - the request data; a status line is written back to it
   */
  public void serverClassFunction(ServerClassDataInterface data)
    throws Exception
  {
    PrintWriter printWriter = null;

    // Any failure, including a malformed line or a number that does not parse, is caught, logged
    // and answered with the FAIL line instead of being rethrown.
    try
    {
      FpLoggers.mainLogger.fine("FpAvailStatusMgr got a status update request");
      
      // parse the incoming inputsream and get instance information 
      init(data);
      // The writer is opened only after init succeeds, which is why the catch block may still need
      // to open it.
      printWriter = new PrintWriter(data.getOutputStream());      
              
      // update the current file and get a snapshot of what is in during update.
      InstanceAvailability prevAvailData = 
          InstanceAvailability.updateCurrentAvailabilityFile(
            m_DBHostName, 
            m_SID, 
            m_notifiedInstanceStatus,         
            m_notifiedSampleTime);
            
      FpLoggers.mainLogger.fine(
        "notified time:" + m_notifiedSampleTime +
        ", notified status:" + m_notifiedInstanceStatus + 
        ", prev time:" + prevAvailData.m_lastSampleTime + 
        ", prev status: " + prevAvailData.m_lastInstanceStatus +
        ", hostName: " + m_DBHostName +
        ", SID: " + m_SID 
      );
          
      // Only a strictly later sample leads to a resample and a load; an equal or older one has
      // still gone through the file update above and still gets END.
      if (m_notifiedSampleTime > prevAvailData.m_lastSampleTime)
      {
        // request a resample only when the status changed and the previous
        // and notified statuses share no bits
        if (prevAvailData.m_lastInstanceStatus != m_notifiedInstanceStatus && 
            (prevAvailData.m_lastInstanceStatus & m_notifiedInstanceStatus) == 0)
        {  
          // With previous 1 and notified 2, 1 & 2 is 0 and a resample is sent; with previous 3 and
          // notified 1, 3 & 1 is 1 and none is sent. Failures inside the resample are caught
          // there, so they never stop the load below.
          requestAlertsResample();
        }
        String instanceIDStr = GlobalParamsMgr.getParams(m_DBHostName, m_SID).id();
        // With no instance id the request ends as FAIL, although the file was already updated and
        // a resample may already have been sent.
        if (instanceIDStr == null)
        {
          String productName = GlobalParamsMgr.getParams().getParam("product-name");
          throw new PssInspectRunTimeException("Availability resample - Indepth for " + 
            productName + " not installed for " + m_DBHostName + "/" + m_SID);
        }
        // The notified time is multiplied by 1000 before loading, so 1200 is passed as 1200000.
        long instanceID = Long.parseLong(instanceIDStr);
        // load the notified status, sample time in milliseconds
        InstanceAvailability.loadCurrentAvailToPW(instanceID, m_notifiedInstanceStatus, 
                                                  m_notifiedSampleTime*1000);
      }            
      FpLoggers.mainLogger.fine("managed to update status");   
      printWriter.println("+100 100 XX END Finished updating availability status");
    }
    catch (Throwable t)
    {
      if (printWriter == null)
      {
        printWriter = new PrintWriter(data.getOutputStream());
      }
      printWriter.println("+100 100 XX FAIL updating availability status");
      
      FpLoggers.mainLogger.severe("5000815", "Availability status update failed.",
        (Object[]) null, t);
    }
    finally
    {
      if (printWriter != null)
      {
        printWriter.flush();
      }
    }
  }

  // Ask Pulse to resample the status of the instance  
  private void requestAlertsResample()
  {
    int pulsePort = 0;
    
    try
    {
      GlobalParams globalParams = 
        GlobalParamsMgr.getParams(m_DBHostName, m_SID);
      
      // With alertsInstalled false nothing is sent and nothing is logged.
      if (globalParams.getBooleanParam("alertsInstalled"))
      {
        // Get the port for the Pulse product
        PortsData portsData = new PortsData();
        pulsePort = portsData.getProductPort(CommunicationConsts.PRODUCTCODE_PULSE);
        // bulild the xml format to send to Pulse
        Document requestDoc = buildXMLforResampleRequest();
          
        ClientData clientData = new ClientData(requestDoc);

        s_serverName = (new SiteConfigParms()).getLocalName();
        
        // The request goes to the local bind address on the port looked up for the alerts product
        // code.
        ClientRequestor requestor = (new ClientRequestor(
                                    "pu-resample-by-demand",
                                    SiteConfigParms.getLocalBindAddress(),
                                    pulsePort)); 

        ClientData responseData = requestor.sendAndReceive(clientData);
        
        SAXBuilder builder = new SAXBuilder();

        InputStream returnedInputStream
          = responseData.getReturnedInputStream();

        if (returnedInputStream == null)
        {
          throw new Exception(
            "requestAlertsResample: returned input stream is null");
        }

        // Create a JDOM document from the input stream
        Document responseDoc =  builder.build (returnedInputStream);
        Element rootElement = responseDoc.getRootElement();
        // Check the return code
        Element errorElement = rootElement.getChild("error");
        // If the reply lacks error or code, getChild returns null and the resulting exception is
        // logged as severe by the last catch.
        String errorCode = errorElement.getChild("code").getText();
        
        // Only the exact text "0" counts as success; any other code is logged with the instance,
        // host, code and the optional description.
        if(errorCode.equals("0"))
        {
          // everything went fine
          FpLoggers.mainLogger.fine("resample by demand ended successfully");         
        }
        else
        {
          String errorDesc = errorElement.getChildText("description");
          
          FpLoggers.mainLogger.severe("5000816", 
            "Availability status resample request from #product-PF# " +
            "#installation-PUPNT# failed.", (Object[]) null, 
            new Object[] {m_SID,m_DBHostName, errorCode, errorDesc});          
        }
      }
    }
    catch (CommunicationException ce)
    {
      // Communication failures are logged at config level, lower than the severe level used for
      // other failures, and none of them reach the caller.
      FpLoggers.mainLogger.config("5000816", 
        "Availability status resample request from #product-PF# " +
        "#installation-PUPNT# failed.", (Object[]) null, ce);  
    }
    catch(Throwable t)
    {
      FpLoggers.mainLogger.severe("5000816", 
        "Availability status resample request from #product-PF# " +
        "#installation-PUPNT# failed.", (Object[]) null, t);      
    }    
  }  

  /**
   * Builds a root element with product and action attributes holding one request element, whose id
   * attribute and metric-id child both carry the availability metric id, plus instance name,
   * server and installation type children.
   */
  private Document buildXMLforResampleRequest()
  {
    String availabilityMetricId = 
      GlobalParamsMgr.getParams().getParam("availability-metric-id");
    String productCode = 
      GlobalParamsMgr.getParams().getParam("product");
    String productCollectorCode =
      GlobalParamsMgr.getParams().getParam("product-collector-code");

    //  build the xml to send to Pulse
    final Element rootElement = new Element("root");
    rootElement.setAttribute("product",productCode);
    rootElement.setAttribute("action","pu-resample-by-demand");

    // Build the "request" element
    Element requestElement = new Element("request");
    requestElement.setAttribute("type","name-type");
    requestElement.setAttribute("id",String.valueOf(availabilityMetricId));
    rootElement.addContent(requestElement);
    Element instanceNameElement =
      new Element("instance-name").setText(m_SID);
    requestElement.addContent(instanceNameElement);

    Element instanceServerElement =
      new Element("instance-server").setText(m_DBHostName);
    requestElement.addContent(instanceServerElement);

    Element installTypeElement =
     new Element("installation-type").setText(productCollectorCode);
    requestElement.addContent(installTypeElement);
    Element metricElement =
      new Element("metric-id").setText(String.valueOf(availabilityMetricId));
    requestElement.addContent(metricElement);
    // Create the Document
    return new Document(rootElement);
  }
  /**
   * This is for testing
   */
  public static void main (String[] args)
  {
    try
    {
      // Only creates an instance; no request is handled.
      new FpAvailStatusMgr();
    }
    catch(Throwable t)
    {
      t.printStackTrace();
    }
  }
}
