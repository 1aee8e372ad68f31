/*
 * Holds the record field name that subclasses read in parse, set by init from the configuration
 * key "name".
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.sharedutil.configuration.Conf;

public abstract class AbstractOutputParser implements OutputParserInterface{
    
    public String recordFieldName;
    
    public void init(Conf conf) {
        recordFieldName = conf.getString("name");
    }
}
