package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parserServices.formatter.action.InterfaceFormatAction;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Description : ModelList is generic looping container 
 *		for collecting ParserObject subclass objects under a common parent.
 *
 */

public class ModelList extends ArrayList
{
    static final long serialVersionUID = 24309804350436453L;
    
    public ModelList()
    {
        
    }
    
    /**
     * Adds to the end of the list, so items keep the order in which the parser added them.
     */
    public void addLast(Object object)
    {
        add(object);
    }
    
    /**
     * Returns null on an empty list instead of throwing.
     */
    public Object getFirst()
    {
        if (this.isEmpty())
        {
            return null;
        }
        return this.get(0);
    }
    
    /**
     * performs scan on each contained object at the given scan level;
     * the keyword is not used by the scan
     * @param scanlevel interval of scanner call
     * @param keyword
     * @param scan
     * @throws ParserException
     */
    public void performScan (int scanlevel, String keyword, ModelScan scan)
            throws ParserException
    {
        ParserObject object;

        Iterator iterator = this.iterator();
        
        while (iterator.hasNext())
        {
            // Every item must be a ParserObject or the cast throws ClassCastException.
            object = (ParserObject) iterator.next();
            object.performScan(scanlevel, scan);
        }
    }
    
    /**
     * override the separators inserted by parser in favor of formatting data
     * @param separator
     */
    public void addSeparators (InterfaceFormatAction separator, ModelScan scan)
    throws ParserException
    {
        // Separators go before every item but the first; for three items, formats are added at the
        // second and third items' USNs.
        boolean first = true;
        ParserObject object = null;
        Iterator iterator = this.iterator();
        
        while (iterator.hasNext())
        {
            object = (ParserObject) iterator.next();
            if (first)
            {
                first = false;
                continue;
            }
            scan.addFormat (object.getUSN(), separator);
        }
    }
}
