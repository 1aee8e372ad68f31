/*
 * Decodes percent escapes in web strings: %uXXXX becomes one UTF-16 character and runs of %XX
 * become bytes decoded with a named charset. encodeWebEscape scans for '%' and hands each %XX run
 * to getURLasUTF, which builds a byte array and decodes it with a per-charset CharsetDecoder
 * cached in decs. Characters that illegalChar rejects (control, surrogate and non-character code
 * units) are kept as escape text instead of being decoded.
 */
package com.sydalia.ifweb.Shared.servlet;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility functions for IF-web string handling
 *
 */
public class StringUtil {
	public static final String encodeWebEscape( String str) {
		return encodeWebEscape(str, "UTF-8");
	}
	
	/**
	 * "%" followed by 'u' and four hexa digits (%uXXXX) -> decoded as a unicode character
	 * "%" followed by two hexa digits (a series of %XX) -> decoded with the given charset
	 * otherwise "%" is kept as is
	 */
	public static final String encodeWebEscape( String str, String charsetName ) {
		try {
			int pos0 = 0;
			int pos1 = 0;
			StringBuffer ret = new StringBuffer( str.length() );
			StringBuffer toConvert = new StringBuffer( str.length() );
			int startConvert = 0;
			// pos0 marks the start of text not yet copied; each branch moves pos1 past what it
			// consumed, and pos0 then follows it.
			while( (pos1 = str.indexOf( "%", pos1 )) >= 0  ) {
				try {
					ret.append( str.substring( pos0,pos1 ) );
					
					char c = str.charAt( pos1+1 );
					if( c == 'u' ) {
						//-----------------------------------------------------------
						//--- unicode encoding
						//-----------------------------------------------------------
						String num = str.substring( pos1+2, pos1+6 );
						try {
							int numVal = Integer.parseInt( num, 16 );
							char newChar = (char)numVal;
							
							if( illegalChar(newChar) ) {
								ret.append( str.charAt( pos1 ) );
								pos1++;
							} else {
								ret.append( newChar );
								pos1 += 6;
							}
						} catch( NumberFormatException nfe ) {
							ret.append( str.charAt( pos1 ) );
							pos1++;
						}	
					} else if( validHexaChar( c ) && validHexaChar( str.charAt( pos1+2 ) ) ) {
						//-----------------------------------------------------------
						//--- UTF-8 or other encoding
						//--- Can be a series of %XX
						//-----------------------------------------------------------
						
						startConvert = pos1;
						// Gathers consecutive %XX escapes into one run so that multibyte sequences
						// decode together; for example "%C3%A9" in UTF-8 gives "é".
						do {
							pos1+=3;
						} while(pos1 < str.length() && str.charAt( pos1 ) == '%' && 
							str.charAt(pos1+1) != 'u' && 
							validHexaChar( str.charAt(pos1+1) ) && validHexaChar( str.charAt(pos1+2) ));
						
						toConvert.append( str.substring( startConvert, pos1 ) );
									
						if( toConvert.length() != 0 ) {
							try { 
								ret.append( getURLasUTF( toConvert, charsetName ) );
							}	catch( Exception ex ) {
								// On a decode failure only the first escape is kept as text, and
								// pos1 moves back to just after it; with UTF-8, "%FF%41" gives
								// "%FF" and then rescans "%41" as "A".
								ret = ret.append( toConvert.substring( 0, 3 ) );
								pos1 = pos1-toConvert.length() + 3;
							}
							toConvert.delete(0, toConvert.length());
						}
													
					} else {
						ret.append( str.charAt( pos1 ) );
						pos1++;
					}
					pos0 = pos1;
				} catch( Exception ee ) {
					// Index errors, such as a '%' at the end of the string, land here and keep the
					// '%' as a literal.
					ret.append( str.charAt( pos1 ) );
					pos1++;
					pos0 = pos1;
				}
			} // (pos1 = str.indexOf( "%", pos1 )) >= 0
			
			ret.append( str.substring( pos0, str.length() ) );
			return ret.toString();
		} catch( Exception e ) {
			// A null input, for example, is returned unchanged.
			return str;
		} // try
	}
	
	public static String getURLasUTF( StringBuffer convert, String charsetName ) throws CharacterCodingException {
		String ret = null;
		
		// each %XX yields at most three bytes, so the input length is always enough
		byte[] byteArray = new byte[ convert.length() ];
		int i = 0;
		for( int pos1 = 0; (pos1 = convert.indexOf( "%", pos1 )) >= 0 ;pos1+=3 ) {
			String num = convert.substring( pos1+1, pos1+3 );
			int numVal = Integer.parseInt( num, 16 );
			char newChar = (char)numVal;
			
			// A byte whose value is an illegal character, such as %00, stays as the three ASCII
			// bytes of its escape.
			if( illegalChar(newChar) ) {
				byteArray[i] = '%';
				byteArray[i+1] = (byte)convert.charAt( pos1+1 );
				byteArray[i+2] = (byte)convert.charAt( pos1+2 );
				i+=3;					
			} else {
				byteArray[i] = (byte)numVal;
				i++;
			}
		}
		// Decoders are cached per charset name and shared by all callers, and a CharsetDecoder is
		// not safe for concurrent use, so lookup and decoding run under the map's lock.
		synchronized( decs ) {
		CharsetDecoder dec = (CharsetDecoder) decs.get(charsetName);
		if( dec == null ) {	
			dec = Charset.forName(charsetName).newDecoder();
			decs.put( charsetName, dec ); 
		}
		// REPORT makes malformed or unmappable bytes throw, which sends encodeWebEscape to its
		// fallback.
		dec.onMalformedInput( CodingErrorAction.REPORT );
		dec.onUnmappableCharacter( CodingErrorAction.REPORT );
		
		ret = dec.decode( ByteBuffer.wrap( byteArray, 0, i ) ).toString();
		}
		
		// An empty decode result is treated as a failure as well.
		if( ret.length() == 0 ) {
			throw new CharacterCodingException();
		}

		return ret;
	}
	
	public static boolean validHexaChar(char c) {
		if( Character.isDigit(c) ) return true;
		if( c >= 'a' && c <= 'f' ) return true;
		if( c >= 'A' && c <= 'F' ) return true;
		return false;
	}
	
	public static boolean validHexaString(String hexStr) {
		for( int i=0; i<hexStr.length(); i++) {
			if( !validHexaChar( hexStr.charAt(i) ) ) return false;
		}
		return true;
	}
	
	/**
	 * Below 0x20, only tab, LF and CR are legal; DEL, the surrogates 0xD800–0xDFFF, and 0xFFFE and
	 * 0xFFFF are illegal.
	 */
	public static final boolean illegalChar(char c) {
		if( ((c > (char)0x1f && c != (char)0x7f) && c < 0xd800) || ((c > 0xdfff && c < 0xfffe)) ) {
			return false;
		} else if( c <= 0x1f ) {
			if( c == 0x9 || c == 0xa || c == 0xd) return false;
			return true;
		} else if( c == 0x7f ) {
			return true;
		} else if( c <= 0xdfff && c >= 0xd800 ) {
			//high and low surrogates
			return true;
		} else if( c >= 0xfffe ) {
			//not a character
			return true;
		} 
		return false;
	}
	
	private static Map decs = new HashMap();
}
