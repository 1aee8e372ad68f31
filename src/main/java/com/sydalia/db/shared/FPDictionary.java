/*
 * Loads a product's dictionary XML once into a process-wide singleton and serves its items by
 * logical name. Loading first gives every declared entity type an integer code. It then builds a
 * DictionaryItem for each entity element, logging and skipping entities that fail and duplicates,
 * and fills four breakdown tables from the optional breakdown elements. After loading, the getters
 * expose the live tables and type map.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public final class FPDictionary implements DictionaryInterface {
	
	
	/**
	 * Code shared by every type marked is-any; other types get their 1-based list position, so
	 * none of them collides with 0.
	 */
	public final static int ENTITY_TYPE_ANY = 0;
	
	public final static String DICTIONARY = "dictionary";
	public final static String ENTITY_TYPES = "entity-types";
	public final static String ENTITY_TYPE  = "entity-type"; 
	public final static String IS_ANY = "is-any";
	
	public final static String BREAKDOWN_NAME  = "breakdown-name";
	public final static String BREAKDOWN_VALUE = "breakdown-value"; 
	public final static String BREAKDOWN_ROW   = "breakdown-row";
	public final static String BREAKDOWN_DECODE = "breakdown-decode";
	
	private final static String pathSep = System.getProperty("file.separator");
	
	/**
	 * Set by the first successful two-argument getDictionary call and never replaced.
	 */
	private static FPDictionary myDict = null;

	/**
	 * Logical name to DictionaryItem; the first definition of a name wins.
	 */
	private final Hashtable dictionaryItems = new Hashtable();
	/**
	 * Entity name to breakdown name, only for entities with a non-empty breakdown-name.
	 */
	private final Hashtable dictionaryBreakdownConversionTable = new Hashtable();
	/**
	 * Entity name to Integer row, either given explicitly or taken from a running counter.
	 */
	private final Hashtable dictionaryBreakdownRowNumTable = new Hashtable();
	/**
	 * Keyed by breakdown name rather than entity name, holding the breakdown value text or "" when
	 * absent.
	 */
	private final Hashtable dictionaryBreakdownTable = new Hashtable();
	private final Hashtable dictionaryBreakdownDecodeTable = new Hashtable();
	
	/**
	 * Type name to Integer code, passed to every DictionaryItem so it can resolve its entity type.
	 */
	private HashMap availableTypes = new HashMap();
	
    /**
     * Synchronized so that only one instance is built; the arguments count only on the first call,
     * and later calls return the existing dictionary whatever they pass. If loading throws, myDict
     * stays null and a later call tries again.
     */
    public static synchronized FPDictionary getDictionary(String productDir, Logger log) {
		if (myDict == null) {
			myDict = new FPDictionary(productDir, log);
		}
		return myDict;
	}
    
    /**
     * Returns null until the two-argument overload has succeeded.
     */
    public static synchronized FPDictionary getDictionary() {
		return myDict;
	}
    	
    private FPDictionary(String productDir, Logger log){
    	loadDictionary(productDir, log);
    }
    
	private void loadDictionary(String productDir, Logger log){
	    
	    FileInputStream xmlInputFileStream = null;
	    Document inputXmlDoc;
	    
	    // Relative to the working directory: productDir "p" gives
	    // products/p/conf/fp_dictionary.xml with a "/" separator.
	    String dictFileName = "products" + pathSep + productDir + pathSep + "conf" + pathSep + "fp_dictionary.xml";
	    
	    try {
	        
	        xmlInputFileStream = new FileInputStream(dictFileName);
	    
	    } catch (FileNotFoundException fnfe) {
	        throw new IllegalArgumentException("FPDictionary:loadDictionary Cant open the input file "+dictFileName);
	    }
	    
	    
	    try {
	        SAXBuilder builder = new SAXBuilder();
	        // do not resolve external entities
	        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	       
	        inputXmlDoc =  builder.build(xmlInputFileStream);
	        
	    } catch (JDOMException jde) {
	        throw new IllegalArgumentException("FPDictionary:loadDictionary Can not read/parse input XML document. Exception: "+jde);
	    } catch (IOException ioe) {
	        throw new IllegalArgumentException("FPDictionary:loadDictionary Can not read/parse input XML document." + "Exception: "+ioe);
	    }
	    
	    XMLUtils.checkRootElement(inputXmlDoc,DICTIONARY);
	    
	    Element dictionary = inputXmlDoc.getRootElement();
	    

	    Element types =	dictionary.getChild(ENTITY_TYPES);
	    
	    if (types == null)
	    {
	        throw new IllegalArgumentException("FPDictionary:loadDictionary - Mandatory element entity-types does not exists.");
	    }
	    
	    List typeList =	types.getChildren("entity");
	    // An entity-types element with no entity children is rejected outright.
	    if (typeList.size() == 0)
	    {
	        throw new IllegalArgumentException("FPDictionary:loadDictionary - No entity type is defined.");
	    }
	    
	    Integer anyTypeInt = new Integer(ENTITY_TYPE_ANY);
	    
	    // Codes come from list position: the third type gets 3 unless it has is-any="yes", which
	    // maps it to ENTITY_TYPE_ANY (0), so several types may share 0.
	    for (int i=0;i<typeList.size(); i++)
	    {
	        Element type = (Element) typeList.get(i);
	        
	        String typeName = type.getText();
	        // A duplicate type name aborts the whole load, unlike a bad entity below.
	        if (availableTypes.containsKey(typeName))
	        {
	            throw new IllegalArgumentException("FPDictionary:loadDictionary - duplicate entity type definition "+
	                    typeName);
	        }
	        
	        String isAnyAttr = type.getAttributeValue(IS_ANY);
	        boolean isAny = ((isAnyAttr != null) && (isAnyAttr.equals("yes")));
	        if (isAny)
	        {
	            availableTypes.put(typeName,anyTypeInt);
	        } else {
				availableTypes.put(typeName,new Integer(i+1));		    
	        }
	    }
	    
	    
	    // Advanced only by breakdown entities without an explicit breakdown-row, so those get 0,
	    // 1, 2… in document order, and these may repeat an explicitly given row.
	    int breakdownDefaultRowsCounter = 0; 
	    for (Iterator iter=dictionary.getChildren("entity").iterator(); iter.hasNext(); )
	    {
	        Element entityElement = (Element) iter.next(); 
	       
	        // Only RuntimeException is caught, so a failing entity is logged and skipped without
	        // stopping the load.
	        try {
	            
	            DictionaryItem dictItem = new DictionaryItem(entityElement,availableTypes);
	            
	            String entityName = dictItem.getLogicalName();
	            // A duplicate logical name keeps the first item and only logs a warning, and the
	            // duplicate's breakdown settings are not read.
	            if (dictionaryItems.containsKey(entityName))
	            {
					log.warning("5500804",null,new Object[]{entityName});
	            } else {
	                dictionaryItems.put(entityName,dictItem);
	                
	                String entityBreakdownName = entityElement.getChildText(BREAKDOWN_NAME);
	                // A missing or empty breakdown-name leaves the entity out of every breakdown
	                // table.
	                if ((entityBreakdownName!=null) &&  (entityBreakdownName.length()>0)) 
	                {
			            dictionaryBreakdownConversionTable.put(entityName,entityBreakdownName);
			            
			            Element breakdownValueElement = entityElement.getChild(BREAKDOWN_VALUE);
			            String entityBreakdownValue = "";
			            if (breakdownValueElement != null)
			            {
			                entityBreakdownValue = breakdownValueElement.getText();
			            }
			            // Two entities sharing a breakdown name write to the same key, so the
			            // later entity's value is the one kept.
			            dictionaryBreakdownTable.put(entityBreakdownName,entityBreakdownValue);
			            
			            Element breakdownRowElement = entityElement.getChild(BREAKDOWN_ROW);
			            int entityBreakdownRow = 0;
			            if (breakdownRowElement != null)
			            {
			                // A non-numeric row throws NumberFormatException, which the handler
			                // below logs; the item and its earlier breakdown entries remain in
			                // their tables.
			                entityBreakdownRow =  Integer.parseInt(breakdownRowElement.getText());
			            } else {
			                entityBreakdownRow =  breakdownDefaultRowsCounter++;
			            }
			            dictionaryBreakdownRowNumTable.put(entityName,new Integer(entityBreakdownRow));
			            
			            Element breakdownDecodeElement = entityElement.getChild(BREAKDOWN_DECODE);
			            String entityBreakdownDecode = "";
			            if (breakdownDecodeElement != null)
			            {
			                entityBreakdownDecode = breakdownDecodeElement.getText();
			            }
			            dictionaryBreakdownDecodeTable.put(entityName,entityBreakdownDecode);		            
	                }
	            }
	            
	        } catch (RuntimeException e) {
	            // Without a readable logical name the whole element is formatted into the warning;
	            // with one, the name and the exception are logged.
	            String name = entityElement.getChildText(DictionaryItem.LOGICAL_NAME);
	            if (name == null) {
					log.warning("5500805",null,
							    new Object[]{XMLUtils.getFormattedElementString(entityElement)});
	            } else {
					log.warning("5500806",null,
							    new Object[]{name},
                                e);
	            }
	        }
	    }
	    
		log.config("-1","Dictionary was loaded with "+ dictionaryItems.size() +" items.",null);
		log.fine("-1","dictionaryItems = [ "+ dictionaryItems.values() +" ]",null);
		log.fine("-1","dictionaryBreakdownConversionTable = [ "+ dictionaryBreakdownConversionTable.toString() +" ]",null);
		log.fine("-1","dictionaryBreakdownRowNumTable = [ "+ dictionaryBreakdownRowNumTable.toString() +" ]",null);
		log.fine("-1","dictionaryBreakdownTable = [ "+ dictionaryBreakdownTable.toString() +" ]",null);
		log.fine("-1","dictionaryBreakdownDecodeTable = [ "+ dictionaryBreakdownDecodeTable.toString() +" ]",null);
	}
	  
	/**
	 * Throws IllegalArgumentException rather than returning null for an unknown name.
	 */
	public DictionaryItem getItem(String entityName)
	{
		if (dictionaryItems.containsKey(entityName))
		{
			return (DictionaryItem) (dictionaryItems.get(entityName));
		} else {
			throw new IllegalArgumentException("FPDictionary:getItem dictionary item "+
								entityName+" not found!");
		}
	}

	
	/**
	 * Returns the live tables, so changes made by callers affect the shared dictionary.
	 */
	public Hashtable getBreakdownConversionTable(){return dictionaryBreakdownConversionTable;}
	public Hashtable getBreakdownRowNumTable(){return dictionaryBreakdownRowNumTable;}
	public Hashtable getBreakdownTable(){return dictionaryBreakdownTable;}
	public Hashtable getBreakdownDecodeTable(){return dictionaryBreakdownDecodeTable;}


	/**
	 * Same lookup as getItem, so an unknown column name throws.
	 */
	public ColumnInterface getColumn(String colName) {
		return getItem(colName);
	}

	public Map availableEntityTypes() {
		return availableTypes;
	}

}
