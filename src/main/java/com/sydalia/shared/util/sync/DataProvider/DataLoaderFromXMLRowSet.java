/*
 * Converts a JDOM row element into a clone of the factory prototype, setting one field per child
 * element and naming each field after its child. Each child's integer type attribute selects a
 * java.sql.Types code. parseValue then turns the child's text into the matching Java object. An
 * element not named row, ignoring case, yields null.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.time.PsDateFormat;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Types;
import java.text.ParseException;
import java.util.Iterator;

import org.jdom.DataConversionException;
import org.jdom.Element;

public class DataLoaderFromXMLRowSet extends DataLoader {

    public DataLoaderFromXMLRowSet(DataInterface _factory) {super(_factory);}
    
    public DataLoaderFromXMLRowSet() {}
    
    @Override
    public DataInterface toData(Object _source) {
        DataInterface ret = null;
        
        Element row = (Element)_source;
        if(row.getName().equalsIgnoreCase("row")) {
            ret = ((DataInterface)factory.clone());
            Iterator<?> it = row.getChildren().iterator();
            while(it.hasNext()){
                Element column = (Element)it.next();
                
                int valType = Types.VARCHAR;
                try {
                    // A type attribute that is not an integer leaves VARCHAR in place, so the text
                    // is stored as a String.
                    valType = column.getAttribute("type").getIntValue();
                } catch (DataConversionException ex) {

                }

                // Every column is parsed with valType, which stays Types.VARCHAR when the type attribute is not an integer.
                Object val = parseValue(valType, column.getText());
                ret.setFieldValue(column.getName(),val);
            }
        }
        
        return ret;
    }
    
    private Object parseValue(int type, String strVal) {
        
    	Object ret = null;
    	// Null text returns null before any conversion is attempted.
    	if(strVal == null) return null;
    	
    	// A type code with no case here, such as BOOLEAN, leaves ret null.
    	switch (type) {
	        case Types.BIGINT:
	        	// The numeric cases throw NumberFormatException on non-numeric text, and the
	        	// exception propagates out of toData.
	        	ret = new BigInteger(strVal);
	        	break;
	        case Types.CHAR:
	        	// Keeps only the first character, so "YES" becomes 'Y'. Empty text throws
	        	// StringIndexOutOfBoundsException.
	        	ret = new Character(strVal.charAt(0));
	        	break;
	        case Types.DATE:
	        	try {
	        		// DATE, TIME and TIMESTAMP text is parsed as GMT. Unparseable text yields null
	        		// instead of failing the row.
	        		ret = new Date( PsDateFormat.parseGMT(strVal).getTime() );
	        	} catch(ParseException e){
	        		// Do nothing , return null
	        	}
	        	break;
	        case Types.DECIMAL:
	        	ret = new BigDecimal(strVal);
	        	break;
	        case Types.DOUBLE:
	        	ret = new Double(strVal);
	        	break;
	        case Types.FLOAT:
	        	ret = new Float(strVal);
	        	break;
	        case Types.INTEGER:
	        	ret = new Integer(strVal);
	        	break;
	        case Types.LONGVARCHAR:
	        	ret = strVal;
	        	break;
	        case Types.NUMERIC:
	        	ret = new BigDecimal (strVal);
	        	break;
	        case Types.REAL:
	        	// REAL is stored as a BigDecimal, like NUMERIC, rather than as a Float.
	        	ret = new BigDecimal (strVal);
	        	break;
	        case Types.SMALLINT:
	        	ret = new Short (strVal);
	        	break;
	        case Types.TIME:
	        	try {
	        		ret = new Time(PsDateFormat.parseGMT(strVal).getTime());
	        	} catch(ParseException e){
	        		// Do nothing , return null
	        	}
	        	break;
	        case Types.TIMESTAMP:
	        	try {
	        		ret = PsDateFormat.parseGMT(strVal);
	        	} catch(ParseException e){
	        		// Do nothing , return null
	        	}
	        	break;
	        case Types.TINYINT:
	        	ret = new Byte (strVal);
	        	break;
	        case Types.VARCHAR:
	        	ret = strVal;
        	break;
        }
        
        
        return ret;
    }
}
