package com.sydalia.api.dataloader.functions;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Represents abstract behavior of a function.
 * NOTE: This function assumes a dynamic number of sources and keeps their bind names in a list. The actual value
 * of each source should be retrieved in the subclass's doFunc.
 */
public abstract class DynamicAbstractFunction implements FunctionInterface
{
    protected LinkedList<String> linkedList;
    
    /*
     * (non-Javadoc)
     * 
     * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
     */
    public void init(Conf conf)
    {
        // Recreated on each init, so calling init again drops earlier sources.
        linkedList = new LinkedList<String>();
        Conf filedsConf = null;
        Field currField = null;
        try
        {
            currField = this.getClass().getField(conf.getString("name"));
            currField.set(this, conf.getString("bind-name"));
        }
        catch (Exception ex)
        {
            throw new ConfigurationException(ex.getClass() + ": " + ex.getMessage());
        }
        Iterator<Conf> sources = conf.getConf("sources").getConfs("source");
        while (sources.hasNext())
        {
            filedsConf = sources.next();
            try
            {
                // Kept in configuration order, which subclasses may rely on positionally.
                linkedList.add(filedsConf.getString("bind-name"));
            }
            catch (Exception ex)
            {
                throw new ConfigurationException(ex.getClass() + ": " + ex.getMessage());
            }
        }
    }
}
