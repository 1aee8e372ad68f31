package com.sydalia.insight.shared;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
* InsightInputStreamReader
* 
* Replaces characters that are not legal XML characters with '?'.
*/ 
public class InsightInputStreamReader extends InputStreamReader {

	/**
	 * Every illegal character is replaced in place by this one, so the character count returned by
	 * read is unchanged.
	 */
	private char ERROR_REPLACEMENT_CHAR = '?';

public InsightInputStreamReader(InputStream in) {
	super(in);
}

public InsightInputStreamReader(InputStream in, String enc) throws UnsupportedEncodingException {
	super(in,enc);
}

public int read() throws IOException {
	int rc = super.read();
	// -1 marks end of stream and must not be cast and tested as a character.
	if ( rc != -1 && illegalChar((char)rc) ) {
		PsiLog.logDebug(PsiConstants.PSI_FWR2_SAX_XML_DBG, "3010248");
		rc = ERROR_REPLACEMENT_CHAR;
	}
	return rc;
}

public int read(char[] cbuf, int off, int len) throws IOException {
	int rc = super.read(cbuf, off, len);
	if ( rc > 0 ) {
		// Only the rc characters actually read, starting at off, are scanned; the rest of the
		// buffer is left as is.
		int realLen = rc+off;
		for (int i=off; i<realLen;i++) {
			if ( illegalChar(cbuf[i]) ) {
				PsiLog.logDebug(PsiConstants.PSI_FWR2_SAX_XML_DBG, "3010248");
				cbuf[i] = ERROR_REPLACEMENT_CHAR;
			}
		}
	}
	return rc;
}

private boolean illegalChar(char c) {
	// Fast path for the common ranges 0x20 to 0xD7FF and 0xE000 to 0xFFFD.
	if ( (c > 0x1F && c < 0xD800) ||
		 (c > 0xDFFF && c < 0xFFFE) ) { // these ranges are ok
		return false;
	}
	// Doing the following to reduce number of comparisons for most likely chars
	if (c <= 0x1F) { // Check for lower ranges
		// Tab, newline and carriage return pass through; every other control character below
		// 0x20 is replaced.
		if ( (c == 0x9) || // tab char
			 (c == 0xA) || // new line char
			 (c == 0xD) ) { // return char 
			return false;
		} else {
			return true;
		}
	} else { // Check for higher ranges
		// Surrogate code units and 0xFFFE/0xFFFF are replaced, so a surrogate pair is never passed
		// on intact.
		if ( (c <= 0xDFFF && c >= 0xD800) || // c is in d800-dfff range
			 (c >= 0xFFFE) ) { // c is fffe>= range
			return true;
		} else {	// Should not get here
			return false;
		}
	} 
}

}
