package com.sydalia.oracle.pv;

import java.util.Locale;

/**
 * 	InspectHashValue holds a single statement hash value (SHV).
 */
public final class InspectHashValue implements Comparable {

		/**
		 * 	Hash value of zero
		 */
		public static final InspectHashValue NULL_HASH_VALUE = new InspectHashValue (0);

		/**
		 * 	SHV value
		 */
		private final long shv;
		/**
		 * 	Long value
		 */
		private final Long shvLongObj;
		
		/**
		 * 	SHV value string as will be displayed to user
		 */
		private StringBuffer shvStr = null;;

		//-------------------------------------------------------------------------------
		/**
		 * 	Constructor
		 * 
		 *  @param newSHV	SHV value
		 */
		public InspectHashValue (long newSHV) {
			// The boxed Long is built once here and then reused by compareTo.
			shv = newSHV;
			shvLongObj = new Long(newSHV);
		}
		
		/**
		 * 	Constructor
		 * 
		 *  @param oldOne	The old (parent) value
		 */
		public InspectHashValue (InspectHashValue oldOne) {
			// The copy shares the parent's display buffer, which may still be null if the parent's
			// string was never built.
			shv = oldOne.getShv();
			shvLongObj = oldOne.getShvLongObj();
			shvStr = oldOne.getShvStr();
		}
		
	    
	    /**
	     *  Converts hash value to string.
	     * @param l hash value
	     * @return output string
	     */
	    public static String toString(long l) {
	    	//	Split the 16 hex digits of the long into 4 groups of 4,
	    	//	convert each group to a decimal int and left pad it to 5 digits
			String longHexString = Long.toHexString(l).toUpperCase(Locale.ENGLISH);
			// The hex text is right-aligned into 16 zero digits. For example, 1 becomes
			// "0000000000000001".
			StringBuffer hexString = new StringBuffer("0000000000000000");
			String zeroIntString = new String("00000");
			StringBuffer intString = new StringBuffer(zeroIntString.length());
			hexString.replace(16 - longHexString.length(), 16, longHexString);
			StringBuffer result = new StringBuffer("");
			for (int i = 0; i < 4; i++) {
				// Each 4-hex-digit group is at most FFFF, which is 65535, so it always fits in the
				// 5-digit field. For example, 1 gives "00000.00000.00000.00001".
				String s = Integer.toString(Integer.parseInt(hexString.substring(i*4, i*4 + 4),16));
				// The reused buffer is reset to "00000" before each group, so digits from a longer
				// earlier group never remain.
				intString.replace(0, zeroIntString.length(), zeroIntString);
				intString.replace(5 - s.length(), 5, s);
				result.append(intString);
				if (i != 3)
					result.append(".");
			}
			return result.toString();
	    }
	    
	    /**
	     * 	Accessor method
	     * 
	     *  @return	SHV value
	     */
	    public long getShv() {
	    	return shv;
	    }
	    
	    /**
	     * 	Accessor method
	     * 
	     *  @return	SHV Long value
	     */
	    public Long getShvLongObj() {
	    	return shvLongObj;
	    }
	    
	    
	    /**
	     * 	Accessor method
	     * 
	     *  @return	SHV string
	     */
	    public StringBuffer getShvStr() {
	    	return shvStr;
	    }
	
	    /**
	     * 	Overrides object method
	     */
	    public String
	    toString() {
	    	// The display string is built lazily on first use and cached for later calls.
	    	if (shvStr == null) {
	    		shvStr = new StringBuffer (toString(shv));
	    	}
	    	return shvStr.toString();
	    }
	    /**
	     * 	Overrides object method
	     * 
	     * 	@param o 	The object to compare with
	     */
	    public boolean
	    equals (Object o) {
	    	// The argument must be an InspectHashValue; any other type throws ClassCastException.
	    	// Equality compares only the numeric hash value.
	    	return (shv == ((InspectHashValue)o).shv);
	    }
	    /**
	     * 	Overrides object method, consistent with equals
	     */
	    public int
	    hashCode () {
	    	return shvLongObj.hashCode();
	    }
	    /**
	     * 	Implements comparable method
	     * 
	     * 	@param o 	The object to compare with
	     */
	    public int
	    compareTo (Object o) {
	    	// The order is signed numeric order of the long value, not the order of the dotted
	    	// display string.
	    	return (shvLongObj.compareTo(((InspectHashValue)o).shvLongObj));
	    }
}
