package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.ObjectToXml;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.jdom.Element;

/**
 * Base for rows persisted through named queries in the file from getQueriesFile(). Holds the key
 * and a lazily loaded property set, and serializes to XML rows that carry the concrete class name.
 */
public abstract class DatabaseObject implements ObjectToXml
{
    /**
     * Protected constant for subclasses; not referenced in this class.
     */
    protected static final String BACKWARD_COMPATIBLE_SUFFIX = "_new.xml";

    protected static final String QUERY_ADD = "AddNew";

    private static final String CLASS = "class"; // xml attribute containing the class name
 
	abstract protected boolean isUpdatable();
	abstract protected String getQueriesFile();
    abstract protected boolean loadObject(HashMap<String, String> dbProperties, UpdateVersion fromVersion)
    throws PssInternalException;

    abstract protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException;

    // use BindVriables, default is not
    protected boolean isBindVariables() { return false; }

	/**
	 * When true, load() returns at once, so fields stay as constructed and no query runs.
	 */
	private boolean m_dummyObject = false; // set to true if this is a dummy object, load() is then skipped

	/**
	 * Set once data came from memory, XML, a copy or the DB, so load() does not query again.
	 */
	private boolean m_dataLoaded = false;
	// state variables
	private Object m_key = null;
	/**
	 * An object in add mode has no row yet, so load() skips the lookup.
	 */
	private boolean m_addMode;
	private boolean m_includeDeleted;

	private Parameters m_properties = null;

    /**
     * Rebuilds m_properties from scratch each call, so values left over from an earlier operation
     * (for example the ID set by update) never leak into the next one.
     */
    private void fillObjectPropertiesAndUpdateCache(boolean isForDb) throws PssInternalException
    {
        m_properties = new Parameters();
        fillObjectProperties(m_properties, isForDb);
    }

    /*
    * constructor from memory
    */
    public DatabaseObject(HashMap<String, String> dbResult, String prefix) throws PssInternalException
    {
        m_addMode = false;
        // The memory constructor takes the key and fields from the map under the prefix and counts
        // as loaded, so no DB lookup follows.
        loadObjectFromMemory(dbResult, prefix);
        m_dataLoaded = true;
    }

    /*
    * constructor
    */
    public DatabaseObject(Object key, boolean addMode)
    {
        this(key, addMode, false);
    }


	/*
	* constructor
	*/
	public DatabaseObject(Object key, boolean addMode, boolean includeDeleted)
	{
        m_key = key;
        m_addMode = addMode;
        m_includeDeleted = includeDeleted;
	}

    /*
    * clone
    */
    public synchronized void clone(DatabaseObject destination) throws PssInternalException
    {
        // load() runs before the properties are read so a partially loaded source still copies all
        // fields.
        load(); 
        fillObjectPropertiesAndUpdateCache(false);
        destination.loadObject(m_properties, null);
        // Carries the loaded flag over so the destination does not refetch itself from the DB.
        destination.m_dataLoaded = m_dataLoaded;
    }  

    /*
    * load object from parameters
    */
    private boolean loadObject(Parameters properties, UpdateVersion fromVersion) throws PssInternalException
    {
        // Properties are flattened to a name/value map; with duplicate names, the last one
        // iterated wins.
        return loadObject(convertParametersToDbResult(properties), fromVersion);
    }

    private HashMap<String, String>  convertParametersToDbResult(Parameters properties)
    {
        HashMap<String, String> dbResult = new HashMap<String, String> ();
        for (Parameter property : properties.getParameters().values())
        {
            String paramName = property.getName();
            String paramValue = property.getValue();
            dbResult.put(paramName, paramValue);
        }
        return dbResult;
    }    



    // override here to use a different id field
    protected String getIdField()		{return "ID";} 

    /*
    * true if no version is given or fromVersion is at least thisVersion
    */
    protected boolean isAtLeastVersion(UpdateVersion fromVersion, String thisVersion) throws PssInternalException
    {
        if (fromVersion == null)
            return true;

        // Returns true when fromVersion is at or above thisVersion, for example 5.1 against "5.0".
        // A null fromVersion counts as current, so all fields load.
        if (fromVersion.isHigherOrEqualThan(new UpdateVersion(thisVersion)))
            return true;
            
        return false;
    }

    /*
    * set dummy object - if true, load() does nothing
    */
	public void setDummyObject(boolean dummyObject) { m_dummyObject = dummyObject; }


	/*
	* enhance for complex keys: set fields for where
	*/
	protected void addFieldsForComplexId(Parameters properties) throws PssInternalException
	{
		// not needed in usual case
	}

	/*
	 * load data from DB (internal procedure)
	 */
	protected DatabaseObject loadObjectFromDb(boolean required)
		throws PssInternalException
	{
		// With required false, a missing row gives null here and the object stays unloaded.
		HashMap<String, String> hash = getPropertiesFromDb(required);
		if (hash == null)
			return null; // not mandatory - object not found in Db...

		loadObject(hash, null);
		return this;
	}


    protected void setKey(Object key) throws PssInternalException {m_key = key;}
	/*
	* get object information from memory
	*/
	protected DatabaseObject loadObjectFromMemory(HashMap<String, String> parametersMemory, String prefix)	throws PssInternalException
	{
        // support prefix
        WrappedPrefixHashMap<String, String> parameters = new WrappedPrefixHashMap<String, String>(parametersMemory, prefix);
        // The key is read first, so loadObject can already use getKey().
        loadObjectFromMemoryKey(parameters);
        loadObject(parameters, null);
		return this;
	}

	/*
	 * get key from memory 
	 */
	protected void loadObjectFromMemoryKey(HashMap<String, String> parameters) throws PssInternalException
	{
		m_key = parameters.get(getIdField());
	}


    /*
     * get object information from DB by id
     */
    private HashMap<String, String> getPropertiesFromDb(boolean required) throws PssInternalException
    {
        try
        {
            // Only the first row is read; the ID is expected to match at most one row.
            I3DbQuery result = getQueryById("GetById");	
            if (!result.skipToNextRow())	
            {
				if (required)
					throw new DatabaseException(null, "object id (" + getKey() + ") not found in INFRA DB");
				else
					return null; // not required..
            }
            return result.getCurrentRowValues();
        }
        catch (RetrieverException retrieverException)
        {
            throw new DatabaseException(retrieverException, "error loading object by id (" + getKey() + ")");
        }
    }

    protected I3DbQuery getQueryById(String queryId) throws PssInternalException
    {
        // The bind path binds the key as an int and skips addFieldsForComplexId, so it fits
        // integer keys with a single-field id only.
        if (isBindVariables())
        {
            QuickBind binds = new QuickBind();
            binds.addAsInt(getKey());
            return new I3DbQuery(queryId, getQueriesFile(), binds.getVariables());
         }

        Parameters parameters = new Parameters();
        // Throws NullPointerException if the key is null; load() checks for that first, other
        // callers do not.
        parameters.setParameter(getIdField(), getKey().toString());	
        addFieldsForComplexId(parameters);
        return new I3DbQuery(queryId, getQueriesFile(), parameters);
    }


    /*
    * get Key
    */
    public Object getKey() { return m_key; }

    /**
     * load all properties from the database (if not already loaded) 
     */
    public void load() throws PssInternalException
    {
         // Add mode and dummy objects have no row to read; calling this again after a successful
         // load costs nothing.
         if (m_dataLoaded || m_addMode || m_dummyObject)
             return;  // no data to load

         if (m_key == null)  // protection
            throw new DatabaseException(null, "object key not initialized");

         loadObjectFromDb(true);
         m_dataLoaded = true;
         return;
    }


    /*
    * update a database object
    */
    public synchronized void update() throws PssInternalException	
    {
		checkUpdatable();
        // Loading first keeps fields that were never set in memory from being written back as
        // blanks.
        load();  // support partial object: make sure all fields are loaded
        fillObjectPropertiesAndUpdateCache(true);

        // Added after filling, so the WHERE clause always gets the current key even if the
        // subclass omits it.
        m_properties.setParameter(getIdField(), getKey().toString());	
        try
        {
            I3DbQuery result = getQueryUpdate("UpdateById");	
            // Zero affected rows means no row has this ID; the update is then reported as failed,
            // not as silently ignored.
            if (result.countAffectedRows() == 0)		
            {
				DatabaseException ex = new DatabaseException(null, "failed updating object. id (" + getKey() + ") not found in INFRA DB");
				ex.addLogAdditionalParameter(m_properties);
				throw ex;
			}
        }
        catch (RetrieverException retrieverException)
        {
            DatabaseException DbException = new DatabaseException(retrieverException, "error updating object by id (" + getKey() + ")");
	    	DbException.addLogAdditionalParameter(m_properties);
            throw DbException;
        }
    }

    protected I3DbQuery getQueryUpdate(String queryName) throws PssInternalException
    {
        I3DbQuery result; 
        result = new I3DbQuery(queryName, getQueriesFile(), m_properties);
        return result;
    }


	/*
	* verify the object is updatatble
	*/
	private void checkUpdatable() throws PssInternalException
	{
		if ( !isUpdatable())
			throw new DatabaseException(null, "table is not allowed for update operations");
	}


    /*
    * add a database object
    */
    public void add() throws PssInternalException
    {
        add(QUERY_ADD);
    }

    /*
    * add a database object
    */
    protected synchronized void add(String queryName) throws PssInternalException
    {
		// Unlike update, add does not load first; in add mode there is nothing to load.
		checkUpdatable();
        
        fillObjectPropertiesAndUpdateCache(true);

        m_properties.setParameter(getIdField(), getKey().toString());
        try
        {
            I3DbQuery result = getQueryAdd(queryName);	
            // An insert that touches no rows is treated as an error, with the properties attached
            // to the log entry.
            if (result.countAffectedRows() == 0)		
            {
				DatabaseException ex = new DatabaseException(null, "failed adding object. id (" + getKey() + ") not found in INFRA DB");
				ex.addLogAdditionalParameter(m_properties);
				throw ex;
			}
        }
        catch (RetrieverException retrieverException)
        {
            DatabaseException DbException = new DatabaseException(retrieverException, "error adding object id (" + getKey() + ")");
            DbException.addLogAdditionalParameter(m_properties);
            throw DbException;
        }
    }

    /*
     * get add query
     */
    protected I3DbQuery getQueryAdd(String queryName) throws PssInternalException
    {
        I3DbQuery result; 
        result = new I3DbQuery(queryName, getQueriesFile(), m_properties);
        return result;
    }


    public void delete() throws PssInternalException
    {
        delete(true);
    }

    /*
    * in general, a unique key is used to delete obejct.
    * for multiple objects, override this function to false
    */
    protected boolean isUniqueKey() { return true;}

    /*
    * delete a database object
    */
    public synchronized void delete(boolean logicalDelete) throws PssInternalException	
    {
		checkUpdatable();
        // default is delete by key
        Object key = getKey();
        // Without a key the delete matches on all current field values; with a key it matches on
        // the ID alone.
        if (key == null)
        {
           fillObjectPropertiesAndUpdateCache(true);
        }
        else
        {
            m_properties = new Parameters();
            m_properties.setParameter(getIdField(), key.toString());	
        }
        // Complex-key subclasses add their extra WHERE fields here, in both branches.
        addFieldsForComplexId(m_properties);

        String queryName = "DeleteById";
        // The default "DeleteById" is the logical delete; false switches to "RealDeleteById".
        if (logicalDelete == false)
            queryName = "RealDeleteById";
        
        try
        {
            I3DbQuery result = getQueryDelete(queryName);
            // Zero rows is an error only for unique keys; multi-row deletes may match nothing.
            if (result.countAffectedRows() == 0 && isUniqueKey())		
            {
				DatabaseException ex = new DatabaseException(null, "failed deleting object. id (" + getKey() + ") not found in INFRA DB");
				throw ex;
			}
        }
        catch (RetrieverException retrieverException)
        {
            DatabaseException DbException = new DatabaseException(retrieverException, "error deleting object id (" + getKey() + ")");
            throw DbException;
        }
    }

    protected I3DbQuery getQueryDelete(String queryName) throws PssInternalException
    {
        I3DbQuery result; 
        result = new I3DbQuery(queryName, getQueriesFile(), m_properties);
        return result;
    }


    /*
    * equal - for java code..
    */
    public boolean equals(Object item)
    {
        // Equality, hashing and toString all use the key alone, and each throws
        // NullPointerException on an object whose key is null.
        if (!(item instanceof DatabaseObject))
            return false;
        return equals((DatabaseObject)item);
    }
    /*
    * equal - for java code..
    */
    public boolean equals(DatabaseObject object)
    {
        return m_key.equals(object.m_key);
    }
    /*
    * hashCode 
    */
    public int hashCode()
    {
        return m_key.hashCode();
    }
    /*
    * toString 
    */
    public String toString()
    {
        return m_key.toString();
    }	


    /*
    *  create an english description of the object
    */
    public String getNiceDescription() throws PssInternalException
    {
        String result = "object key " + m_key.toString();

        if (m_includeDeleted)
            result += "(include deleted)";
        
        return result;
    }


    /*
     * add an object to the database if it does not exist os update if it does
     * RETURN TRUE if added,  FALSE if only updated
     */
    public boolean addOrUpdate() throws PssInternalException						
    {
        return addOrUpdateIfRequired(true);
    }

    /*
     * add an object to the database if it does not exist
     * RETURN TRUE if added,  FALSE if it already existed
     */
    public boolean addIfNotExist()	throws PssInternalException
    {
        return addOrUpdateIfRequired(false);
    }
    
	private	boolean addOrUpdateIfRequired(boolean updateRequired)  throws PssInternalException 
	{
		// The existence check reads the row but does not mark the object loaded; update() reloads
		// it afterwards.
		if (getPropertiesFromDb(false) == null)            // not found in db
		{
			add();
			return true;
        }
		else
		{
			if (updateRequired)
				update();
			return false;		
        }
     }
    
    /*
    * copy properties from another object
    */
    public synchronized void copyProperties(DatabaseObject source) throws PssInternalException
    {
        // Uses the source's in-memory values as they are; the source is not loaded first.
        source.fillObjectPropertiesAndUpdateCache(false);
        for (Parameter property : source.m_properties.getParameters().values())
        {
            // Normalizing changes the source's own cached Parameter objects.
            fixParameter(property);
        }
        loadObject(source.m_properties.getSimpleMap(), null);
        m_dataLoaded = true;
    }
    

	/*
	*  xml section
 	*/
	protected String getClassForXml()
	{
		return getClass().getName();
	}


	@Override
    public synchronized Element toXml(XmlSyntax xmlSyntax) throws PssInternalException
    {
        load();  // support partial object: make sure all fields are loaded
		fillObjectPropertiesAndUpdateCache(false);
		
		// A null key is left out of the row, not written as "null".
		if (m_key != null)
			m_properties.setParameter(getIdField(), m_key.toString());	

        for (Parameter property : m_properties.getParameters().values())
		{
			fixParameter(property);
		}

		Element xmlResult = ParametersXml.toXml(m_properties, "row", xmlSyntax);
        // The class attribute lets fromXml pick the subclass when the row is read back.
        xmlResult.setAttribute(CLASS, getClassForXml());
        return xmlResult;
    }

	/*
	* normalize parameter value: null, quoted and "NULL" values
 	*/
	private void fixParameter(Parameter property) throws PssInternalException
	{			
		// Order matters: null becomes "" first, so the later calls never see null. "'abc'" becomes
		// "abc", and "'NULL'" becomes "" after the quotes are stripped.
		if (property.getValue() == null)
			property.setValue("");
			
		// A lone "'" both starts and ends with a quote, so it becomes "".
		if (property.getValue().startsWith("'") && property.getValue().endsWith("'") )
		{
			String value = property.getValue();
			value = value.length() > 1 ? value.substring(1, value.length()-1) : "";
			property.setValue(value);
		}
		if (property.getValue().equals("NULL"))
			property.setValue("");
	}


    /*
    * update an object from xml
    */
    static public DatabaseObject fromXml (Element xml, UpdateVersion fromVersion) throws PssInternalException
    {
		
        String className = xml.getAttributeValue(CLASS);
		try
        {			
			DatabaseObject databaseObject = createObject(className);
			
			// prepare parameters
			Parameters properties = ParametersXml.produce(xml, false, "never found");
			// String-key classes keep the text as it is; others parse it, so a non-numeric ID
			// fails with NumberFormatException and comes back as a DatabaseException.
			String key = properties.getParameterValue(databaseObject.getIdField(), false);
            if (databaseObject instanceof DatabaseObjectKeyString)
                databaseObject.m_key = key;
            else
                databaseObject.m_key = new Integer(key);

			// load object
			if (!databaseObject.loadObject(properties, fromVersion))	
				return null;

			// data loaded ok
			databaseObject.m_dataLoaded = true;
            return databaseObject;
        }
        catch (Exception e)
        {
            throw new DatabaseException(e,"error for class " + className);
        }
    }

    private static DatabaseObject createObject(String className) throws PssInternalException
    {
        className = convertClassName(className); 
        try
        {
            Class classForClass = Class.forName(className);
            // support integer or string keys
            
            Class currentClass = classForClass;
            // Walks up the superclasses until one of the two key bases is found. A class derived
            // from neither reaches Object, whose superclass is null, and the NullPointerException
            // becomes a DatabaseException.
            while (true)
            {
                currentClass = currentClass.getSuperclass();
                if (currentClass.equals(DatabaseObjectKeyString.class))
                {
                    // Placeholder keys "0" and 0 with addMode false; fromXml replaces the key
                    // straight away.
                    Constructor constructor = classForClass.getConstructor(new Class[] { String.class, boolean.class });
                    return (DatabaseObject) constructor.newInstance(new Object[] { "0", false });
                }
    
                if (currentClass.equals(DatabaseObjectKeyInteger.class))
                {
                    Constructor constructor = classForClass.getConstructor(new Class[] { Integer.TYPE, boolean.class });
                    return (DatabaseObject) constructor.newInstance(new Object[] { new Integer(0), false });
                }
                
            }
        }
        catch (Exception e)
        {
            throw new DatabaseException(e,"failed creating class " + className);
        }

    }
    
    /**
     * Only the simple name is kept and mapped into this package, for example "a.b.Foo" becomes
     * com.sydalia.infra.db.Foo; a name without a dot is used as it is.
     */
    private static String convertClassName(String className) throws PssInternalException
    {
        // map the simple class name into this package
        String extension = className.substring(className.lastIndexOf(".") + 1);
        
		String baseName = DatabaseObject.class.getName();
		baseName = baseName.substring(0, baseName.lastIndexOf("."));

		className = baseName + "." + extension;
		return className;
	}
	


    public synchronized String getFieldValue(String fieldName) throws PssInternalException
    {
        load();  // support partial object: make sure all fields are loaded

        // Refills the cache on each call, so the value reflects the current fields as filled for
        // the DB.
        fillObjectPropertiesAndUpdateCache(true);

        return m_properties.getParameterValue(fieldName, true);
    }    


    /*
    * clean deleted data
    */
    public static void cleanDeleted(String queriesFile) throws PssInternalException
    {
        I3DbQuery.runAndCheck("CleanDeleted", queriesFile);
    }

	/*
	* value is null
 	*/
	protected boolean isNull(String value)
	{
		// Null, the empty string and "NULL" in any case all count as no value.
		if (value == null || value.length()<=0 || value.equalsIgnoreCase("NULL"))
			return true;
		else
			return false;
	}


    /*
    *  get properties of object
    */
    public Parameters getProperties(boolean isForDb) throws PssInternalException
    {
        fillObjectPropertiesAndUpdateCache(isForDb);
        return m_properties;
    }

    public boolean isAddMode()
    {
        return m_addMode;
    }

}
