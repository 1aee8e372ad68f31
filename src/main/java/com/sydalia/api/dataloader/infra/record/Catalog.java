package com.sydalia.api.dataloader.infra.record;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Catalog maps each field name to its type and its slot in the per-type value array of a record.
 * Catalogs are shared, so every record built from the same field set uses one instance.
 */
public class Catalog {

	static final String TYPE = "type";

	//Field management - maps a field name to its type and its index on the associated array
	protected Hashtable<String, FieldInfo> pointer = null;
	protected int[] fieldCounter = null;
	protected String recordType = null;
	
	static final int OBJECT = 0;
	static final int STRING = 1;
	static final int DOUBLE = 2;
	static final int LONG = 3;
	static final int DATE = 4;
	
	static final String STR_OBJECT = "java.lang.Object";        
	static final String STR_STRING = "java.lang.String";
	static final String STR_DOUBLE = "double";                  
	static final String STR_LONG = "long";                      
	static final String STR_DATE = "java.util.Date";            
	
	/**
	 * Cache of catalogs, keyed either by the list of generateKey and the record type or by the Conf
	 * object itself.
	 * Hashtable keeps each get and put synchronized, but a containsKey/get/put sequence is not
	 * atomic.
	 */
	protected static Hashtable<Object, Catalog> catalogs = null;
	
	static{
		catalogs = new Hashtable<Object, Catalog>();
	}
	
	public void setRecordType(String type){
		this.recordType = type;
	}
	
	public String getRecordType(){
		return recordType;
	}
	
	protected Catalog (){
		pointer = new Hashtable<String, FieldInfo>();
		// One counter per type code; OBJECT through DATE are 0 to 4, so their values must stay in
		// that range to index this array.
		fieldCounter = new int[5];
		Arrays.fill(fieldCounter, 0);		
	}
	
	public static Catalog newInstance(String[] stringNames,
			 String[] longNames,
			 String[] doubleNames,
			 String[] objectNames,
			 String[] dateNames,
			 String recordType){
	   	
	   	// The key holds the names of each type in order and the record type, so only the same
	   	// field set and record type share one catalog.
	   	Object key = Arrays.asList(generateKey(stringNames, longNames,
	   			doubleNames,objectNames,dateNames), recordType);
		
	   	if(catalogs.containsKey(key))
	   		return catalogs.get(key);
	   	
	   	Catalog catalog = new Catalog();	   	
	   	catalog.recordType = recordType;
	   	
	   	// Fields are added type by type; within each type, a field's index is its position in the
	   	// given array.
	   	for(int i=0; i<objectNames.length;i++)
	   		catalog.addField(OBJECT, objectNames[i]);
	   	for(int i=0; i<stringNames.length;i++)
	   		catalog.addField(STRING, stringNames[i]);
	   	for(int i=0; i<doubleNames.length;i++)
	   		catalog.addField(DOUBLE, doubleNames[i]);
	   	for(int i=0; i<longNames.length;i++)
	   		catalog.addField(LONG, longNames[i]);
	   	for(int i=0; i<dateNames.length;i++)
	   		catalog.addField(DATE, dateNames[i]);
	   	
	   	catalogs.put(key, catalog);
	   	
	   	return catalog;
	   	
	 }
	
	protected static Object generateKey(String[] stringNames,
			                         String[] longNames,
			                         String[] doubleNames,
			                         String[] objectNames,
			                         String[] dateNames){
	   	   	
    	// The key lists each name in order, prefixed with its type code, so it matches only the
    	// same names in the same types and order. A null name array throws NullPointerException.
    	List<String> key = new ArrayList<String>();
    	
    	for(int i=0; i<objectNames.length;i++)
	   		key.add(OBJECT + objectNames[i]);
    	for(int i=0; i<stringNames.length;i++)
	   		key.add(STRING + stringNames[i]);
    	for(int i=0; i<doubleNames.length;i++)
	   		key.add(DOUBLE + doubleNames[i]);
    	for(int i=0; i<longNames.length;i++)
	   		key.add(LONG + longNames[i]);
    	for(int i=0; i<dateNames.length;i++)
	   		key.add(DATE + dateNames[i]);
	   	
	   	return key;
    	
	}
	
	public static Catalog newInstance(Conf conf){
				
		// A Conf is cached by its own equals and hashCode, so a configuration gets its own catalog
		// here rather than sharing one by field names.
		if(catalogs.containsKey(conf))
			   return catalogs.get(conf);
				
		Catalog catalog = new Catalog();
		
		try
		{
				catalog.setRecordType(conf.getString("record-name"));
		}
		catch (Exception e)
		{
			if (Logger.isLoggerLevelEnabled(Logger.FINEST))
				Logger.finest("record-name is missing under the record-data configuration", null);
			// An empty record type is used whenever reading "record-name" throws for any reason.
			catalog.setRecordType("");
		}
		
		catalog.readAllFields(conf);
		
		catalogs.put(conf, catalog);
		
		return catalog;
		
	}
	
	/**
	 * Field slots are assigned in the order the fields are listed in the configuration.
	 */
	protected void readAllFields(Conf conf){
		

		Conf confFields = conf.getConf("fields");
		
		Iterator<Conf> iterator = confFields.getConfs("field");
		
		Conf cField = null;
		String sType = null;
		String sName = null;
		
		while(iterator.hasNext()){
			
			cField = iterator.next();
			sType = cField.getString(TYPE);
			sName = cField.getString("name");
			addField(mapToTypeIndex(sType), sName);
		}
			
	}

	/**
	 * Only the five exact type strings are accepted; the primitive types are written "double" and
	 * "long", and the others as fully qualified class names.
	 */
	protected int mapToTypeIndex(String sType){
		
		if (sType.equals(STR_OBJECT))
			return OBJECT;
		if (sType.equals(STR_STRING))
			return STRING;
		if (sType.equals(STR_DATE))
			return DATE;
		if (sType.equals(STR_LONG))
			return LONG;
		if (sType.equals(STR_DOUBLE))
			return DOUBLE;
		
		throw new RecordRTException("Unknown field type :" + sType);
		
	}
	
	public static String mapIndexToType(int index){
		
		switch(index){
			case OBJECT : return STR_OBJECT ;
			case STRING : return STR_STRING ;
			case DOUBLE : return STR_DOUBLE ;
			case LONG   : return STR_LONG   ;
			case DATE  : return STR_DATE;
		}
		
		throw new RecordRTException("Unknown field type index:" +index);
		
	}
	protected void addField(int type, String name){
	   
		// A duplicate name replaces the earlier entry, but the counter still goes up, leaving an
		// unused slot in that type's array.
		pointer.put(name,new FieldInfo(type, fieldCounter[type]));
		fieldCounter[type]++;

   }
	
	protected Enumeration<String> getFieldsName(){
		return pointer.keys();
	}
	
	public int countfields(int type){
		return fieldCounter[type];
	}

	
	 /**
	  * This returns the live counter array, not a copy, so callers must not modify it.
	  */
	 public int[] countFieldsArray(){
		 return fieldCounter;
	 }
	/**
	 * boolean containsField(String fieldName).
	 * @param fieldName field Name
	 * @return boolean
	 */
	public boolean containsField(String fieldName){
		   return pointer.containsKey(fieldName);
	}
	
	public FieldInfo getFieldInfo(String fieldName){
		   
		  Object ret = pointer.get(fieldName);
		   	   
			   return (FieldInfo) ret;
		
	}
	
	/**
	 * The type argument is not checked; the returned index is for the field's actual type. An
	 * unknown name throws NullPointerException.
	 */
	public int getFieldIndex(int type, String fieldName){
		
		Object ret = pointer.get(fieldName);
	   	   
		   FieldInfo info = (FieldInfo)ret;
		   
		   return info.getIndex();
	}
}
