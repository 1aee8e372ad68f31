/*
 * Lists the values of a single data object: the constructor selects just that object and accepts
 * at most one filter, which must act only on that same object. generateQuery builds and caches the
 * query text, and getValues runs it and returns up to 100 strings from the first result column.
 */
package com.sydalia.fs.repgen.udr;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

public class ListOfValues extends UserSelection
{
    /**
     * Field descriptor passed to Query.addField: the data object followed by Integer 0.
     */
    private Object requestedObject[] = new Object[2];
    private static int maxValuesInList = 100;

    public ListOfValues(Element element, String envId)
    {
	super(element, envId);

        Integer id = new Integer(Integer.parseInt(element.getAttributeValue("id")));
        DataObject obj = DataObject.getDataObject(id);
        if (obj == null)
            throw new IllegalArgumentException("Object with id " + id + " not found");

        // Add dimension with no aggregation. We will add the field later
        numberOfSelectedObjects = 1;
        requestedObject[0] = obj;
        requestedObject[1] = new Integer(0);
        selectedObjects.put(id, obj);

        // The filter check compares object identity, which works because the registry hands out
        // one instance per id.
        if (queryFilter != null && !queryFilter.isEmpty()) {
        		if (queryFilter.size() > 1 )
        			throw new IllegalArgumentException("Illegal filter");
        		FilterCondition cond = queryFilter.iterator().next();
            ArrayList<DataObject> filteredObjects = cond.getFilteredObjects();
        		if (filteredObjects.size() != 1)
        			throw new IllegalArgumentException("Illegal filter");
        		if ( filteredObjects.get(0) != obj)
        			throw new IllegalArgumentException("Illegal filter");

        }
    }

    @Override
    public String generateQuery() throws UDRException
    {
    	// The text is built once; later calls, including the one from getValues, reuse it.
    	if (generatedQueryStr != null)
        return generatedQueryStr; // Already generated

    	generatedQuery = new Query(this);

    	if (!generatedQuery.addField(requestedObject))
            throw new IllegalArgumentException("Failed to generate query");

    	if (queryFilter != null && !queryFilter.isEmpty())
    		if (!generatedQuery.addCondition(queryFilter.iterator().next()))
    			throw new IllegalArgumentException("Failed to apply filter");

    	generatedQueryStr = generatedQuery.getQueryString(true);
        return generatedQueryStr;
    }

    public List<String> getValues() throws SQLException, UDRException
    {
        try{
	        if (generatedQueryStr == null)
	            generateQuery();
	        // executeQueryCleanup in the finally block runs even when execution or reading fails.
	        ResultSet results = executeQuery(new HashMap<>());
	        ArrayList<String> values = new ArrayList<String>();
	        int i = 0;
	        // Reading stops after maxValuesInList rows even if more remain.
	        while (results.next() && i < maxValuesInList)
	        {
	            values.add(results.getString(1));
	            ++i;
	        }
	
	        return values;
        } finally {
            executeQueryCleanup();
        }
    }
}
