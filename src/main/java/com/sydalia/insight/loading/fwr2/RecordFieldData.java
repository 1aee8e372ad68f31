/*
 * Holds one field's dictionary column data and the text gathered for it, which can arrive in
 * several pieces. Pieces are appended, a null piece resets the value, and cleanFieldValue clears
 * it between records. isToBeLoaded uses the column's classifications to decide whether the field
 * goes to the load.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.loading.dictionary.ColumnData;

public class RecordFieldData 
{
    private ColumnData columnData;
    private String fieldValue = null;
    
    public RecordFieldData(ColumnData columnData)
    {
        this.columnData = columnData;
    }
    
    public void cleanFieldValue()
    {
        fieldValue = null; 
    }
    
    public void setFieldValue(String fieldValue)
    {
    	// A null piece discards any text already gathered, so "ab" followed by null leaves null.
    	if(fieldValue == null)
    	{
    		this.fieldValue = null;
    	}
    	else if(this.fieldValue == null)
        {
            this.fieldValue = fieldValue; 
        }
        else
        {
            // Later pieces are joined on, so "ab" then "cd" gives "abcd".
            this.fieldValue = this.fieldValue + fieldValue; 
        }
    }
   
    
    public void setFieldValueWithEncoding(String fieldValue, String encoding) throws Exception
    {
    	if(fieldValue == null)
    	{
    		this.fieldValue = null;
    	}
    	else if(this.fieldValue == null)
        {
            // Each piece is converted to the given encoding before it is joined.
            this.fieldValue = StringUtils.convertToEncoding(fieldValue, encoding); 
        }
        else
        {
            this.fieldValue = this.fieldValue + StringUtils.convertToEncoding(fieldValue, encoding); 
        }
    }
   
    public boolean isToBeLoaded()
    {
        // A no_load field is always skipped, even when it has a value. A bit_vector field is
        // skipped only while its value is null.
        if(columnData.isClassified("no_load")) //no_load field
        {
           return false; 
        }
        if(columnData.isClassified("bit_vector")) // field for bit vector
        {
            if(fieldValue == null) // no data for field
            {
                return false;
            }
        }
        return true;
    }
    
    
    public String getFieldValue()
    {
        return fieldValue;
    }
    
    public ColumnData getDictDef()
    {
        return columnData;
    }
    
}
