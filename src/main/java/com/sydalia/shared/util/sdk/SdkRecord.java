package com.sydalia.shared.util.sdk;

import com.sydalia.shared.util.xml.XmlUtility;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Data contained within one record
 */
public abstract class SdkRecord {
    
    /**
     * Will be called by {@link #dump(PrintStream)} to get the final associated fields and their values.
     * @return table of fields and their values. Should NOT contain NULL values but use empty strings.
     * @throws Exception 
     */
    abstract protected HashMap<?, ?> getFields() throws Exception;
    
    /**
     * Dumps one row of data to the associated file
     */
    public void dump(PrintStream out) {
        
        // Important note: we can't allow even an exception to propagate up to client software as it will not have any idea what error had happened.
        HashMap<?, ?> fields = null;
        
        try {
            // A subclass failure is logged and the whole row is skipped, so output never holds a
            // partial row.
            fields = getFields();
        } catch (Exception e) {
            SdkLogger.getLogger().warning("1002103", "failed getting record fields", null, e);
            return;
        }
                
        // Keys and values go out unescaped; subclasses must escape values, for example with
        // getXmlSafeText.
        out.println("<row>");
        
        for (Iterator<?> keys=fields.keySet().iterator(); keys.hasNext();) {
            Object key = keys.next();
            Object value = fields.get(key);
            
            String keyString = key.toString();
            String valueString = null;
            
            // Null values become empty elements rather than the text "null".
            if (value == null) {
                valueString = "";
            }
            else {
                valueString = value.toString();
            }
            
            out.println("<" + keyString + ">" + valueString + "</" + keyString + ">");
        }
        
        out.println("</row>");
    }
    
    protected String getXmlSafeText(String dirty) {
        if (dirty == null) {
            return null;
        }
        
        return XmlUtility.xmlEncoder(dirty);                
    }
        
    /**
     * Converts a time duration from milliseconds format to seconds with a fraction in DB format (for easier parsing)
     */
    public static String getXmlSafeTextForDuration(long duration) {
        
        // Example: 61005 ms gives "0005", of which the last three digits "005" are kept, giving
        // "61.005". A negative duration gives a '-' in the fraction part.
        String millis = "000" + Long.toString(duration % 1000l); // Make sure there are at least 3 digits
        millis = millis.substring(millis.length() - 3);           // and take exactly the last 3 digits
        long seconds = duration / 1000l;
                
        return seconds + "." + millis;
    }
    
}
