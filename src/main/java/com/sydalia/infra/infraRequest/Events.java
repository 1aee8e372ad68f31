/*
 * Builds the event list reply. perform first, when a latest-date child is present, runs
 * IsReloadEvent to read a reload flag; it then turns the request's children into query parameters
 * and runs getEventList from in_events.xml on the "pw" database, adding the flag to the result's
 * rowset-info. The parameter building resets the shared m_parameters through initFilter and offers
 * each child to every filter and sort setter. setRequest must have been called before perform.
 */
package com.sydalia.infra.infraRequest;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.Iterator;

import org.jdom.Element;

public class Events extends AbsRequestHolder implements Access
	{
	public final static String PRODUCT = "product" ;
	public final static String AGENT = "agent" ;
	public final static String INSTANCE = "instance" ;
	public final static String SERVER = "server" ;
	public final static String LEVEL = "level" ;
	public final static String NUMBER_OF_RECORDS = "number-of-records" ;
	
	private final static String SERVER_FILTER = "~server-filter~";
	private final static String INSTANCE_FILTER = "~instance-filter~";
	private final static String AGENT_FILTER = "~agent-filter~";
	private final static String TECHNOLOGY_FILTER = "~technlology-filter~";
	private final static String PRODUCT_FILTER = "~product-filter~";
	private final static String TEXT_FILTER = "~text-filter~";
	private final static String LEVEL_FILTER = "~level-filter~";
	private final static String RESOURCE_FILTER = "~resource-filter~";
	private final static String FROM_DATE_FILTER = "~from-date-filter~";
	private final static String ID_FILTER = "~id-filter~";
	private final static String ORDER_BY = "order-by";
	
	
	/**
	 * Replaced on each parameter build by initFilter; m_orderBy and m_orderDirection aren't reset
	 * there, so they keep values from an earlier call on the same instance.
	 */
	private Parameters m_parameters = null;
	private String m_orderBy = null;
	private String m_orderDirection = null;

	
	/**
	 * Always returns false, without looking at the request.
	 */
	public boolean checkAccess() {
		
		return false;
	}

	public Element perform() throws PssInternalException  {
		super.perform() ;
		
		Element response = new Element("rowsets");
		Element tmpResponse = null ;
		// Stays "0" unless a latest-date child leads to a row with a RELOAD column; this becomes
		// the text of the reload-rows element.
		String isReload = "0";

		try {
			
			if(m_request.getChild("latest-date") != null &&
			   m_request.getChild("latest-date").getTextTrim()!= "" ){
				
				Parameters htmp = new Parameters();
				htmp.setParameter( "latest-date", m_request.getChild("latest-date").getText().trim());
				
				tmpResponse = DBUtils.performQuery( htmp, "in_events.xml", "IsReloadEvent" ,"pw" ) ;
				// Detached from its Document so the element can be used on its own; JDOM won't add
				// an element that already has a parent elsewhere.
				tmpResponse.detach();
				
				Element rowset = tmpResponse.getChild("rowset");
				
				if( rowset != null )
					{
					rowset.removeAttribute("id");
					
					if( rowset.getChild("row") != null ){
						isReload = rowset.getChild("row").getChild("RELOAD").getTextTrim() ;
					}
				}
				
			}
				
			Parameters ht = this.buildDbVarsForGetEventList();
					
			response = DBUtils.performQuery( ht, "in_events.xml", "getEventList" ,"pw" ) ;
			response.detach();
			
			Element rowset = response.getChild("rowset");
			
			if( rowset != null ){
				rowset.removeAttribute("id");
			 	Element rowsetInfoChild = rowset.getChild("rowset-info");
			 	Element reloadElement = new  Element("reload-rows");
			 	reloadElement.setText(isReload);
			 	// The flag travels inside rowset-info, e.g. reload-rows holding "1" when the first
			 	// IsReloadEvent row had RELOAD 1.
			 	rowsetInfoChild.addContent(reloadElement);				
			}
			
			logger.log(Level.FINE,"-1", "response is",
					new Object[] { response, ht } );

			return response;
		}
		catch(Exception ex) {
			// Any failure, such as a non-numeric count, a rejected sort or filter value, or a
			// missing to-event-date, ends here, and the caller gets an error element instead of an
			// exception.
			logger.log(Level.WARNING,"1000109", "Can't complete events", null , ex );			
			return InfraDBUtils.getErrorElement("11575", "Can't complete events" );
		}
			
		
	
		
	}
	
	/**
	 * Each child of the request is offered to every setter, and a setter acts only when the
	 * child's name matches, ignoring case. The result holds every filter key, the paging values,
	 * ~rownum~ and order-by, plus ~hint~ when both sort and sort-direction were given.
	 */
	private Parameters buildDbVarsForGetEventList() throws Exception
		{
		
		Element elTmp = null ;
		int fetchRows = 0;
		int pages = 0;
		int rowNum = 0;
		
		// Must run first, since it replaces m_parameters with the defaults and drops filters from
		// an earlier call.
		this.initFilter();
		
		// Only the level, server, instance, agent, technology, text, product and id filters turn
		// this on; from-event-date and the sort do not. The flag only chooses the hint for a date
		// sort.
		boolean isFilterOn = false ; // assume that filter is off 
		Iterator it = m_request.getChildren().iterator();
		while( it.hasNext() )
		{
			elTmp = (Element) it.next();
			
			if(elTmp.getName().equalsIgnoreCase("to-event-date")){
				m_parameters.setParameter("to-event-date",  elTmp.getText().trim() );
			}
		
			if( elTmp.getName().equalsIgnoreCase("number-of-records")){
				m_parameters.setParameter("number-of-records",  elTmp.getText().trim() );
				fetchRows = Integer.parseInt(elTmp.getText().trim()) ;
			}
			
			if(elTmp.getName().equalsIgnoreCase("page-number")){
				m_parameters.setParameter("page-number",  elTmp.getText().trim() );
				pages = Integer.parseInt(elTmp.getText().trim()) ;
			}
				
				isFilterOn |= this.setLevelFilter( elTmp.getName(), elTmp.getText().trim() ); 
				isFilterOn |= this.setServerFilter( elTmp.getName(), elTmp.getText().trim());
				isFilterOn |= this.setInstanceFilter( elTmp.getName(), elTmp.getText().trim());
				isFilterOn |= this.setAgentFilter( elTmp.getName(), elTmp.getText().trim());
				isFilterOn |= this.setTechnologyFilter( elTmp.getName(), elTmp.getText().trim());
				isFilterOn |= this.setTextFilter( elTmp.getName(), elTmp.getText().trim());
				isFilterOn |= this.setProductFilter( elTmp.getName(), elTmp.getText().trim());
				isFilterOn |= this.setIdFilter( elTmp.getName(), elTmp.getText().trim());
				this.setFromDateFilter( elTmp.getName(), elTmp.getText().trim());
				this.setOrder( elTmp.getName(), elTmp.getText().trim());
				this.setOrderDirection( elTmp.getName(), elTmp.getText().trim());
				
			
		}
			
		// Covers every row up to the end of the requested page: page-number 2 and
		// number-of-records 20 give ~rownum~ (2+1)*20 = 60; with neither child it is 0.
		rowNum= (pages + 1 ) * fetchRows;		
		m_parameters.setParameter("~rownum~",   String.valueOf( rowNum  ) );

		if( m_parameters.getParameterValue("to-event-date", false) == null){
			throw new InfraException( null,"to-event-date missing" );
		}
			
		// The sort applies only when both sort and sort-direction were given; otherwise the
		// DATE_AND_TIME descending default stands and no ~hint~ is set.
		if( m_orderBy != null && m_orderDirection != null){
			
			if(! m_orderBy.equalsIgnoreCase("DATE_AND_TIME") ){
				// Other columns get DATE_AND_TIME descending as a second key, e.g. sort NAME with
				// asc orders by NAME asc, then DATE_AND_TIME desc.
				m_parameters.setParameter("order-by", m_orderBy + " " + m_orderDirection + " " + ",DATE_AND_TIME desc  " + " " );
				m_parameters.setParameter("~hint~", "/* none */" );
			}
				
			else{ // when the sort by is by date and time, check if filter was added
				// For a DATE_AND_TIME sort the order-by keeps its descending default whatever the
				// direction; only the hint changes.
				if( ! isFilterOn ){
					// no filter is on: use the query hint from the registry
					String hint = "/* none */";
					hint = QuickRegistry.getValue("/registry/products/infrastructure/events/settings/events-oracle-query-hint");
					
					m_parameters.setParameter("~hint~", hint  );
				}
				else{
					m_parameters.setParameter("~hint~", "/* none */" );
				}
			}
			
		} // end of if
			
		return m_parameters;
	}
	
	
	/**
	 * Every filter starts as " 1 = 1 ", a condition true for every row, so a filter the request
	 * doesn't set leaves the results unrestricted.
	 */
	private void initFilter() throws PssInternalException{
		
		m_parameters = new Parameters();
		
		m_parameters.setParameter("~level-filter~", " 1 = 1 ");
		m_parameters.setParameter("~server-filter~", " 1 = 1 ");
		m_parameters.setParameter("~instance-filter~", " 1 = 1 ");
		m_parameters.setParameter("~agent-filter~", " 1 = 1 ");
		m_parameters.setParameter("~technlology-filter~", " 1 = 1 ");
		m_parameters.setParameter("~text-filter~", " 1 = 1 ");
		m_parameters.setParameter("~product-filter~", " 1 = 1 ");
		m_parameters.setParameter("~from-date-filter~", " 1 = 1 ");
		m_parameters.setParameter("~resource-filter~", " 1 = 1 ");
		m_parameters.setParameter("~id-filter~", " 1 = 1 ");
		m_parameters.setParameter("order-by","  DATE_AND_TIME  desc  ");
		
	}
	
	private void setOrder(String element , String value){
		
		// The column must look like an identifier, a letter or underscore followed by letters,
		// digits, underscores, dots, $ or #: "DATE_AND_TIME" passes, "a b" throws.
		if( element.equalsIgnoreCase("sort")  && ( value != "") ) {
			if( ! value.matches("[A-Za-z_][A-Za-z0-9_.$#]*") )
				throw new IllegalArgumentException("Invalid sort column: " + value);
			m_orderBy = value;
		}
	
	}
	
	private void setOrderDirection(String element , String value){
		
		if( element.equalsIgnoreCase("sort-direction")  && ( value != "") ) {
			if( ! value.equalsIgnoreCase("asc") && ! value.equalsIgnoreCase("desc") )
				throw new IllegalArgumentException("Invalid sort direction: " + value);
			m_orderDirection = value;
		}
	
	}
	
	private boolean setLevelFilter( String element , String value ) throws PssInternalException
	{
		// A list such as "2, 5" becomes "INED_LEVEL in( 2,5)"; one item that fails numericLiteral
		// fails the whole request.
		if( element.equalsIgnoreCase("level") && (value != "") ){
			StringBuilder levels = new StringBuilder();
			for (String level : value.split(",")) {
				if (levels.length() > 0)
					levels.append(",");
				levels.append(numericLiteral(level));
			}
			m_parameters.setParameter(LEVEL_FILTER, "INED_LEVEL in( " + levels + ")" )  ;
			return true;
		}
		return false; // report not 'ON'
	}
	
	 private boolean setServerFilter( String element , String value ) throws PssInternalException
		{
	    	
	    	if( element.equalsIgnoreCase("server") && (value != "") ){
				// Single quotes are doubled, so it's becomes 'it''s' inside the SQL string; the
				// instance, agent, technology, text and product filters do the same.
				m_parameters.setParameter(SERVER_FILTER, "REPORTSERVER.INSM_NAME = '" +  value.replace("'", "''") + "'" )  ;
				return true;
	    	}
			return false;
		}
	 
	private boolean setInstanceFilter( String element , String value ) throws PssInternalException
		{
			
			if( element.equalsIgnoreCase("instance") && (value != "") ) {
				m_parameters.setParameter(INSTANCE_FILTER, "INED_INCE_NAME = '" +  value.replace("'", "''") + "'" )  ;
				return true;
			}
			return false;
			
		}
	
	private boolean setAgentFilter( String element , String value ) throws PssInternalException
		{
			
			if( element.equalsIgnoreCase("agent") && (value != "") ){
				m_parameters.setParameter(AGENT_FILTER, "INED_INIT_CODE = '" +  value.replace("'", "''") + "'" )  ;	
				return true;
			}
			return false;
		}
	
	private boolean setIdFilter( String element , String value ) throws PssInternalException
		{
			
			if( element.equalsIgnoreCase("id") && (value != "") ){
				m_parameters.setParameter(ID_FILTER, "INED_RESOURCE_ID = " +  numericLiteral(value)  )  ;		
				return true;
			}
			return false;
		}
	
	private boolean setTechnologyFilter( String element , String value ) throws PssInternalException
		{
			
			if( element.equalsIgnoreCase("technology") && (value != "")  ){
				m_parameters.setParameter(TECHNOLOGY_FILTER, "INED_INTE_CODE = '" +  value.replace("'", "''") + "'" )  ;
				return true;
			}
			return false;
		}
	
	private boolean setTextFilter( String element , String value ) throws PssInternalException
		{
			
			if( element.equalsIgnoreCase("event-text") && (value != "") ){
				m_parameters.setParameter(TEXT_FILTER, "INET_STRING_VALUE like '%" +  value.replace("'", "''") + "%'" )  ;				
				return true;
			}
			return false;
		}
	
	private boolean setProductFilter( String element , String value ) throws PssInternalException
		{
			
			if( element.equalsIgnoreCase("product") && (value != "") ){
				m_parameters.setParameter(PRODUCT_FILTER, "INED_INPR_CODE = '" +  value.replace("'", "''") + "'" )  ;	
				return true;
			}
			return false;
		}
	
	/**
	 * Sets no flag, so a date bound alone still lets the registry hint apply to a date sort.
	 */
	private void  setFromDateFilter( String element , String value ) throws PssInternalException
		{
			
			if( element.equalsIgnoreCase("from-event-date") && (value != "") ){
				m_parameters.setParameter(FROM_DATE_FILTER, "INED_I3_CREATE_TIME  >=  " + numericLiteral(value)   )  ;			
			}
			
		}
	
	/**
	 * After trimming it accepts an optional minus, digits and an optional fraction: " 42 " gives
	 * "42" and "-1.5" passes, while "1e3", an empty value or "0x10" throw
	 * IllegalArgumentException.
	 */
	private static String numericLiteral(String value)
		{
			String trimmed = value.trim();
			if( ! trimmed.matches("-?\\d+(\\.\\d+)?") )
				throw new IllegalArgumentException("Invalid numeric value: " + value);
			return trimmed;
		}
}
