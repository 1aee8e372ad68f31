/*
 * Message identifiers held as numeric strings and passed to Logger.severe and
 * FocalPointException.createException elsewhere in this package.
 */
package com.sydalia.sap.focalpoint.retriever;


public class Messages 
{
	public static final String MSG_2325710 = "2325710";
	public static final String MSG_2325711 = "2325711";
	public static final String MSG_2325712 = "2325712";
	public static final String MSG_2325713 = "2325713";
	public static final String MSG_2325719 = "2325719";
	
	
	public static final String MSG_2325210 = "2325210";
	public static final String MSG_2325211 = "2325211";
	public static final String MSG_2325214 = "2325214";
	public static final String MSG_2325216 = "2325216";	
	public static final String MSG_2325257 = "2325257";
	public static final String MSG_2325161 = "2325161";
	public static final String MSG_2325403 = "2325403";
	public static final String MSG_2325405 = "2325405";
	
	public static final String UIMSG_25210 = "25210";
	public static final String UIMSG_25213 = "25213";
	public static final String UIMSG_25212 = "25212";
	public static final String UIMSG_25216 = "25216";

	/**
	 * Parses an identifier to its int form, so getID(MSG_2325257) returns 2325257; a non-numeric
	 * string throws NumberFormatException.
	 */
	public static int getID(String strMsgId)
	{
		return Integer.valueOf(strMsgId).intValue(); 
	}

}
