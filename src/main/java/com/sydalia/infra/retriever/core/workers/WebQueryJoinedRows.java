package com.sydalia.infra.retriever.core.workers;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.PwDbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * Pivots rows from (UNIT_TIME, joined value, REQUESTS) into one row per time unit, with one column
 * per joined value.
 */
public abstract class WebQueryJoinedRows   extends WebQuery
{
    /*
     *           constants
     */
    
    public static final String REQUESTS     = "REQUESTS"; 

    /*
     *            this is joined column we are going to change by headlines in XML
     */
    abstract protected String getJoinedColumn();

    /*
     *          do work
     */
    @Override
    protected void doWorkInternal() throws PssInternalException
    {
        // get parameters to query
        PwDbResultSetQuery query     = produceQuery();
        
        // Rows are freed here rather than in printResult, because these rows are printed from a
        // copied list.
        try
        {
            // analyze results
            analyzeQueryResult(query);
        }
        finally
        {
            query.free();
        }
    }

    /*
     *          go over rows, take copy of them and collect all joined values
     *          finally construct new  result and print
     */
    private void analyzeQueryResult(PwDbResultSetQuery query) throws PssInternalException
    {
        // we will keep all joined values, like all platforms or all browsers
        HashSet<String>  allJoins     = new HashSet<String>();

        // keep the recordset in another list, we may want to return to it later
        LinkedList<Parameters>  rows  = new LinkedList<Parameters>();
        
        // All rows are read first, so every joined value is known before any output row is built.
        while (true)
        {
            // get next row
            Parameters row              = query.getNextRow();
            
            // break out of the loop when finished
            if(row == null)
            { 
                // With no rows, an empty "rowset" is still printed.
                break; 
            }
            
            // add to list (we may want to return to it later)
            rows.add(row);
            
            // grab the joined name
            String join           = row.getParameterValue(getJoinedColumn(), true);
            
            // update it for xml print
            join = updateForXml(join);
            
            // maintain all joins
            allJoins.add(join);
        }
        
        // produce result with new headlines (browsers, for example) and print XML
        createNewResult(rows, allJoins);
    }
    
    /*
     *          update joined string for XML print (we can't have whitespace in XML keys, for example)
     */
    private String updateForXml(String join)
    {
        // Spaces become underscores, so the names can be used as XML element names. Two values
        // that differ only by space or underscore end up in one column.
        String   result  = new EnhancedString(join).replaceAll(" ","_");
        
        return result;
    }
    
    /*
     *          create new result with joined string as headlines and print in XML
     */
    private void createNewResult(LinkedList<Parameters> oldRows, HashSet<String> allJoins) throws PssInternalException
    {
        // this  is current time unit
        long        currentTime     = 0;
        
        // this is current result row
        Parameters  currentRow      = null;
        
        // after finish adding things into this rowset, print it
        LinkedList<Parameters> newRows   = new LinkedList<Parameters>();
        
        // go over all old rows
        for(Parameters oldRow : oldRows)
        {
            // extract time, join, requests
            long    time        = oldRow.getParameterValueAsLong(UNIT_TIME,true);
            // The same spaces-to-underscores conversion as in analyzeQueryResult, so the keys
            // match the columns set to zero.
            String  join        = oldRow.getParameterValue(getJoinedColumn(),true);
            
            // update it for xml print
            join = updateForXml(join);
            
            // Time, column and REQUESTS are all mandatory in every row.
            int     requests    = oldRow.getParameterValueAsInteger(REQUESTS, true);
            
            // time changed
            if(currentRow == null || time != currentTime)
            {
                // previous row finished?
                if(currentRow != null)
                {
                    // Rows are grouped only by consecutive equal times. This assumes the query
                    // returns rows ordered by unit time, or a time will be split over several
                    // rows.
                    newRows.add(currentRow);
                }
                
                // reset time
                currentTime = time;
                
                // new row
                currentRow  = new Parameters();
                
                // time unit of new row
                currentRow.setParameter(UNIT_TIME, time);
                
                // initialize to zero all joined (platforms, browsers)
                for(String existingPlatform : allJoins)
                {
                    // Every output row has every column, with zero where a value has no data in
                    // that time unit.
                    currentRow.setParameter(existingPlatform, 0);
                }
            }
            
            // put number of requests under the joined string (new headline)
            currentRow.setParameter(join, requests);
        }
        
        // last row
        if(currentRow != null)
        {
            // The last group is never flushed inside the loop.
            newRows.add(currentRow);
        }
        
        // print new rows
        printResult(newRows);
    }
}
