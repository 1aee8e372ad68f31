/*
 * Handles pulse requests: perform reads the request's command attribute and builds an XML answer
 * for license thresholds, focal agents, non-focal agents or an overall alerts status. The two
 * agent reports load every agent and drop the ones caught by semicolon-separated exclude lists or
 * whose status matches neither registry list. Each agent left becomes one row with a status of 1
 * or 2. The alerts status either forwards the request to an alerts focal installation or, when
 * none is found, builds a local i3-global-alerts summary from those reports, the license
 * indication and a PW process query. The alerts focal and the PW server name are cached in static
 * fields shared by all instances, so their lookups stop once they succeed.
 */
package com.sydalia.infra.infraRequest;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentPerInstance;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.license.core.Licenses;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.update.core.version.ServersVersionsFromProxy;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
* Wrap and route requests for Pulse.
*/
public class Pulse extends AbsRequestHolder implements Access {
    // exclude lists delimiter
    private static final String EXCLUDE_LISTS_DELIMITER = ";";

    // registry paths
    private static final String REGISTRY_AGENT_PATH = "/registry/products/infrastructure/agents/settings" +
                                                      "/alerts/agents/";
    /**
     * Subkeys appended to REGISTRY_AGENT_PATH; the child elements of each key hold the status
     * texts that rank an agent critical ("2") or near-critical ("1").
     */
    private static final String REGISTRY_AGENT_CRITICAL = "critical";
    private static final String REGISTRY_AGENT_NEAR_CRITICAL = "near-critical";
    
    // I3 Global Alerts tag
    public static final String I3_GLOBAL_ALERTS = "i3-global-alerts";
    
    /**
     * Names and values for the envelope that sendRequestToPulse wraps around a request: a root
     * element with name SITEMAP-GUI holding a request element with id 15 and the desc text.
     */
    public static final String PULSE_REQUEST_ROOT_TAG = "root";
	public static final String PULSE_REQUEST_NAME_ATT = "name";
	public static final String PULSE_REQUEST_NAME_ATT_VALUE = "SITEMAP-GUI";
	public static final String PULSE_REQUEST_REQUEST_TAG = "request";
	public static final String PULSE_REQUEST_ID_ATT="id";
	public static final String PULSE_REQUEST_ID_VAL="15";
	public static final String PULSE_REQUEST_DESC_ATT="desc";
	public static final String PULSE_REQUEST_DESC_VAL="site map - apptiers status";

    /**
     * Shared by every Pulse instance and never assigned in this class; getAMAgentStatus and
     * getAMFocalStatus report the "0" stored here when their report fails.
     */
    private static int agentsStatus = 0;
    /**
     * Fallback for getAMFocalStatus, used the same way agentsStatus is used for the agents
     * summary.
     */
    private static int focalStatus = 0;
    /**
     * Alerts focal installation, cached for all instances by getPulseGuiRequest. Once it is
     * non-null, alertsStatus requests are forwarded instead of answered locally, and getGuiRequest
     * reports "-1" for focals, agents and licenses. A lookup that finds nothing leaves it null, so
     * the lookup repeats on the next alertsStatus request.
     */
    private static DbInstallation m_alertsFocal=null;
    /**
     * Server name from getPWServerMachine, cached for all instances; it is looked up only while no
     * alerts focal is cached, and a null result is retried on the next call.
     */
    private static String pwServer = null;
    
    
    /**
    * whether this request requires an admin user.
    */
    public boolean checkAccess(){return false;}

    /**
    * Constructor
    */
    public Pulse() {
        super();
    }
    /**
     * Performs the command given in the request's "command" attribute.
     *
     * @return Element with the response, or an error rowsets element
     * @throws PssInternalException
     */
    public Element perform() throws PssInternalException {
        super.perform();
        // Commands are matched case-insensitively, so "ALERTSSTATUS" also reaches
        // getPulseGuiRequest; a missing attribute makes the first comparison throw, which lands in
        // the catch below like an unknown command.
        String commandType = m_request.getAttributeValue("command");
        Element response=null;
        try{
            if(commandType.equalsIgnoreCase("getLicenseInformation")){
            	response = getLicenseInformation();
            } else if (commandType.equalsIgnoreCase("GetFocalMetricsList")){
                response = getFocalsInformation();
            } else if (commandType.equalsIgnoreCase("GetAgentsMetricsList")){
                response = getAgentsInformation();
            } else if (commandType.equalsIgnoreCase("alertsStatus")) {
                response = getPulseGuiRequest();
            } else {
                throw new Exception("unsupported command (" + commandType + ")");
            }
        } catch (Exception ex) {
                        // Failures in the dispatch are not thrown on; they become a rowsets
                        // element carrying error 11238, after logging a warning with the cause.
                        logger.log(Level.WARNING, "1000106", "Can't complete " + commandType + "command for instances.", new Object[] {commandType}, ex);
            return new Element("rowsets").addContent(InfraDBUtils.getErrorElement("11238", "Can't complete " + commandType + "command for instance. see log files."));
        }
        // Detaching lets the caller add the element to its own document; for alertsStatus the
        // result can be m_request itself, which is still attached to the incoming request.
        response.detach();
        return response;
    }

    //----------------------------------------------------------------------------
    // Method creates getAgentsInformation response.
    //----------------------------------------------------------------------------
    private Element getAgentsInformation() throws Exception{

        // The exclude element is optional; parseExcludeList returns an empty list for any list
        // that is absent or empty, and an empty list excludes nothing.
        Element exclude = m_request.getChild("exclude");

        LinkedList installationExcludeFilter = parseExcludeList(exclude, "installation-type");
        LinkedList serversExcludeFilter = parseExcludeList(exclude, "servers");
        LinkedList instancesExcludeFilter = parseExcludeList(exclude, "instances");

        Agents agents = new Agents();
        agents.loadAll(false, true);

        Element response = new Element("response");
        Element rowset = new Element("rowset");

        // Each agent that passes excludeAgent gets one row, and addInfoToResponse computes its
        // status again from the registry.
        for (AgentWithStatus agent: agents.getList()) {
            if(!excludeAgent(agent, installationExcludeFilter, serversExcludeFilter , instancesExcludeFilter) )
                addAgentAndInstanceToResponse(rowset, agent);
        }

        response.addContent(rowset);
        return response;
    }

    private boolean excludeAgent(AgentWithStatus agent, LinkedList installationExcludeFilter,LinkedList serversExcludeFilter, LinkedList instancesExcludeFilter ) throws PssInternalException {

        // Only agents ranked critical or near-critical get past this check, so every agent row
        // carries status 1 or 2.
        if ( getAgentStatusIndication(agent).equals("0") ) return true;

        // don't report focal invalid agent status.
        InstallationCode agentInstallationCode = agent.getInstallationCode();
        // Focal installations are left to getFocalsInformation, which keeps only those, so the two
        // reports never list the same agent.
        if ( agentInstallationCode.equals(InstallationCode.FOCAL) )
          return true;

        String agentServerName = agent.getServer().getName();
        // Agents that are not per-instance get "", which an instances pattern such as "%" still
        // matches.
        String agentInstanceName = getInstanceName(agent);

        if (excludeByInstallationCode(agentInstallationCode, installationExcludeFilter) ) return true;
        if ( excludeByMatch(agentServerName, serversExcludeFilter) ) return true;
        if (  excludeByMatch(agentInstanceName, instancesExcludeFilter ) ) return true;
        return false;

    }


    private boolean excludeByInstallationCode(InstallationCode agentInstallationCode,LinkedList installationExcludeFilter ) {

        for (Iterator iter = installationExcludeFilter.iterator(); iter.hasNext();) {
            String installationCode = (String)iter.next();
            // Each entry is compared through InstallationCode.equals as a plain string, without
            // the % wildcard that the servers and instances lists accept.
            if (agentInstallationCode.equals(installationCode)) {
                // this agent should be excluded
                return true;
            }
          }
        return false;
    }

    /**
     * Patterns use % as a wildcard and must match the whole name: "srv%" becomes "srv.*" and
     * matches "srv01" but not "mysrv01". Other regular-expression characters keep their meaning,
     * so a "." in a pattern matches any character.
     */
    private boolean excludeByMatch(String toMatch, LinkedList regularExpressions) {
        for (Iterator iter = regularExpressions.iterator(); iter.hasNext();) {
            String regularExpression = (String)iter.next();
            regularExpression = new EnhancedString(regularExpression).replaceAll("%", ".*");
            if ( toMatch.matches(regularExpression) ) {
                return true;
            }
        }
        return false;
    }



    private String getInstanceName(AgentWithStatus agent) {
        if (agent instanceof AgentPerInstance) {
            return ((AgentPerInstance)agent).getInstanceName();
        } else {
            return "";
        }
    }

    //----------------------------------------------------------------------------
    // Method creates getFocalInformation response.
    //----------------------------------------------------------------------------
    private Element getFocalsInformation() throws Exception{

        // Only the focals exclude list applies here, and its entries are compared with product
        // codes.
        Element exclude = m_request.getChild("exclude");
        LinkedList rawExcludeFilter = parseExcludeList(exclude, "focals");

        Agents agents = new Agents();
        agents.loadAll(false, true);

        Element response = new Element("response");
        Element rowset = new Element("rowset");
        for (AgentWithStatus agent: agents.getList()) {
            if(!excludeFocal(agent, rawExcludeFilter) )
                addAgentFocalToResponse(rowset, agent);
        }
        response.addContent(rowset);
        return response;
     }

    private boolean excludeFocal(AgentWithStatus agent, LinkedList rawExcludeFilter) throws PssInternalException{

        // Kept agents are focal installations ranked critical or near-critical whose product code
        // does not equal any entry of the focals list.
        if ( getAgentStatusIndication(agent).equals("0") ) return true;
          ProductCode agentProductCode = agent.getProductCode();
          InstallationCode agentInstallationCode = agent.getInstallationCode();
          if ( ! agentInstallationCode.equals(InstallationCode.FOCAL) ) return true;
          for (Iterator iter = rawExcludeFilter.iterator(); iter.hasNext();) {
            String productCode = (String)iter.next();
            if (agentProductCode.equals(productCode)) {
              // this agent should be excluded
              return true;
            }
          }
          return false;
      }

    private void addAgentFocalToResponse(Element response, AgentWithStatus agent) throws PssInternalException {
      Element row = new Element("row");
      // Product and installation go into a temporary row; addInfoToResponse copies them into the
      // real row after server-name.
      row.addContent(new Element("product").setText(agent.getProductCode().getResourceText()));
      row.addContent(new Element("installation").setText(agent.getInstallationCode().getResourceText()));
      addInfoToResponse(response, row, agent);
    }
    private void addInfoToResponse(Element response, Element info, AgentWithStatus agent) throws PssInternalException {
      Element row = new Element("row");
      row.addContent(new Element("server-name").setText(agent.getServer().getName()));
      // Children are cloned because a JDOM element can have only one parent; the row order is
      // server-name, the info children, then status, e.g. server-name, product, installation,
      // status for a focal row.
      for (Iterator iterator = info.getChildren().iterator(); iterator.hasNext();) {
        Element element = (Element) iterator.next();
        row.addContent((Element)element.clone());
      }
      // append agent status indication
      row.addContent(new Element("status").setText(getAgentStatusIndication(agent)));
      response.addContent(row);
    }
    private void addAgentAndInstanceToResponse(Element response, AgentWithStatus agent) throws PssInternalException {
      Element row = new Element("row");
      row.addContent(new Element("instance").setText(getInstanceName(agent)));
      row.addContent(new Element("product-installation").setText(getProductInstallation(agent)));
      addInfoToResponse(response, row, agent);
    }
    /**
     * Joins the two resource texts as "P (I)"; for product text "Alerts" and installation text
     * "Focal" the result is "Alerts (Focal)".
     */
    private String getProductInstallation(AgentWithStatus agent) throws PssInternalException {
      StringBuffer buffer = new StringBuffer();
      buffer.append(agent.getProductCode().getResourceText());
      buffer.append(" (");
      buffer.append(agent.getInstallationCode().getResourceText());
      buffer.append(")");
      return buffer.toString();
    }

    /**
     * Critical is checked first, so an agent matching both registry lists is ranked "2", and one
     * matching neither gets "0". getMaxStatus later reads these ranks back from each row's status
     * text.
     */
    private String getAgentStatusIndication(AgentWithStatus agent) throws PssInternalException {
       int criticalStatus = 2;
       int nearCriticalStatus = 1;
       if( checkStatusFromRegistry(agent, REGISTRY_AGENT_PATH + REGISTRY_AGENT_CRITICAL, criticalStatus) == criticalStatus )
           return "2";
       if (checkStatusFromRegistry(agent, REGISTRY_AGENT_PATH + REGISTRY_AGENT_NEAR_CRITICAL, nearCriticalStatus) == nearCriticalStatus)
           return "1";
       return "0";
    }


    private boolean isAgentStatusMatch(Element registryStatus, String agentStatus, String ivpErrors) {

      // Case-insensitive substring test: registry text "down" matches agent status "Agent DOWN".
      // An empty registry entry matches every status, since indexOf("") is 0. An entry containing
      // "ivp-error" also matches any agent whose IVP error text is non-empty, whatever its status.
      if ( EnhancedString.lower(agentStatus).indexOf(EnhancedString.lower(registryStatus.getText())) != -1)
                return true;
      else
          if ( EnhancedString.lower(registryStatus.getText()).contains("ivp-error") &&  !(new EnhancedString(ivpErrors).isEmptyOrNull()) )
            return true;

      return false;
    }

    private int checkStatusFromRegistry(AgentWithStatus agent, String registryPath, int status) throws PssInternalException {

      // Returns the status passed in on the first matching registry child and 0 otherwise, so
      // callers compare the result with the value they gave.
      int agentStatus = 0;
      String ivpTime = agent.getIvpErrors();
      String agentStatusTmp = agent.getStatus().getStatus();
        // Each child element of the registry key is one status text to test; a key with no
        // children ranks no agent.
        Element critical = QuickRegistry.getTree(registryPath);
        for (Iterator iterator = critical.getChildren().iterator(); iterator.hasNext();) {
            Element registryStatus = (Element) iterator.next();
          if (isAgentStatusMatch(registryStatus, agentStatusTmp , ivpTime)) {
              agentStatus = status;
              break;
          }
        }
        return agentStatus;
    }

    //----------------------------------------------------------------------------
    // Method creates LicensesByThreshold response.
    //----------------------------------------------------------------------------
  private Element getLicenseInformation() throws Exception{

      // The threshold is parsed as a decimal and truncated toward zero, e.g. "80.9" gives 80 and
      // "-0.5" gives 0; a missing or non-numeric threshold throws, and perform answers with its
      // error rowsets.
      int threshold = new Double(Double.parseDouble(m_request.getChildText("threshold"))).intValue();

      Element exclude = m_request.getChild("exclude");
      // Entries of the licenses exclude list are passed on unchanged to getLicensesByThreshold.
      LinkedList rawExcludeFilter = parseExcludeList(exclude, "licenses");

      Element rowset=new com.sydalia.infra.license.core.Licenses().getLicensesByThreshold(threshold, rawExcludeFilter);
      Element response = new Element("response");
      return response.addContent(rowset);
  }

  /**
    * Parse the exclude list received from the request
    *
    * @param exclude the request exclude element
    * @param type the exclude list type to extract : focals, installation-type, instances,  servers,  licenses. 
    */
  private LinkedList parseExcludeList(Element exclude, String type) {

    // An absent exclude element, absent type element, absent list or empty list text each yield an
    // empty list.
    if ( !hasExclude(exclude, type) )
      return  new LinkedList();

    Element excludeList = exclude.getChild(type);
    String list = excludeList.getChildText("list");
    return parseRawList(list, EXCLUDE_LISTS_DELIMITER);
  }

  private boolean hasExclude(Element exclude, String columnName) {

    if ( exclude == null )
      return false;

    if ( exclude.getChild(columnName) == null )
      return false;

    if ( exclude.getChild(columnName).getChild("list") == null )
      return false;

    // getChildText does not trim, so a list of only spaces passes this check and yields a single
    // token of spaces.
    if ( exclude.getChild(columnName).getChildText("list").equals("") )
      return false;

    return true;
  }

  /**
    * Split a raw list into its tokens
    *
    * @param rawList the raw list.
    * @param delimiter the delimiter to use.
    */
  private LinkedList parseRawList(String rawList, String delimiter) {

    LinkedList parsedList = new LinkedList();

    // StringTokenizer drops empty tokens and does not trim: "a;;b; c;" gives "a", "b" and " c", so
    // a space after a delimiter becomes part of the value.
    StringTokenizer tokenizer = new StringTokenizer(rawList, delimiter) ;
    while (tokenizer.hasMoreTokens()) {
      String token =  tokenizer.nextToken() ;
      parsedList.add(token);
    }

    return parsedList;
  }


  
  /**
   * Runs the focal report and returns the highest status among its rows; any failure is
   * logged at fine level, and the returned value then comes from the static focalStatus.
   */
  private String getAMFocalStatus() {

      try {
        // Rows only carry 1 or 2, so the summary is "0" when no focal is reported and "2" as soon
        // as one focal is critical.
        return getMaxStatus(getFocalsInformation());
    } catch (Exception ex) {
       logger.fine("Getting focal information exception :",ex);
    } 
      return Integer.toString(focalStatus);
  }

  /**
   * Starts at 0 and keeps the highest row status, e.g. rows with 1, 2, 1 give "2"; a non-integer
   * status throws NumberFormatException, which both callers catch.
   */
  private String getMaxStatus(Element response) {
      int max = 0;
      for (Iterator it = response.getChild("rowset").getChildren("row").iterator(); it.hasNext();) {
          int status = Integer.parseInt(((Element) it.next()).getChildText("status"));
          if (status > max) max = status;
      }
      return Integer.toString(max);
  }

  private String getAMAgentStatus() {

      try {
        // Same summary over non-focal agents; the exclude lists of m_request, if any, still filter
        // it.
        return getMaxStatus(getAgentsInformation());
    } catch (Exception ex) {
       logger.fine("Getting aggent information exception :",ex);
    } 

      return Integer.toString(agentsStatus);
  }

    /*
     * the alerts focal installation is cached in m_alertsFocal, so it is loaded only while it is still null.
     * */
  public Element getPulseGuiRequest() throws Exception {
    Element result = null;
    
    // Because the cache is static, only lookups up to the first successful one reach the database;
    // after that every alertsStatus request goes to sendRequestToPulse.
    if (m_alertsFocal == null) {
        m_alertsFocal = DbInstallation.loadByProductAndTypeUnique(RegisteredProductAlertsFocal.PRODUCT_CODE, InstallationCode.FOCAL, false, false);
         if (m_alertsFocal ==null) {
            // No alerts focal: the local summary is appended to the incoming request element, and
            // that element becomes the answer.
            m_request.addContent(getGuiRequest());
            result = m_request;
        }
        
    }
     if (result == null )  {
        // Reached when the focal was already cached or has just been found; if sending fails,
        // sendRequestToPulse returns m_request with the local summary appended.
        result = sendRequestToPulse(m_request,m_alertsFocal);
    }
    // servers-level 2 is set when the servers' versions require action
    addServerLevelIndication(result);
        return result;
  }
  
  private void addServerLevelIndication(Element result) {
    Element alerts;
    // The alerts element is looked for on the result itself, then as a direct child, then under
    // the result's request child; if none of these exists the call throws, and perform answers
    // with its error rowsets.
    if (result.getName().equals(I3_GLOBAL_ALERTS)) {
        alerts = result;
    }
    else {
      alerts = result.getChild(I3_GLOBAL_ALERTS);
      if (alerts == null) {
        alerts = result.getChild("request").getChild(I3_GLOBAL_ALERTS);
      }
    }
    // An existing servers-level is kept, so calling this again on a summary built by
    // getGuiRequest, as getPulseGuiRequest does, changes nothing.
    if (alerts.getChildText("servers-level") != null) return;
    String alertLevel = "0";
    try {
      // A failed version check is logged and reported as "0", the same as when no action is
      // required.
      if (new ServersVersionsFromProxy().isActionRequired()) {
        alertLevel = "2";
      }
    } catch (Exception e) {
      logger.config("-1", "Error checking servers' versions", null, e);
    }
    alerts.addContent(new Element("servers-level").setText(alertLevel));
  }

  /**
   * get Gui request
   * return the Gui status according the relevant module of the alert
   * (agents, FM and so on). Any request which needs to construct the "Gui Request" will
   * use this method to construct it locally.
   * 
   */
  public  Element  getGuiRequest() throws PssInternalException{
    // Sections are computed in the order focals, agents, licenses, processes but appended with
    // processes before licenses. Each of the first three holds "-1" when an alerts focal is
    // cached. Any exception is rethrown wrapped in InfraException.
    try{
       Element elGlobal = new Element(I3_GLOBAL_ALERTS);
       // focal section
       Element elFocals =new Element("focals").addContent(getFocalStatus());
       // agents section
       Element elAgents =new Element("agents").addContent(getAgentsStatus());
       // license section
       Element elLicenses =new Element("licenses").addContent(getLicenseStatus());
       // processes section
       Element elProcesses =new Element("processes").addContent(getPWStatus());
       elGlobal.addContent(elFocals);
       elGlobal.addContent(elAgents);
       elGlobal.addContent(elProcesses);
       elGlobal.addContent(elLicenses);
        addServerLevelIndication(elGlobal);
       elGlobal.detach();
       return elGlobal;
    }catch(Exception e){
       throw new InfraException(e, "failed performing request");
    }
  }
  /**
   * get focal status according the relevant module. 
   * @return  String
   */
  private String getFocalStatus(){

      // With an alerts focal cached, this section reports "-1" instead of computing a local value;
      // getAgentsStatus and getLicenseStatus follow the same rule.
      if (m_alertsFocal == null ) {
          return getAMFocalStatus();
  }
      else {
            return "-1";
    }
  }
  private String getAgentsStatus(){
  
      if (m_alertsFocal == null) {
          return getAMAgentStatus();
  }
      else 
            return "-1";
  }
  /**
   * get the license status of the pulse, indicates if some of the licenses are exceed their threshold.
   * @return  String
   */
  private String getLicenseStatus() throws PssInternalException{

     if (m_alertsFocal == null ) {
          return new Licenses().getLicensesUiIndication();
     }
     else  {
          return "-1";
    }
  }
  
  private String getPWStatus() throws PssInternalException{  
    // The PW server is looked up only while no alerts focal is cached, so with a focal cached and
    // no earlier lookup, processes stays "-1", as in the fallback of sendRequestToPulse.
    if (m_alertsFocal == null && pwServer == null) {
       pwServer = getPWServerMachine();
    }
      try {
      String isProcessDie="-1";
      // no PW server found
      if (pwServer == null ) {
        return isProcessDie;
      }
      else {
              // The answer is the processes text of the PW query; a failure in the query or in
              // reading its answer is logged and reported as "-1".
              isProcessDie = sendLocalRequestToPW();
       }
     return isProcessDie;
      }catch(Exception ex) {
          logger.config("-1","pw proccess request exeption :",null,ex);
          return "-1";
      }
    
    
  }
  
  
  private String sendLocalRequestToPW() throws Exception {
      InfraQueriesBuilder qb = new InfraQueriesBuilder("pw", false);
      qb.addPredefinedInfra("in", "scheduler_activity_infra", null, null, "in_pw_predefined_queries.xml", null,null,null);
  
      Document doc = null;
      try {
           // Query failures are rethrown as InfraException, which getPWStatus catches and turns
           // into "-1".
           doc = qb.runRequestInFocal();
      } catch (Exception e) {
        throw new InfraException(e, "error in query scheduler_activity_infra");
    }
  
  
      Element main = doc.getRootElement();
      XmlAnswer.checkNoErrorAllLevels(main);
      logger.log(Level.FINE, "-1", "response is", null, new Object[] {
              main });
      
      // Reads the processes text of the first row under rowset in the answer.
      return DBUtils.getSubElementText(DBUtils.getSubElement(DBUtils.getSubElement(main, "rowset"),"row"),"processes");
  }
  
  public String getPWServerMachine() throws PssInternalException {
      Document doc=null;
      Hashtable<String, String> ht = new Hashtable<String, String>();
      // retrieve pw server machine from FP
      InfraQueriesBuilder qb = new InfraQueriesBuilder(I3DbQuery.getPoolName(),true);
      qb.addPredefinedInfra("500","GetServerOfPWFP",null,null,"in_in_predefined_queries.xml",null,ht,null);
      try {
        doc = qb.runRequestInFocal();
    } catch (RetrieverException re) {
        // A RetrieverException is printed and leaves doc null, so the method returns null and
        // getPWStatus tries again on its next call.
        re.printStackTrace();
    }
      // Each missing level of rowset, row or SERVER returns null instead of throwing, so only a
      // complete answer yields a server name.
      if(doc!=null) {
          Element root=doc.getRootElement();
          if(root== null) return null;
          root=root.getChild("rowset");
          if(root== null) return null;
          root=root.getChild("row");
          if(root== null) return null;
          root=root.getChild("SERVER");
          if(root== null) return null;
      return root.getText();
      }
      return null;
  }


  
  
    /**
     * wrap the given element in a SITEMAP-GUI request and send it to the alerts focal.
     * @param nestedResponse - the element which will be nested into the request.
     * @param alertsInstallation the alerts focal installation 
     * @return the response of the alerts focal, or the nested element with the local indication on failure
     * @throws CommunicationException
     * @throws JDOMException
     * @throws PssInternalException
     */
    public  Element sendRequestToPulse(Element nestedResponse, DbInstallation alertsInstallation) throws CommunicationException, JDOMException, PssInternalException {
      try {
      	Element rootElement = new Element(PULSE_REQUEST_ROOT_TAG);
      	rootElement.setAttribute(PULSE_REQUEST_NAME_ATT , PULSE_REQUEST_NAME_ATT_VALUE);
      	Element requetsElement = new Element(PULSE_REQUEST_REQUEST_TAG);
      	requetsElement.setAttribute(PULSE_REQUEST_ID_ATT, PULSE_REQUEST_ID_VAL);
      	requetsElement.setAttribute(PULSE_REQUEST_DESC_ATT, PULSE_REQUEST_DESC_VAL);
      	
      	// Cloned because a JDOM element that has a parent cannot be added elsewhere; the caller's
      	// element stays in its own tree.
      	Element nestedElement = (Element)nestedResponse.clone();
        requetsElement.addContent(nestedElement);
        rootElement.addContent(requetsElement);
        Document requestToPulse = new Document(rootElement);
        logger.fine("Send request to pulse :",new Object[] {rootElement});
        ClientData data = new ClientData(requestToPulse);
        ClientRequestor requestor = new ClientRequestor("pu-focal", "/install_id/" + alertsInstallation.getId());
        requestor.setTimeout(120000);
        ClientData pulseResponse = requestor.sendAndReceive(data);
        // The focal's answer replaces the request entirely; addServerLevelIndication then looks
        // for i3-global-alerts inside it.
        Element response = pulseResponse.getReturnedXml().getRootElement();
        logger.fine("pulse response :",new Object[] {response});
        return response;
      }catch (Exception ioe) {
         logger.log(Level.WARNING, "1000127", "Request hadn't been sent to pulse (routing problem):",null,ioe);
        //if the request failed we return pulse local indication
         nestedResponse.addContent((new Pulse()).getGuiRequest());
         return nestedResponse;
      }
    
      
    }



}
