/*
 * Turns one field element of the XML load configuration into settings for that field, then
 * converts and checks raw string values read for it. The constructor reads the data type,
 * nullability, numeric bounds and maximum length once. valueOf maps a string to a Long, Double or
 * the string itself by that type. validate calls valueOf when it gets no converted value, then
 * checks for a missing value, the type, the length, the minimum and the maximum in that order. It
 * stops at the first failure and returns false, logging the reason at FINE.
 */
package com.sydalia.db.loader.conf;

import com.sydalia.db.loader.XMLUtils;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import org.jdom.Element;

/**
 * Field configuration.
 */
public class FieldConfiguration {
    
    /* Default attribute values */
    private static final Boolean NULLABLE_FLG_DEFAULT = Boolean.TRUE;
    
    /* Data type names */
    private static final String STRING_TYPE = "STRING";
    /**
     * These names are matched with equals in the constructor, so matching is case-sensitive and
     * "long" is rejected.
     */
    private static final String LONG_TYPE = "LONG";
    private static final String DOUBLE_TYPE = "DOUBLE";
    
    /* Data types */
    public static final int STRING = 0;
    /**
     * These codes are what fieldType() returns and what valueOf, validateCompare and validateType
     * branch on.
     */
    public static final int LONG = 1;
    public static final int DOUBLE = 2;
    
    /** Sequence number among fields in the type */
    private int seqNum = 0;
    
    /** The field name defined in configuration file */
    private String name = null;
    
    /** Corresponding name in database */
    private String dbname = null;
    
    /** Field data type */
    private int fieldType = STRING;
    
    /** Is field value can be missing */
    private  boolean isNullable = true;
    
    /** Minimum field value */
    private Number minValue = null;
    
    /** Maximum field value */
    private Number maxValue = null;
    
    /** Maximum length of field string value */
    private int maxLength = -1; 
    
    /***************************************************************************
     * Create configuration for particular field. 
     * <FIELD_NAME
     *    name="DB_COLUMN"
     *    type="STRING" 
     *    nullable="false"
     *    max-len="63"
     *    min-value="111"
     *    max-value="333"
     *    />
     *    
     **************************************************************************/ 
    FieldConfiguration(Element fieldConf, String name, int seqNum, Logger log) {
        
        // seqNum comes from the caller; FileTypeConfiguration passes the count of fields already
        // loaded, so a field that fails to load leaves no gap.
        this.name = name;
        this.seqNum = seqNum;
        
        // The check keeps the string concatenation from running when FINE output is off.
        if (log.isLoggerLevelEnabled(Level.FINE)) 
              log.fine("Loading configuration for file field '" + name + "'");
        
        /* Field name in database */
        dbname = XMLUtils.getAttribute(fieldConf, "name", false, true);
        
        /* Field data type */
        String fType = XMLUtils.getAttribute(fieldConf, "type", false, STRING_TYPE);
        // STRING_TYPE is passed as the fallback for a missing type attribute, so an untyped field
        // becomes a STRING.
        if (fType.equals(STRING_TYPE)) {
       	   fieldType = STRING;
        } else if (fType.equals(LONG_TYPE)) {
       	   fieldType = LONG;
        } else if (fType.equals(DOUBLE_TYPE)) {
       	   fieldType = DOUBLE;
         } else {
       	   // This aborts construction; FileTypeConfiguration catches the exception, logs it and
       	   // skips only this field.
       	   throw new IllegalArgumentException("Field type " + fType + " of field " + name + " is not supported.");
        }
        
        /* Is can be null */
        isNullable = XMLUtils.getAttributeBoolean(fieldConf, "nullable", NULLABLE_FLG_DEFAULT);
        
        /* Field minimum and maximum values */
        if (fieldType == LONG) {
       	   // Bounds are parsed as Long here and as Double below, so validateCompare's casts match
       	   // the values that valueOf produces; STRING fields keep null bounds and are never
       	   // range-checked.
       	   minValue = XMLUtils.getAttributeLong(fieldConf, "min-value", null);
       	   maxValue = XMLUtils.getAttributeLong(fieldConf, "max-value", null);
        }
        if (fieldType == DOUBLE) {
        	minValue = XMLUtils.getAttributeDouble(fieldConf, "min-value", null);
        	maxValue = XMLUtils.getAttributeDouble(fieldConf, "max-value", null);
        }
        
        /* Maximum field length */
        maxLength = XMLUtils.getAttributeLong(fieldConf, "max-len", new Long(-1L)).intValue();
        
        if (log.isLoggerLevelEnabled(Level.FINE)) 
        	log.fine("Field '" + name + "' configuration: dbname = " + dbname + 
        			" fieldType = " + fType + " isNullable = " + isNullable +
        			" minValue = " + minValue +
        			" maxValue = " + maxValue +
        			" maxLength = " + maxLength);
    
    }
    
    /***************************************************************************
     * Get field name
     **************************************************************************/
    public String name() {
        return name;
    }
    
    /***************************************************************************
     * Get field name in database
     **************************************************************************/
    public String dbname() {
        return dbname;
    }
    
    /***************************************************************************
     * Get field data type
     **************************************************************************/
    public int fieldType() {
        return fieldType;
    }
    
    /***************************************************************************
     * Get maximum length
     **************************************************************************/
    public int maxLength() {
        // This is the max-len attribute narrowed with intValue, with -1 when absent; validate
        // treats any value of 0 or below as no limit, and values beyond int range wrap, e.g.
        // 4294967359 becomes 63.
        return maxLength;
    }
    
    /***************************************************************************
     * Parse value string and convert it to object
     * @throws NumberFormatException
     **************************************************************************/
    public Object valueOf(String valueStr) throws NumberFormatException {
        // Null and "" both count as missing, so an empty LONG value yields null instead of a
        // NumberFormatException, and validate then applies the nullable rule.
        if ((valueStr == null) || (valueStr.length() == 0)) return null;
        if (fieldType == LONG) {
       	   // Long.valueOf rejects "12.0" and " 7", and the NumberFormatException propagates to the
       	   // caller.
       	   return Long.valueOf(valueStr);
        } else if (fieldType == DOUBLE) {
          	 // Double.valueOf ignores leading and trailing whitespace and also accepts forms such
          	 // as "1e3" and "NaN".
          	 return Double.valueOf(valueStr);
         } else {
       	   return valueStr;
        }
    }
    
    /***************************************************************************
     * Validate field
     **************************************************************************/
    public boolean validate(String valueStr, Object value, Logger log) {
       // This is read once, since several checks below may log.
       boolean logFine = log.isLoggerLevelEnabled(Level.FINE);
       
       /* Convert string to object of field data type */
       if (value == null) {
     	  // A non-null value means the caller has already converted it, and conversion is skipped;
     	  // valueStr is still used later for the length check and the log text.
     	  try {
       	     value = valueOf(valueStr);
     	  } catch (NumberFormatException e) { 
     		 if (logFine)
     		    log.fine("Field " + name + " = " + valueStr + ", incorrect type." , e);
     			// An unparseable number fails validation without reaching the later checks.
     			return false;
     	  }
       }
       /* Validate if value is missing */
       if ((value == null) && !isNullable) {
      	   // This case covers both an absent value and an empty string on a field with
      	   // nullable="false".
      	   if (logFine)
      		   log.fine("Field " + name + " cannot be null.");
      	   return false;
       }
       /* Validate value */
       if (value != null) {
    	   /* Type */
      	   if (!validateType(value)) {
      		   // This only fails for a value supplied by the caller, because valueOf always
      		   // returns the matching class.
      		   if (logFine)
      			   log.fine("Field " + name + " = " + valueStr + ", incorrect type.");
      		   return false;
      	   }
      	   /* Maximum length */
      	   if ((maxLength > 0) && (valueStr.length() > maxLength)) {
      		   // Length is measured on the raw valueStr, including for numeric fields, so "0007"
      		   // with max-len 3 fails even though its value is 7.
      		   if (logFine)
      			   log.fine("Field " + name + " = " + valueStr + ", length greater than maximum.");
      		   return false;
      	   }
      	   /* Minimum value */
      	   if (minValue != null) { 
      		   // validateCompare(min, value) is true when min <= value, so the bound is inclusive:
      		   // with min-value 111, the value 111 passes and 110 fails.
      		   if(!validateCompare(minValue, value)) {
          		   if (logFine)
          			   log.fine("Field " + name + " = " + valueStr + ", less than minimum.");
      			   return false;
      		   }
      	   }
      	   /* Maximum value */
      	   if (maxValue != null) { 
      		   // The argument order is reversed here to test value <= max, again inclusively.
      		   if (!validateCompare(value, maxValue)) {
         		   if (logFine)
        			   log.fine("Field " + name + " = " + valueStr + ", greater than maximum.");
     			   return false;
      		   }
      	   }
       }
       return true;
    }
    
    /***************************************************************************
     * Get field sequence number among all fields in the type
     **************************************************************************/
    public int seqNum() {
    	return seqNum;
    }
    
    /***************************************************************************
     * Compare two values
     **************************************************************************/
    private boolean validateCompare(Object less, Object greater) {
    	// The casts require both arguments to be of the field's class; Double.compareTo ranks NaN
    	// above every number, so NaN passes any minimum but fails any maximum.
    	if (fieldType == LONG) {
    		return ((Long) less).compareTo((Long) greater) <= 0;
     	} else if (fieldType == DOUBLE) {
    		return ((Double) less).compareTo((Double) greater) <= 0;
    	} else 
    		return true;
    }
    
    /***************************************************************************
     * Check object type
     **************************************************************************/
    private boolean validateType(Object value) {
       // A STRING field accepts an object of any class.
       if ((fieldType == LONG) && !(value instanceof Long)) return false;
       if ((fieldType == DOUBLE) && !(value instanceof Double)) return false;
       return true;
    }
}
