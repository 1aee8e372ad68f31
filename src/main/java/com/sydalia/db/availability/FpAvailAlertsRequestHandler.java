package com.sydalia.db.availability;

import com.sydalia.db.shared.FpLoggers;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.SharedUtilities;
import com.sydalia.db.shared.XMLUtils;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class handles requests from Pulse for availability status
 */


public final class FpAvailAlertsRequestHandler implements ServerClassInterface
{
  private String m_DBHostName;
  private String m_SID;

  private static final String INSTANCE_NAME_ATTRIBUTE = "INSTANCE-NAME";
  private static final String HOST_NAME_ATTRIBUTE = "HOST-NAME";

  
  /**
   * Stored statuses are remapped for the alerts side: stored 1 becomes 0 (up), stored 0 becomes 2
   * (down), and stored 2 or no usable data becomes 1 (unknown).
   */
  private static final int ALERTS_INSTANCE_STATUS_UP      = 0;
  private static final int ALERTS_INSTANCE_STATUS_DOWN    = 2;
  private static final int ALERTS_INSTANCE_STATUS_UNKNOWN = 1;
  
  

  /**
   * initialization
   */
  private void init (ServerClassDataInterface data) throws Exception
  {
    OutputStream outStream = null;

    // get the XML document
    Document inputDoc = data.getXml();
    
    // Without a request document there is nothing to read the instance from, so the request fails
    // and serverClassFunction logs it.
    if (inputDoc == null)
    {      
      throw new Exception (
        "FpAvailAlertsRequestHandler: Missing input xml"); 
    }

    // get the root element
    Element rootElement = inputDoc.getRootElement();
    // The root name is compared case-insensitively, so "QUERIES" is accepted as well.
    if(!rootElement.getName().equalsIgnoreCase("queries"))
    {
      throw new Exception (
        "FpAvailAlertsRequestHandler: Root element must be 'queries'");
    }
    
    // Both attributes are required; an empty value is rejected the same way as a missing one.
    m_SID = rootElement.getAttributeValue(INSTANCE_NAME_ATTRIBUTE);
    if(m_SID == null || m_SID.equals(""))
    {
      throw new Exception (
        "FpAvailAlertsRequestHandler: missing " + INSTANCE_NAME_ATTRIBUTE +
        " attribute in queries element"); 
    }
    
    m_DBHostName = rootElement.getAttributeValue(HOST_NAME_ATTRIBUTE);
    if(m_DBHostName == null || m_DBHostName.equals(""))
    {
      throw new Exception(
        "FpAvailAlertsRequestHandler: missing " + HOST_NAME_ATTRIBUTE + 
        " attribute in queries element");
    }
  }
	
  
  /**
   * Handles a request for the availability status of an instance and
   * returns the status via the response xml.
   *
   * @param data - the request data; the response xml and a status line
   *               are written back to it
   */
  public void serverClassFunction(ServerClassDataInterface data)
    throws Exception
  {
    PrintWriter printWriter = null;

    // Any failure, including a bad request document, is caught and logged and is not rethrown. On
    // failure the writer is opened if it does not exist yet, so the client still gets the FAIL line.
    try
    {
      if (FpLoggers.mainLogFine)
      {
        FpLoggers.mainLogger.fine(
          "FpAvailAlertsRequestHandler got a request for " + productName +
          " availability metric");
      }
      
      // parse the incoming XML and get instance information 
      init(data);

      // get the last availability data for this instance
      
      InstanceAvailability availData = getLastAvailData();
           
      // build the response xml
      Document responseDoc = buildResponse(availData);
      // The response xml is stored before the status line is written, so the client gets both when
      // processing succeeds.
      data.putXml(responseDoc);

      printWriter = new PrintWriter(data.getOutputStream());      
              
      
      printWriter.println(
        "+100 100 XX END Finished processing " + productName +
        " availability metric");
        
      if (FpLoggers.mainLogFine)
      {        
        FpLoggers.mainLogger.fine(
          "finished processing " + productName + " availability metric");
      }
    }
    catch (Throwable t)
    {
      if (printWriter == null)
      {
        printWriter = new PrintWriter(data.getOutputStream());
      }
      printWriter.println(
        "+100 100 XX FAIL processing " + productName + 
        " availability metric");
      
      FpLoggers.mainLogger.severe("5000816", null, null, t);
    }
    finally
    {
      if (printWriter != null)
      {
        printWriter.flush();
      }
    }
  }

  
  /**
   * get currAvail data
   */
  private InstanceAvailability getLastAvailData()
    throws IOException
  {
    InstanceAvailability availData = null;
    
    // A stored status of -1 means no sample has been recorded yet for this host and instance.
    availData = InstanceAvailability.getCurrentAvailability(m_DBHostName, m_SID);
    
    // if there is no data yet we won't send it to Pulse 
    if(availData.m_lastInstanceStatus == InstanceAvailability.INSTANCE_STATUS_UNKNOWN)
    {
      // The file is fetched again here and its result is not used. Returning null makes the
      // response report the instance as unknown.
      InstanceAvailability.getCurrAvailFile(m_DBHostName, m_SID);
      
      FpLoggers.mainLogger.info("5000817", null, new Object[] {m_SID,
        m_DBHostName});
        
      availData = null;
    }
    // if the data is old we won't send it either
    else if((availData.m_lastInstanceStatus == InstanceAvailability.INSTANCE_STATUS_UP ||
       availData.m_lastInstanceStatus == InstanceAvailability.INSTANCE_STATUS_DOWN) &&
       availData.isSampleOld())
    {
      availData = null;
      
      InstanceAvailability.getCurrAvailFile(m_DBHostName, m_SID);
      
      FpLoggers.mainLogger.fine("5000818", null, new Object[] {m_SID,
        m_DBHostName});
    }

    return availData;
  }
 
  
  /**
   * These are built once, when the class loads, from global parameters. If "product-name" is
   * absent, loading the class fails.
   */
  static final String productName = 
    GlobalParamsMgr.getParams().getParam("product-name").toLowerCase();
  static final String productCode =
    GlobalParamsMgr.getParams().getParam("product");
  static final String responseRowsetId = 
    productCode + "PU_" + productName.toUpperCase() + "_STATUS";
  
  /**
   * The response is assembled as text and then parsed. The result is one row whose STATUS holds
   * the alerts status, with error code 0.
   */
  static final String responseUntilStatus = 
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?> <rowsets><rowset id=\"" + 
	responseRowsetId + "\" " +
    "desc=\"" + productName + " availability status\">" + 
	"<row rownum=\"0\">" +
    "<STATUS>";
  
  static final String responseFromStatusToCode =
    "</STATUS></row><error><code>";
    
  static final String responseAfterCode =
    "</code></error></rowset></rowsets>";

  private static Document buildResponse(InstanceAvailability availData)
  {
    int errorCode = 0;

    // A stored status other than 0, 1 or 2 keeps -1, and -1 is sent as the status.
    int instanceStatus = -1;
    
    SAXBuilder builder = new SAXBuilder();

    // map the stored status to the alerts status
    if(availData == null)
    {
      instanceStatus = ALERTS_INSTANCE_STATUS_UNKNOWN;
    }
    else if(availData.m_lastInstanceStatus == InstanceAvailability.INSTANCE_STATUS_UP)
    {
      instanceStatus = ALERTS_INSTANCE_STATUS_UP;
    }
    else if(availData.m_lastInstanceStatus == InstanceAvailability.INSTANCE_STATUS_DOWN)
    {
      instanceStatus = ALERTS_INSTANCE_STATUS_DOWN;
    }
    else if(availData.m_lastInstanceStatus == InstanceAvailability.COLLECTOR_DOWN)
    {
      instanceStatus = ALERTS_INSTANCE_STATUS_UNKNOWN;
    }
    
    // Example: stored status 1 gives "<STATUS>0</STATUS>...<code>0</code>".
    String response = 
      responseUntilStatus + instanceStatus + 
      responseFromStatusToCode +
      errorCode + responseAfterCode;

    Document responseDoc;
    try
    {
      // Create a JDOM document from the given input string 
      responseDoc = builder.build( new StringReader(response) );
    }
    catch(JDOMException jde)
    {
      // This text is fixed apart from the product parameters, so a parse failure here means those
      // parameters broke the markup.
      throw new PssInspectRunTimeException(
        "FpAvailAlertsRequestHandler:buildResponse - failed to build response",
        jde);
    }
    catch(IOException ioe)
    {
      throw new PssInspectRunTimeException(
        "FpAvailAlertsRequestHandler:buildResponse - failed to build response",
        ioe);
    }
    return responseDoc;
  }

  
  /**
   * This is for testing
   */
  public static void main (String[] args)
  {
    try
    {
      // get the test xml
      InputStream input = 
        new FileInputStream("c:\\user1\\tests\\test.xml");
      
      SAXBuilder builder = new SAXBuilder();
      Document inputDoc = builder.build(input);
      
      ClientData clientData = new ClientData(inputDoc);
      
      ClientRequestor requestor = (new ClientRequestor(
        "or-get-instance-avail-metric",
        "/product_n_code/OR/FP"));     
        
      ClientData resp = requestor.sendAndReceive(clientData); 

      Document retDoc = resp.getReturnedXml();
      
      SharedUtilities.debugPrintln("FpAvailAlertsRequestHandler:main retDoc=" +
                                   XMLUtils.getFormattedDocString(retDoc));
    }
    catch(Throwable t)
    {
      t.printStackTrace();
    }
  }
}
