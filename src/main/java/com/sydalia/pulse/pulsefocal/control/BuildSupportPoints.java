/*
 * Queries the i3 installation database for product names, technology names, the InformPoint host
 * machines and, for each host, the nodes it samples, then keeps these in memory and prints them as
 * a numbered report section. load must run first. It fills the product and technology lookups, the
 * host list, the host-to-nodes map and the installation-id index that the getters and display
 * read. Each query result is a rowset of rows, and the child element names are upper-cased before
 * they are matched, so the case of column names in the XML does not matter. A host whose
 * IsSmallPoint count is zero or below is still kept, with an empty node list.
 */
package com.sydalia.pulse.pulsefocal.control;

import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

//-----------------------------------------------------------------------------------------------------------------------------------


/**
 * Collects the underlying InformPoints installations data, nodes and products sampled points and products.
 */
public class BuildSupportPoints
    {
    /**
     * Hosts in the order the query returned them; set by load and null until then.
     */
    private ArrayList<String> informPointsHostsList;
    /**
     * Maps each host name to the node rows loaded for it. A host that IsSmallPoint rejected maps
     * to an empty list, and a repeated host name keeps only the list loaded last.
     */
    private HashMap<String, ArrayList<HashMap<String, String>>> nodesPerPointHash  = new HashMap<String, ArrayList<HashMap<String, String>>>			();
    /**
     * Product code to product name, filled by load; it is null before load, so getProductName
     * needs load to have run.
     */
    private HashMap<String, String> productsHash;
    private HashMap<String, String> technologyHash;
    /**
     * Index from INSTALLATION_ID to the same node maps held in nodesPerPointHash, so getNodePoint
     * can find a node without knowing its host; when two rows share an id, the one loaded later
     * replaces the earlier.
     */
    private HashMap<String, HashMap<String, String>> nodesByInstallationIdHash  = new HashMap<String, HashMap<String, String>>();
    
    /**
     * Section number printed before every heading and node number in display and in the report
     * header, e.g. the second node of the first host prints as 4.1.2.
     */
    public static final String NUM_PREFIX = "4."; 
    public static final String POINT_LEVEL_TAB = "\t"; 
    public static final String NODE_LEVEL_TAB = "\t\t"; 

    /**
     * All display output goes to standard output.
     */
    private static final PrintStream out = System.out;
    public static final int DEFAULT_COMM_TIMEOUT = 40000;

    //Constants of i3 DB
    public static final String ROWSET_TAG = "rowset";
    public static final String ROWSETS_TAG = "rowsets";
    public static final String ROW_TAG = "row";
    /**
     * Column names as they appear once upper-cased; the node maps built by loadNodesPerPoint are
     * keyed by these names.
     */
    public static final String INSTALLATION_ID_TAG = "INSTALLATION_ID";
    public static final String INSTALLATION_CODE_TAG = "INSTALLATION_CODE";
    public static final String INSTALLATION_PRODUCT_CODE_TAG = "INSTALLATION_PRODUCT_CODE";
    public static final String INSTALLATION_FP_ID_TAG = "INSTALLATION_FP_ID";
    public static final String INSTANCE_ID_TAG = "INSTANCE_ID";
    public static final String INSTANCE_NAME_TAG = "INSTANCE_NAME";
    public static final String INSTANCE_TECHNOLOGY_CODE_TAG = "INSTANCE_TECHNOLOGY_CODE";
    public static final String INSTANCE_APPTIER_TAG = "INSTANCE_APPTIER";
    public static final String APPTIER_ENVIRONMENT_ID_TAG = "APPTIER_ENVIRONMENT_ID";
    public static final String SERVER_NAME_TAG = "SERVER_NAME";
    public static final String INSTANCE_SERVER_NAME_TAG = "INSTANCE_SERVER_NAME";
	public static final String INSTALLATION_SERVER_NAME_TAG = "INSTALLATION_SERVER_NAME";
    public static final String SERVER_PORT_TAG = "SERVER_PORT";
    public static final String INSTALLATION_PER_INSTANCE_TAG = "INSTALLATION_PER_INSTANCE";
    public static final String AGENT_NAME_TAG = "AGENT_NAME";
	/**
	 * Key added by this class rather than read from a column: loadNodesPerPoint stores the owning
	 * host under it, overwriting any returned column of the same name.
	 */
	public static final String INTERNAL_NODE_HOST_TAG = "INTERNAL_HOST_NAME";


   /**
    * Sets the shared static logger on FocalController; performGetRegularNodesList logs its
    * warnings through it, so an instance must be built before load runs.
    */
   public BuildSupportPoints()
      {
	  	FocalController.rLogger = 
	           LogWizard.getLogger("com.sydalia.alerts.supportpoints",
	                   "PF", 
	                   "FP",
	                   true);
      }   
    
    /**
     * Order matters: the lookup maps are loaded first, then the hosts, then the nodes of each
     * host, which are both stored per host and indexed by installation id. A query failure throws
     * RetrieverException and leaves the fields loaded so far in place.
     */
    public void load() throws RetrieverException
    	{
    	this.productsHash = loadi3Products();
    	this.technologyHash = loadi3Technology();
    	
    	this.informPointsHostsList = loadInformPointsHosts();
    	
    	for ( int i = 0 ; i < informPointsHostsList.size(); i++ )
    		{
    		String host = informPointsHostsList.get(i);
    		
    		ArrayList<HashMap<String, String>> nodesList = loadNodesPerPoint(host);
    		
    		this.nodesPerPointHash.put(host,nodesList);
    		
    		addNodesToNodesHash(nodesList);    		
    		}
    	}

    
    /**
     * Indexes each node by its INSTALLATION_ID; a row without that column is stored under the null
     * key, which HashMap accepts once.
     */
    private void addNodesToNodesHash(ArrayList<HashMap<String, String>> pointNodesList)
    	{    
    	int size = pointNodesList.size();
    	
    	for ( int i = 0; i < size ; i++ )
    		{
    		HashMap<String, String> nodeMap = pointNodesList.get(i);
    		
    		String installationId = nodeMap.get(INSTALLATION_ID_TAG);
    		
    		this.nodesByInstallationIdHash.put(installationId, nodeMap);
    		}
    	}
    
 

	public ArrayList<String> getInformPointsHostsList()
		{
		return this.informPointsHostsList;
		}
	
	
	private HashMap<String, ArrayList<HashMap<String, String>>> getNodesPerPointHash()
		{
		return nodesPerPointHash;
		}

	
	/**
	 * Returns the mapped name, or the code itself when it is unmapped; e.g. a code absent from
	 * GetProductsNames is printed as it is.
	 */
	public String getProductName(String productCode)
		{
		String rc = productsHash.get(productCode);
		
		if ( rc == null )
			rc = productCode;
		
		return rc;
		}


	/**
	 * Same fallback as getProductName: an unknown technology code is returned unchanged.
	 */
	public String getTechnologyName(String technologyCode)
		{
		String rc = technologyHash.get(technologyCode);
		
		if ( rc == null )
			rc = technologyCode;
		
		return rc;
		}

	/**
	 * Looks up the node by installation id and returns the host it was loaded under, or null when
	 * the id is unknown.
	 */
	public String getNodePoint(String nodeId)
		{
		String rc = null;

		HashMap<String, String> nodeMap = this.nodesByInstallationIdHash.get(nodeId);
		
		if ( nodeMap != null )
			{
			String pointHost = nodeMap.get(INTERNAL_NODE_HOST_TAG);
			rc = pointHost;
			}
		
		return rc;				
		}
	
    /**
     * Prints one block per host, numbered from 1, and two lines per node: first the technology
     * name, instance name and instance server, then the product name with the installation id in
     * parentheses. E.g. the third node of the second host starts with two tabs and 4.2.3.
     */
    public void display() throws RetrieverException
    	{
    	out.println (NUM_PREFIX + " InformPoints configuration");
    	out.println ("===============================");
    	
    	ArrayList<String> hostsList = this.getInformPointsHostsList();
    	
    	for ( int i = 0; i < hostsList.size(); i++ )
    		{
    		int pointNum = i + 1;
    		
    		String host = hostsList.get(i);  
    		
    		out.println("");

			out.println(POINT_LEVEL_TAB + NUM_PREFIX + pointNum + " " + host );

			// Every listed host has an entry here because load puts one for each host, even when
			// its list is empty.
			ArrayList<HashMap<String, String>> nodesList = this.getNodesPerPointHash().get(host);
			
			for ( int j=0; j < nodesList.size(); j++ )
				{
				int inNodeNum = j+1;
				
				HashMap<String, String> nodeMap = nodesList.get(j);
				out.print(NODE_LEVEL_TAB + NUM_PREFIX + pointNum + "." + inNodeNum + " ");
				
				out.print(getTechnologyName(nodeMap.get(INSTANCE_TECHNOLOGY_CODE_TAG)) );
				out.print(" - ");
				out.print(nodeMap.get(INSTANCE_NAME_TAG) );
				out.print(" - ");
				out.print(nodeMap.get(INSTANCE_SERVER_NAME_TAG) );
				out.println();

				out.print(NODE_LEVEL_TAB + getProductName(nodeMap.get(INSTALLATION_PRODUCT_CODE_TAG)));
				out.print(" (" + nodeMap.get(INSTALLATION_ID_TAG) + ")");
				out.println();
				}
			
				out.println();		
    		}
    	}
    
    /**
     * Runs GetKMServersNames with no parameters and collects the SERVER_NAME text of each row;
     * rows lacking that column are skipped, and if a row holds it more than once the last one
     * wins.
     */
    private ArrayList<String> loadInformPointsHosts() throws RetrieverException
    	{
		ArrayList<String> rcHostsList = new ArrayList<String>();
		
		try
			{
			String predefinedQueryName = "GetKMServersNames";
	
			Hashtable<String, String> ht = new Hashtable<String, String>();
	
			
			// make query
			Document xmlDoc = Util.queryI3InstallationDB("500", predefinedQueryName ,ht);
			
			Element xmlRootElement = xmlDoc.getRootElement();
	
			//get the rowset
			Element xmlRowsetElement = xmlRootElement.getChild(ROWSET_TAG);
			List xmlRowList = xmlRowsetElement.getChildren("row");
			
			int installationsToSample = 0;
	
			installationsToSample = xmlRowList.size();
					
			for ( int rowCounter=0; rowCounter < installationsToSample; rowCounter++)
				{
					Element xmlRowElement = (Element)xmlRowList.get(rowCounter);
	
					List xmlItemsList = xmlRowElement.getChildren();
					
					String serverName = null;
					
					for ( int i=0; i < xmlItemsList.size(); i++)
						{
						Element xmlItemElement = (Element)xmlItemsList.get(i);
		
						String xmlNodeName = EnhancedString.upper(xmlItemElement.getName());
						
						if (xmlNodeName.equals(SERVER_NAME_TAG)) 
							serverName = xmlItemElement.getText();
						}
					
					if ( serverName != null )
						rcHostsList.add(serverName);
				}		
			}
		catch (Exception e)
	    	{
	    	// Any failure, including a missing rowset element, becomes a RetrieverException that
	    	// carries only the message of the caught exception.
	    	throw new RetrieverException("Getting InformPoint installation servers by running GetKMServersNames" + 
	    			" predefined query has failed.\n" +
	    			"Original message:" +  e.getMessage());
	    	}
		    	
		return rcHostsList;
    	}	
    
	/**
	 * Builds a code-to-description map from GetTechnologiesNames. A row is kept only when both
	 * TECHNOLOGY_CODE and TECHNOLOGY_DESCRIPTION are present, and a repeated code keeps its last
	 * description.
	 */
	private HashMap<String, String> loadi3Technology() throws RetrieverException
	{
	HashMap<String, String> rcTechnologyMap = new HashMap<String, String>();
	
	try
		{
		String predefinedQueryName = "GetTechnologiesNames";
	
		Hashtable<String, String> ht = new Hashtable<String, String>();

		
		// make query
		Document xmlDoc = Util.queryI3InstallationDB("500", predefinedQueryName ,ht);
		
		Element xmlRootElement = xmlDoc.getRootElement();

		//get the rowset
		Element xmlRowsetElement = xmlRootElement.getChild(ROWSET_TAG);
		List xmlRowList = xmlRowsetElement.getChildren("row");
		
		int installationsToSample = 0;

		String technologyCode = null;
		String technologyDesc = null;
		
		installationsToSample = xmlRowList.size();
				
		for ( int rowCounter=0; rowCounter < installationsToSample; rowCounter++)
			{
			Element xmlRowElement = (Element)xmlRowList.get(rowCounter);

			List xmlItemsList = xmlRowElement.getChildren();
			
			// Reset for each row, so a value from an earlier row cannot pair with a later row's
			// missing column.
			technologyCode = null;
			technologyDesc = null;
			
			for ( int i=0; i < xmlItemsList.size(); i++)
				{
				Element xmlItemElement = (Element)xmlItemsList.get(i);
	
				String xmlNodeName = EnhancedString.upper(xmlItemElement.getName());
				
				if (xmlNodeName.equals("TECHNOLOGY_CODE"))
					technologyCode = xmlItemElement.getText();
				else if (xmlNodeName.equals("TECHNOLOGY_DESCRIPTION"))
					technologyDesc = xmlItemElement.getText();
				}
			
			if ( technologyCode != null && technologyDesc != null )
				{
				rcTechnologyMap.put(technologyCode, technologyDesc);
				}			
			}		
		}
	catch (Exception e)
    	{
    	throw new RetrieverException("Getting technologies descriptions by running GetTechnologiesNames predefined query " +
    			"has failed.\n" +
    			"Original message:" +  e.getMessage());
    	}
	    	
	return rcTechnologyMap;
	}	
	

	/**
	 * Same pattern as loadi3Technology, using PRODUCT_CODE and PRODUCT_NAME from GetProductsNames.
	 */
	private HashMap<String, String> loadi3Products() throws RetrieverException
	{
	HashMap<String, String> rcProductsMap = new HashMap<String, String>();
	
	try
		{
		String predefinedQueryName = "GetProductsNames";
	
		Hashtable<String, String> ht = new Hashtable<String, String>();

		
		// make query
		Document xmlDoc = Util.queryI3InstallationDB("500", predefinedQueryName ,ht);
		
		Element xmlRootElement = xmlDoc.getRootElement();

		//get the rowset
		Element xmlRowsetElement = xmlRootElement.getChild(ROWSET_TAG);
		List xmlRowList = xmlRowsetElement.getChildren("row");
		
		int installationsToSample = 0;

		String productCode = null;
		String productDesc = null;
		
		installationsToSample = xmlRowList.size();
				
		for ( int rowCounter=0; rowCounter < installationsToSample; rowCounter++)
			{
			Element xmlRowElement = (Element)xmlRowList.get(rowCounter);

			List xmlItemsList = xmlRowElement.getChildren();
			
			productCode = null;
			productDesc = null;
			
			for ( int i=0; i < xmlItemsList.size(); i++)
				{
				Element xmlItemElement = (Element)xmlItemsList.get(i);
	
				String xmlNodeName = EnhancedString.upper(xmlItemElement.getName());
				
				if (xmlNodeName.equals("PRODUCT_CODE"))
					productCode = xmlItemElement.getText();
				else if (xmlNodeName.equals("PRODUCT_NAME"))
					productDesc = xmlItemElement.getText();
				}
			
			if ( productCode != null && productDesc != null )
				{
				rcProductsMap.put(productCode, productDesc);
				}			
			}		
		}
	catch (Exception e)
    	{
    	throw new RetrieverException("Getting products descriptions by running GetProductsNames predefined query " +
    			"has failed.\n" +
    			"Original message:" +  e.getMessage());
    	}
	    	
	return rcProductsMap;
	}	
	    
	/**
	 * Returns an empty list without querying PulsePointInit when performGetRegularNodesList
	 * returns false for the host; otherwise each row becomes a map from upper-cased column name to
	 * its text.
	 */
	private ArrayList<HashMap<String, String>> loadNodesPerPoint ( String hostName ) throws RetrieverException
    	{
    	ArrayList<HashMap<String, String>> rcNodesHashPerPoint = new ArrayList<HashMap<String, String>>();
		
    	if ( false == performGetRegularNodesList(hostName))
    		return rcNodesHashPerPoint;	
    	
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("SERVER_MACHINE_NAME", hostName);
		
		try
			{
			Document xmlDoc = Util.queryI3InstallationDB("500", "PulsePointInit" ,ht);

			Element xmlRootElement = xmlDoc.getRootElement();
	
			//get the rowset
			Element xmlRowsetElement = xmlRootElement.getChild(ROWSET_TAG);
			List xmlRowList = xmlRowsetElement.getChildren("row");
			
			int installationsToSample = 0;
	
			installationsToSample = xmlRowList.size();
					
			for ( int rowCounter=0; rowCounter < installationsToSample; rowCounter++)
				{
					HashMap<String, String> nodeHash = new HashMap<String, String>();
					
					Element xmlRowElement = (Element)xmlRowList.get(rowCounter);
	
					List xmlItemsList = xmlRowElement.getChildren();
					
					for ( int i=0; i < xmlItemsList.size(); i++)
						{
						Element xmlItemElement = (Element)xmlItemsList.get(i);
		
						String xmlNodeName = EnhancedString.upper(xmlItemElement.getName());
						
						// A column repeated within one row keeps its last text.
						nodeHash.put(xmlNodeName, xmlItemElement.getText());
						}
					
					// Added after the columns, so the owning host always wins over any column of
					// that name; getNodePoint reads this value.
					nodeHash.put(INTERNAL_NODE_HOST_TAG, hostName);
					
					rcNodesHashPerPoint.add(nodeHash);				
				}		
			}
		catch (Exception e)
	    	{
	    	throw new RetrieverException("Getting InformPoint nodes by running PulsePointInit" + 
	    			" predefined query has failed.\n" +
	    			"Original message:" +  e.getMessage());
	    	}
		    	
		return rcNodesHashPerPoint;
		}

	/**
	 * Static legend describing the layout that display prints; it does not depend on load.
	 */
	public static String getPointReportHeader() 
		{
	
		String result;
		result = "\n" + "\n" + "\n" + NUM_PREFIX + " InformPoint configuration - This section list the instances and products monitored by each of the Inform/Alerts InformPoints.\n" + 
		"Following is a description of the section's contents:"; 
		result =  result + "\n\n" ; 
		result =  result + POINT_LEVEL_TAB + "Each InformPoint begins with the following header:"; 
		result =  result + "\n\n" ; 
		result =  result + POINT_LEVEL_TAB + POINT_LEVEL_TAB + "InformPoint’s server machine name"; 
		result =  result + "\n\n" ; 
		result =  result + POINT_LEVEL_TAB + "Each sampled instance (node) is detailed in the following format:"; 
		result =  result + "\n\n"; 
		result =  result + POINT_LEVEL_TAB + POINT_LEVEL_TAB + "Technology name - Instance name - Instance's server machine name"; 
		result =  result + "\n"; 
		result =  result + POINT_LEVEL_TAB + POINT_LEVEL_TAB + "Monitoring product name (node ID)"; 
		
		return result;
	}
	
    /**
     * Prints the legend only; no database query is made.
     */
    public static void main(String[] args) 
		{
		String str = BuildSupportPoints.getPointReportHeader();  
		System.out.println (str);
		}

	/**
	 * Asks IsSmallPoint for the host's ROWS_COUNT; a null document or a count of zero or below
	 * gives false. Any exception, such as a missing row element or a non-numeric count, is logged
	 * as a warning and the method returns true, so the node query still runs.
	 */
	private boolean performGetRegularNodesList(String hostName) throws RetrieverException
		{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		
		ht.put("SERVER_MACHINE_NAME", hostName);
		
		try
			{
			Document xmlDoc = Util.queryI3InstallationDB("500", "IsSmallPoint" ,ht);
			
			if ( null == xmlDoc )
				return false;
							
			Element xmlRootElement = xmlDoc.getRootElement();
			
			// GET ROWSET 
			xmlRootElement = xmlRootElement.getChild("rowset");

			xmlRootElement = xmlRootElement.getChild("row");
		
			Element xmlRowsetElement = xmlRootElement.getChild("ROWS_COUNT");

			String rows = xmlRowsetElement.getText();
		
			// E.g. a ROWS_COUNT of 0 returns false and the host ends up with an empty node list,
			// while 3 returns true.
			int rowsNum = Integer.parseInt(rows);
			
			if ( rowsNum <= 0 )
				return false;
			
			return true;
			}
		catch ( Exception e )
			{
			FocalController.rLogger.log(LogServices.WARNING,"3555055", e);					
			}

		return true;
		}
	}

//-----------------------------------------------------------------------------------------------------------------------------------
