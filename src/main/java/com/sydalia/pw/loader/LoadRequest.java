package com.sydalia.pw.loader;

import com.sydalia.pw.common.Predicate;
import com.sydalia.pw.common.TableFilterTable;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.ddml.tables.EnvironmentTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

import org.jdom.Element;

/**
 * The Loader Request manager / interface.
 * Should not be used directly
 * Use the static factory method.
 */
public abstract class LoadRequest {

	/**
	 * Builds the XML "queries" document sent to the loader; subclasses decide how many sql-query
	 * elements go into it and what they filter on.
	 */
	private static final String OUTPUT_TYPE = "output-type";
	private static final String PRODUCT_CODE = "product-code";
	
	// Const 
	public static final String PW = "PW";
	
	/**
	 * Lower bound used when no end date is recorded, so a "greater than" filter then selects all
	 * rows.
	 */
	private static final String FIRST_DATE = "1970-01-01 00:00:00.0";

	// Basic operators
	public static final String EQ  = "EQ";
	public static final String GT  = "GT";
	public static final String AND = "AND";   
	
	// Basic column names
	public static final String SERVER              = "SERVER";
	public static final String TECHNOLOGY          = "TECHNOLOGY";
	public static final String INSTANCE_NAME       = "INSTANCE_NAME";
	public static final String _PWII_INSTANCE_ID    = "_PWII_INSTANCE_ID";
	public static final String _TIMESTAMP           = "_TIMESTAMP";   
	public static final String IDENTIFIER          = "IDENTIFIER";
	
	// Meta Data related constants 
	public static final String JOB_GROUP_ELM              = "job-group";
	public static final String PROCESS_ID                 = "process-id";
	public static final String JOB_GROUP_ID               = "job-group-id";
	public static final String JOB_GROUP_START            = "job-group-start";
	
	protected Element queriesElement = null;
	protected int m_instanceId;
	protected String m_technology;
	protected String m_server;
	protected String m_instanceName;
	/**
	 * The instance id is used as the time-range key, except for environment tables, which are
	 * tracked under instance 0.
	 */
	protected LoadRequest loadRequest = null;
	protected Connection m_conn = null;
	protected List<StatisticsTable> m_tables = null;

	/**
	 * The simple Constructor.
	 */
	public LoadRequest(Connection conn, int instanceId, String technology, String server, String instanceName, List<StatisticsTable> tables) {
		m_instanceId = instanceId;
		m_technology = technology;
		m_server = server;
		m_instanceName = instanceName;
		m_conn = conn;
		m_tables = tables;
		// Each request owns a single root element; every added query becomes a child of it.
		queriesElement = new Element("queries");
	}

	/**
	 * adds a request element to the queries element
	 * This method should be filled by the extending method
	 */
	
	public abstract void addRequest(List<String> columns,
			                        String source,
			                        List<Predicate> predicates,
			                        JobGroup jobGroup) throws LoaderException, PssInternalException;
	
	/**
	 * returns the XML representation of the Request
	 */
	public Element getQueries() {
		return queriesElement;
	}
   
	/**
	 * Writes the output type "PW" and, despite the element name, the technology as product code.
	 * The job group block is present only when a job group is given.
	 */
	protected void setMetaData(Element root, JobGroup jobGroup) {

		Element meta = new Element("meta-data");
 		meta.addContent(new Element(OUTPUT_TYPE).setText(PW));
 		meta.addContent(new Element(PRODUCT_CODE).setText(m_technology));
		if(jobGroup!=null) {
			Element jobGroupElm = new Element(JOB_GROUP_ELM);
			jobGroupElm.addContent(new Element(PROCESS_ID).setText(String.valueOf(jobGroup.getAlarmId())));
			jobGroupElm.addContent(new Element(JOB_GROUP_ID).setText(String.valueOf(jobGroup.getId())));
			// Begin timestamp is written with String.valueOf, so a null value becomes the text
			// "null".
			jobGroupElm.addContent(new Element(JOB_GROUP_START).setText(String.valueOf(jobGroup.getBeginTimestamp())));
			meta.addContent(jobGroupElm);
		}
 		root.addContent(meta);	
	}
		
	/**
	 * sets the source for query element
	 */
	protected static void setSource(Element root, String sourceName) {

		Element source = new Element("source");
		
		source.addContent((new Element("object")).setAttribute("name", sourceName));
		root.addContent(source);
	}

  

	/**
	 * sets the list of columns for query element
	 */
	protected static void setSelect(Element root, List<String> columns) {

		Element select = new Element("select");

		for (int counter = 0; counter < columns.size(); counter++)
	 		select.addContent((new Element("column")).setAttribute("name", columns.get(counter)));
	
		root.addContent(select);
	}
 
	/**
	 * sets the where clause for query element
	 */
	protected static void setWhere(Element root, List<Predicate> predicates) {

		Element where = new Element("where");

		setPredicates(where, predicates);
		root.addContent(where);
	}

	/* sets a list of predicates for the Where clause */
	private static void setPredicates(Element root, List<Predicate> predicates) {
		for (int counter = 0; counter < predicates.size(); counter++) {
			// Null entries in the predicate list are skipped; an empty or all-null list still
			// emits an empty "where" element.
			if(null != predicates.get(counter)){
				root.addContent((predicates.get(counter)).toElement());
 			}
		}
	}
 
	/**
	 * sets the groupby for query element
	 */
	protected static void setGroupBy(Element root, List<String> columns) {

		Element groupBy = new Element("groupby");
 
		for (int counter = 0; counter < columns.size(); counter++)
			groupBy.addContent((new Element("column")).setAttribute("name",
				 columns.get(counter)));
			
		root.addContent(groupBy);
	}

	/**
	 * sets the orderby for query element
	 */
	protected static void setOrderBy(Element root, List<String> columns) {

		Element orderBy = new Element("orderby");
 
		for (int counter = 0; counter < columns.size(); counter++)
			orderBy.addContent((new Element("column")).setAttribute("name",
				 columns.get(counter)));
			
		root.addContent(orderBy);
	}
 
	/**
	 * Static factory method. returns an instance of the requested LoadRequest.
	 *
	 * @return	The requested LoadRequest manager extending this manager.
	 */
	public static LoadRequest loadRequestFactory(String loadType,
												 Connection conn,
												 int instanceId,
												 String technology,
												 String server,
												 String instanceName, List<StatisticsTable> tables) {

		// Any value other than exactly "FULL" (case-sensitive) yields a SimpleLoadRequest; a null
		// load type throws NullPointerException.
		if (loadType.equals("FULL"))
			return new FullLoadRequest(conn, instanceId, technology, server, instanceName, tables);
		else
			return new SimpleLoadRequest(conn, instanceId, technology, server, instanceName, tables); 
	}

	/**
	 * returns the Minimum already loaded timestamp, in order to collect only data above it
	 */
	protected String getMinTimestamp(Connection conn, List<StatisticsTable> tables, String productCode) throws LoaderException {
		// The earliest of the per-table end dates is returned, so a single load covers every
		// table. For example, with 2020-05-01 and 2020-04-01 it returns 2020-04-01.
		String curTimestamp = null;
		String minTimestamp = null;

		// For product code "IS" it always loads from 1970 without reading any table; an empty
		// table list returns null.
		if(productCode.equalsIgnoreCase("IS"))
			return FIRST_DATE;

		for (int i=0; i < tables.size(); i++) {
			StatisticsTable ddmlTable = tables.get(i);
			curTimestamp = getMaxTimestampFromTable(conn, ddmlTable);
			if(null == minTimestamp)   
				minTimestamp = curTimestamp;			 
			else if (Timestamp.valueOf(curTimestamp).before(Timestamp.valueOf(minTimestamp)))
				minTimestamp = curTimestamp;
		}
 
  		return minTimestamp;
	}
   

	/**
	 * 	get the current last loaded timestamp from the requested table: 
	 */
	protected String getMaxTimestampFromTable(Connection conn, StatisticsTable table) throws LoaderException {
	
		String timestampS = null;
		TimeRangeTableManager trtm = null;
    	
		try {	 
			int tableInstance = m_instanceId;
			if(table instanceof EnvironmentTable)
				tableInstance = 0;
     
    		trtm = new TimeRangeTableManager(conn, tableInstance, table.getName(), table.getSummaryLevel());
    		Timestamp timestamp = trtm.getEndDate();
     		// The statement is released before the null check, but only on the success path; if
     		// getEndDate throws, it is not cleared.
     		trtm.clearStatement();
 			if (null == timestamp)
    			return timestampS = FIRST_DATE;
    		else
    			timestampS = timestamp.toString();
     	} catch (Exception e) {
			// Every failure, including runtime exceptions, becomes a LoaderException with the
			// cause kept.
			throw new LoaderException( e.getMessage(), e);
		} 
 
		return timestampS;
    }   
  
  
  /**
   * add parameters attributes to request, as attributes
   * @param params parameters from request
   * @param queriesElement query element to add parameters to
   */
  public static void addParameteresAttributes(Element params,Element queriesElement){
      // Defaults to writing each parameter as an attribute of the target element.
      addParameteresAttributes(params,queriesElement,false);
  }
  
   
  /**
   * add parameters attributes to request
   * @param params parameters from request
   * @param queriesElement query element to add parameters to
   * @param createChilds  true:create simple xml child for each parameter
   *                      false: add values as attributes   
   */
  public static void addParameteresAttributes(Element params,Element queriesElement,boolean createChilds){
      if(params!=null){
	  List<Element> paramsList = XmlUtility.getChildren(params);
	  for(int i=0;i<paramsList.size();i++){
	      Element curr = paramsList.get(i);
	      String paramName = curr.getName();
	      // Identity parameters are excluded, since the request already carries them as predicates
	      // or root attributes.
	      if(!(paramName.equals("INSTANCE_ID") || paramName.equals("USE_DEFAULTS") ||
		   paramName.equals("SERVER")      || paramName.equals("TECHNOLOGY") ||
		   paramName.equals("INSTANCE_NAME"))){
		  String paramValue = curr.getText();
		  if(createChilds){
		      Element paramElem = new Element(paramName);
		      paramElem.setText(paramValue);
		      queriesElement.addContent(paramElem);
		  }
		  else
		      queriesElement.setAttribute(paramName,paramValue);
	      }
	  }	 
      }
  }
        
    public abstract void addCurrRequest(TableFilterTable table, 
										StatisticsTable ddmlTable,
										String loadType, 
										String productCode) throws LoaderException;
    
    public abstract void addCurrRequest(TableFilterTable table, 
										StatisticsTable ddmlTable,
										String loadType,
										String productCode,
										JobGroup jobGroup) throws LoaderException;
    
    protected abstract List<Predicate> getConstPredicateList(Connection conn, StatisticsTable table,String loadType,String productCode)throws LoaderException;
}
