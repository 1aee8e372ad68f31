package com.sydalia.api.dataloader.infra.record;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Enumeration;

/**
 * Read-only view that delegates every read to an inner record.
 */
public class ReadOnlyRecordImp implements ReadOnlyRecord
{
    private static final long serialVersionUID = 2934058537149356820L;
    /**
     * The wrapped record receives every call, so this view adds no checks of its own and a null
     * record here fails on first use.
     */
    protected ReadOnlyRecord innerRecord;

    public ReadOnlyRecordImp(ReadOnlyRecord aRecord)
    {
	    this.innerRecord = aRecord;
    }	

    /**
        * check if the given field exists in the record's field catalog.
    */
    public boolean containsField(String fieldName)
    {
	    return this.innerRecord.containsField(fieldName);
    }

    /**
        * Gets an enumeration of the fieldsName which currently included in the object.
        */
    public Enumeration<String> getFieldsName()
    {
	    return this.innerRecord.getFieldsName();
    }

    /** getFieldIndex */
    public FieldIndex getFieldIndex(String fieldName)
    {
	    return (this.innerRecord.getFieldIndex(fieldName));
    }	

    /** getFieldValue */
    public Object getFieldValue(String fieldName)
    {
	    return (this.innerRecord.getFieldValue(fieldName));
    }

    /**
        * fieldName the given field name from which a String value will be returned.
        * @return String the String value of the field.
        */
    public String getStringValue(String fieldName)
    {
	    return this.innerRecord.getStringValue(fieldName);
    }

    /**
        * fieldName the given field name from which a long value will be returned.
        * @return long the long value of field.
        */
    public long getLongValue(String fieldName)
    {
	    return this.innerRecord.getLongValue(fieldName);
    }
    /**
        * fieldName the given field name from which a double value will be returned.
        * @return double the double value of field.
        */
    public double getDoubleValue(String fieldName)
    {
	    return this.innerRecord.getDoubleValue(fieldName);
    }
    /**
        * @return Object an Object value.
     */
    public Object getObjectValue(String fieldName)
    {
	    return this.innerRecord.getObjectValue(fieldName);
    }

    /**
        * fieldName the given field name from which a Date value will be returned.
        * @return Date the Date value of field.
        */    
    public Date getDateValue(String fieldName)
    {
	    return this.innerRecord.getDateValue(fieldName);
    }

    /**
        * fieldName the given field name from which the date value will be returned as long.
        * @return long the date value of field as long.
        */       
    public long getDateValueAsLong(String fieldName)
    {
	    return this.innerRecord.getDateValueAsLong(fieldName);
    }

    /**
        * @return String the String value of the field.
        */    
    public String getStringValue(FieldIndex fieldIndex)
    {
	    return this.innerRecord.getStringValue(fieldIndex);
    }

    /**
        * @return long the long value of field.
     */    
    public long getLongValue(FieldIndex fieldIndex)
    {
	    return this.innerRecord.getLongValue(fieldIndex);
    }

    /**
        * @return double the double value of field.
     */        
    public double getDoubleValue(FieldIndex fieldIndex)
    {
	    return this.innerRecord.getDoubleValue(fieldIndex);
    }
    /**
        * @return Date the Date value of field.
     */            
    public Date getDateValue(FieldIndex fieldIndex)
    {
	    return this.innerRecord.getDateValue(fieldIndex);
    }

    /**
        * @return long the date value of field as long.
     */            
    public long getDateValueAsLong(FieldIndex fieldIndex)
    {
	    return this.innerRecord.getDateValueAsLong(fieldIndex);
    }

    /**
        * @return Object the Object value of field.
     */           
    public Object getObjectValue(FieldIndex fieldIndex)
    {
	    return this.innerRecord.getObjectValue(fieldIndex);
    }
    
    /**
        * A read-only record is immutable, so the same instance is returned.
     */
    public Object clone()
    {
    	// Returning this instead of a copy means callers share the instance; getRecordCopy is the
    	// way to obtain a separate record.
    	return this;
    }

    public Record getRecordCopy()
    {
    	// The copy comes from the inner record, so its type is whatever that record produces, not
    	// a ReadOnlyRecordImp.
    	return this.innerRecord.getRecordCopy();
    }

    public String toString()
    {
	return this.innerRecord.toString();
    }

    /**
        * use at record assembly for make the record persistence.
        * @param obj a ReadOnlyRecordImp or DefaultRecord whose catalog is taken
     */
    public void setPersistent(Object obj)
    {
		// A wrapped inner record is cast to DefaultRecord, so wrapping any other record type makes
		// this throw ClassCastException; other argument types are ignored.
		if(obj instanceof ReadOnlyRecordImp)
			setCatalog(((DefaultRecord)((ReadOnlyRecordImp)obj).innerRecord).catalog);
		else
			if (obj instanceof DefaultRecord)
			setCatalog(((DefaultRecord)obj).catalog);	
    }

    public boolean isPersistent()
    {
	return this.innerRecord.isPersistent();
    }

    protected void setCatalog(Catalog catalog)
    {
		// Only a DefaultRecord inner record carries a catalog; for any other record this call has
		// no effect.
		if(this.innerRecord instanceof DefaultRecord)
			((DefaultRecord)this.innerRecord).catalog = catalog;
    }

    /**
        * return If the value of the Strings or numbers are the same 0 is returned.
        * @param myIndex Field Index in this Record
        * @param other Record to compare.
        * @param otherIndex Field Index in the Record given.
     */
    public int compareFieldTo(FieldIndex myIndex, ReadOnlyRecord other, FieldIndex otherIndex)
    {
		return this.innerRecord.compareFieldTo(myIndex,other,otherIndex);	
    }

    /**
     * Only the inner record is written, unshared, so deserializing yields a wrapper around a fresh
     * inner record not shared with other references in the stream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
		out.writeUnshared(this.innerRecord);
    }
 
    private void readObject(ObjectInputStream in)
    	throws IOException,
    	       ClassNotFoundException
    {
		// Must read exactly the single object written by writeObject, in the same order.
		this.innerRecord = (ReadOnlyRecord)in.readObject();
    }

    public String getRecordType()
    {
    	return this.innerRecord.getRecordType();
    }
}
