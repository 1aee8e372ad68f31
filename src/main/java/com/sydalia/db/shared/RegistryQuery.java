package com.sydalia.db.shared;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;

import java.util.Properties;

import org.jdom.Element;

/**
 * Define the Query on the Registry.
 * this object contains the path, and the ID to check it.
 *
 */
public class RegistryQuery {
    private String id;
    private String path;
    /**
     * Defaults to true; the Element constructor turns it off only for an exact
     * remove-prefix="false".
     */
    private boolean removePrefix = true;
 
    /**
     * A NO_DATA_EXIST_IN_REGISTRY_DIRECTORY Error.
     */
    public static final int NO_DATA_EXIST_IN_REGISTRY_DIRECTORY = 11182;
    
    /**
     * A NO_DATA_EXIST_IN_REGISTRY_FILE Error.
     */
    public static final int NO_DATA_EXIST_IN_REGISTRY_FILE = 11183;
 
    /**
     * RegistryQuery Constructor takes a single path.
     *
     * @param newpath - String path to set for the query.
     * @param removePrefix   true to remove the first element of the path, 
     * 						if <registry> tag has an attribute of 
     * remove-prefix = false, this value shall be reset to false.
     */
    public RegistryQuery(String newpath, boolean removePrefix){
        this.path = newpath;
        this.removePrefix = removePrefix;
    }

    /**
     * RegistryQuery Constructor takes a path element.
     *
     * @param path - Element path to set for the query.
     */
    public RegistryQuery(Element path) {
        id   = path.getAttributeValue("id");
        String removePrefixAttr = path.getAttributeValue("remove-prefix");
        // Any value other than the exact string "false", including "False", leaves the prefix
        // removal on.
        if (removePrefixAttr != null && removePrefixAttr.equals("false"))
	        removePrefix = false;
        
        this.path = path.getText();
    }


    public String id() { return id; }
 
 
    public String  path() { return path; }
 
    
    /**
     * Execute the query on the registry.  The return result are placed in
     * a Properties object which are returned to the caller.
     *
     * @param params - Parameters to use in the query.
     *
     * @return Properties - The results are placed in a Properties object.
     *
     */
    public Properties execute(Parameters params) throws PssInternalException {
        Properties result = new Properties();
        RegistryRequestBuilder registryReq =
	    new RegistryRequestBuilder(0);
		
	// Parameters are put into the path on every call, so one query can serve many parameter sets.
	String thePath = Utils.replaceParams(path, params);
	registryReq.addGet(0, thePath);
		
	// Send the query to focal.
	try {
	    // With removePrefix set, only the first child of the response is read, which skips one
	    // level of the path.
	    Element response = registryReq.sendRequestToFocal().getResponse(0);
	    if (removePrefix)
	        result = XMLUtils.getPropertiesResponse((Element)response.getChildren().get(0));
	    else
	        result = XMLUtils.getPropertiesResponse(response);    
	} catch (PssInternalException re) {
	    // A missing directory yields the empty Properties; a missing file is rethrown, and so is
	    // any other error number.
	    if (re.getErrorNumber() == NO_DATA_EXIST_IN_REGISTRY_DIRECTORY) {
		// Catch can continue
	    } else if (re.getErrorNumber() == NO_DATA_EXIST_IN_REGISTRY_FILE) {
		throw re;
	    } else {
		throw re;
	    }
	}
	return result;
    }
    
    
    /**
     * Update a single entity value in the registry.
     *
     * @param registyName - Entity name in the registry.
     * @param registryValue - Entity value in the registry.
     * @param params - Parameters to use in the query.
     *
     */
    public void executeUpdate(String registyName, String registryValue, Parameters params) throws PssInternalException {
    	        
        String thePath = Utils.replaceParams(path, params);
        
		// A dotted name becomes a path, for example "a.b.c" becomes "a/b/c".
		String regName = registyName.replaceAll("\\.", "/");
		// Drops the first path segment ("a/b/c" becomes "b/c"); a name without a dot stays
		// unchanged because indexOf returns -1.
		if (!removePrefix)
			regName = regName.substring(regName.indexOf("/") + 1);
		
        RegistryRequestBuilder registryReq =
	    new RegistryRequestBuilder(0);
		
        thePath += "/" + regName;
        
        registryReq.addSet(0, thePath, registryValue);
		
        // Send the query to focal.
        try {
            registryReq.sendRequestToFocal().getResponse(0);
        } catch (PssInternalException re) {
        	// Attaches the failing path to the error for logging before rethrowing.
        	re.setLogData("5500800", new Object[] {thePath});
        	throw re;
        }
    }
    
    
}
