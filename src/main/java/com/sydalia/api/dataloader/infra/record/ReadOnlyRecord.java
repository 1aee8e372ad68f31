package com.sydalia.api.dataloader.infra.record;

import com.sydalia.api.sharedutil.utilities.Persistentable;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;

/**
 * Description : ReadOnlyRecord is defines the structure of Record.
 *               <BR>
 *
 *
 * Note  : ReadOnlyRecord is an object contain key/value pairs.
 *          "Key" is a String object. "Value" could be an object of any type
 *         <br>    Fields(key) have specific type. There is no meaning to
 *                 to use Field name like "ID", and in different records
 *                 use this name for different value types.
 *
 *        <br>    ReadOnlyRecord high level structure ( can be shown as ):
 *
 *                          Name:   Value:  Name: Value:   Name: Value: ....
 *
 *  @see 			Catalog
 */
public interface ReadOnlyRecord extends Serializable, Persistentable {
	

   /**
    * A field's name decides both its type and its slot. The catalog maps a name to one slot only,
    * so each name has exactly one type within a record.
    */
   public boolean containsField(String fieldName);

   
   /**
   * Description : Function returns the list of Record Fields name
   *
   * @return     Enumeration
   */
   public Enumeration<String> getFieldsName();
    
   /** 
    * 
    * Description  : returns the type of the record.
    * 
    * @return String.
    *
    */
   public String getRecordType();
   
   
    /**
   * Description : Function returns the index of the the Field for future
   *               usage by methods that requires the Field index.
   *
   * @param fieldName String
   * @return FieldIndex
   *
   * @see Record#setFieldValue
   * @see FieldIndex
   */
   public FieldIndex getFieldIndex(String fieldName);

   /**
    * getFieldValue.
    * @param fieldName String
    * @return Object
    */
   public Object getFieldValue(String fieldName);

   /**
    * getStringValue.
    * @param fieldName String
    * @return String
    */

   public String getStringValue(String fieldName);

   /**
    * getLongValue.
    * @param fieldName String
    * @return long
    */
   public long getLongValue(String fieldName);

   /**
    * getDoubleValue.
    * @param fieldName String
    * @return double
    */
   public double getDoubleValue(String fieldName);

   /**
    * getDateValue.
    * @param fieldName String
    * @return Date
    */
   public Date getDateValue(String fieldName);
   
   /**
    * A date value given as epoch milliseconds, returned without creating a Date object.
    */
   public long getDateValueAsLong(String fieldName);

   /**
    * getObjectValue.
    * @param fieldName String
    * @return Object
    */
   public Object getObjectValue(String fieldName);


   /**
   * Description : Function returns the String value of the Field
   *               specified by the FieldIndex
   *
   * @param fieldIndex FieldIndex
   * @return String
   *
   * @see FieldIndex
   */
   public String getStringValue( FieldIndex fieldIndex);

   /**
   * Description : Function returns the long value of the Field specified
   *               by the FieldIndex
   *
   * @param fieldIndex FieldIndex
   * @return long
   *
   * @see FieldIndex
   */
   public long getLongValue( FieldIndex fieldIndex);

   /**
   * Description : Function returns the double value of the Field
   *               specified by the FieldIndex
   *
   * @param fieldIndex FieldIndex
   * @return double
   *
   * @see FieldIndex
   */
   public double getDoubleValue( FieldIndex fieldIndex);
   
   /**
   * getDateValue
   * @param fieldIndex FieldIndex
   * @return Date
   */
   public Date getDateValue( FieldIndex fieldIndex);
   

   /**
    * This uses the same millisecond value as getDateValue, without creating a Date. The FieldIndex
    * must come from a record with the same layout.
    */
   public long getDateValueAsLong(FieldIndex fieldIndex);
   
   /**
   * getObjectValue
   * @param fieldIndex FieldIndex
   * @return Object
   */
   public Object getObjectValue( FieldIndex fieldIndex);

   /**
   * Description : Function clone the record object instance.
   *
   * @return Object
   */
   public Object clone();

   /* Returns a copy of the record, that the user can use to manipulate its data,
	 * or keep a reference to it. */
	
	public Record getRecordCopy();
	
	/**
	 * setPersistent.Getting persistent version as a argument that exists and set it to be 
	 * 				  reference of this back.
	 * @param obj Object
	 */
	public void setPersistent(Object obj);
	
	
	/**
	 * isPersistent.
	 * @return boolean
	 */
	public boolean isPersistent();
	

	/**
	 * compareFieldTo a value of specified field to other record ({@link ReadOnlyRecord}) field.
	 * 
	 * @param myIndex FieldIndex
	 * @param other ReadOnlyRecord - must be has same type of field as myIndex
	 * @param otherIndex FieldInedx - such as {@link FieldInfo}
	 * @return int (-1 , 0 or 1)
	 */
	public int compareFieldTo(FieldIndex myIndex, ReadOnlyRecord other, FieldIndex otherIndex);
	
}
