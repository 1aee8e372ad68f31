/*
 * Holds a resource ID, an error description and a list of parameters, and renders them as text: a
 * "+ID:description" header line followed by one line per parameter, each produced by that
 * parameter's own toString. Parameters appear in the output only if added before toString is
 * called.
 */
package com.sydalia.end2end.shared.IVPUtils;

import com.sydalia.end2end.shared.E2EConstants;

import java.util.ArrayList;
import java.util.Iterator;

public class IVPResult
{
    protected String resourceID;
    protected ArrayList<IVPParameter> parametersList;
    private String errorDescription;

    public IVPResult(String resourceID, String errorDescription)
    {
        this.resourceID = resourceID;
        this.errorDescription = errorDescription;
        // Starts empty, so hasParameters is false and toString emits only the header until
        // addParameter is called.
        this.parametersList = new ArrayList<IVPParameter>();
    }
    
    public void addParameter(IVPParameter param)
    {
    	parametersList.add(param);
    }
    
    public boolean hasParameters()
    {
    	return parametersList.size() > 0;
    }

    @Override
    public String toString()
    {
        Iterator<IVPParameter> paramsIter;
        StringBuilder result = new StringBuilder();
        
        // append the resource id and its error description
        result.append("+");
        result.append(this.resourceID);
        result.append(":");
        result.append(this.errorDescription);
        result.append(E2EConstants.NEW_LINE_STR);
        // For ID "R1" and description "timeout" with no parameters, the result is "+R1:timeout"
        // followed by one NEW_LINE_STR.
        if(hasParameters() == true)
        {
            // append parameters list, one per line
	        for(paramsIter = this.parametersList.iterator(); paramsIter.hasNext(); )
	        {
	        	result.append(paramsIter.next().toString());
	        	result.append(E2EConstants.NEW_LINE_STR);
	        }
        }
        return result.toString();
    }

	public String getResourceID()
	{
		return resourceID;
	}

	public void setResourceID(String resourceID)
	{
		this.resourceID = resourceID;
	}
    
}
