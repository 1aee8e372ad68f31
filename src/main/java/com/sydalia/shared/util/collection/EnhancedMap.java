/*
 * Wraps a map to render its entries as key=value pairs joined by ", ", in the map's key iteration
 * order; a map holding a→1 and b→2 gives "a=1, b=2", and an empty map gives "".
 */
package com.sydalia.shared.util.collection;

import java.util.Iterator;
import java.util.Map;

public class EnhancedMap
{
    private Map<?,?> m_map = null;

    public EnhancedMap(Map<?,?> map) { m_map = map; }

    @Override
	public String toString()
    {
    	String  result = "";
    	Object  value;
    	Object  key;
    	boolean first = true;

    	Iterator<?>	it = m_map.keySet().iterator();
    	while(it.hasNext())
    	{
    		key = it.next();

    		value = m_map.get(key);

    		if (first)
    			first = false;
    		else
    			result+=", ";

    		result+=key+"="+value;
    	}
		return result;
    }
}
