/*
 * Runs a named predefined query through InfraQueriesBuilder and reads fields from the XML Document
 * it returns. execPredefinedQuery sends the request, then calls getQueryErrorCode and
 * getQueryDbErrorMsg to turn a non-zero code into an ApiException. The other static readers take
 * rows or error details from a returned Document. Every error lookup goes to the first rowset
 * child of the root, and getQueryRows does too when no id is given. main runs one sample query and
 * prints its rows.
 */
package com.sydalia.api.sharedutil.utilities;

import com.sydalia.api.sharedutil.configuration.ConfKeys;
import com.sydalia.infra.db.InfraQueriesBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * This class wraps a bunch of useful functions for using InfraQueries with
 * predefined queries. 
 * 
 * Most of the methods are self descriptive.
 */

public class PDQUtil
    implements ConfKeys

    {
    /**
     * Private, so the class is never instantiated; every member is static.
     */
    private PDQUtil()
        {
        }
    
    /**
     * Executes predefined query using given parameters. 
     * @param queryName
     * @param predefFileName
     * @param connPool
     * @param parameters
     * @param singleConn
     * @return
     * @throws ApiException
     */
    public static Document execPredefinedQuery( String queryName, String predefFileName, String connPool, Hashtable<String, String> parameters, boolean singleConn )
        throws ApiException
        {
        Document dbResponse = null;
        InfraQueriesBuilder queryBuilder = new InfraQueriesBuilder( connPool, singleConn );
        // The query name is passed as both of the first two arguments; parameters may be null, as
        // main passes it.
        queryBuilder.addPredefinedInfra( queryName, queryName, null, null, predefFileName, null, parameters, null );
        try
            {
            // Request and response are both traced at FINE level, before and after the call.
            Logger.trace( Logger.FINE, queryBuilder.toDocument() );
            dbResponse = queryBuilder.sendRequestToFocal();
            Logger.trace( Logger.FINE, dbResponse );
            }
        catch( Exception e )
            {
            // Any failure while building or sending is wrapped with its cause, and the error code
            // check below is then not reached.
            throw new ApiException( e, "Error executing predefined query " );
            }
        // Check for errors.
        if( getQueryErrorCode( dbResponse ) != 0 )
            {
            // The message is read from external-description, so it is empty when the error holds
            // only a code and a description.
            throw new ApiException( getQueryDbErrorMsg( dbResponse ) );
            }
        return dbResponse;
        }
    
    /**
     * Retrieves the query response rows for the requested queryID.
     * @param dbResponse
     * @param rowsetId
     * @return
     */
    public static List<?> getQueryRows( Document dbResponse, String rowsetId )
        {
        Element rowset = null;
        if( rowsetId != null )
            {
            // With an id, the first rowset child of the root whose id attribute matches is chosen,
            // and later duplicates are ignored.
            for( Iterator<?> it = dbResponse.getRootElement().getChildren( "rowset" ).iterator(); it.hasNext(); )
                {
                Element e = ( Element )it.next();
                if( e.getAttributeValue( "id" ).equals( rowsetId ) )
                    {
                    rowset = e;
                    break;
                    }
                }
            }
        else
            {
            // Without an id, only the first rowset is used, whatever its id.
            rowset = dbResponse.getRootElement().getChild( "rowset" );
            }
        if( rowset != null )
            {
            return rowset.getChildren( "row" );
            }
        // No matching rowset gives an empty list rather than null, so callers can iterate the
        // result directly.
        return new ArrayList<Object>();
        }   

    /**
     * Returns the predefined query return code.
     * @param dbResponse
     * @return
     * @throws ApiException
     */
    public static int getQueryErrorCode( Document dbResponse )
	    throws ApiException
	    {
	    try
	        {
	    	// This needs a rowset holding an error child with numeric code text; a missing element
	    	// or non-numeric text raises an exception that is rethrown as ApiException.
	    	Element error = dbResponse.getRootElement().getChild( "rowset" ).getChild( "error" );
	        return ( Integer.parseInt( error.getChildText( "code" ) ) );    	
	        }
	    catch( Exception e )
	        {
    	    throw new ApiException( e, "xml error occured " );    
    	    }
	    }

    /**
     * Returns an external error code associated with the DB error.
     * @param dbResponse
     * @return
     * @throws ApiException
     */
    public static int getQueryDbErrorCode( Document dbResponse )
	    throws ApiException
	    {
	    try
	        {
	    	Element error = dbResponse.getRootElement().getChild( "rowset" ).getChild( "error" );
	    	if( error == null )
	    		{
	    		// Unlike getQueryErrorCode, a missing error element gives 0 here, and so does a
	    		// missing external-code child.
	    		return 0;
	    		}
		    return ( error.getChild( "external-code" ) == null ? 0 : Integer.parseInt( error.getChildText( "external-code" ) ) );    	
	        }
	    catch( Exception e )
	        {
    	    throw new ApiException( e, "xml error occured " );    
    	    }
	    }

    /**
     * Returns error message for DB errors.
     * @param dbResponse
     * @return
     * @throws ApiException
     */
    public static String getQueryDbErrorMsg( Document dbResponse )
	    throws ApiException
	    {
	    try
	        {
	    	Element error = dbResponse.getRootElement().getChild( "rowset" ).getChild( "error" );
	    	if( error == null )
	    		{
	    		// A missing error or a missing external-description gives an empty string, never
	    		// null.
	    		return "";
	    		}
	        return ( error.getChild( "external-description" ) == null ? "" : error.getChildText( "external-description" ) );    	
	        }
	    catch( Exception e )
	        {
    	    throw new ApiException( e, "xml error occured " );    
    	    }
	    }

    /**
     * Returns the error description of the predefined query, or an empty string 
     * if the response holds no error element.
     * @param dbResponse
     * @return
     * @throws ApiException
     */    
    public static String getQueryErrorMsg( Document dbResponse )
    throws ApiException
	    {
	    try
	        {
	    	Element error = dbResponse.getRootElement().getChild( "rowset" ).getChild( "error" );
	        // getChildText gives null when the error has no description child, so the empty string
	        // covers only a missing error element.
	        return ( error == null ? "" : error.getChildText( "description" ) );    	
	        }
	    catch( Exception e )
	        {
    	    throw new ApiException( e, "xml error occured " );    
    	    }
	    }

     /**
     * Own, very simple test. 
     * @param args
     */
    public static void main( String[] args )
        {
        try
            {
        	Logger.init();
        	
			// Sample run against the hsql pool with no parameters; execPredefinedQuery already
			// throws on a non-zero code, so the check below repeats it.
			Document resultDoc = execPredefinedQuery( "ww-getWWInstances",
													  "in_ww_predefined_queries.xml",
													  "hsql",
													  null,
		                                              true );
		    
			System.out.println( getQueryErrorCode( resultDoc ) );
			System.out.println( getQueryErrorMsg( resultDoc ) );
			// Printing the list shows JDOM element descriptions, not column values; the loop below
			// prints the values.
			System.out.println( getQueryRows( resultDoc, "ww-getWWInstances" ) );
			XMLOutputter outputter = new XMLOutputter();
			outputter.output( resultDoc, System.out );
			
    	    PDQUtil.getQueryDbErrorMsg( resultDoc );
            if( PDQUtil.getQueryErrorCode( resultDoc ) != 0 )
                {
                // An error occured, display its description
                 throw new ApiException( PDQUtil.getQueryDbErrorMsg( resultDoc ) );
                }
            // Get the result
            Element webRootElement = resultDoc.getRootElement();
	        // Rows come from the first rowset, and each row holds its column values as child
	        // elements named after the columns.
	        ListIterator<?> instanceIterator = webRootElement.getChild("rowset").getChildren( "row" ).listIterator();
	        while (instanceIterator.hasNext())
	        	{
		        Element instanceElement = (Element) instanceIterator.next();
		        String instanceID = instanceElement.getChildText("instance-id");
		        String instanceName = instanceElement.getChildText("instance-name");
		        String techCode = instanceElement.getChildText("tech-code");
		        String serverName = instanceElement.getChildText("server-name");
		        String serverPort = instanceElement.getChildText("server-port");
		        String apptierOrder = instanceElement.getChildText("apptier-order");
		        String applicationCode = instanceElement.getChildText("application-code");
		        System.out.println(instanceID + ", " + instanceName + ", " + techCode + ", " + serverName + ", " + serverPort + ", " + apptierOrder + ", " + applicationCode);
	        	}
		    }
        catch( ApiException e )
            {
            e.printStackTrace();
            }
        catch( IOException e )
            {
            e.printStackTrace();
            }

        }    
    }
