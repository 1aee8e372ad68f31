package com.sydalia.api.dataloader.infra.record;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Values are kept in one primitive or object array per type, and the shared Catalog supplies each
 * field's slot. Records with the same catalog therefore use the same layout.
 */
public class DefaultRecord implements Record {

	 //Version number of this class. (For serialization)
	private static final long serialVersionUID = 1035893494505503490L;
	
	/**
	 * lockCount is a plain counter with no bounds and no synchronization. Releasing more locks
	 * than were added drives it below zero.
	 */
	protected int lockCount = 0;
	
	//Default value after initializing by a
	//configuration file that contain fields information,
	protected static final String DEFAULT = "default-value";
	/**
	 * When this configuration flag is "true" (compared case-insensitively), default values are
	 * loaded from each field's "default-value".
	 */
	protected static final String CONTAINS_DEFAULT = "contains-default";
	
	//Usually, a catalog will be generated only one time for all record instances
	//that have the same fields.
	protected transient Catalog catalog = null;
	
	//All values are saved in these arrays
	protected long[] lngArr;
	protected String[] strArr;
	protected double[] dblArr;
	protected Object[] objArr;
	protected long[] dateArr;
	 
	public DefaultRecord(){}
	/**
	 *  DefaultRecord -- creates instance of Catalog and initialise its
	 *                   datastructure.
	 * @param stringNames  String
	 * @param longNames    String
	 * @param doubleNames  String
	 * @param objectNames  String
	 * @param dateNames    String
	 */
	public DefaultRecord(String[] stringNames,
						 String[] longNames,
						 String[] doubleNames,
						 String[] objectNames,
						 String[] dateNames,
						 String recordType){
	
		   catalog = Catalog.newInstance(stringNames, longNames,
				          doubleNames,objectNames,dateNames, recordType);
		   // Arrays are allocated only for types that have at least one field; a type with no
		   // fields keeps a null array.
		   initArrays();
		
	}
	
	protected DefaultRecord(Catalog aCatalog){

		   this.catalog= aCatalog;
		   initArrays();

	}
	
	/**
	 * createNew
	 * @return Record
	 */
	public Record createNew(){
		return new DefaultRecord(catalog);
	}
	
	public void init(Conf conf){
		   
		   catalog = Catalog.newInstance(conf);
		   initArrays();
		   // The defaults pass runs after initArrays, because setFieldValue writes into the
		   // arrays.
		   if (EnhancedString.lower(conf.getString(CONTAINS_DEFAULT, "false")).equals("true"))
		       initDefaltValues(conf);
   }
	
	protected void initArrays(){
		
		int[] counter = catalog.countFieldsArray();
		
		if (counter[Catalog.LONG] > 0)
	  		   lngArr = new long[counter[Catalog.LONG]];
	  	
	  	if (counter[Catalog.DOUBLE] > 0)
	  		   dblArr = new double[counter[Catalog.DOUBLE]];
	  	
	  	if (counter[Catalog.STRING] > 0)
	  		   strArr = new String[counter[Catalog.STRING]];
	  	
	  	if (counter[Catalog.OBJECT] > 0)
	  		objArr = new Object[counter[Catalog.OBJECT]];
	  	
	  	if (counter[Catalog.DATE] > 0)
	  		dateArr = new long[counter[Catalog.DATE]];
		
	}
	
	protected void initDefaltValues(Conf conf){
		   
		   Conf confFields = conf.getConf("fields");
			Iterator<Conf> iterator = confFields.getConfs("field");
			
			Conf cField = null;
			String sName = null;
			Object objValue = null;
			
			while(iterator.hasNext()){
				
				cField = iterator.next();
				sName = cField.getString("name");
				objValue = cField.getString(DEFAULT, null);
				
				// An empty string cannot be written as a plain default value, so the literal "" in
				// quotes stands for it.
				if (catalog.getFieldInfo(sName).getType() == Catalog.STRING)
					objValue = adjustDefaultStringValue(objValue);
				else if (objValue != null && catalog.getFieldInfo(sName).getType() == Catalog.DATE)
					objValue = new Date(Long.parseLong(objValue.toString()));
					
				
				// A field with no default keeps its zero or null initial value, since
				// setFieldValue rejects null.
				if (objValue != null)
				    this.setFieldValue(sName, objValue);
				
			}
		
	}
	
	//Clean String values like "\"\"" to be empty String.
	protected Object adjustDefaultStringValue(Object value){
		
		return value == null ? null : (value.equals("\"\"") ? "" : value);
		
	}
	
	
	/**
	 * getFieldsName.
	 * @return Enumeration
	 */
	public Enumeration<String> getFieldsName(){
		
		   return catalog.getFieldsName();
		   
	}

	/**
	 * Description : Function clone the record object instance.
	 * @return Object
	 * @see      Catalog
	 */
	public Object clone()
	{
		 // createNew shares the catalog and allocates arrays of matching sizes, so the arraycopy
		 // calls below cannot overflow. Object values are copied by reference, not duplicated.
		 DefaultRecord newObject =(DefaultRecord)createNew();


		   //Clone the class memebers
		   if( lngArr!= null )
			   System.arraycopy (lngArr,0,newObject.lngArr,0,lngArr.length );
		   if( dblArr!= null )
			   System.arraycopy (dblArr,0,newObject.dblArr,0,dblArr.length );
		   if( strArr!= null )
			   System.arraycopy (strArr,0,newObject.strArr,0,strArr.length );
		   if( objArr!= null )
			   System.arraycopy (objArr,0,newObject.objArr,0,objArr.length );
		   if( dateArr!= null )
			   System.arraycopy (dateArr,0,newObject.dateArr,0,dateArr.length );

		   return newObject;
	}
		
	/* Returns a copy of the record, that the user can use to manipulate its data,
	 * or keep a reference to it. */
	
	public Record getRecordCopy(){
		return (Record)clone();
	}
		
	public FieldIndex getFieldIndex(String fieldName){
		
		return catalog.getFieldInfo(fieldName);
		
	}
	
	public Object getFieldValue(String fieldName){
		
		FieldInfo info = catalog.getFieldInfo(fieldName);
		int index = info.getIndex();
		int type = info.getType();
		
		switch(type){
			// DOUBLE and LONG values come back boxed, and DATE as a new Date built from the stored
			// milliseconds. An unknown field name throws NullPointerException.
			case Catalog.OBJECT : return objArr[index];
			case Catalog.STRING : return strArr[index];
			case Catalog.DOUBLE : {double d = dblArr[index]; return new Double(d);}
			case Catalog.LONG   : {long l = lngArr[index]; return new Long(l);}
			case Catalog.DATE   : return new Date(dateArr[index]);
		}
		
		throw new RecordRTException("Field \"" + fieldName + "\" have unknown type:" + type);
		
	}
	
	/**
	 * getLongValue
	 * @param fieldName String
	 * @return long
	 */
	public long getLongValue(String fieldName){
		
		// All the by-name accessors throw NullPointerException for an unknown name. Reading a
		// field through the wrong type's accessor uses that field's index in the wrong array.
		int index = catalog.getFieldIndex(Catalog.LONG, fieldName);
		return lngArr[index];
		
	}
	/**
	 * getDoubleValue.
	 * @param fieldName String
	 * @return double
	 */
	public double getDoubleValue(String fieldName){
		
		int index = catalog.getFieldIndex(Catalog.DOUBLE, fieldName);
		return dblArr[index];
		
	}
	/**
	 * getStringValue.
	 * @param fieldName String
	 * @return String
	 */
	public String getStringValue(String fieldName){
		
		int index = catalog.getFieldIndex(Catalog.STRING, fieldName);
		return strArr[index];
		
	}
	
	public Object getObjectValue(String fieldName){
		
		int index = catalog.getFieldIndex(Catalog.OBJECT, fieldName);
		return objArr[index];
		
	}
	/**
	 * getDateValue.
	 * @param fieldName String
	 * @return Date
	 */
	public Date getDateValue(String fieldName){
		
		int index = catalog.getFieldIndex(Catalog.DATE, fieldName);
		return new Date(dateArr[index]);
		
	}
	
	/**
	 * getDateValueAsLong.
	 * @param fieldName String
	 * @return long
	 */
	public long getDateValueAsLong(String fieldName){
		
		int index = catalog.getFieldIndex(Catalog.DATE, fieldName);
		return dateArr[index];
		
	}
	
	
	/**
	 * getStringValue.
	 * @param fieldIndex FieldIndex
	 * @return String
	 */
	public String getStringValue(FieldIndex fieldIndex){
		// The FieldIndex must be a FieldInfo from a catalog with the same layout as this record;
		// only its index is used, and its type is never checked.
		FieldInfo info = (FieldInfo) fieldIndex;
		return strArr[info.getIndex()];		
	}
	/**
	 * getLongValue
	 * @param fieldIndex FieldIndex
	 * @return long
	 */
	public long getLongValue(FieldIndex fieldIndex){
		FieldInfo info = (FieldInfo) fieldIndex;
		return lngArr[info.getIndex()];
	}
	/**
	 * getDoubleValue.
	 * @param fieldIndex FieldIndex
	 * @return double
	 */
	public double getDoubleValue(FieldIndex fieldIndex){
		FieldInfo info = (FieldInfo) fieldIndex;
		return dblArr[info.getIndex()];
	}
	/**
	 * getDateValue.
	 * @return Date
	 */
	public Date getDateValue(FieldIndex fieldIndex){		
		FieldInfo info = (FieldInfo) fieldIndex;
		return new Date(dateArr[info.getIndex()]);
	}
	public long getDateValueAsLong(FieldIndex fieldIndex){		
		FieldInfo info = (FieldInfo) fieldIndex;
		return dateArr[info.getIndex()];
	}

	public Object getObjectValue(FieldIndex fieldIndex){		
		FieldInfo info = (FieldInfo) fieldIndex;
		return objArr[info.getIndex()];
	}

	public void setFieldValue(String fieldName, Object value){
		
		if (value == null)
			throw new RecordRTException("Cannot set field vaule to null");
		
		FieldInfo info = catalog.getFieldInfo(fieldName);
		int index = info.getIndex();
		int type = info.getType();
		
		// Values stored as long or double are parsed from toString(), so a value like "12" or
		// Integer 12 both work; text that is not a number throws NumberFormatException. A DATE
		// value must be a java.util.Date.
		if (type == Catalog.OBJECT)
			objArr[index] = value;
		else if (type == Catalog.DATE)
			dateArr[index] = ((Date)value).getTime();
		else if (type == Catalog.STRING)
			strArr[index] = value.toString();
		else if (type == Catalog.LONG)
			lngArr[index] = Long.parseLong(value.toString());
		else if (type == Catalog.DOUBLE)
			dblArr[index] = Double.parseDouble(value.toString());
		else
			throw new RecordRTException("Field \"" + fieldName + "\" have unknown type:" + type);
		
	}
	
	
	/**
	 * setLongValue.
	 * @param fieldName String
	 * @param value long
	 */
	public void setLongValue(String fieldName, long value){
		
		int index = catalog.getFieldIndex(Catalog.LONG, fieldName);
		lngArr[index] = value;
		
	}
	/**
	 * setDoubleValue.
	 * @param fieldName String
	 * @param value double
	 */
	public void setDoubleValue(String fieldName, double value){
		
		int index = catalog.getFieldIndex(Catalog.DOUBLE, fieldName);
		dblArr[index] = value;
		
	}
	/**
	 * setStringValue.
	 * @param fieldName String
	 * @param value String
	 */
	public void setStringValue(String fieldName, String value){
		
		int index = catalog.getFieldIndex(Catalog.STRING, fieldName);
		strArr[index] = value;
		
	}
	
	public void setObjectValue(String fieldName, Object value){
		
		int index = catalog.getFieldIndex(Catalog.OBJECT, fieldName);
		objArr[index] = value;
		
	}
	
	/**
	 * setDateValue.
	 * @param fieldName String
	 * @param value Date
	 * The date is stored as a long.
	 */
	public void setDateValue(String fieldName, Date value){
		
		int index = catalog.getFieldIndex(Catalog.DATE, fieldName);
		dateArr[index] = value.getTime();
		
	}
	

	
	/**
	 * Description : Function sets the String value of the Field specified by the FieldIndex
	 * @param fieldIndex FieldIndex
	 * @param value String
	 *
	 * @see FieldIndex
	 */
	public void setStringValue( FieldIndex fieldIndex, String value){
		FieldInfo info = (FieldInfo) fieldIndex;
		strArr[info.getIndex()] =value;
	}
	

	public void setLongValue(FieldIndex fieldIndex, long value){
		FieldInfo info = (FieldInfo) fieldIndex;
		lngArr[info.getIndex()] =value;
	}
	
	
	/**
	 * Description : Function sets the double value of the Field specified by the FieldIndex
	 * @param fieldIndex FieldIndex
	 * @param value double
	 *
	 * @see FieldIndex
	 */
	public void setDoubleValue( FieldIndex fieldIndex, double value){
		FieldInfo info = (FieldInfo) fieldIndex;
		dblArr[info.getIndex()] =value;
	}
	
	
	public void setDateValue( FieldIndex fieldIndex, Date value){
		FieldInfo info = (FieldInfo) fieldIndex;
		dateArr[info.getIndex()] =value.getTime();
	}
	
	
	public void setObjectValue( FieldIndex fieldIndex, Object value){
		FieldInfo info = (FieldInfo) fieldIndex;
		objArr[info.getIndex()] =value;
	}

	/**
	 * mergeTo.
	 * @param fields Collection
	 * @param source Record
	 */
	public void mergeTo(Collection<String> fields,
						Record source)
	{

		   if(source instanceof DefaultRecord)
				    mergeTo(fields, (DefaultRecord)source);
		   else
			   throw new RecordRTException("method: mergeTo(Collection, Record) "+
			   		"is not yet implemented for record parameter that is not "+
			   			"inatance DefaultRecord");
	}
	
	/**
	 * 
	 * Description  : merges values from fields collections, into the current record
	 * @param fields Collection, the list of fields to merge.
	 * @param source DefaultRecord, the source values to merge into the current record.
	 *
	 */
	protected void mergeTo(Collection<String> fields,
						   DefaultRecord source){
		   
		// Records that share one catalog use the same indexes, so the quicker index-for-index copy
		// is used for them.
		if (catalog != source.catalog)  
		   mergeToDiffRecord(fields, source);
		else
		   mergeTo0(fields, source);
	}
	
	/**
	 * Description  : Merges the given fields of source into the current record,
	 *                looking up each field's index in both catalogs.
	 *
	 * Note  : When defaultValueOnly is set, long fields are only overwritten
	 *         while they still hold the default value 0.
	 *
	 * @param fields Collection, the list of fields to merge.
	 * @param source DefaultRecord, the source values.
	 * @param defaultValueOnly boolean
	 */
	public void mergeToDiffRecordWhenDefaultValue(Collection<String> fields,
			   DefaultRecord source, 
			   boolean defaultValueOnly){
					
			int defaultLongValue = 0;
			Iterator<String> iterator = fields.iterator();
			
			String fieldName = null;
			FieldInfo info = null;
			FieldInfo srcInfo = null;
			   
			while(iterator.hasNext()){
			   
				fieldName = iterator.next().toString();
				
				info = catalog.getFieldInfo(fieldName);
				int index = info.getIndex();
				int type = info.getType();
			 
				// Every listed field must exist in both catalogs, or the lookup throws
				// NullPointerException. Both fields are assumed to have the same type, because
				// only this record's type is checked.
				srcInfo = source.catalog.getFieldInfo(fieldName);
				int srcIndex = srcInfo.getIndex();
			
				switch(type){
					case Catalog.OBJECT : { objArr[index] = source.objArr[srcIndex];continue;}
					case Catalog.STRING : { strArr[index] = source.strArr[srcIndex];continue;}
					case Catalog.DOUBLE : { dblArr[index] = source.dblArr[srcIndex];continue;}
					case Catalog.LONG   : 
					{ 
						// When defaultValueOnly is set, only long fields that are still 0 receive
						// the source value. Every other type is always overwritten.
						if(defaultValueOnly && this.lngArr[index] != defaultLongValue)
							continue;
						lngArr[index] = source.lngArr[srcIndex];
						continue;
					}
					case Catalog.DATE   : { dateArr[index] = source.dateArr[srcIndex];continue;}
				}
			
				throw new RecordRTException(
							"Field \"" + fieldName + "\" have unknown type:" + type);

				}
		   
	}
	
	protected void mergeTo0(Collection<String> fields,
			   						  DefaultRecord source){
		   
			//Note : this is called only when two have same records type,meaning
			//same arrays size
			   
			Iterator<String> iterator = fields.iterator();
			
			String fieldName = null;
			FieldInfo info = null;
			
			while(iterator.hasNext()){
			   
				fieldName = iterator.next().toString();
			
				info = catalog.getFieldInfo(fieldName);
				int index = info.getIndex();
				int type = info.getType();
				
				switch(type){
					case Catalog.OBJECT : { objArr[index] = source.objArr[index];continue;}
					case Catalog.STRING : { strArr[index] = source.strArr[index];continue;}
					case Catalog.DOUBLE : { dblArr[index] = source.dblArr[index];continue;}
					case Catalog.LONG   : { lngArr[index] = source.lngArr[index];continue;}
					case Catalog.DATE   : { dateArr[index] = source.dateArr[index];continue;}
				}
			
				throw new RecordRTException(
							"Field \"" + fieldName + "\" have unknown type:" + type);
			}
	}
	   
	   
   protected void mergeToDiffRecord(Collection<String> fields,
									DefaultRecord source){

	   	mergeToDiffRecordWhenDefaultValue(fields,source,false);
	   
   }

	public boolean containsField(String fieldName){
		return catalog.containsField(fieldName);
	}

	/**
	 * toString.
	 * @return String
	 */
	public String toString()
	{
		   final String NULL = "null";
		   StringBuffer sb = new StringBuffer("[");
		   Enumeration<String> enumeration =  catalog.getFieldsName();
		
		   String field = null;
		   String value = null;
		   Object objVal = null;
		   
		   while (enumeration.hasMoreElements())
		   {
		    	    // The order follows Hashtable enumeration, not the order in which fields were
		    	    // declared.
		    	    field=  enumeration.nextElement().toString();
		    	    objVal =getFieldValue(field);
				    value =(objVal == null ? NULL : objVal.toString());
				    sb.append(field);
				    sb.append("=");
				    sb.append(value);
					   
					   
				    if( enumeration.hasMoreElements())
				    	sb.append(", ");
		   }

		   sb.append("]");

		   return sb.toString();
	}
	
	/**
	 * setPersistent.Getting persistent version as a argument that exists and set it to be 
	 * 				  reference of this back.
	 * @param obj Object
	 */
	public void setPersistent(Object obj){
		// Only the catalog is taken from obj; the value arrays stay as they are. This is how a
		// deserialized record gets back its transient catalog.
		this.catalog = ((DefaultRecord)obj).catalog;
	}
	
	/**
	 * isPersistent.
	 * @return boolean
	 */
	public boolean isPersistent(){
		
		return this.catalog != null;
		
	}
 
   /**
	* Description : Function saves the Object instance to the stream
	*<BR>
	* @param out ObjectOutputStream
	* @exception IOException when writing to the stream fails
	*/
   private void writeObject(ObjectOutputStream out) throws IOException
   {
	   // The catalog is transient and is not written, so a deserialized record has a null catalog
	   // until setPersistent is called. The read order must stay the same as this write order.
	   out.writeInt(lockCount);
	   out.writeUnshared(lngArr);
	   out.writeUnshared(strArr);
	   out.writeUnshared(dblArr);
	   out.writeUnshared(objArr);
	   out.writeUnshared(dateArr);
   }
	
   /**
	* Description : Function restores the Record instance(object) from the stream
	*<BR>
	* @param in ObjectInputStream
	* @exception IOException when reading from the stream fails
	*/
   private void readObject(ObjectInputStream in)
    				throws IOException, ClassNotFoundException
   {
	   lockCount = in.readInt();
	   lngArr = (long[])in.readObject();
	   strArr = (String[])in.readObject();
	   dblArr = (double[])in.readObject();
	   objArr = (Object[])in.readObject();
	   dateArr = (long[])in.readObject();
   }
   
	/**
	 * compareFieldTo a value of specified field to other record ({@link ReadOnlyRecord}) field.
	 * 
	 * @param myIndex FieldIndex
	 * @param other ReadOnlyRecord - must be has same type of field as myIndex
	 * @param otherIndex FieldInedx - such as {@link FieldInfo}
	 * @return int (-1 , 0 or 1)
	 */
   public int compareFieldTo(FieldIndex myIndex, ReadOnlyRecord other, FieldIndex otherIndex){
	   FieldInfo info = (FieldInfo) myIndex;
	   int index = info.getIndex();
	   int type = info.getType();
	   // ret begins at 1, so any value that is neither equal nor smaller returns 1. That includes
	   // comparisons involving NaN doubles.
	   int ret = 1;
	   long otherValLong;
	   double otherValDouble;
	   switch(type) {
		// OBJECT values must implement Comparable. A null value in STRING or OBJECT throws
		// NullPointerException.
		case Catalog.OBJECT: ret = ((Comparable) objArr[index]).compareTo(other.getObjectValue(otherIndex)); 
							break;
		case Catalog.STRING: ret = strArr[index].compareTo(other.getStringValue(otherIndex));
		                    break;
		case Catalog.DOUBLE:
							otherValDouble = other.getDoubleValue(otherIndex);
			                if (dblArr[index] == otherValDouble) ret = 0;
			                else if ( dblArr[index] < otherValDouble) ret = -1;
			                break;
		case Catalog.LONG:
			                otherValLong = other.getLongValue(otherIndex);
			                if (lngArr[index] == otherValLong) ret = 0;
			                else if ( lngArr[index] < otherValLong) ret = -1;
			                break;
		case Catalog.DATE:   
			                otherValLong = other.getDateValueAsLong(otherIndex);
		                    if (dateArr[index] == otherValLong) ret = 0;
		                    else if ( dateArr[index] < otherValLong) ret = -1;
							break;
		default:
			 throw new RecordRTException("FieldIndex \"" + index + "\" have unknown type:" + type);	
	   }

	   return ret;
	   
   }
   
	public void addLock()
	{
		lockCount++;
	}

	public void addLocks(int num)
	{
		lockCount = lockCount + num;
	}

	public int getLockCount()
	{
		return lockCount;
	}

	public boolean isReleased()
	{
		// A record counts as released once its count is zero or below.
		return 0 >= lockCount;
	}

	public void releaseLock()
	{
		lockCount--;
	}

	public void releaseLocks(int num)
	{
		lockCount = lockCount - num;
	}

	public void releaseAll()
	{
		lockCount = 0;
	}
	
	/**
	 * This throws NullPointerException when the catalog is null, such as after deserialization
	 * before setPersistent.
	 */
	@Override
	public String getRecordType() {
		return this.catalog.getRecordType();
	}
	

}
