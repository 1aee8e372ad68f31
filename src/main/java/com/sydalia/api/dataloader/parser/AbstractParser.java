/*
 * Base for field parsers: init reads the "dst-name" setting into recordFieldName, the Record field
 * that subclasses write their parsed value to.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.sharedutil.configuration.Conf;

public abstract class AbstractParser implements ParserInterface 
{
    public String recordFieldName;
    
    public AbstractParser()
    {}
    
    public void init(Conf parserConf)
    {
        recordFieldName = parserConf.getString("dst-name");
    }
}
