/*
 * Builds a registry of field parsers from configuration and finds them by field name. init walks
 * each "field" entry under "fields", creates an instance from that entry through InstanceFactory,
 * and registers it under the entry's "name".
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.HashMap;
import java.util.Iterator;

public class ParserManager implements Configurable 
{
    private HashMap<String, ParserInterface> parsersHash = new HashMap<String, ParserInterface>();
    
    public ParserManager() 
    {}
    
    /**
     * Initializes the parser manager to use with the fields requested.
     *   
     * @param parserConf The parser manager configuration
     */
    public void init(Conf parserConf) 
    {	
        Iterator<Conf> confIterator = parserConf.getConf("fields").getConfs("field");
        
        while(confIterator.hasNext()) 
        {
            Conf fieldConf = confIterator.next();
            
            // The created object is cast to ParserInterface, so a configured class that does not
            // implement it fails with ClassCastException. A repeated name replaces the parser
            // registered earlier.
            addParser(fieldConf.getString("name"), (ParserInterface)InstanceFactory.newInstance(fieldConf));
        }
    }
    
    public void addParser(String name, ParserInterface pi) 
    {
        parsersHash.put(name, pi);
    }
    
    public ParserInterface getParser(String name) 
    {
        // Returns null for a name that has no registered parser.
        return parsersHash.get(name);
    }
}
