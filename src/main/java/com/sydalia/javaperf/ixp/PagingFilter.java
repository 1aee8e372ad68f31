package com.sydalia.javaperf.ixp;

import com.sydalia.javaperf.ixp.interfaces.ISurveyData;
import com.sydalia.javaperf.ixp.interfaces.ISurveyQueryResult;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is a convenience wrapper for the paging filter associated with survey queries.
 * These flags represent the subset of results the query should return in the response.
 */
public class PagingFilter 
{
	/**
	 * This is the starting index in which results should be returned.  The first index (i.e. '1') 
	 * indicates the query should return results from the very beginning.
	 */
	private int resultStartIndex;
	
	/**
	 * This value indicates the maximum number of results that should be returned from the query.
	 */
	private int maxResultsToReturn;
	
	/**
	 * This instance used for logging output.
	 */
	private Trace trace = Trace.getInstance(PagingFilter.class);
	
	/**
	 * Constructor that takes no parameters.  It uses the setter methods to configure the 
	 * state of the object.
	 */
	public PagingFilter()
	{
	}
	
	/**
	 * Constructor that takes the instance parameters to define the state of the object.
	 * 
	 * Param: start  This is the starting index indicating where results should be returned.
	 * Param: limit  This is the limit of the results to return.
	 */
	public PagingFilter(int start, int limit)
		throws ParameterException
	{
		// The start index is validated first, so a bad start throws before the limit is ever
		// checked.
		this();
		this.setResultStartIndex(start);
		this.setMaxResultsToReturn(limit);
	}
	
	/**
	 * This method sets the maximum number of results the paging filter should return.
	 * 
	 * Param: maxResultsToReturn Is the maximum number of results, zero or greater.
	 */
	public void setMaxResultsToReturn(int maxResultsToReturn)
	throws ParameterException
	{
		// Zero is accepted as a limit.
		if(maxResultsToReturn >= 0){
			this.maxResultsToReturn = maxResultsToReturn;
		}else{
			throw new ParameterException("The maxResultsToReturn nust be zero or greater");
		}
	}
	
	/**
	 * This method returns the maximum number of results to return.
	 */
	public int getMaxResultsToReturn()
	{
		return this.maxResultsToReturn;
	}
	
	/**
	 * This method sets the starting index where the paging filter should result the results.
	 * 
	 * Param: startIndex Is the starting index for paging in the results.
	 */
	public void setResultStartIndex(int startIndex)
	throws ParameterException
	{
		// The start index is 1-based, so 1 means the first result and zero is rejected.
		if(startIndex > 0){
			this.resultStartIndex = startIndex;
		}else{
			throw new ParameterException("The start index must be greater than zero");
		}
	}
	
	/**
	 * This method returns the paging index result.
	 */
	public int getResultStartIndex()
	{
		return this.resultStartIndex;
	}
	
	/**
	 * This method will apply the paging parameters defined in this object to the survey
	 * result given.
	 */
	public void applyFilter(ISurveyQueryResult result){
		
		
		//  Convert the list of child rows to a simple list for determining the sub-set we'll return.
		List indexedChildren = indexChildren(result.getResults());
		
		
		//  determine what the source data should be filtered in some capacity
		if(this.getResultStartIndex() > indexedChildren.size() || this.getMaxResultsToReturn() == 0){
			//  in this case, there are more interested in seeing results beyond what's 
			//  available so return an empty list (NOTE - at this point we'll have to trust the total count).
			int totalCount = indexedChildren.size();
			// When the start is past the last leaf or the limit is zero, the page is empty but the
			// total leaf count is still reported.
			List emptyResults = new ArrayList();
			
			//  dump the data
			result.setResults(emptyResults);
            
			//  now initialize the paging properties
			result.setStartResultIndex(this.getResultStartIndex());
            result.setTotalResultCount(totalCount);
		}
		else 
		{
			//  in this case, the index requested is within an appropriate range and perform
			//  some the grossly unscalable code to filter on the right set.
			int total = indexedChildren.size();
			// Converts to 0-based positions. With start 11 and max 10, start becomes 10 and end
			// becomes 19; if there are 15 leaves, end is clamped to 14.
			int start = this.getResultStartIndex() - 1;
			int end = (this.getMaxResultsToReturn() + start) - 1;
			
			//  if <end> is past the indexes available, then let's move the index to the end instead.
			if(end >= total)
			{
				end = total - 1;
			}
			
			//  now we need to figure out the index of the first parent
            ISurveyData startData = (ISurveyData)indexedChildren.get(start);
            // These positions index the flattened list of leaves, not the top-level rows.
            ISurveyData endData = (ISurveyData)indexedChildren.get(end);
            
            //  determine the top level parent for each of the child data objects retrieved earlier
            ISurveyData startParent = this.findMyParent(startData);
            // The page keeps whole top-level rows, from the row that holds the first leaf to the
            // row that holds the last leaf.
            ISurveyData endParent = this.findMyParent(endData);
            
            //  now we have to depend on the equals methods to determine the positioning of the data elements
            int startParentIndex = result.getResults().indexOf(startParent);
            // Adding 1 turns the end into the exclusive bound that subList expects.
            int endParentIndex = result.getResults().indexOf(endParent) + 1;
            
            //  now we actually update the result series to reflect the correct set of results
            if(startParentIndex > -1 && endParentIndex >= startParentIndex){
            	//create result list
            	List choppedResult = result.getResults().subList(startParentIndex, endParentIndex);
            	// subList returns a view backed by the original results list, not a copy.
            	result.setResults(choppedResult);
            }else{
            	//  in this case, the parent can't bofound properly so something went wrong, log a message
            	//  and leave the result set unchanged
            	trace.log(TraceLevel.INFO, "Either the start parent or endparent was NOT found in the list");
            	trace.log(TraceLevel.INFO, "   StartData = " + startData);
               	trace.log(TraceLevel.INFO, "   startParent = " + startParent);
            	trace.log(TraceLevel.INFO, "   startParentIndex = " + startParentIndex);
            	trace.log(TraceLevel.INFO, "   EndData = " + endData);
            	trace.log(TraceLevel.INFO, "   endParent = " + endParent);
            	trace.log(TraceLevel.INFO, "   endParentIndex = " + endParentIndex);
            }
            
            //  now we need to walk upwards and left/right-shift the lists based
            //  on where the terminal elements start and end ranges are located as we walk upwards
            //  in the hierarchy.
            this.leftShiftLists(startData);
            // Left shift runs before right shift. When both leaves share a parent, the right shift
            // looks up the end leaf in the list the left shift has already trimmed.
            this.rightShiftLists(endData);
            
            result.setStartResultIndex(this.getResultStartIndex());
            // The total counts leaves, not top-level rows.
            result.setTotalResultCount(total);
		}
	}
	
	/**
	 * This method will convert the list full of survey data objects to a single flattened set of
	 * items that can be iterated over as the for the paging algorithm used in this class.
	 */
	public static List indexChildren(List data)
	{
		// Holds leaves only, in depth-first order, and this order is what the page positions refer
		// to.
		List result = new ArrayList();
		
        Iterator iter = data.iterator();
        while(iter.hasNext())
        {
        	ISurveyData item = (ISurveyData)iter.next();
        	indexChildren(result, item);
        }
        
        return result;
	}
	
	/**
	 * This method overrides the toString() method to return a formatted string describing the 
	 * filter instance.
	 */
	public String toString()
	{
	    StringBuffer result = new StringBuffer(this.getClass().getName());
	    result.append("{ startIndex=");
	    result.append(this.getResultStartIndex());
	    result.append("; maxResults=");
	    result.append(this.getMaxResultsToReturn());
	    result.append(" }");
	    
	    return result.toString();
	}
	
	
	//***********************************************************************************************
	//*****************************  PRIVATE METHODS FOR SUPPORT  *************************************
	//***********************************************************************************************

	
	/**
	 * This is recursive method used to iterate up to the root node containing the given child.
	 */
	private ISurveyData findMyParent(ISurveyData child)
	{
		if(child.getParent() != null)
		{
			// Recursion depth equals the depth of the tree.
			return this.findMyParent(child.getParent());
		}
		else
		{
			return child;
		}
	}
	
	
   /**
    * This method will add the data element to the list based on the data object is a leaf or parent node
    * and being added to the array list of nodes.
    */
    private static void indexChildren(List data, ISurveyData item)
    {
    	// A node with children contributes only its leaves, never itself.
    	if(item.hasChildren() == true)
    	{
    		List list = item.getChildren();
    		indexChildren(data, list);
    	}
    	else
    	{
    		data.add(item);
    	}
    }
	

	/**
	 * This method is another recursive method used to iterate through the list structures formulating
	 * an index of the entries found in the individual nodes.
	 */
    private static void indexChildren(List idx, List list)
    {
    	Iterator iter = list.iterator();
    	while(iter.hasNext())
    	{
    		ISurveyData data = (ISurveyData)iter.next();
    		indexChildren(idx, data);
    	}
    }
    
    /**
     * This method will traverse the linked nodes to the root node and will update child lists along the way
     * to from a grouping of data matching the correct record set.
     */
    private void leftShiftLists(ISurveyData data)
    {
    	if(data != null && data.getParent() != null)
    	{
    		List list = data.getParent().getChildren();
    		
    		if(list != null && list.size() > 0)
    		{
    			int myIndex = list.indexOf(data);
    			
    			if(myIndex > -1)
	    		{
    				// Keeps this node and the siblings after it, as a view of the parent's list.
    				data.getParent().setChildren(list.subList(myIndex, list.size()));	
	    		}
    		}
    		
    		// Continues up to the root so that every ancestor's list starts at this branch.
    		this.leftShiftLists(data.getParent());
    	}
    }
    
    
    /**
     * This method will traverse the linked nodes to the root node and will update child lists along the way
     * to from a grouping of data matching the correct record set.
     */
    private void rightShiftLists(ISurveyData data)
    {
    	if(data != null && data.getParent() != null)
    	{
    		List list = data.getParent().getChildren();
    		
    		if(list != null && list.size() > 0)
    		{
    			int myIndex = list.indexOf(data);
    			
    			if(myIndex > -1)
	    		{
    				// Keeps the siblings up to and including this node, as a view of the parent's
    				// list.
    				data.getParent().setChildren(list.subList(0, myIndex + 1));
	    		}
    		}
    		
    		this.rightShiftLists(data.getParent());
    	}
    }
}
