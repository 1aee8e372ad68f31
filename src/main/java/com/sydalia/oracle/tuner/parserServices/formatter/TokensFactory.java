/*
 * Builds a TokenEnhanced with the given type and text only for the four formatter codes. Any other
 * type gives null, so get(TEXT, "x") returns a token but get(0, "x") returns null.
 */
package com.sydalia.oracle.tuner.parserServices.formatter;

import com.sydalia.oracle.tuner.parser.physical.api.TokenEnhanced;

public class TokensFactory {
	public static InterfaceFormatable get(int type, String text) {
		TokenEnhanced ret = new TokenEnhanced();
		
		switch (type){
			case TokensFormatter.FORMATTED_NL:
			case TokensFormatter.INDENT_IN:
			case TokensFormatter.INDENT_OUT:
			case TokensFormatter.TEXT:
				ret.setType(type);
				ret.setText(text);
				return ret;
		}
		
		return null;
	}
}
