package com.sydalia.sap.I3Components;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads "name value" parameter lines from the given reader.
 */
public class ParametersReader 
{
    Hashtable params = new Hashtable();
    
    public ParametersReader (BufferedReader inStream)
    {
        String line = null;
        try {
            while (inStream.ready()) {
                line = inStream.readLine();
                // A line without a space (a blank line included) holds no parameter and is
                // skipped.
                int sep = line.indexOf(" ");
                if (sep < 0) {
                    continue;
                }
                // For "a b c" the key is "a" and the value "b c"; a trailing space gives an empty
                // value.
                params.put(line.substring(0, sep), line.substring(Math.min((sep + 1), line.length()), line.length()));
            }
        }
        catch (IOException e){
        }
    }
    
    public String getParamByName(String paramName){
        return (String) params.get(paramName);
    }
    


}
