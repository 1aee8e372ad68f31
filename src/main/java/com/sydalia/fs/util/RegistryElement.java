package com.sydalia.fs.util;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import org.jdom.Element;

public class RegistryElement {
    private String m_path = null;
    private String m_backupURL = null;

    /**
     * Fixed request ids that tie each get or set to its entry in the response.
     */
    private int getId = 901;
    private int setId = 902;

    /**
     * constructs a RegistryElement to get/set/create the registry element given by the
     * path
     * @param path full path to the registry element including the root
     */
    public RegistryElement(String path) {
        m_path = path;
    }
    
    /**
     * constructs a RegistryElement to get/set/create the registry element given by the
     * path.
     *
     * Get requests are sent to backupURL instead of the default registry location.
     *
     * @param path full path to the registry element including the root
     * @param backupURL url to send get requests to
     */
    public RegistryElement(String path, String backupURL) {
        m_path = path;
        m_backupURL = backupURL;
    }
    
    /**
     * get retrieves the element as a boolean. If the request fails a warning is
     * logged and false is returned.
     *
     * @return the value of the element as a boolean
     */
    public boolean getBoolean() {
        String strRes = getString();

        // Anything other than "true" (case-insensitive), including null, gives false.
        return Boolean.valueOf(strRes).booleanValue();
    }

    /**
     * get retrieves the element as a long.
     *
     * @return the value of the element as a long
     * @throws NumberFormatException if the value is missing or not a number
     */
    public long getLong() {
        String strRes = getString();
        // A missing entry becomes null, and parseLong throws NumberFormatException on it.
        return Long.parseLong(strRes);
    }

    /**
     * get retrieves the element as a string. If the request fails, null is returned
     * and a warning is logged unless the entry doesn't exist.
     *
     * @return  the result value or null
     */
    public String getString() {
        try {
            RegistryRequestBuilder getRequestBuilder = null;
            // With a backup URL only reads go there. setString always uses the default builder.
            if (m_backupURL != null) {
                getRequestBuilder = new RegistryRequestBuilder(m_backupURL);
            } else {
                getRequestBuilder = new RegistryRequestBuilder();
            }
            getRequestBuilder.addGet(getId, m_path);
            RegistryResponseHandler rh = getRequestBuilder.sendRequestToFocal();

            Element result = rh.getResponse(getId);
            // Only the first child is read. With no children, get(0) throws
            // IndexOutOfBoundsException, which is not a PssInternalException, so it is not caught
            // here.
            if(result.getChildren().get(0) == null)
                return null;
            return((Element)result.getChildren().get(0)).getText();
        } catch (PssInternalException e) {
            // missing registry entries are expected and not logged
            if(!e.getMessage().endsWith(String.valueOf(11183))
            && !e.getMessage().endsWith(String.valueOf(11182))
            )
                ForesightLogger.log(e, ForesightLogger.WARN, "2520101","Failed to retrieve the following registry entry: " + m_path, 
                                    new Object[] {m_path});
            return null;
        }
    }

    /**
     * get retrieves the element as a boolean. The result is returned,
     * unless an error occurs in which case the defaultVal is returned intstead
     *
     * @param defaultVal a boolean value to be returned if an error occurs
     * @return  the result of the get or defaultVal if an error occurs
     */
    public boolean getBoolean(boolean defaultVal) {
        String strRes = getString();
        // The default applies only when the value is null. A present but non-"true" value still
        // gives false.
        if(strRes == null)
            return defaultVal;
        return Boolean.valueOf(strRes).booleanValue();
    }
   
   /**
    * get retrieves the element as a long. The result is returned,
    * unless an error occurs in which case the defaultVal is returned intstead
    *
    * @param defaultVal a long value to be returned if an error occurs
    * @return  the result of the get or defaultVal if an error occurs
    */
    public long getLong(long defaultVal) {
        String strRes = getString();
        if(strRes == null)
            return defaultVal;
        try{
            // A bad number is logged and replaced by the default instead of throwing.
            return Long.parseLong(strRes);
        } catch (NumberFormatException e) {
            // bad value in registry - report a warning and return default value
            ForesightLogger.log(e, ForesightLogger.WARN, "2520102","Failed converting registry value to number: " + strRes, new Object[] {strRes});
        }
        return defaultVal;
    }

   /**
    * get retrieves the element as a String. The result is returned,
    * unless an error occurs in which case the defaultVal is returned intstead
    *
    * @param defaultVal a String value to be returned if an error occurs
    * @return  the result of the get or defaultVal if an error occurs
    */
    public String getString(String defaultVal) {
        String res = getString();
        if(res == null)
            return defaultVal;
        return res;
    }

   /**
    * set sets a string value to this element in the focal registry and is the core
    * set function. All other set functions call this one.
    * If the operation fails - a PssInternalException is thrown and rethrown.
    * 
    *
    * @param value the string value to set at the element defined 
    * @see #m_path
    */
    public void setString(String value) throws PssInternalException {
        try {
            RegistryRequestBuilder setRequestBuiler = new RegistryRequestBuilder();
            // The exception is rethrown after logging, so callers always see write failures.
            setRequestBuiler.addSet(setId, m_path, value);
            setRequestBuiler.sendRequestToFocal();
        } catch (PssInternalException e) {
            // the value is left out of the log as it may be a password
            ForesightLogger.log(e, ForesightLogger.WARN, "2520103","Failed to set registry, path:" + m_path, 
                                new Object[]{m_path});
            throw e;
        }
    } 

   
   /**
    * set sets a long value to this element in the focal registry
    * If the operation fails - a PssInternalException is thrown and rethrown.
    *
    *
    * @param value the long value to set at the element defined 
    * @see #m_path
    */
    public void setLong(long value) throws PssInternalException {
        setString(Long.toString(value));
    }
   
   /**
    * set sets a boolean value to this element in the focal registry
    * If the operation fails - a PssInternalException is thrown and rethrown.
    *
    *
    * @param value the boolean value to set at the element defined 
    * @see #m_path
    */
    public void setBoolean(boolean value) throws PssInternalException {
        // Stores "true" or "false", which getBoolean reads back.
        setString(new Boolean(value).toString());
    }

}
