/*
 * Keeps a concurrent map from installation id to Point records and sends XML requests to the
 * installation whose node set contains a given node id. The map is filled from
 * Util.buildInformPointsList and from database queries. init must run first. It fills the map,
 * loads each point's node ids, marks the points returned by the active-points query as answering,
 * and starts a background KeepAliveThread. That thread walks the map every m_keepAliveCheckPeriod
 * milliseconds, pings the points that Point.needCheck selects, updates their status, and can ask
 * RequestHandler to shut a point down. The retry count should be set before init, because init
 * already passes it to updateStatus.
 */
package com.sydalia.pulse.pulsefocal.inform;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.data.DataController;
import com.sydalia.pulse.pulsefocal.data.Query;
import com.sydalia.pulse.pulsefocal.logic.Nodes;
import com.sydalia.pulse.pulsefocal.logic.RequestHandler;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.pulse.pulsefocal.xml.AlertsXmlBuilder;
import com.sydalia.pulse.pulsefocal.xml.Elements;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.xml.parser.v2.XMLDocument;

/**
 * This class handles everything that is known about the Inform Points that
 * should run. It registers indications of the state of an Inform Point such as
 * the time of the last communication and who it is reporting for. A
 * KeepAliveThread run periodically, and determines, based on the information
 * this class has regarding the point, if any action needs to be taken to assure
 * the Point is running.
 */

public class PointsManager 
{
 
 /**
  *  a map which contain the Inform points that should be running and the nodes they are reporting for
  */
	
  protected Map<String,Point> pointsMap;
 
 /**
  * the maximum elapsed time between two sequential response of an Inform Point
  */
  protected long m_keepAliveInterval;
 
 /**
  * the maximum number of retries that should be preformed in case of failure to respond by the Inform Point
  */
 
 protected int m_maxNumberOfRetries;
 
 /**
  * KeepAlive checking period
  * 
  */
 protected long m_keepAliveCheckPeriod = 60000;

 /**
  * The thread which manages this class maps events.
  */
 protected KeepAliveThread keepAliveThread;

 /**
  * Query id used by getActivePoints, whose rows are read through the INSTALLATION_ID column.
  */
 public static final int ACTIVE_POINTS_QUERY_ID = 1200;
 /**
  * Query id run by buildNodesSets once per point, with rows read through the NODE_ID column.
  */
 public static final int INIT_NODES_QUERY_ID = 1198;
 
 /**
  * Limits the failure text in communicateToNodes: failures one to five each get a line, the sixth
  * adds a single note, and later failures add nothing.
  */
 public static final int MAX_NUM_OF_POINTS_DOWN_TO_DISPLAY = 5;

 public PointsManager()
 {
  // A concurrent map lets KeepAliveThread iterate while other threads add points or clear the map,
  // without ConcurrentModificationException.
  pointsMap = new ConcurrentHashMap<String,Point>();
 }

 /**
  * Adds a new Point for each listed installation id that is not yet a key. Existing points keep
  * their state, and this method never removes ids that are missing from the list. An empty list is
  * only logged. Each entry is cast to String, so a non-String entry throws ClassCastException.
  */
 public void refreshPointsMap() throws PssException
 {
	 
  List<?> points = null;
  points = Util.buildInformPointsList();
  if (points.size() == 0)
  {
   FocalController.rLogger.finer("3565000: Inform Points list is empty");
  }
  Iterator<?> pointsIterator = points.iterator();

  while (pointsIterator.hasNext())
  {
   String installationId = ((String) pointsIterator.next());

   Point point = pointsMap.get(installationId);
   if (point == null)
   {
    point = new Point(installationId);
    pointsMap.put(installationId, point);
   }
  }
 }
 
 /**
  * Node sets are built after refreshPointsMap, so every registered point gets its nodes. The
  * thread starts last, so a failure in the earlier steps leaves no thread running. Any exception
  * is logged and rethrown as PssException 23017.
  */
 public void init() throws PssException
 {
  try
  {
   refreshPointsMap();
   buildNodesSets();

   // get the list of currently active points
   List<Integer> activePoints = null;
   activePoints = getActivePoints();

   Iterator<Integer> iter = activePoints.iterator();

   while (iter.hasNext())
   {
    // Active ids arrive as integers and are converted back to strings, so they match a key only in
    // plain decimal form; a registry key "0042" would not match the active id 42.
    String installationId = iter.next().toString();

    Point point = pointsMap.get(installationId);

    if (point == null)
    {
     // An active installation that is not in the registry is skipped rather than added.
     FocalController.rLogger.finer("3565001: Active InformPoint with installation id-(" + installationId + "): was not found in the registry.");
     continue;
    }

    point.updateStatus(true, m_maxNumberOfRetries);
   }

   keepAliveThread = new KeepAliveThread();
   keepAliveThread.start();
  }
  catch (Exception e)
  {
    FocalController.rLogger.log(LogServices.SEVERE, "-1", "Error initializing Alerts FocalPoint", null, e);
   throw new PssException(23017, "PointsManager:init", "error initializing Alerts FocalPoint:" + e.getMessage());
  }
 }
 
 /**
  * this method is responsible to communicate to the Inform Point that handles a particular node.
  * @param nodeId
  * @param request the request to Inform Point
  * @return Inform Point's response
  * @throws PssException
  */

public String communicateToNode(String nodeId, XMLDocument request) throws PssException
 {
  // Looks up the owning installation by scanning node sets, sends the request, and returns a
  // non-empty response. A lookup failure, a send failure or an empty response all leave through
  // the catch below as PssException 23017, with the caught message appended.
  String installationId = null;
  String responseStr = null;
 
  try
  {
	  
	// 	get the installID to which the message should be send
   installationId = getInstallationId(nodeId);
   // send the request to Inform point
   responseStr = Util.sendAndRecievePoint("pu-point", installationId, request);
   
   // The request document is serialized to text only when finer logging is active, so the printing
   // cost is paid only then.
   if( FocalController.rLogger.finerActive() )
   {
    StringWriter strBuff = new StringWriter();   
    request.print(new PrintWriter(strBuff));
    FocalController.rLogger.finer("3565002: Sending update to node-(" + nodeId + ") installation id-(" + installationId + "): " + strBuff.toString() );
    FocalController.rLogger.finer("3565003: Xml response from InformPoint installation id-(" + installationId + "):" + responseStr );
   }
   if (responseStr == null || responseStr.equals(""))
   {
    FocalController.rLogger.log(LogServices.CONFIG, "3565004", new Object[] {nodeId});
    throw new PssException(23017, "PointsManager:communicateToNode", "Unable to connect to Inform/Alerts InformPoint: Empty response retrieved.");
   }
   else
    return responseStr; 
    
  }
  catch (Exception e)
  {
   FocalController.rLogger.log(LogServices.CONFIG, "3565005", new Object[] {nodeId}, e);
   throw new PssException(23017, "PointsManager:communicateToNode", "Unable to connect to Inform/Alerts InformPoint:" + 
     e.getMessage());
  }
 }

 
  
public String communicateToNodes(List<?> nodeIds,
  XMLDocument request, int reqId,String indicator_id, Elements element)
 {
  // Builds one XML response text for a batch of nodes and never throws. Each node's failure is
  // caught inside the loop and written into the response as text, and the remaining nodes are
  // still tried. Only reqId 118 and 113 get a description in the header.
  String installationId = null;
  String responseStr = null;
  String nodeId = null;
  StringBuffer response = new StringBuffer();
  AlertsXmlBuilder builder = new AlertsXmlBuilder();

  response.append("<response id=\"" + reqId );
  // For 118 the reported count is nodeIds.size(), which also counts any "-99" entries that the
  // loop later skips.
  if (reqId == 118)
  {
   response.append("\" desc=\"update metric settings\">"); 
   response.append("Update was sent to "); 
   response.append(nodeIds.size()); 
   response.append(" instances. \n"); 
  }
  else if (reqId == 113)
  response.append("\" desc=\"create new metric\" indicator_id=\""+indicator_id+"\">");
  
  // in that case we should notify of an error and leave
  if( (reqId == 113) && (nodeIds.isEmpty()) )
  {
    // With 113 and no node ids, only this error element is written and nothing is sent.
    response.append("<error><code>2136</code><description>");
    response.append("No InformPoints exist to sample this customized metric. Install an InformPoint on the server where this instance resides.");
    response.append("</description></error>");
  }
  else
  {   
    int downPUsCounter = 0;
    Iterator<?> iter = nodeIds.iterator();
    
    while(iter.hasNext()) 
    {  
      try
      {
        nodeId = (String)iter.next();
        
        // A "-99" entry is skipped without sending and without counting as a failure.
        if(nodeId.equals("-99"))
        {
          continue;
        }
        
        // The same Elements and request objects are reused for every node, so their values change
        // with each iteration.
        element.node_id = nodeId;
        if (reqId == 118)
        builder.addAttribute(request, nodeId);
        
        else if (reqId == 113)
        {
          String tmplInstanceId = element.node_id;
          // The instance id is the node id without its first character; for example, "7123" gives
          // "123".
          String realInstanceId = tmplInstanceId.substring(1);
          element.instance_id = realInstanceId;
          builder.addAttribute(request, nodeId, indicator_id);   
          // The metric is registered through Nodes before the send. A send failure for this node
          // therefore comes after the registration has already happened.
          Nodes.addNewMetric(element);
        }

        installationId = getInstallationId(nodeId);
        responseStr = Util.sendAndRecievePoint("pu-point", installationId, request);


        // An empty response is thrown here and caught by the handler below, so it counts as a down
        // point just like a connection error.
        if( responseStr == null || responseStr.equals("") )
        {      
          throw new  PssException(24017, "PointsManager:communicateToNodes", "Unable to connect to Inform/Alerts InformPoint:"); 
        }
        else if( FocalController.rLogger.finerActive() )
        {   
          StringWriter strBuff = new StringWriter();   
          request.print(new PrintWriter(strBuff)); 
          if (reqId == 118)
          {
            FocalController.rLogger.finer("3565006: Sending update to node-(" + nodeId + ") installation id-(" + installationId + "): " + strBuff.toString() );
            FocalController.rLogger.finer("3565007: Xml response from InformPoint installation id-(" + installationId + "):" + responseStr );
          }
          else if (reqId == 113)
          {
            FocalController.rLogger.finer("3565010: Sending new custom metric creation to node-(" + nodeId + ") installation id-(" + installationId + "): " + strBuff.toString() );
            FocalController.rLogger.finer("3565011: Xml response from InformPoint installation id-(" + installationId + "):" + responseStr );
          }
            
        } 	
      }
      catch (Exception e)
      {
        FocalController.rLogger.log(LogServices.WARNING, "3565008", e);
        // nodeId still holds the id of the node being processed when the failure happened, which
        // is used to look up its names.
        String serverMachineName = Nodes.getMachineName(nodeId);
        String instanceName = Nodes.getInstanceName(nodeId);
        
        downPUsCounter++;
        // Trace: counts 1 to 5 take the else branch and write a detail line, count 6 writes the
        // note, and counts of 7 and above write nothing.
        if(downPUsCounter > MAX_NUM_OF_POINTS_DOWN_TO_DISPLAY)
        {
          if(downPUsCounter == (MAX_NUM_OF_POINTS_DOWN_TO_DISPLAY + 1))
          {
            response.append("\nNot all InformPoints, which communication to them failed, are displayed. Please refer to AdminPoint for further information.");   
          }
        }    
        else
        {
          // The detailed message needs both the instance name and the machine name to be
          // non-empty; otherwise the generic line is written.
          if( (!serverMachineName.equalsIgnoreCase("")) && (!instanceName.equalsIgnoreCase(""))  )
          {
            if (reqId == 118)
              response.append("\nCouldn't communicate to Alerts/InformPoint sampling instance ");
            else if (reqId == 113)
              response.append("No InformPoints exist to sample this customized metric. Install an InformPoint on the server where this instance resides.");
              
            response.append(instanceName);
            response.append(" on server ");
            response.append(serverMachineName);
            response.append(".");
          }
          else
          {
            response.append("\nCouldn't communicate to Alerts/InformPoint.");
          }
          
        }
      }
    }  
  }
  // The closing tag is appended on every path, including the error path for 113.
  response.append("</response>");
  
  return response.toString();  
 }

 /**
  * Throws PssException 23000 when the id is not a key; otherwise it passes the answer flag and the
  * configured retry count to the point.
  */
 public void updatePointStatus(String installationId, boolean pointAnswers) throws PssException
 {
  Point point = pointsMap.get(installationId);
  if (point == null)
   throw new PssException(23000, "PointsManager.updatePointStatus", "InformPoint with installationId=" + installationId + " not found in points map");
  
  point.updateStatus(pointAnswers, m_maxNumberOfRetries);
 }
 
 /**
  * A linear scan over all points returns the first one whose node set contains the id.
  * ConcurrentHashMap has no fixed iteration order, so if two points list the same node, which one
  * is chosen is not fixed. If none matches, PssException 23000 is thrown.
  */
 public String getInstallationId(String nodeId) throws PssException
 {  
  Iterator<Point> iter = pointsMap.values().iterator();
  
  while(iter.hasNext()) 
  {
   Point point = iter.next();
    
   if( point.m_nodesSet.contains(nodeId) )
   {   
    return point.getInstallationId();
   }
  }
   
  throw new PssException(23000, "PointsManager.getInstallationId", "InformPoint with node id=" + nodeId + " not found in points map");
 }
 
 /**
  * Calls Point.shutdown but keeps the point in the map.
  */
 public void shutDownPoint(String installationId)  throws PssException
 {
  Point point = pointsMap.get(installationId);
  if (point == null)
   throw new PssException(23000, "PointsManager.shutDownPoint", "InformPoint with installationId=" + installationId + " not found in points map");
  
  point.shutdown();
  
  FocalController.rLogger.log(LogServices.CONFIG, "3565009", new Object[] {installationId});
 
 }
 
 
 /**
  * Creates the point if it is absent, then adds the node to the set returned by getNodesSet.
  * Registering a node also marks the point as answering and clears its restart flag.
  */
 public void initNode(String nodeId, String installationId) throws PssException
 {
  Point point = pointsMap.get(installationId);
  if( point == null )
  {
   point = new Point(installationId);
   pointsMap.put(installationId, point);
  }
  
  Set<String> nodesSet = point.getNodesSet();
  nodesSet.add(nodeId);
  
  // assume it is alive and ok until proved otherwise
  point.updateStatus(true, m_maxNumberOfRetries);
  
  point.setNeedToRestart(false);
 }
 
  /**
   * Uses the current time as the query timestamp and returns the installation ids as integers.
   * Errors inside the query are logged at finer level, and whatever rows were already read are
   * returned. The list is created first in the try block, so it can be empty but is not null.
   */
  protected List<Integer> getActivePoints() throws PssException
 {
  // get the current time
  long currentTime = Util.getCurrentTime();

  String minLimit = String.valueOf(currentTime);

  ResultSet rs = null;
  PreparedStatement pStmt = null;
  Connection con = null;
  List<Integer> activePoints = null;
  
  
  try
  {
   activePoints = new ArrayList<Integer>();
   Query activePointsQuery = new Query(ACTIVE_POINTS_QUERY_ID);
   con = DataController.getConnection();
   pStmt = activePointsQuery.prepareQuery(con);

   Elements element = new Elements();
   element.timestamp = minLimit;
   
   rs = activePointsQuery.processQuery(con, pStmt, element);
   
   while (rs.next())
   {
    int pointId = rs.getInt("INSTALLATION_ID");
    activePoints.add(new Integer(pointId));
   }
  }
  catch (Exception e)
  {
   FocalController.rLogger.finer("3565010:Error on getActivePoints", e);
  }
  finally
  {
   // The result set and statement are closed in their own try block, so a close failure still lets
   // the connection go back to the pool in the next block.
   try
   { 
    if (rs != null)
     rs.close();
    if (pStmt != null)
     pStmt.close();
   }
   catch (SQLException se)
   {
	 if (FocalController.rLogger.finerActive())
	   FocalController.rLogger.finer("3565012: Error - Sql Exception :" + se.getMessage(), se);
   }
   try
   {
    DataController.connectionPool.freeConnection(con);
   }
   catch (Exception e)
   {
	  if (FocalController.rLogger.finerActive())
		  FocalController.rLogger.finer("3565011: Error in freeConnection :" + e.getMessage(), e);
   }
   
  }
  return activePoints;
 }

 /**
  * Forwards the shutdown only when the "debug/restart-db" parameter reads as 0; for any other
  * value the call does nothing.
  */
 public void activateShutDownRequest(String installationId, Set<String> nodesSet)
 throws PssException
 {
   if (Util.getParam("debug/", "restart-db", 0) == 0)
   {
      RequestHandler rh = new RequestHandler();
      rh.shutDownPoint(installationId, nodesSet);
  }
 }

 
 /**
  * Sets the termination flag before interrupting, so the thread stops either at the flag check or
  * through InterruptedException from sleep. pointsMap is cleared while the thread may still be
  * iterating it, which the concurrent map tolerates. This throws a NullPointerException if init never
  * ran.
  */
 public void shutDown()
 {
  keepAliveThread.shutDown();
  keepAliveThread.interrupt();
  pointsMap.clear();
 }
 
 
 /**
  * Periodically checks every registered Inform Point, sleeping
  * m_keepAliveCheckPeriod between rounds.
  */
 
 protected class KeepAliveThread extends Thread
 {
  /**
   * Set by shutDown and checked only after a full pass over the points, so a pass that has already
   * started finishes before the thread exits.
   */
  protected boolean terminate = false;
  
  /**
   * Each pass checks every point, then tests terminate, then sleeps. An interrupt during the sleep
   * ends the loop through the catch below.
   */
  public void run()
  {
   setName("Keep Alive Thread");
   try
   {
    while (true)
    {
    	FocalController.rLogger.finer("3565014: KeepAliveThread is working ");
     
     // The iterator comes from the concurrent map, so points added or removed during a pass may or
     // may not be seen in that pass.
     Iterator<Point> pointsIterator = pointsMap.values().iterator();  

     while (pointsIterator.hasNext())
     {
      Point point = pointsIterator.next();  
      doKeepAliveCheck(point);    
     }
     
     if(terminate)    
     {
      return;
     }
     
     sleep(m_keepAliveCheckPeriod);
    }
   }
   catch (InterruptedException e)
   {
    if (FocalController.rLogger.finerActive())
    FocalController.rLogger.finer("3565015: Error :",e );
   }
     
  }
  
  /**
   * Points that needCheck does not select are skipped without sending. An empty reply counts as a
   * failed answer and a non-empty reply as a good one. An exception from the send is only logged,
   * so in that case the point's status is not updated at all.
   */
  protected void doKeepAliveCheck(Point point)
  {
   boolean needToCheckPoint = needCheck(point);
   
   if( !needToCheckPoint )
    return;
   
   String xmlOut = "<?xml version=\"1.0\" ?><root name=\"SCM\"><request id=\"3000\"/></root>";
   String xmlResponse = null;
   Set<String> nodesSet = null;
   
   try
   {
    String installationId        = point.getInstallationId();
    
    if( FocalController.rLogger.finerActive())
     FocalController.rLogger.finer("3565016: Sending Keep Alive to InformPoint with installation id-(" + installationId + "):" + xmlOut );
    
    xmlResponse = Util.sendAndRecievePoint("pu-point", installationId, xmlOut);
    
    if( xmlResponse == null || xmlResponse.equals("") )
    {
              
     // The node set is copied before updateStatus(false) so that the shutdown request receives the
     // nodes exactly as they were at the moment of failure.
     nodesSet = new HashSet<String>();
     nodesSet.addAll(point.getNodesSet());
     point.updateStatus(false, m_maxNumberOfRetries);
         
     String pointStatus = point.getStatus();
     
     // A shutdown is requested only when the status after the update is "DOWN" or
     // "RESAMPLE_AS_STARTUP"; any other status just logs the failed check.
     if( pointStatus == "DOWN" || pointStatus == "RESAMPLE_AS_STARTUP" )
     {      
      FocalController.rLogger.log(LogServices.WARNING, "3565018", new Object[] {installationId});
              
      // request a shutdown of the point together with the nodes it served
      activateShutDownRequest(point.m_installationId, nodesSet);
     }
     else
     {
      if( FocalController.rLogger.finerActive() )
       FocalController.rLogger.finer("3565019: Keep Alive check for InformPoint with installationId -(" + installationId + ") is UNSUCCESSFUL. Answer retrieved:" + xmlResponse);
     }
    }
    else
    {
     if( FocalController.rLogger.finerActive() )
      FocalController.rLogger.finer("3565017: Keep Alive check InformPoint with installationId -(" + installationId + ") is OK. Answer retrieved:" + xmlResponse );
              
     point.updateStatus(true, m_maxNumberOfRetries);    
    }
   }
   catch (Exception excp) 
   {
    if (FocalController.rLogger.finerActive())
     FocalController.rLogger.finer("3565020: Error sending InformPoint keep alive message to InformPoint", excp);
   }

  }
  
  /**
   * Only sets the flag. The caller in PointsManager also interrupts the thread so that it does not
   * wait out the sleep.
   */
  public void shutDown()
  {
   terminate = true;
  }
 }
 
 /**
  * Throws PssException 23000 for an unknown id and otherwise returns whatever the point's
  * getNodesSet returns.
  */
 public Set<String> getNodes(String installationId) throws PssException
 {
  Point point = pointsMap.get(installationId);
  if (point == null)
   throw new PssException(23000, "PointsManager.getNodes", "InformPoint with installationId=" + installationId + " not found in points map");

  return point.getNodesSet();
 }
 
 /**
  * Throws PssException 23000 for an unknown id; the boolean comes from Point.removeNode.
  */
 public boolean removeNode(String installationId, String nodeId) throws PssException
 {
  Point point = pointsMap.get(installationId);
  if (point == null)
   throw new PssException(23000, "PointsManager.removeNode", "InformPoint with installationId=" + installationId + " not found in points map");
  
  return point.removeNode(nodeId);
 }
 

 /**
  * To get a PointsMap
  */
 public Map<String,Point> getPointsMap()
 {
   // Returns the live map, so entries put by callers (as main does) become visible to the
   // keep-alive thread and to the lookups.
   return pointsMap;
 }
 
 /**
  * to be set from outside
  */
 public void setKeepAliveInterval(long keepAliveInterval)
 {
  m_keepAliveInterval = keepAliveInterval;
 }
 
 /**
  * to be set from outside
  */
 public void setMaxNumberOfRetries(int maxNumberOfRetries)
 {
  m_maxNumberOfRetries = maxNumberOfRetries;
 }
 
 public void setKeepAliveCheckPeriod(long keepAliveCheckPeriod)
 {
  m_keepAliveCheckPeriod = keepAliveCheckPeriod;
 }
 
 /**
  * Marks every point currently in the map; points added afterwards are not affected.
  */
 public void setNeedToRestrart()
 {
  for (Point point : pointsMap.values())
  {
   point.setNeedToRestart(true);
  }
 }
 
 /**
  * Passes the current wall-clock milliseconds, the keep-alive interval and the retry count to
  * Point.needCheck, which makes the decision.
  */
 protected boolean needCheck(Point point)
 {
  long currTime = System.currentTimeMillis();
  return point.needCheck(m_keepAliveInterval, currTime, m_maxNumberOfRetries);
 }
 
 /**
  * The id "101010" returns "UP" before any map lookup, so it needs no registered point. For other
  * ids the status is read first. Only a status of "RESAMPLE_AS_STARTUP" triggers up to two
  * resample sends; any other status counts as answered without sending. The value returned is the
  * status read before any update. For example, if the first send comes back empty and the second
  * is non-empty, the point is marked answering and "RESAMPLE_AS_STARTUP" is still returned.
  */
 public String updateSample(String installationId) throws PssException 
 {
  String pointStatus = null;
  String xmlResponse = null;
  boolean pointAnswered = false;
  
  // this special installation id is always reported as up
  if( installationId.equals("101010") )
   return "UP";
  
  Point point = pointsMap.get(installationId);
  if( point == null )
   throw new PssException(23000, "PointsManager.updateSample", "InformPoint with installationId=" + installationId + " not found in points map");
  
  pointStatus = point.getStatus();
  
  // if the point is in a state that require restart as start-up we append a 
  // resample as start-up message.
  if( pointStatus == "RESAMPLE_AS_STARTUP")
  {
   String xmlOut = "<root name=\"FOCAL\"><request id=\"6006\" desc=\"Resample as startup\"/></root>";
   // The loop stops at the first non-empty reply; an exception on an attempt is logged and the
   // next attempt follows.
   for(int i=0; i < 2; i++)
   {
    try
    {
     xmlResponse = Util.sendAndRecievePoint("pu-point", installationId, xmlOut);
     if( FocalController.rLogger.finerActive() )
      FocalController.rLogger.finer("Received response from InformPoint on installation-id (" + installationId + "):" + xmlResponse);

     if( xmlResponse != null && !xmlResponse.equals("") )
     {
      pointAnswered =true;
      break;
     }
    }
    catch(Exception ex)
    {
     FocalController.rLogger.finer("Error addressing InformPoint with installation id " + installationId + " a Resample-As-Startup message.", ex);  
    } 
    FocalController.rLogger.finer("Sending InformPoint with installation id " + installationId + " a Resample-As-Startup message.");
   }    
  }
  else
  {
   pointAnswered =true;       
  }
  
  // With no answer after both attempts, the point's status and restart flag are left unchanged.
  if( !pointAnswered )
  {
   FocalController.rLogger.log(LogServices.CONFIG, "3565013", new Object[] {installationId});
   return pointStatus;
  }
  
  updatePointStatus(installationId, true);
  
  point.setNeedToRestart(false);
  
  return pointStatus;
 }
 
 
 
 
 /**
  * Throws PssException 23000 for an unknown id, then tries the send at most twice and stops at the
  * first non-empty reply. If both attempts fail, the last reply is returned as it is, which is
  * null or empty. The point's status is never updated here.
  */
 public String sendSYNC(String installationId, String xmlRequest) throws PssException 
 {
  String xmlResponse = null;
  
  Point point = pointsMap.get(installationId);
  if( point == null )
   throw new PssException(23000, "PointsManager.sendSYNC", "InformPoint with installationId=" + installationId + " not found in points map");
  
  boolean pointAnswered = false;
  
  for(int i=0; i < 2; i++)
  {
   try
   {
    if( FocalController.rLogger.finerActive() )
     FocalController.rLogger.finer("Sending request to InformPoint on installation-id (" + installationId + "):" + xmlRequest);
   
    xmlResponse = Util.sendAndRecievePoint("pu-point", installationId, xmlRequest);
    
	if( FocalController.rLogger.finerActive() )
      FocalController.rLogger.finer(
     "Received response from InformPoint on installation-id (" + installationId + "):" + xmlResponse);
    
    if( xmlResponse != null && !xmlResponse.equals("") )
    {
     pointAnswered =true;
     break;
    }
   }
   catch(Exception ex)
   {
    FocalController.rLogger.finer("Error addressing InformPoint with installation id " + installationId + " a SYNC message.", ex);  
   } 
   FocalController.rLogger.finer("SYNC message is sent to InformPoint with installation id " + installationId);
  }   
     
  if( !pointAnswered )
  {
   FocalController.rLogger.finer("Unable to communicate with InformPoint with installation ID: " + installationId + ". Unable to send SYNC request.");
   return xmlResponse;     
  }  
  
  return xmlResponse;
 }
 
 /**
  * Copies the points into an array and sorts it by Point's natural ordering. The result is a
  * fixed-size list backed by that array. Any exception, such as a ClassCastException from the
  * sort, is logged and null is returned.
  */
 public List<Point> sortForSync()
 {
  try
  {
   ArrayList <Point> arr = new ArrayList <Point>();
   Point [] pn = new Point[pointsMap.size()];
   arr.addAll(pointsMap.values());
   arr.toArray ( pn );
   Arrays.sort(pn);
  
   return Arrays.asList(pn);
  }
  catch(Exception e)
  {
   FocalController.rLogger.finer("Points Manager.sortForSync: Internal Error while trying to sort pointsMap.");
   return null;
  }
 }
  
 /**
  * Builds a plain-text table with one row per point, showing its id, node count and status.
  */
 public String getIVP()
 { 
  String ivpString = "No installed inform points";
  if(pointsMap.size() >= 0)
  {
   ivpString = "Number of installed InformPoints: " + pointsMap.size() + "\n\n";
   ivpString += "Installation ID     Num Of Nodes     Status                      \n";
   ivpString += "===========    ============    ======                     \n";
   Iterator<Point> iter = pointsMap.values().iterator();
   while(iter.hasNext()) 
   {
    Point point = iter.next();
    int numOfNodes = point.getNodesSet().size();
    
    // InstallID
    ivpString += point.m_installationId + "                     " + numOfNodes + "                       ";
    //Spaces
    for(int i=("" + numOfNodes).length(); i < 4; i++)
    {
     ivpString += "  ";
    }
    // Status
    ivpString += point.getStatus() + "\n";
   }
  }  
  return ivpString;
 }

 /**
  * Runs the manager by hand with a 1-second check period, a 2-second interval and 3 retries. init
  * needs a database connection. Point "1" is put after init, so the keep-alive thread picks it up
  * on its next pass. The manager then waits about 12 seconds before shutting down.
  */
 public static void main(String[] args)
 {
  try
  {
   PointsManager pm = new PointsManager();
   
   pm.setKeepAliveCheckPeriod(1000);
   pm.setKeepAliveInterval(2000);
   pm.setMaxNumberOfRetries(3);
   
   pm.init();
   
   Point point = new Point("1");
   
   pm.getPointsMap().put("1", point);
   
   pm.initNode("1", "1");
   
   System.out.println(pm.getIVP());
   
   point.setNeedToRestart(false);
   
   point.updateStatus(true, 3);
   
   Thread.sleep(2000);

   Thread.sleep(10000);

   pm.shutDown();
  }
  catch(Exception ex)
  {
  }
 }
 
 /**
  * Uses one connection and one Query for all points, with a new statement prepared for each point.
  * NODE_ID is read as a long and stored as its decimal string; because the ids go into a set,
  * repeated rows add nothing. An exception stops the remaining points and is logged at INFO level.
  * The connection is freed in finally in every case.
  */
 private void buildNodesSets()
 {
  Connection con = null;

  try
  {
   con = DataController.getConnection();
   Query activePointsQuery = new Query(INIT_NODES_QUERY_ID);
   Iterator<Point> pointsIterator = pointsMap.values().iterator();

   while (pointsIterator.hasNext())
   {
    Point point = pointsIterator.next();
    String installationId = point.getInstallationId();
    
    PreparedStatement pStmt = activePointsQuery.prepareQuery(con);

    Elements element = new Elements();
    element.installation_id = installationId;

    ResultSet rs = activePointsQuery.processQuery(con, pStmt, element);

    while (rs.next())
    {
     long nodeId = rs.getLong("NODE_ID");
     
     point.getNodesSet().add(String.valueOf(nodeId));
    }
    
    // The statement is closed inside the loop, so each point's statement is released before the
    // next one is prepared.
    try
    {
     if (pStmt != null)
      pStmt.close();
     pStmt = null;
    }
    catch (Exception se)
    {
     if (FocalController.rLogger.finerActive())
      FocalController.rLogger.finer("3565030: Error closing Statement in PointsManager" + se.getMessage(), se);
    }
   }
   if (FocalController.rLogger.finerActive())
    FocalController.rLogger.finer("3565031: method BuildNodesSets() in PointsManager finished successfully.");
  }
  catch (Exception ex)
  {
    FocalController.rLogger.log(LogServices.INFO, "3565021", ex);
  }
  finally
  {
   try
   {
    DataController.freeConnection(con);
   }
   catch(Exception ex)
   {
    FocalController.rLogger.log(LogServices.INFO, "3565022", ex);
   }
  }
  
 }

}
