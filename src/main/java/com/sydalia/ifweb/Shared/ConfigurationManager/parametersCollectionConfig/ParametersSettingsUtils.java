/*
 * Converts between rule-type names and codes: "None" is 1, "Parameter name only" is 2, and
 * "Parameter name and value" is 3. getRuleFromStr ignores case and returns 2 for any other text.
 * getRuleAsStr returns "Unknown type: n" for any other code.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig;

public class ParametersSettingsUtils {
    
    
    public static int getRuleFromStr(String ruleStr) {
        if(ruleStr.equalsIgnoreCase("Parameter name and value")) {
            return 3;
        } else if(ruleStr.equalsIgnoreCase("None")) {
            return 1;
        }
        
        return 2;
    }
    
    public static String getRuleAsStr(int ruleType) {
        switch (ruleType) {
            case 3:
                return "Parameter name and value";
            
            case 1:
                return "None";
            
            case 2:
                return "Parameter name only";
        }
        return "Unknown type: " + ruleType;
    }
    
}
