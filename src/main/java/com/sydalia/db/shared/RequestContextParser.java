package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

//****************************************************************************
public final class RequestContextParser
//****************************************************************************
{
	//--------------------------------------------------------------------------
	/* xml sample: 
	
				 <context>
					 <filter>
						 <predicates>
						   	<predicate>
							<column>user</column>
							<predicate-type>eq</predicate-type>
							<value type="String">SYS</value>
						   </predicate> 
						   <predicate>
							<column>type</column>
							<predicate-type>neq</predicate-type>
							<value type="String">SYSTEM</value>
							<predicate-logic>and</predicate-logic>
							</predicate> 
							<predicate>
							<column>name</column>
							<predicate-type>neq</predicate-type>
							<value type="String">SYS</value>
					   	   </predicate>
						 </predicates>	
					 </filter>	
				  <navigation> 
				  	 <predicate>
					 	<column>key</column>
						<predicate-type>eq</predicate-type>
						<value type="String">DETAILS</value> 
				  	 </predicate>
				  </navigation>
				   <time-frame>
						<time-relative-to>-1</time-relative-to>
						<time-offset>
							<days>0</days>
						    <hours>0</hours>
						 	<minutes>0</minutes>
						</time-offset>
						<time-duration>
						 	<days>0</days>
							<hours>1</hours>
						  	<minutes>0</minutes>
					 	</time-duration>
					 	<aggregation>
                            <interval>
                            	<days>0</days>
                            	<hours>0</hours>
                            	<minutes>0</minutes>
                            	<seconds>20</seconds>
                             </interval>
                         </aggregation>
				   </time-frame> 	 
				   <current-entity>USERS</current-entity>
		   </context>
	   --------------------------------------------------------------------------		
	   Filter is used for filtering data.
	   Navigation is used for picking the next entity.
	   A Navigation is a predicate used to filter data on an axis different to 
	   the default one (time).
	   A navigation might be used and consumed by the instance layer 
	   or further down.
	   Navigation is optional.
  	  --------------------------------------------------------------------------
  	  time-frame contains two parts:
  	   time-relative-to - which is the date (or relative date) based on which all 
  	   the other fields are calculated - in our case its set to -1 meaning 1 days
  	   before (a resolution of one day).
  	   time-offset - an offset from the time-relative-to - which to take as a
  	   base for the duration (can be positve or negative).
  	   time-duration - a positve duration from a time - which in the time offset.
  	   Aggregation the aggregration interval (will als def if the table returned 
  	   must be aggregation table or not).
  	  --------------------------------------------------------------------------
  	 */
  	
    //--------------------------------------------------------------------------
    private final RequestTimeFrameParser requestTimeFrameParser;
    private Element requestTreeContext = null;
    private final ArrayList navCondList= new ArrayList(0);
    private final String currentEntity;
    private final String appTierId;
    private final ConditionExpression filterCondsExpression;
    private final ConditionExpression findCondsExpression;
    
	//--------------------------------------exclude column name and value
	private String[] excludeColNameFilter = null;
	private String[] excludeColValueFilter = null;
    
    	
	private final int noDataErrorCode;
	

	/**
	 * filter, time-frame and current-entity must be present, so the getChild calls for them below
	 * do not return null.
	 */
	private static final Set contextMandatoryElementTags = new HashSet(
    Arrays.asList(new String[] 
        {"filter","time-frame", "current-entity"}));
		            
	/**
	 * Each exclude-filter <column> must carry both key and value attributes.
	 */
	private static final Set columnMandatoryAttributeTags = new HashSet(
    Arrays.asList(new String[] 
        {"key", "value"}));
        	

	//--------------------------------------------------------------------------
	public RequestContextParser(Element contextElement, Element requestElement, Logger log)
	{
        // Checked once so that log strings are not built when FINE is off.
        boolean isLogFine = log.isLoggerLevelEnabled(Level.FINE);
        
        if (isLogFine) {
                log.fine("Starting request context parsing.");
        }
              
        XMLUtils.validateElements(contextMandatoryElementTags, contextElement.getChildren());
        	
		Element filterElement = contextElement.getChild("filter"); 
		Element navigationElement = contextElement.getChild("navigation");
		Element timeFrameElement = contextElement.getChild("time-frame"); 
		Element currentEntityElement = contextElement.getChild("current-entity");
		Element appTierIdElement = contextElement.getChild("app-tier-id");
		Element excludeFilterElement = contextElement.getChild("exclude-filter");
		Element findElement = contextElement.getChild("find");
		Element noDataErrorElement = contextElement.getChild("no-data-error");
		
		// Check if context filter is empty or not.
		
		Element condsElement = filterElement.getChild("predicates");
		// A <filter> without <predicates> is parsed as an empty predicate list instead of failing.
		if (condsElement == null) {
			if(isLogFine) 
				log.fine("empty <filter> element, adding dummey predicates...");
			condsElement = new org.jdom.Element("predicates");
		} 
		
		RequestPredicatesParser filterPredsParser = new RequestPredicatesParser(
            condsElement,false,log);
		filterCondsExpression = filterPredsParser.getCondExpression();

		Element findCondsElement;
		if (findElement != null) {
			Element tempCondsElement = findElement.getChild("predicates");
			// if 'find' element is empty create 'preidcates' element vs NullPointerException
			if (tempCondsElement == null) {
				if(isLogFine) 
					log.fine("empty <find> element, adding dummey predicates...");
				findCondsElement = new org.jdom.Element("predicates");
			} 
			else {
				findCondsElement = tempCondsElement;
			}
		} else {
			if(isLogFine) 
				log.fine("empty <find> element, adding dummey predicates...");
			findCondsElement = new org.jdom.Element("predicates");
		}
	
		RequestPredicatesParser findPredsParser = new RequestPredicatesParser(findCondsElement,false,log);
		findCondsExpression = findPredsParser.getCondExpression();
		  
		 
		// Parse navigation if not null.
		if (navigationElement != null) 
		{
			Iterator navCondItr = navigationElement.getChildren("predicate").iterator();

			// getChildren never returns null here, so this check always passes.
			if (navCondItr != null) { // Any navigation conditions to check.
				while ( navCondItr.hasNext()) { // Any more nav cond to check
					Element condElement = (Element) navCondItr.next();
                    if(isLogFine) log.finer("Reading nav condition element " + condElement);

					// Navigation predicates are parsed one at a time with the flag set to true,
					// unlike filter and find.
					RequestPredicateParser predParser = new RequestPredicateParser(condElement,true,log);
					ConditionEntity condEntity = predParser.getConditionEntity();
					navCondList.add(condEntity);
				}
			}
		}
	  
		// Parse time frame.
		requestTimeFrameParser = new RequestTimeFrameParser(timeFrameElement,log);
           
		// Get the current entity.
		currentEntity = currentEntityElement.getText();
		

		// get appTierId optional field
		if (appTierIdElement != null)
			appTierId = appTierIdElement.getText();
		else
			appTierId = "";
		
		
		// parse the exclude 'column' element for name & value
		if (excludeFilterElement != null) {
			List colList = excludeFilterElement.getChildren("column");			
			// Both arrays have the same length and index i pairs a name with its value; they stay
			// null when no exclude-filter is given.
			excludeColNameFilter = new String[colList.size()];
			excludeColValueFilter = new String[colList.size()];
			for (int i = 0; i < colList.size(); i++) {
				Element colElement = (Element) colList.get(i);
				XMLUtils.validateAttributes(columnMandatoryAttributeTags,colElement.getAttributes());
				excludeColNameFilter[i] = colElement.getAttributeValue("key");
				excludeColValueFilter[i] = colElement.getAttributeValue("value");				
			}
		}
		
		// Optional no-data error code, defaults to 110 (no rows returned).
		if (noDataErrorElement != null) 
			noDataErrorCode = Integer.parseInt( noDataErrorElement.getText());
		else
			noDataErrorCode = Constants.ERR_NO_DATA_FOUND;
		
		// Optional; null when no <tree-context> is given.
		requestTreeContext = contextElement.getChild("tree-context");
		
	}
    	
	
	//--------------------------------------------------------------------------
	// Getters.
	//--------------------------------------------------------------------------	
	public ConditionExpression getFilterCondsExpression()
	{
		return filterCondsExpression;
	}
	
	//--------------------------------------------------------------------------
	public ConditionExpression getFindCondsExpression()
	{
		return findCondsExpression;
	}
	
    //--------------------------------------------------------------------------	
	public ArrayList getNavConditions()
    {
		// Returns the live list, so callers can change the parsed navigation conditions.
		return navCondList;
	}
	
	//--------------------------------------------------------------------------
	public String getNavKeysList()
    {  	  	  
		StringBuffer st = new StringBuffer();
		// With no navigation conditions the SQL keyword NULL is returned unquoted, for use in an
		// IN list.
		if (navCondList.size() == 0) return "NULL";
		
     	for (int i=0; i < navCondList.size(); i++)
     	{
     		// Each name is quoted on its own, for example 'A','B'; names are not escaped, so a
     		// quote inside a name breaks the literal.
     		st.append('\'');
     		st.append( ((ConditionEntity) navCondList.get(i)).getName());
     		st.append('\'');
     		if ( (i+1) < navCondList.size())
     			st.append(',');
     	}
	
      	return st.toString();  	  	
    }
  	  	
	//--------------------------------------------------------------------------
	public String getNavKeysString()
    {  	  	  
		StringBuffer st = new StringBuffer();
		// Empty navigation gives an empty SQL string literal.
		if (navCondList.size() == 0) return "''";
		
		// All names go into one quoted string, for example 'A,B', unlike getNavKeysList.
		st.append('\'');     	
		
     	for (int i=0; i < navCondList.size(); i++)
     	{
     		st.append( ((ConditionEntity) navCondList.get(i)).getName());
     		if ( (i+1) < navCondList.size())
     			st.append(',');
     	}

		st.append('\'');     	
      	return st.toString();  	  	
    }
  
	//--------------------------------------------------------------------------
    public RequestTimeFrameParser getTimeFrame()
    {
    	return requestTimeFrameParser;
    }
  
	//--------------------------------------------------------------------------
	public Element getTreeContext()
	{
		return requestTreeContext;
	}
	
 
	//--------------------------------------------------------------------------
	public String getCurrentEntity()
	{
  	   	return currentEntity;
	}
  	
    /**
     * Never null; an empty string when no app-tier-id is given.
     */
    public String getAppTierId()
	{
  	   	return appTierId;
	}
    
	//--------------------------------------------------------------------------
	public String[] getExcludeColNameFilter()
	{
  	   	return excludeColNameFilter;
	}
	
	//--------------------------------------------------------------------------
	public String[] getExcludeColValueFilter()
	{
  	   	return excludeColValueFilter;
	}
	
	public int getNoDataErrorCode() { return noDataErrorCode; }
	
	public int getNoDataErrorCode(int productErrorOffset){
		
		// Only the default code 110 is shifted by the product offset, for example 110 + 1000 =
		// 1110; an explicit no-data-error code is returned unchanged.
		if (noDataErrorCode == Constants.ERR_NO_DATA_FOUND) {
			return noDataErrorCode + productErrorOffset;
		}else{
			return noDataErrorCode;
		}
	}
  	
}
