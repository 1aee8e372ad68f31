/*
 * Builds a registry of function objects from configuration and hands them out by name. init walks
 * each "field" conf under "fields", creates an object from it through InstanceFactory, and stores
 * it under that conf's "function-name". Callers then fetch entries with getFunction or iterate
 * over the names.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.HashMap;
import java.util.Iterator;

public class MapFunctionManager implements Configurable {
    private HashMap<String, FunctionInterface> functionMap = new HashMap<String, FunctionInterface>();

    @Override
    public void init(Conf conf) {
        Iterator<Conf> confIterator = conf.getConf("fields").getConfs("field");
        Conf fieldConf = null;
        FunctionInterface funcObj = null;
        while (confIterator.hasNext()) {
            fieldConf = confIterator.next();
            funcObj =(FunctionInterface)InstanceFactory.newInstance(fieldConf);
            // A repeated function-name replaces the earlier entry.
            functionMap.put(fieldConf.getString("function-name"), funcObj);
        }
    }

    public FunctionInterface getFunction(String funcName)
    {
        Object obj = functionMap.get(funcName);
        if (obj == null)
        {
            // An unknown name is logged as a warning and returns null, so callers must check the
            // result.
            Logger.warning("9010018", funcName);
            return null;
        }
        return functionMap.get(funcName);
    }

    public Iterator<String> getFunctionNameIter()
    {
        // The iteration order of HashMap keys is unspecified.
        return functionMap.keySet().iterator();
    }

}
