package com.sydalia.db2.tuner.util;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * Computes a 64-bit hash of statement text so equal texts can be matched by number.
 */
public class HashValue {
	/**
	 * Only the first 66000 UTF-8 bytes are hashed, so texts that differ only after that point hash
	 * the same.
	 */
	public static final int MAX_STATEMENT_LENGTH = 66000;
    public static final int INT_SIZE = 4;
    public static final String UTF_8 = "UTF-8";
	
    /**
     * computeHash is the main method to compute the hash of a given key. Method converts the input String 
     * to UTF-8 byte values and folds them, 4 bytes at a time, into two 32 bit values that form the result.
     * @param key the text to hash
     * @return the 64 bit hash, 0 for a null or empty key
     */
    public static long computeHash(String key){
    	if (key == null){
    		return 0;
    	}
    	byte[] byteArray = null;
    	try {
            byteArray = key.getBytes(UTF_8);
        } catch (UnsupportedEncodingException e) {
            return 0L;
        }
        
        // A null or empty key, or an unsupported charset, gives 0, so 0 never means a unique text.
        int statementLen = byteArray.length;
        if (statementLen == 0){
    		return 0;
    	} else if (statementLen > MAX_STATEMENT_LENGTH){
    		statementLen = MAX_STATEMENT_LENGTH;
    	}

    	// The two halves start from different seeds but mix each word the same way, so they stay
    	// independent.
    	long h1 = convertToUnsignedInt(0xAAAAAAAA);
    	long h2 = convertToUnsignedInt(0x55555555);
    	// Number of bytes after the last whole 4-byte word; for example 10 bytes give two words
    	// plus a 2-byte tail.
    	int mod3Value = statementLen % 4;
    	long k;

    	// Bytes are read little-endian: byte i+3 is the high byte.
    	for (int i = 0; i < statementLen - mod3Value; i += 4) {
    		k = ((cleanNegativeOnesHead(byteArray[i + 3]) << 8 * 3)
    			| (cleanNegativeOnesHead(byteArray[i + 2]) << 8 * 2)
    			| (cleanNegativeOnesHead(byteArray[i + 1]) << 8 * 1) 
    			|  cleanNegativeOnesHead(byteArray[i + 0]));
    		k = convertToUnsignedInt(k);
    		
    		// compute H1
    		h1 = convertToUnsignedInt(((int) (h1 ^ k) * 0x19660D) + 0x3C6EF35F);
    		// compute H2
    		h2 = convertToUnsignedInt(((int) (h2 ^ k) * 0x19660D) + 0x3C6EF35F);
    	}
    	
    	// compute tail k
    	if (mod3Value > 0) {
    		k = 0;
    		int tailStart = statementLen - mod3Value;
    		for (int i=0; mod3Value>i; i++) {
    			// Unlike the main loop, tail bytes fill from the high end down. For a 2-byte tail,
    			// byte 0 goes to bits 24-31 and byte 1 to bits 16-23.
    			k |= (cleanNegativeOnesHead(byteArray[tailStart+i])<<(8 * (INT_SIZE-1 -i)));
    		}
    		k = convertToUnsignedInt(k);

    		// compute H1
        	h1 = convertToUnsignedInt(((int) (h1 ^ k) * 0x19660D) + 0x3C6EF35F);
        	// compute H2
        	h2 = convertToUnsignedInt(((int) (h2 ^ k) * 0x19660D) + 0x3C6EF35F);	
    	}

    	// h1 is the high 32 bits and h2 the low 32 bits; the result can be negative as a long.
    	return (h1 << 32) | h2;
    }
        
    
    /**
     * Converts an int of size 4 bytes send as long to int of size 4.
     * Method cleans additional highest bits added (negatives values)
     * @param n the value to convert
     * @return the lower 32 bits of n as an unsigned value
     */
    private static long convertToUnsignedInt(long n){
    	// Keeps the lower 32 bits, so -1 becomes 4294967295.
    	return (n << 32) >>> 32;
    }
    
    /**
     * Method removes all non relevant bits, sent as negatives.
     * @param n the value to clean
     * @return the lowest byte of n
     */
    private static long cleanNegativeOnesHead(long n){
    	// Java bytes are signed, so (byte)0xF0 widens to -16; the mask gives 240.
    	return n & 0xFF;    // set the last byte back
    }

    /**
     * Prints the hash of a sample statement for a manual check.
     */
    public static void main(String[] args) {
    	PrintStream stream = (System.out);		
    	String statement = "SELECT a.schema, a.name, a.reorg_state, \n      a.reorg_history, a.reorg_index_schema, \n      a.reorg_index_name, a.reorg_index_online \nFROM \n      SYSTOOLS.HMON_ATM_INFO a, \n      SYSCAT.TABLES b \nWHERE a.schema = b.tabschema AND \n      a.name = b.tabname AND \n      a.stats_lock != 'Y' AND \n      a.reorg_flag = 'Y' AND \n      (b.stats_time > a.reorg_time OR \n             a.reorg_state > 4 OR \n            (b.stats_time is not null AND \n                   a.reorg_time is null)) with ur ";
    	stream.println("Statement Text:" + statement);
    	long result;
    	result = HashValue.computeHash(statement);
    	stream.println("Statement Hash:" + result);		
    	stream.println("__________________________________________________");
}
       
}
