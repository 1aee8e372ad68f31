package com.sydalia.api.sharedutil.utilities;

/**
 * An object that can be marked persistent and asked whether it is.
 */
public interface Persistentable
    {
    /**
     * Set the persistent value of this object
     * @param value new value for this object
     */
    public void setPersistent( Object value );
    
    /**
     * Returns whether this object is persistent
     * @return true if this object is persistent
     */
    public boolean isPersistent( );
    }
