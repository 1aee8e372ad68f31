/*
 * Base for functions whose record field names are bound by reflection. init sets the public String
 * field named by "name" to its "bind-name", then does the same for each "source" entry under
 * "sources". Subclasses declare public fields such as in and out, and doFunc uses their values as
 * record field names.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;

import java.lang.reflect.Field;
import java.util.Iterator;

/**
 * Represents abstract behavior of a function.
 */
public abstract class AbstractFunction implements FunctionInterface
{
    /*
     * (non-Javadoc)
     * 
     * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
     */
    public void init(Conf conf)
    {
        Conf filedsConf = null;
        Field currField = null;
        try
        {
            // getField finds only public fields. A name that matches no public field of the
            // concrete class fails init with a ConfigurationException carrying the original
            // exception's class and message.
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
                currField = this.getClass().getField(filedsConf.getString("name"));
                currField.set(this, filedsConf.getString("bind-name"));
            }
            catch (Exception ex)
            {
                throw new ConfigurationException(ex.getClass() + ": " + ex.getMessage());
            }
        }
    }
}
