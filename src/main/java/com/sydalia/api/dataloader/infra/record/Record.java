package com.sydalia.api.dataloader.infra.record;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.Semaphore;

import java.util.Collection;
import java.util.Date;

/**
 * Adds the write operations to ReadOnlyRecord; the name-based and FieldIndex-based setters mirror
 * the getters of that interface.
 */
public interface Record extends Configurable, ReadOnlyRecord, Semaphore
{

	/**
	 * init will configured the record
	 * will set the fields names thru the XmlConfig
	 */
	public void init(Conf aConfig);

	/**
     * createNew. 
     * @return Record
     */
	public Record createNew();
	
	/**
	 * setFieldValue will insert the denoted value in the specified field in the 
	 * Record. 
	 * @param fieldName the name of the field.
	 * @param value the value.
	 */
	public void setFieldValue(String fieldName, Object value);	

	/**
	 * setStringValue will insert the denoted String object in the specified 
	 * fieldName in the Record. 
	 * @param fieldName the name of the field.
	 * @param str a String object. 
	 */
	public void setStringValue(String fieldName, String str);

	/**
	 * setLongValue will insert the given long value in the specified field in 
	 * the Record.
	 * @param fieldName the name of the field.
	 * @param value a primitive long variable.
	 */
	public void setLongValue(String fieldName,long value);
    
	/**
	 * setDoubleValue will insert the given double value in the specified field in 
	 * the Record.
	 * @param fieldName the name of the field.
	 * @param value a primitive double variable.
	 */
	public void setDoubleValue(String fieldName,double value);
	
	/**
	 * setDateValue will insert the given Date object in the specified field in 
	 * the Record.
	 * @param fieldName the name of the field.
	 * @param date a Date object. 
	 */
	public void setDateValue(String fieldName, Date date);

	/**
	 * setObjectValue will insert the denoted Object in the specified field in 
	 * the Record.  
	 * @param fieldName the name of the field.
	 * @param obj an Object.
	 */
    public void setObjectValue(String fieldName, Object obj);     
    
	/**
	 * setStringValue will insert the denoted String object in the specified 
	 * index in the Record. 
	 * @param fieldIndex the index of the field.
	 * @param str a String object. 
	 */
	public void setStringValue(FieldIndex fieldIndex, String str);

	/**
	 * setLongValue will insert the given long value in the specified index in 
	 * the Record.
	 * @param fieldIndex the index of the field.
	 * @param value a primitive long variable.
	 */
	public void setLongValue(FieldIndex fieldIndex,long value);
	/**
	 * setDoubleValue will insert the given double value in the specified index in 
	 * the Record.
	 * @param fieldIndex the index of the field.
	 * @param value a primitive double variable.
	 */
	public void setDoubleValue(FieldIndex fieldIndex,double value);
	/**
	 * setDateValue will insert the given Date object in the specified index in 
	 * the Record.
	 * @param fieldIndex the index of the field.
	 * @param date a Date object. 
	 */
	public void setDateValue(FieldIndex fieldIndex, Date date);
	/**
	 * setObjectValue will insert the denoted Object in the specified index in 
	 * the Record.  
	 * @param fieldIndex the index of the field.
	 * @param obj an Object.
	 */
    public void setObjectValue(FieldIndex fieldIndex, Object obj);     
    /**
     * mergeTo copy values of fieldName from this Record into values of that Record.
     * sources and destination field are expected to be the same.
     * @param fieldNames
     *            the fields to copy.
     * @param that
     *            the fields destination
     */
    public void mergeTo(Collection<String> fieldNames, Record that);
    
    /**
     * copy values of fieldName from this Record into values of that Record.
     * field index taken from that record.
     * @param fieldNames
     *            the fields to copy.
     * @param that
     *            the fields destination
     */
    public void mergeToDiffRecordWhenDefaultValue(Collection<String> fieldNames, DefaultRecord that, boolean logOn);
}
