/*
 * Converts between IPv4 text and a long holding the four address bytes. Also splits that long into
 * its top byte and its lower 24 bits, and parses numeric strings to 0 on failure. Text is resolved
 * with InetAddress.getByName, so a host name may cause a lookup. -1 marks an address that could
 * not be resolved.
 */
package com.sydalia.api.sharedutil.utilities;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPUtil {

    private IPUtil(){
    }
    
	//returns an IPv4 address in its long format, or -1 if it cannot be resolved.
	public static long getIpInLong (String saddress) {
	    // An empty string returns -1 before any lookup is tried.
	    if (saddress.length() == 0) {
	        return -1;
	    }
		long address=0;
		try {
			InetAddress iaddr =InetAddress.getByName(saddress);
			byte[] addr = iaddr.getAddress();
			address = (addr[3] & 0xFF);
			address |= ((addr[2] << 8) & 0xFF00);
			address |= ((addr[1] << 16) & 0xFF0000);
			address |= ((addr[0] << 24) & 0xFF000000L);           
		} catch (UnknownHostException e) {
			address = -1; //'bad' address.
		}
		return address;
	}

	//takes an IP in its long representation
	//and returns it as a dotted string.
	public static String  getIpInString(long address) {
		if (address == -1) {
		    return "0.0.0.0";
		}

	    return ((address >>> 24) & 0xFF) + "." + ((address >>> 16) & 0xFF)
	               + "." + ((address >>> 8) & 0xFF) + "." + (address >>> 0 & 0xFF);
	}
	
	public static long getIpInLong (int ipMost, int ipLeast) {
		// Inverse of the split into top byte and lower 24 bits: getIpInLong(192, 11010314) gives
		// 3232235786.
		return (ipMost * 0x01000000L) + ipLeast;
	}

	public static long getMostSignificant(String ipInString){
		long address=0;
		try {
			InetAddress iaddr =InetAddress.getByName(ipInString);
			byte[] addr = iaddr.getAddress();
			address |= (addr[0] & 0xFF);
		} catch (UnknownHostException e) {
			address = -1; //'bad' address.
		}
		return address;
	}

	public static short getMostSignificant(long ipInLong) {
		return (short)(ipInLong >> 24);
	}

	public static int getLeastSignificant(long ipInLong) {
		// The XOR clears the top byte, leaving the lower 24 bits: 3232235786 gives 11010314.
		return (int)(ipInLong ^ (ipInLong & 0xFF000000L));
	}

	public static long getLeastSignificant(String ipInString){
		long address=0;
		try {
			InetAddress iaddr =InetAddress.getByName(ipInString);
			byte[] addr = iaddr.getAddress();
			address = (addr[3] & 0xFF);
			address |= ((addr[2] << 8) & 0xFF00);
			address |= ((addr[1] << 16) & 0xFF0000);
		} catch (UnknownHostException e) {
			address = -1; //'bad' address.
		}
		return address;
	}
	
	/**
	 * Null, blank, non-numeric or out-of-range input such as "40000" returns 0. The last three log
	 * message 9010172 at INFO first, which throws ApiRTException if Logger was never initialized.
	 */
	public static short getShortFromString(String strShort){
	    try{
	        if (strShort == null) return 0;
	        return Short.parseShort(strShort.trim());
	    } catch (NumberFormatException ex){
	        Logger.info("9010172",strShort,new Object[]{ex});
	        return 0;
	    }
	}

	public static long getLongFromString(String strLong){
	    try{
	        if (strLong == null) return 0;
	        return Long.parseLong(strLong.trim());
	    } catch (NumberFormatException ex){
	        Logger.info("9010172",(Object[])null,new Object[]{ex});
	        return 0l;
	    }
	}

	public static int getIntegerFromString(String strInt){
	    try{
	        if (strInt == null) return 0;
	        return Integer.parseInt(strInt.trim());
	    } catch (NumberFormatException ex){
	        Logger.info("9010172",strInt,new Object[]{ex});
	        return 0; 
	    }
	}

}
