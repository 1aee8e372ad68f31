package com.sydalia.javaperf.ixp;

import com.sydalia.javaperf.util.StringUtilities;

/**
 * This class is just a simple convenience container used by the filtering mechanism used by survey
 * queries.
 */
public class QueryFilter 
{
	/**
	 * Operator codes are single values; setFilterOperator rejects sums such as 3. A
	 * default-constructed filter holds 0, which is NOT_EQUAL_TO.
	 */
	public static final int NOT_EQUAL_TO = 0;
	
	public static final int EQUAL_TO = 1;
	
	public static final int LESS_THAN = 2;
	
	public static final int LESS_THAN_OR_EQUAL_TO = 4;
	
	public static final int GREATER_THAN = 8;
	
	public static final int GREATER_THAN_OR_EQUAL_TO = 16;
	
	public static final int CONTAINS = 32;
	
	public static final int STARTS_WITH = 64;
	
	public static final int ENDS_WITH = 128;
	
	/**
	 * This is the column of data in which the filter applies to in the class.
	 */
	private SurveyColumnType column;
	
	/**
	 * This is the column result operator filter flag.  This flag values are 
	 * defined in the constants section of this class.
	 */
	private int filterOperator;
	
	/**
	 * This boolean value indicates if the comparison logic is case sensistive or not.
	 */
	private boolean caseSensitive;
	
	/**
	 * The inverse filter indicates if the result of the filter is to be used as is
	 * or if it is to be inverted.
	 */
	private boolean inverseFilter;
	
	/**
	 * This is the value to compare results based on the defined filter operator.
	 */
	private String filterValue;
	
	
	/**
	 * This is the empty constructor created by default for the class.
	 */
	public QueryFilter(){
	}
	
	/**
	 * This constructor takes the filter properties as input for complete setup
	 * of the query filter instances.  All parameters are mandatory.
	 * 
	 * Param: column    The column filtered on in query
	 * Param: operator   The operator applied during the filtering of results
	 * Param: filterValue   The value contained in the column to perform the comparison
	 * Param: caseSensitive   True for comparison logic and false for case insensitive logic
	 */
	public QueryFilter(SurveyColumnType column, int operator, boolean inverse, String filterValue, boolean caseSensitive)
	    throws ParameterException
	{
	    // Column, operator and value are set first, then inverse, then case sensitivity; a bad
	    // operator throws before either flag is set.
	    this(column, operator, inverse, filterValue);
	    this.setCaseSensitive(caseSensitive);
	}
	
	
	/**
	 * This constructor takes the filter properties as input for complete setup
	 * of the query filter instances.  All parameters are mandatory.
	 * 
	 * Param: column    The column filtered on in query
	 * Param: operator   The operator applied during the filtering of results
	 * Param: filterValue   The value contained in the column to perform the comparison
	 */
	public QueryFilter(SurveyColumnType column, int operator, boolean inverse, String filterValue)
	    throws ParameterException
	{
	    this(column, operator, filterValue);
	    this.setInverseFilter(inverse);
	}
	
	
	/**
	 * This constructor takes the filter properties as input for complete setup
	 * of the query filter instances.  All parameters are mandatory.
	 * 
	 * Param: column    The column filtered on in query
	 * Param: operator   The operator applied during the filtering of results
	 * Param: filterValue   The value contained in the column to perform the comparison
	 */
	public QueryFilter(SurveyColumnType column, int operator, String filterValue)
		throws ParameterException
	{
		this();
		this.setColumn(column);
		this.setFilterOperator(operator);
		this.setFilterValue(filterValue);
	}
	
	/**
	 * This method sets the case sensitive flag.  If true, then string comparisons
	 * will be case sensitive, ELSE, the string comparison will be case insensitive.
	 */
	public void setCaseSensitive(boolean caseSensitive)
	{
	    this.caseSensitive = caseSensitive;
	}
	
	/**
	 * This method returns if the comparision logic is case sensitive or not.  A boolean value
	 * of true indicates a case sensitive filter, else the filter is case insensitive.
	 */
	public boolean isCaseSensitive()
	{
	    return this.caseSensitive;
	}
	
	/**
	 * This method sets the filter column.
	 */
	public void setColumn(SurveyColumnType column)
	{
		this.column = column;
	}
	
	/**
	 * This method returns the filter column.
	 */
	public SurveyColumnType getColumn()
	{
		return this.column;
	}
	
	/**
	 * This method sets the filter operator value for the survey query result set.
	 */
	public void setFilterOperator(int op)
	throws ParameterException
	{
		// Only one listed code is accepted; combined bit values are rejected.
		if(op == NOT_EQUAL_TO || op == EQUAL_TO || op == LESS_THAN || op == LESS_THAN_OR_EQUAL_TO ||
		   op == GREATER_THAN || op == GREATER_THAN_OR_EQUAL_TO || op == CONTAINS || op == STARTS_WITH || op == ENDS_WITH)
		{
			//  the supplied operator is acceptable, else
			//  an exceptio is thrown to maintain the preconditions.
			this.filterOperator = op;
		}
		else
		{
			throw new ParameterException("The operator is not in set of acceptable set");
		}
	}
	
	/**
	 * This method returns the filter operator for the given column of data
	 * in the query result.
	 */
	public int getFilterOperator()
	{
		return this.filterOperator;
	}

	/**
	 * This method sets the filter value.  It's not necessary to be a numeric value.
	 */
	public void setFilterValue(String value)
	{
		this.filterValue = value;
	}
	
	/**
	 * This method returns the filter value used in the comparison of the compared result value.
	 */
	public String getFilterValue()
	{
		return this.filterValue;
	}
	
	/**
	 * This method sets the inverse filter flag.
	 */
	public void setInverseFilter(boolean inverseFilter)
	{
	    this.inverseFilter = inverseFilter;
	}
	
	/**
	 * This method returns the flag indicating if the results should be inverted.
	 */
	public boolean isInverseFilter()
	{
	    return this.inverseFilter;
	}
	
	/**
	 * This method applies the filter defined within this instance and integer value and
	 * returns True if the filter value applied against the source value matches the filter
	 * operator.
	 * 
	 * Param: result  This is the result value evaluated with the filter logic.
	 * 
	 * returns: true if the logical condition holds true based on the filter operator setting.
	 */
	public boolean applyFilter(int result)
	{
		int myValue;
		
		try
		{
			// A null or non-numeric value makes every operator return false, including
			// NOT_EQUAL_TO.
			myValue = Integer.parseInt(this.getFilterValue());
		}
		catch(NumberFormatException nfe)
		{
			return false;
		}
		
		//	now we can finally start investigating the comparison.
		boolean applies = false;
		int op = this.getFilterOperator();
		
		// CONTAINS, STARTS_WITH and ENDS_WITH never match numbers, and the inverse flag is not
		// applied in this overload.
		switch(op)
		{
		    case NOT_EQUAL_TO:
		    	applies = (result != myValue);
		    	break;
		    case EQUAL_TO:
		    	applies = (result == myValue);
		    	break;
		    case LESS_THAN:
		    	applies = (result < myValue);
		    	break;
		    case LESS_THAN_OR_EQUAL_TO:
		    	applies = (result <= myValue);
		    	break;
		    case GREATER_THAN:
		    	applies = (result > myValue);
		    	break;
		    case GREATER_THAN_OR_EQUAL_TO:
		    	applies = (result >= myValue);
		    	break;
		    default:
		    	applies = false;
		}
		
		return applies;
	}
	
	/**
	 * This method applies the filter defined within this instance and boolean value and
	 * returns True if the filter value applied against the source value matches the filter
	 * operator.
	 * 
	 * Param: result  This is the result value evaluated with the filter logic.
	 * 
	 * returns: true if the logical condition holds true based on the filter operator setting.
	 */
	public boolean applyFilter(boolean result)
	{
		// Only "true", in any case, parses as true; null or any other text is false.
		boolean myValue = Boolean.valueOf(this.getFilterValue()).booleanValue();
		
		//	now we can finally start investigating the comparison.
		boolean applies = false;
		int op = this.getFilterOperator();
		
		// Only equality operators apply to booleans, and the inverse flag is not applied here.
		switch(op)
		{
		    case NOT_EQUAL_TO:
		    	applies = (result != myValue);
		    	break;
		    case EQUAL_TO:
		    	applies = (result == myValue);
		    	break;
		    default:
		    	applies = false;
		}
		
		return applies;
	}	

	/**
	 * This method applies the filter defined within this instance and long value and
	 * returns True if the filter value applied against the source value matches the filter
	 * operator.
	 * 
	 * Param: result  This is the result value evaluated with the filter logic.
	 * 
	 * returns: true if the logical condition holds true based on the filter operator setting.
	 */
	public boolean applyFilter(long result)
	{
		long myValue;
		
		try
		{
			// A null or non-numeric value makes every operator return false.
			myValue = Long.parseLong(this.getFilterValue());
		}
		catch(NumberFormatException nfe)
		{
			return false;
		}
		
		//	now we can finally start investigating the comparison.
		boolean applies = false;
		int op = this.getFilterOperator();
		
		// Same operator rules as the int overload, with no inversion.
		switch(op)
		{
		    case NOT_EQUAL_TO:
		    	applies = (result != myValue);
		    	break;
		    case EQUAL_TO:
		    	applies = (result == myValue);
		    	break;
		    case LESS_THAN:
		    	applies = (result < myValue);
		    	break;
		    case LESS_THAN_OR_EQUAL_TO:
		    	applies = (result <= myValue);
		    	break;
		    case GREATER_THAN:
		    	applies = (result > myValue);
		    	break;
		    case GREATER_THAN_OR_EQUAL_TO:
		    	applies = (result >= myValue);
		    	break;
		    default:
		    	applies = false;
		}
		
		return applies;
	}
	
	/**
	 * This method applies the filter defined within this instance and string value and
	 * returns True if the filter value applied against the source value matches the filter
	 * operator.
	 * 
	 * Param: result  This is the result value evaluated with the filter logic.
	 * 
	 * returns: true if the logical condition holds true based on the filter operator setting.
	 */
	public boolean applyFilter(String result)
	{
		String myValue = this.getFilterValue();
		
		//	now we can finally start investigating the comparison.
		boolean applies = false;
		int op = this.getFilterOperator();
		
		switch(op)
		{
		    case NOT_EQUAL_TO:
			    applies = (this.isCaseSensitive() == true) ? !result.equals(myValue) : !result.equalsIgnoreCase(myValue);
		    	break;
		    case EQUAL_TO:
		    	applies = (this.isCaseSensitive() == true) ? result.equals(myValue) : result.equalsIgnoreCase(myValue);
		    	break;
		    case CONTAINS:
		    	// Without case sensitivity, both sides are lowered with StringUtilities before the
		    	// substring test.
		    	applies = (this.isCaseSensitive() == true) ? result.indexOf(myValue) != -1 : StringUtilities.lower(result).indexOf(StringUtilities.lower(myValue)) != -1;
		    	break;
		    case STARTS_WITH:
		    	applies = (this.isCaseSensitive() == true) ? result.startsWith(myValue) : StringUtilities.lower(result).startsWith(StringUtilities.lower(myValue));
		    	break;
		    case ENDS_WITH:
		    	applies = (this.isCaseSensitive() == true) ? result.endsWith(myValue) : StringUtilities.lower(result).endsWith(StringUtilities.lower(myValue));
		    	break;
		    default:
		    	//  unsupported operators never match, regardless of the inverse flag
		    	return false;
		}
				
		//  handle the appropriate inverse flag to the filter value returned.
		if(this.inverseFilter == true)
		{
			// Inversion applies only to the five string operators; unsupported ones have already
			// returned false.
			applies = !applies;
		}
		
		return applies;
	}
	
	/**
	 * This overridden method returns a formatted string describing the query filter
	 * values defined within this instance.
	 */
	public String toString()
	{
	    StringBuffer result = new StringBuffer(this.getClass().getName());
	    result.append("{ column=");
	    result.append(this.getColumn().name);
	    result.append("; operator=");
	    
	    // An operator code outside this list appends nothing after "operator=".
	    switch(this.getFilterOperator())
	    {
	        case NOT_EQUAL_TO: 
	        	result.append("NOT_EQUAL_TO");
	        	break;
	    
	        case EQUAL_TO:
	        	result.append("EQUAL_TO");
	        	break;
	        	
	        case LESS_THAN:
	        	result.append("LESS_THAN");
	        	break;
	        	
	        case LESS_THAN_OR_EQUAL_TO:
	        	result.append("LESS_THAN_OR_EQUAL_TO");
	        	break;
	        	
	        case GREATER_THAN:
	        	result.append("GREATER_THAN");
	        	break;
	        	
	        case GREATER_THAN_OR_EQUAL_TO:
	        	result.append("GREATER_THAN_OR_EQUAL_TO");
	        	break;
	        	
	        case CONTAINS:
	        	result.append("CONTAINS");
	        	break;
	        	
	        case STARTS_WITH:
	        	result.append("STARTS_WITH");
	        	break;
	        	
	        case ENDS_WITH:
	        	result.append("ENDS_WITH");
	        	break;
	    }
	    
	    result.append("; value=");
	    result.append(this.getFilterValue());
	    result.append("; isCaseSensitive=");
	    result.append(this.isCaseSensitive());
	    result.append("; isInverse=");
	    result.append(this.isInverseFilter());
	    result.append(" }");
	    
	    return result.toString();
	}
	
}
