/*
 * Parses a numeric text field into a double and stores it. When the input is blank, it stores the
 * configured "default-value" instead.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class DefaultValueDoubleParser extends AbstractParser{

    protected double defaultVal;
    
    @Override
    public void init(Conf conf) {
        super.init(conf);
        defaultVal = conf.getDouble("default-value");
    }
    
    public void parse(Record aRecord, Object aFieldVal) 
    {
        // Input that is empty after trimming, such as "   ", keeps defaultVal. Non-numeric text
        // such as "abc" still throws NumberFormatException from parseDouble.
        double doubleValue = defaultVal;
        
        final String doubleValueStr = ((String)aFieldVal).trim();
        if (doubleValueStr != null && !doubleValueStr.equals(""))
        {
            doubleValue = Double.parseDouble(doubleValueStr);
        }
                
        aRecord.setDoubleValue(recordFieldName, doubleValue);
    }
}
