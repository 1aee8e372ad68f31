package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.registry.RegistryUtils;

import java.util.StringTokenizer;

/**
 Tokenizer that returns each token converted to a valid XML element name.
 */
public class ElementNameTokenizer extends StringTokenizer {
	
	/**
	 * @param str String to tokenize its element e.g configuration/size/
	 * @param delim delimiter e.g: /
	 * @param returnDelims return delimiters as tokens
	 */	
	public ElementNameTokenizer(String str, String delim, boolean returnDelims) {
		super(str, delim, returnDelims);
	}
	
   /**
    * @param str String to tokenize its element e.g please/select/printer_name
    * @param delim delimiter e.g: /
    */	
	public ElementNameTokenizer(String str, String delim) {
		super(str, delim);
	}
	
	/**
	 * @see java.util.StringTokenizer#StringTokenizer(String)
	 */	
	public ElementNameTokenizer(String str) {
		super(str);
	}
	
	/**
	 * @return next valid element name
	 */	

	public String nextToken(){
		String string = super.nextToken();
		// turn the token into a valid xml element name
		string = RegistryUtils.convertToValidXMLElementName(string);
		return string;
	}
}
