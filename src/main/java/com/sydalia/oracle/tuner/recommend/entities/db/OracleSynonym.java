package com.sydalia.oracle.tuner.recommend.entities.db;

import com.sydalia.oracle.tuner.recommend.entities.BaseDataEntityIfc;

/**
 * A synonym for another object; the base name and owner are null until set through the setters or
 * copied.
 */
public class OracleSynonym extends OracleObject implements OracleCreateableObjectIfc
{
    private String m_baseObjName;  // Index / table / view / synonym name.
    
    private String m_baseObjOwner; // Index / table / view / synonym owner.
    
    // Synonym type.
    public static final String ORACLE_SYNONYM_TYPE = "ORACLE_SYNONYM";
    
    /**
     * Ctor.
     * 
     * @param synName
     * @param synOwner
     */
    public OracleSynonym(String synName, String synOwner)
    {
        super(synName, synOwner);
    }
    
    public OracleSynonym(OracleSynonym org)
    {
        // The superclass constructor already copies the id, name and owner; the copy call then
        // copies them again along with the base object fields.
        super(org);
        copy((BaseDataEntityIfc) org);
    }
    
    public String getBaseObjectKey()
    {
        // A null base owner or name shows up as "null" in the key and in the create statement.
        return m_baseObjOwner+'.'+m_baseObjName;
    }

    /**
     * Deep copy.
     * @param source - object to copy fields from.
     */
    @Override
    public void copy(BaseDataEntityIfc source)
    {
        // Throws ClassCastException if the source is not an OracleSynonym.
        OracleSynonym org = (OracleSynonym) source;
        super.copy(org);
        m_baseObjName = org.getBaseObjectName();
        m_baseObjOwner = org.getBaseObjectOwner();
    }

    /**
     * Type of element.
     */
    @Override
    public String getType()
    {
        return ORACLE_SYNONYM_TYPE;
    }

    /**
     * SQL statement to create the object, line end included.
     */
    @Override
    public String produceCreateStatement()
    {
        StringBuffer result = new StringBuffer(200);
        
        result.append("-- Create the synonym \n");

        String owner = getObjectOwner();
        // A null owner throws here; "PUBLIC" in any letter case produces a public synonym with no
        // owner prefix.
        if (owner.equalsIgnoreCase("PUBLIC"))
        {
            result.append("create or replace public synonym ");
        }
        else
        {
            result.append("create or replace synonym ").append(getObjectOwner()).append('.');
        }

        // Produce synonym body
        result.append(getObjectName())
              .append(" for ")
              .append(getBaseObjectKey())
              .append(";\n");
        return result.toString();
    }
    

    /**
     * @param baseObjName the name of the object that this synonym is for
     */
    public void setBaseObjectName(String baseObjName)
    {
        m_baseObjName = baseObjName;
    }

    /**
     * @return the name of the object that this synonym is for
     */
    public String getBaseObjectName()
    {
        return m_baseObjName;
    }

    /**
     * @param baseObjOwner the owner of the object that this synonym is for
     */
    public void setBaseObjectOwner(String baseObjOwner)
    {
        m_baseObjOwner = baseObjOwner;
    }
    
    /**
     * @return the owner of the object that this synonym is for
     */
    public String getBaseObjectOwner()
    {
        return m_baseObjOwner;
    }
}
