/*
 * Base collector whose clean does nothing, for collectors with nothing to release.
 */
package com.sydalia.smartune.collection;

import com.sydalia.smartune.util.SmtException;

public abstract class CollectorImpl implements Collector {
    
    public void clean() throws SmtException { 
        
    }
    
}
