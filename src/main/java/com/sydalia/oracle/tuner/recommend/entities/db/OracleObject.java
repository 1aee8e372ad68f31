package com.sydalia.oracle.tuner.recommend.entities.db;

import com.sydalia.oracle.tuner.recommend.entities.BaseDataEntityIfc;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

/**
 * An abstract Oracle object.
 */
public abstract class OracleObject implements BaseDataEntityIfc
{
    /**
     * None of the fields are final; the no-arg constructor leaves them null and zero until copy or
     * the setters fill them.
     */
    private String m_objectName;  // Index / table / view / synonym name.   
    private String m_objectOwner; // Index / table / view / synonym owner.
    private long   m_objectId;    // Index / table / view / synonym OID.
    
    /**
     * Ctor with the object's name and owner.
     * 
     * @param objectName
     * @param objectOwner
     */
    public OracleObject(String objectName, String objectOwner)
    {
        m_objectName = objectName;
        m_objectOwner = objectOwner;
    }
    
    /**
     * Empty ctor for inheritors.
     */
    protected OracleObject()
    {}
    
    /**
     * Deep copy ctor.
     * @param org
     */
    public OracleObject(OracleObject org)
    {
        // copy may be overridden, and an override that casts the source to a subclass type runs
        // here during construction.
        copy(org);
    }
    
    /**
     * @return The object id in the database.
     */
    public long getObjectId()
    {
        return m_objectId;
    }

    /**
     * @param objectId ID to set.
     */
    public void setObjectId(long objectId)
    {
        m_objectId = objectId;
    }

    /**
     * @return The name of this object.
     */
    public String getObjectName()
    {
        return m_objectName;
    }

    /**
     * @param name - the new name to set.
     */
    public void setObjectName(String name)
    {
        m_objectName = name;
    }

    /**
     * @return - The owner of this object.
     */
    public String getObjectOwner()
    {
        return m_objectOwner;
    }

    /**
     * @param owner the object owner to set
     */
    public void setObjectOwner(String owner)
    {
        m_objectOwner = owner;
    }

    /**
     * A deep copy.
     * 
     * @param source - "another" object then the current.
     */
    public void copy(OracleObject source)
    {
        m_objectId = source.getObjectId();
        m_objectName = source.getObjectName();
        m_objectOwner = source.getObjectOwner();
    }
    
    /**
     * @return Key at the repository - just full name.
     */
    @Override
    public String getKey()
    {
        // A null name or owner shows up as the text "null", for example "null.EMP".
        return m_objectOwner + "." + m_objectName;
    }

    /** 
     * Prints object's id, name and it's owner's name!
     */
    public void print()
    {
        // No separator precedes "object name", so the id and the label run together in the log.
        TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_FINEST,"object id: "+getObjectId()+"object name: "+getObjectName()+" | object owner: "+getObjectOwner());
        
    }
    
    
}
