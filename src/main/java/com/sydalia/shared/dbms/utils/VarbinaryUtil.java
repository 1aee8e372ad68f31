package com.sydalia.shared.dbms.utils;

import java.io.IOException;
import java.io.StringReader;

public class VarbinaryUtil { 
	
	//Converts a string that represent a varbinary HEX value to a byte array that 
	// represent an array of bytes (octates) for the same string.
	public static byte[] convertHexStringToByteArray(String hexString){
		byte invalidByteArray[] = new byte[0];
		// An empty string yields an empty array.
		if (hexString.length() == 0) return invalidByteArray;
		String hexStr = hexString;
		// for odd hex string length prepend zero
		if (hexString.length()%2 == 1){
			hexStr = "0" + hexString;
		}
		StringReader sr = null;
		sr = new StringReader(hexStr);
		int byteArrayLength = hexStr.length()/2;
		byte byteArray[] = new byte[byteArrayLength];
		for (int i=0; i<byteArrayLength; i++){
			try{
				//convert hex string to bytes (octates)
				byteArray[i] = (byte) (16*hexToInt((byte)sr.read()) + hexToInt((byte)sr.read()));
			}
			catch(IOException ioe){}
		}
		return byteArray;
	}
	
	public static int hexToInt(byte b){
		// Digits map to 0 to 9; the subtraction of 7 maps upper-case A to F to 10 to 15;
		// lower-case letters are first converted to upper-case.
		int i=Character.toUpperCase((char)b)-'0';
		if(i>10) i-=7; //for A - F
		return i;
	}
	
	//static Tester Method
	public static void main(String[] args) {
		
		for (int m=0; m<1; m++){
		byte j[] = VarbinaryUtil.convertHexStringToByteArray("0A1A2A3A");
		for (int i=0; i<4; i++){
			System.out.println(j[i]);
		}
		}
	}
}
