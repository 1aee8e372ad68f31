/*
 * Adds an optional second target field, read from "original-name", where subclasses can keep the
 * untouched input alongside the processed value.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;

public abstract class AbstractSaveValueParser extends AbstractParser 
{    
    private static final String ORIGINAL_NAME = "original-name";
    
    public String originalValueFieldName;
    
    public AbstractSaveValueParser()
    {}
    
    public void init(Conf parserConf)
    {
        super.init(parserConf);    
        try
        {
            originalValueFieldName = parserConf.getString(ORIGINAL_NAME);
        }
        catch (ConfigurationException ce)
        {
            // If reading the setting throws, the field stays null, and
            // TrimmedStringSaveValueParser then skips the extra write.
            originalValueFieldName = null;
        }        
    }    
}
