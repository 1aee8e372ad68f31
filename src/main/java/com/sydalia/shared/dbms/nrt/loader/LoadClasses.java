package com.sydalia.shared.dbms.nrt.loader;

import com.sydalia.shared.util.hash.ConsistentHashValue;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.HashMap;

/**
 * <p>Title: Near Real Time Loader external class</p>
 * <p>Description: it returns the real loader
 * that should load the requested table and data (set of columns).
 * To improve the loading performance, eachone of the loaders
 * is pre-compiled for specific table/columns combination.
 * This class identifies the needed class by the hash
 * value of the table name and selected columns.</p>
 */

public class LoadClasses {
    public static final String LOADER_PACKAGE = "com.sydalia.shared.dbms.nrt.loader.";
    private static LoadClasses m_lc = null;
    private final HashMap<Long, LoadClassInterface> m_classesMap = new HashMap<Long, LoadClassInterface>(50);
    private static final Logger logger = LogService.loadLogger(LOADER_PACKAGE, null,
            "PW", "PWFP", null, null, false, null, null);

    private LoadClasses(){
        logger.fine("LoadClasses() is being initialized");
    }
    
    /**
     * Return the LoadClassInterface class responsible to load the
     * given table and set of columns.
     * The loader is cached per table and set of columns.
     * @param tableName  - the name of the table to be loaded into
     * @param atrNames   - String[] list the names of the columns/attributes to be loaded
     * @return LoadClassInterface
     */
    
    public static LoadClassInterface getSharedLoader(String tableName, String[] atrNames){
        // The instance is created lazily; getInstance checks again under its lock so only one
        // instance is kept.
        if(m_lc == null){
            m_lc = getInstance();
        }
        // The key is the table name followed by each column with a leading comma, e.g. "T,A,B".
        // Column order changes the hash and so selects a different class.
        StringBuffer sb = new StringBuffer(tableName);
        for(String s : atrNames){
            sb.append(',');
            sb.append(s);
        }
        String hashString = sb.toString();
        long loaderHV = ConsistentHashValue.getHashValue(hashString);
        LoadClassInterface lci = m_lc.getLoader(loaderHV);
        // On a cache miss the class is loaded by reflection and then cached. If loading fails, the
        // exception propagates and nothing is cached.
        if(lci == null){
            logger.fine("Load class for " + hashString + " is not loaded yet. " + 
                    "Will try to load it using reflection ");
            lci = m_lc.getLoaderByReflection(tableName, loaderHV, hashString);
            m_lc.putLoader(loaderHV, lci);
        }
    	return lci;
    }
    
    private static synchronized LoadClasses getInstance(){
        if(m_lc != null){ // in case another thread already initiated it
            return m_lc;
        }
        m_lc = new LoadClasses();
        return m_lc;
    }
    
    private synchronized LoadClassInterface getLoader(long loaderHV){
        return m_classesMap.get(loaderHV);        
    }
    private synchronized void putLoader(long loaderHV, LoadClassInterface lci){
        m_classesMap.put(loaderHV, lci);
    }
    private LoadClassInterface getLoaderByReflection(String tableName, long loaderHV, String stringToHash){
        LoadClassInterface lci = null;        
        // Characters 4 and 5 of the table name choose the subpackage. A name shorter than five
        // characters throws StringIndexOutOfBoundsException here, outside the try.
        String loaderPackage = LOADER_PACKAGE + tableName.substring(3,5);
        // The class name is the table name plus the hash in lowercase hex, e.g. a hash of 255
        // gives the suffix "_ff".
        String className = loaderPackage + "." + tableName + "_" + Long.toHexString(loaderHV);
        try{
            Class<?> loaderClass = Class.forName(className);        
            lci =(LoadClassInterface) loaderClass.newInstance();
            
        }catch(Exception e){
            // Any load, instantiation or cast failure becomes an unchecked exception. It carries
            // the hashed string so the expected class name can be traced.
            throw new RuntimeException("Failed to load class " + className + ". due to: " + e.getMessage() + 
                    ". The Hash is calculated for the string: " + stringToHash, e);
        }
        logger.fine("Class " + className + " was successfully Loaded.");
        return lci;
    }
    
}
