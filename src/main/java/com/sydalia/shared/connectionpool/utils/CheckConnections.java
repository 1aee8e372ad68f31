package com.sydalia.shared.connectionpool.utils;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPool;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is responsable for returning status desribing reporitory connection pools. 
 * The status reports the number of used connections and transient connections within the
 * pool.
 */

public class CheckConnections implements ServerClassInterface {

  /**
   * The function used by the command server in order to run the logic that returns 
   * data information as an XML structure.
   */
  public void serverClassFunction(ServerClassDataInterface myData) throws Exception {
    // A request whose root has a "parameter" child equal to USE_PARTITIONS gets an XML answer
    // instead of the text pool report; any other request, or one without a root, falls through to
    // the report.
    Element root = myData.getXml().getRootElement();
    if(root != null) {
      String id = root.getAttributeValue("id");
      String childTest = root.getChildText("parameter");
      if("USE_PARTITIONS".equals(childTest)) {
        isConnectionUsingPartitions(myData, id);
        return;
      }
    }
	  // The report is plain text written straight to the output stream, one block per live pool,
	  // with free connections listed before used ones.
	  ConnectionManager cm = ConnectionManager.getInstance();
    PrintStream ps = new PrintStream(myData.getOutputStream());
    ps.print("scanning connection pools ...\n");
    // getPools() is called again below; the count printed here and the pools iterated may differ
    // if pools are added or removed in between.
    ps.print("there are " + cm.getPools().size() + " live pools \n");
    ConnectionPool pool = null;    
    HashMap<String, ConnectionPool> pools = cm.getPools();
    Iterator<String> poolNames = pools.keySet().iterator();  
    // The following ArrayList declaration will be used as reference to the different 
    // connection structures;
    ArrayList<ConnectionTimestamp> usedConnections = null;
    ArrayList<ConnectionTimestamp> freeConnections = null;
    // Internal variables used by the following logic. The poolName is used to transport
    // the pool name extracted from the different dictionary entries. The connection 
    // timestamp is used to extract the different timestamp values from the arraylist
    // data structure.
    String poolName = null;
    ConnectionTimestamp conT = null;
    while(poolNames.hasNext()){      
      poolName = poolNames.next();
      pool = pools.get(poolName);
      ps.println("Checking pool \""+poolName+"\" :");
      freeConnections = pool.getFreeConnections();
      ps.println("\t free connections: " + freeConnections.size());
      for (int counter = 0 ; counter < freeConnections.size() ; counter++) {
        // Each free connection reports the minutes left before the pool releases it.
        ps.println("\t\t Free connection " + counter + " will be closed in " + 
                   freeConnections.get(counter).getTimeToReleaseFreeConnection() + " min.");
      }
      usedConnections = pool.getUsedConnections();
      ps.println("\t used connections: " + usedConnections.size());
      // The loop writes the usage information of each used connection to the output stream.
      for(int counter = 0 ; counter<usedConnections.size(); counter++) {
        conT = usedConnections.get(counter);
        // The thread shown is whichever one is recorded as holding the connection, with its last
        // use time formatted by PsDateFormat.
        ps.println("\t\t Thread " + conT.getUsingConnection() + " recently used the connection at " +
                   PsDateFormat.format(conT.getLastUsed()));
      }
    }
    // Flushes without closing, so the underlying output stream stays owned by the caller.
    ps.flush();
  }
  /**
   * This method gets a pool name and return all the connections that are using this pool.
   */
	public static List<ConnectionTimestamp> getPoolConnections(String poolName) throws Exception{
		ArrayList<ConnectionTimestamp> connections = new ArrayList<ConnectionTimestamp>();
		ConnectionManager cm = ConnectionManager.getInstance();
		// This lookup by the given name is overwritten by the next line; only the pool under the
		// original name is used.
		ConnectionPool pool = cm.getPools().get(poolName);
		ArrayList<ConnectionTimestamp> usedConnections = null;
		pool = cm.getPools().get(cm.getOriginalPoolName(poolName));
		// An unknown pool yields an empty list rather than null.
		if(pool == null) 
			return connections;
		usedConnections = pool.getUsedConnections();
		// Copies the references into a new list so the caller can change the result without
		// changing the pool's own list.
		for(int counter = 0 ; counter<usedConnections.size(); counter++) {
			connections.add(usedConnections.get(counter));
		}
		return connections;
	}
  
  /**
   * Answers with a "response" element that echoes the request id and holds USE_PARTITIONS set to
   * "true" or "false".
   */
  private void isConnectionUsingPartitions(ServerClassDataInterface myData, String id) throws Exception
  {
    Element response = new Element("response").setAttribute("id", id);
    ConnectionManager cm = null;
    Connection conn = null;
    try {
      cm = ConnectionManager.getInstance();
      conn = cm.getConnection("pw");
      boolean isPartition = cm.isPWUsePartitions(conn);
      String isPart = null;
      if(isPartition)
        isPart = "true";
      else 
        isPart = "false";
      
      response.addContent(new Element("USE_PARTITIONS").setText(isPart));
      Document serverResponse = new Document(response);
      myData.putXml(serverResponse);
    } finally {
      // The connection is handed back even when the check or the XML reply throws; cm is only null
      // if getInstance failed.
      if(cm != null)
        cm.freeConnection(conn);
    }
  }
    
  /**
   * Sends a sample USE_PARTITIONS request through ClientRequestor and prints the returned XML.
   */
  public static void main(String[] args) {
    try
    {
      /*
       * Fill up the Document description 
       */
      org.jdom.Document requestsDoc = new org.jdom.Document();
      org.jdom.Element requestElement = new org.jdom.Element("request");
      requestElement.setAttribute("id", "1");
      
      requestElement.addContent(new Element("parameter").setText("USE_PARTITIONS"));
      requestsDoc.addContent(requestElement);

      /*
       * Send the request to NM and acquire the XML Elemnt reference 
       */
      ClientRequestor clientRequestor = new ClientRequestor("pw-dbms-connections", "/product_n_code/PW/FP");
      ClientData clientData = new ClientData(requestsDoc);
      clientData = clientRequestor.sendAndReceive(clientData);    	      
      
      org.jdom.Document response = clientData.getReturnedXml();
      System.out.println(new org.jdom.output.XMLOutputter().outputString(response));
    }
    catch (Exception exp)
    {
      exp.printStackTrace();
    }
    
  }
}
