package com.sydalia.db2.tuner.whatif;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.roles.RolesManager;
import com.sydalia.db.roles.UserRequestPermission;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.RequestsParser;
import com.sydalia.db.tuner.whatIf.MonitoredInstanceInterface;
import com.sydalia.db.tuner.whatIf.ObjectInterface;
import com.sydalia.db.tuner.whatIf.ObjectsFactoryInterface;
import com.sydalia.db.tuner.whatIf.PwServicesInterface;
import com.sydalia.db.tuner.whatIf.TechnologyServices;
import com.sydalia.db.tuner.whatIf.WhatifManager;
import com.sydalia.db2.tuner.explain.logicalPlan.ClusterManager;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.db2.tuner.util.tunerRequest.InputRequest;
import com.sydalia.db2.tuner.whatif.util.DB2MonitoredInstance;
import com.sydalia.db2.tuner.whatif.util.DB2ObjectsFactory;
import com.sydalia.db2.tuner.whatif.util.DB2PwServices;
import com.sydalia.shared.util.logger.Logger;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Handles a WHAT_IF request. readRequest parses the simulated indexes and connects to a cluster
 * instance. doLogic checks permission in the POPULATION stage and then runs WhatifManager.
 */
public class WhatIfRequestHandler implements InputRequest {


	private static final String m_requestType = "WHAT_IF";
	private TechnologyServices m_techServices = null;
	private WhatifManager m_whatIfMgr = null;
	private Hashtable m_objsHash = null;
	private String m_whatIfStage;
	private Properties m_generalProperties = null;
	private String m_indexesOwnersAndTablesList;

	/**
	 * returns the state value of the request
	 */
	@Override
	public String getState() {
		return "ok_and_stop";
	}

	/**
	 * returns the type of the request
	 */
	@Override
	public String getType() {
		return m_requestType;
	}

	/**
	 * returns that current stage in the WhatIf algorithm
	 */
	public String getStage() {
		return m_whatIfStage;
	}

	/**
	 * Gets a columns list and returns an arraylist of properties, each holding
	 * the attributes of one column
	 * @param columnsList the column elements
	 * @return the attributes of each column
	 */
	private ArrayList<Properties> readColumnsList(List columnsList){

		// An empty input gives an empty list. Each column element becomes one Properties object
		// holding its attribute names and values.
		ArrayList<Properties> colsList = new ArrayList<Properties>();
		if (columnsList.size() > 0) {
			for (int columnNo = 0; columnNo < columnsList.size(); columnNo++) {
				List colAtt = ((Element) columnsList.get(columnNo)).getAttributes();
				Properties columnsProps = new Properties();
				for (int attNo = 0; attNo < colAtt.size(); attNo++) {
					//insert props key and values
					columnsProps.put(((Attribute) colAtt.get(attNo)).getName(), ((Attribute) colAtt.get(attNo)).getValue());
				}
				colsList.add(columnsProps);
			}
		}

		return colsList;
	}

	/**
	 * Gets general properties
	 * @param generalElement the element holding the general request parameters
	 * @return the time frame, cluster id and statement number
	 */
	private Properties readGeneralProperties(Element generalElement){
		//get 'time frame' tag
		Element timeFrame = generalElement.getChild("time-frame");

		//initialize general properties for the return
		Properties props = new Properties();
		// getChildText returns null for a missing child, and Properties rejects null values with
		// NullPointerException. So from, to, cluster-id and auto-stmt-no are all required.
		props.put("from",timeFrame.getChildText("from"));
		props.put("to",timeFrame.getChildText("to"));

		props.put("cluster-id", generalElement.getChildText("cluster-id"));
		// Stored as an Integer, so getProperty returns null for this key. Read it with get.
		props.put("auto-stmt-no", Integer.parseInt(generalElement.getChildText("auto-stmt-no")));

		return props;
	}

	/**
	 * The beginning of the what if request flow.
	 * we create the objects and create the TechServices (the connection to the database)
	 */
	@Override
	public void readRequest(Element tunerElement, OutputStream outXML) throws Exception {

		Element serverParamsElement = tunerElement
				.getChild("statement-server-parms");

		//get list of indices and mviews
		List indexesList = serverParamsElement
				.getChild("objects").getChild("index-objects")
				.getChildren("simulation");
		// Mview simulations are only counted in the log, never turned into objects.
		List mviewsList = serverParamsElement.getChild("objects").getChild("mview-objects").getChildren("simulation");

		Properties indexProps;

		List indexPropsList;

		Hashtable objsHash = new Hashtable();
		String objIdentifier;
		ObjectInterface indexObj;

		String simId = serverParamsElement.getChild("objects").getChild("index-objects").getChildText("simulate-id");
		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINE,"GUI simulate ID is: " + simId);

		m_generalProperties = readGeneralProperties(serverParamsElement);

		//Obtain all instances that belong to the requested cluster
		ArrayList<String> connectionArray = ClusterManager.getClusterInstances(Integer.parseInt(m_generalProperties.get("cluster-id").toString()));
		boolean success = false;

		ObjectsFactoryInterface objFactory  = new DB2ObjectsFactory();
		MonitoredInstanceInterface monInsService = new DB2MonitoredInstance();
		PwServicesInterface pwServices = new DB2PwServices();   
		//Trying to establish a connection to one of the cluster instances
		for (int i=0; i<connectionArray.size() && !success; i++) {
			
			try
			{
				//Establishing a Connection with the specified DB2 Instance
				m_techServices = new TechnologyServices(
						"db2",
						connectionArray.get(i),
						objFactory,
						monInsService,
						pwServices, simId, 
						TunerLoggerManager.getInstance().getLogger());
			}catch (DBLayerException e)
			{
				// Failures on earlier instances are ignored and the next one is tried. Only the
				// last failure is rethrown. With an empty list m_techServices stays null and no
				// exception is thrown.
				if (i == connectionArray.size()-1)
					{
					TunerLoggerManager.getInstance().log(0,
														TunerLoggerManager.LOG_SEVERITY_SEVERE,
														"Error establidhed a connection");
					throw e;
					}
			}
			// The constructor either returns or throws, so a non-null value ends the loop at the
			// first working instance.
			if (m_techServices!=null)
			{
				success=true;
			}
		}

		m_whatIfStage = serverParamsElement.getChildText("simulate-phase");

		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINE,
		"Total number of indexes to simulate is: " + indexesList.size());

		//create objects
		//and build the owners and tables list of the simulated indexes
		m_indexesOwnersAndTablesList = ",";


		for (int indexNo = 0; indexNo < indexesList.size(); indexNo++) {

			indexPropsList = ((Element) indexesList.get(indexNo))
			.getChildren();
			indexProps = new Properties();
			ArrayList<Properties> indexColumnsList = null;
			ArrayList<Properties> includeColumnsList = new ArrayList<Properties>();
			// include-columns defaults to an empty list, so every index has this key.
			// index-columns has no default.
			indexProps.put("include-columns", includeColumnsList);
			String schemaName = null;
			String tableName = null;
			//create new properties based on the attributes for this object
			for (int propNo = 0; propNo < indexPropsList.size(); propNo++) {

				String propName = ((Element) indexPropsList.get(propNo))
				.getName();

				if (propName.equals("index-columns") || propName.equals("include-columns")) {

					if (propName.equals("index-columns"))
					{
//						create arraylist for the columns						
						indexColumnsList = readColumnsList(((Element) indexPropsList.get(propNo)).getChildren());
						indexProps.put("index-columns", indexColumnsList);
					}
					else if (propName.equals("include-columns"))
					{
//						create arraylist for the columns						
						includeColumnsList = readColumnsList(((Element) indexPropsList.get(propNo)).getChildren());
						indexProps.put("include-columns", includeColumnsList);
					}

				} 
				else {
					String propText = ((Element) indexPropsList.get(propNo))
					.getText();

					if (propName.equals("table-owner")) {
						schemaName = propText;
						
						// When the owner comes first, only "S." is added and the table name
						// completes the entry. When it comes second, the full entry is added here.
						if (tableName == null) {
							m_indexesOwnersAndTablesList += schemaName + ".";
						} else {
							m_indexesOwnersAndTablesList += schemaName + "." + tableName + ",";
						}
					} else if (propName.equals("table-name")) {
						tableName = propText;
						if (schemaName != null) {
							m_indexesOwnersAndTablesList += propText + ",";
						}
					} 
					// A repeated element name overwrites the earlier value in indexProps but
					// appends to the owners list again.
					indexProps.put(propName, propText);
				}

			}
			indexObj = objFactory.getObject("INDEX", indexProps);
			objIdentifier = "SYSTEM" + indexObj.getName() + indexObj.getShortType();
			// Objects are keyed by the hashCode of the identifier. Two indexes with the same name
			// and short type, or with colliding hash codes, keep only the later one.
			objsHash.put(objIdentifier.hashCode(), indexObj);
		}

		// mviews are only counted, not simulated
		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINE,
				"Total number of mviews to simulate is: " + mviewsList.size());

		// The field is set only after every index is parsed, so a parse failure leaves the
		// previous map in place.
		m_objsHash = objsHash;

	}


	/**
	 * If we are in a POPULATION stage the request permissions are checked to see that 
	 * the user has permissions to simulate statements.
	 */
	@Override
	public void doLogic(Document inXml, Element tunerElement, OutputStream outXML)
	throws Exception {      
		String response;

		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINE,
		"In executeWhatIf");

		// Permissions are checked only in the POPULATION stage. Other stages go straight to
		// executeWhatIf. A null stage throws NullPointerException here.
		if (m_whatIfStage.equals("POPULATION")){

			Logger log = TunerLoggerManager.getInstance().getLogger();
            RequestsParser requestsParser = new RequestsParser(inXml, log);
            RequestParser rp = (RequestParser) requestsParser.getRequestsTable().values().iterator().next();
                        
            RolesManager rolesManager = RolesManager.getInstance();
            UserRequestPermission userPermission 
                        = rolesManager.checkPermission(
                                rolesManager.getUserId(inXml), 
                                rp.getRequestElement());

            if (userPermission.getPermission() == 0){
                Element errorElement = userPermission.getDisplayedErrorElement();
                // The rejection keeps the code and description from the role's error element
                // instead of running the simulation.
                response =
                      "<rowsets>" +
                      "\t<rowset id=\"simulate-estimation-request\">" +
                      "\t\t<rowset-info>" +
                      "\t\t\t<affected-rows>0</affected-rows>" +
                      "\t\t\t<more-rows>FALSE</more-rows>" +
                      "\t\t</rowset-info>" +
                      "\t\t<error>" +
                      "\t\t\t<code>"+ errorElement.getChildText("code") +"</code>" +
                      "\t\t\t<description>" + errorElement.getChildText("description") + "</description>" +
                      "\t\t</error>" +
                      "\t</rowset>" +
                      "</rowsets>";
                
                outXML.write(response.getBytes());
                
                // Stop the doLogic method
                return;
            }            
        }
		
		m_whatIfMgr = new WhatifManager();
		response = m_whatIfMgr.executeWhatIf(m_techServices,
				m_objsHash,
				m_whatIfStage,
				m_indexesOwnersAndTablesList,
				m_generalProperties,
				TunerLoggerManager.getInstance().getLogger());

		outXML.write(response.getBytes());

		TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINE,
		"Finish executeWhatIf");
	}
}
