/*
 * Wraps a request document and reads named parameter values from its predicates. The constructor
 * looks for a queries root with an sql-query child and keeps that child's where element.
 * getParameter walks the kept predicates to find the value for a column name. A main method reads
 * a request file from disk and prints five parameters.
 */
package com.sydalia.api.pwdataload;

import static com.sydalia.api.pwdataload.DataLoadTags.COLUMN;
import static com.sydalia.api.pwdataload.DataLoadTags.DATA;
import static com.sydalia.api.pwdataload.DataLoadTags.FIRST_ARG;
import static com.sydalia.api.pwdataload.DataLoadTags.NAME;
import static com.sydalia.api.pwdataload.DataLoadTags.PREDICATE;
import static com.sydalia.api.pwdataload.DataLoadTags.PREDICATES;
import static com.sydalia.api.pwdataload.DataLoadTags.QUERIES;
import static com.sydalia.api.pwdataload.DataLoadTags.SECOND_ARG;
import static com.sydalia.api.pwdataload.DataLoadTags.SQL_QUERY;
import static com.sydalia.api.pwdataload.DataLoadTags.TYPE;
import static com.sydalia.api.pwdataload.DataLoadTags.VALUE;

import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Represents an abstraction of a data load request
 */
public class DataLoadRequest 
{
	/** predicates of the data load request */
	Element predicates = null;
	

	/** c' tor, parse the request */
	public DataLoadRequest(Document request)
	{
		// Root and child names are matched as the tags give them; the root name check ignores
		// case.
		Element queries = request.getRootElement();
		if (!queries.getName().equalsIgnoreCase(QUERIES))
		{
			// On any mismatch predicates stays null, so isValid returns false and getParameter
			// returns "".
			return;
		}
		
		Element sqlQuery = queries.getChild(SQL_QUERY);
		if (sqlQuery == null)
		{
			return;
		}
		
		predicates = sqlQuery.getChild(PREDICATES);
	}
	
	/** 
     * @return true if the request is valid
	 */
    public boolean isValid()
    {
        if ( predicates == null)
        {
            return false;
        }
        
        return true;
    }
	
	/** 
     * get a parameter
     * @param parameterName name of the requested parameter
     * @return the parameter or an empty string if not found
	 */
    public String getParameter(String parameterName)
    {
        // Returns "" when no predicate matches.
        String parameter = "";
        if ( predicates == null)
        {
            return parameter;
        }
        
        // search for the parameter
        Iterator<Element> it = XmlUtility.getChildren(predicates).iterator();
        while (it.hasNext())
        {
            Element el = it.next();
            // A match needs a predicate whose first-arg has arg-type "column" and a column child
            // named parameterName, ignoring case. Its second-arg must also have arg-type "value"
            // and a data child, whose text is returned.
            if (el.getName().equalsIgnoreCase(PREDICATE))
            {
            	Element fa = el.getChild(FIRST_ARG);
            	if (fa.getAttributeValue(TYPE).equalsIgnoreCase(COLUMN))
            	{
            		Element co = fa.getChild(COLUMN);
            		if(co != null)
            		{
	            		if (co.getAttributeValue(NAME).equalsIgnoreCase(parameterName))
	            		{
	            			Element sa = el.getChild(SECOND_ARG);
	            			if ( sa.getAttributeValue(TYPE).equalsIgnoreCase(VALUE) )
	            			{
	            				Element da = sa.getChild( DATA );
	            				if (da != null)
	            				{
	            					// The loop does not stop at a match, so with two predicates
	            					// for the same column the later one's data text is returned.
	            					parameter = da.getText();
	            				}	            				
	            			}
	            		}
            		}
            	}
            }

        }

        return parameter;
    }
	
	
    /** test the class */
	public static void main(String[] args) 
	{
		try
		{
			// Reads a request document from a fixed local path and prints each parameter, or ""
			// for one not found.
			File xmlFile = new File("C:\\api\\tmp\\PWRequest.xml");
			
		    SAXBuilder saxBuilder = new SAXBuilder();
            Document doc = saxBuilder.build(xmlFile);
            
            
            DataLoadRequest dlr = new DataLoadRequest(doc);
            
            System.out.println(dlr.getParameter("TIMESTAMP"));
            System.out.println(dlr.getParameter("TECHNOLOGY"));
            System.out.println(dlr.getParameter("SERVER"));
            System.out.println(dlr.getParameter("INSTANCE_NAME"));
            System.out.println(dlr.getParameter("INSTANCE_ID"));
		}catch (Exception e)
		{
			// Any read or parse failure is caught here and nothing is printed.
			;
		}

	}
}
