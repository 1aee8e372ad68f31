/*
 * Reads typed fields, in order, from one delimited text record through a single cursor that each
 * getter moves past the field and its trailing delimiter. Primary delimiters separate fields, and
 * secondary delimiters separate ids inside one field; countIds and isThereAnotherSecId walk those
 * ids. Calls must follow the record layout, and set resets the cursor so one parser can be reused
 * for each record.
 */
package com.sydalia.insight.tac;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.shared.Base64;

public class RecordParser {

	static final char DECIMAL_POINT = '.';
	static final char MINUS = '-';

	private int location = 0;
	private String record = null;
	private char primDelimiter;
	private char secDelimiter;
	
	/**
	 * Leaves record null, so set must be called before any getter.
	 */
	public RecordParser() {
	}
	
	public RecordParser(String record, char primDelimiter, char secDelimiter) {
		this.record = record;
		this.primDelimiter = primDelimiter;
		this.secDelimiter = secDelimiter;
	}
	
		public void set(String record, char primDelimiter, char secDelimiter) {
		this.record = record;
		this.primDelimiter = primDelimiter;
		this.secDelimiter = secDelimiter;
		this.location = 0;
	}
	
	public long getBase64() {
		// An id is 11 characters long; Math.min keeps substring in range near the end of the
		// record.
		String id = record.substring(location, Math.min(location + 11, record.length()));
		if (id.startsWith("NULL")) {
			// A literal NULL followed by a delimiter marks a missing id: it returns 0 and skips
			// the four letters plus the delimiter. A longer text that merely starts with NULL is
			// decoded like any other id.
			if ((id.charAt(4)==primDelimiter) || (id.charAt(4)==secDelimiter)) {
				location = location + 5;
				return 0;
			}
			else {
				location = location + 12;
				return Base64.decodeLong(id);
			}
		} else {
			location = location + 12;
			return Base64.decodeLong(id);
		}
	}
	
	public String getString() {
		// Reads up to the next comma whatever primDelimiter is, then skips that comma.
		String str = record.substring(location,record.indexOf(',', location));
		location = location + str.length() + 1;
		return str;
	}
	
	public double getDouble() throws InsightException {

		// Digits are accumulated by hand. "-153.314" gives sign -1 and integer part 153, then adds
		// 0.3 + 0.01 + 0.004, returning about -153.314 within double rounding.
		double time = 0;
		double fractFactor=0.1;
		boolean fractMode=false;
		double factor = 10;
		int sign = 1;
		//check record end
		checkRecordEnd("floating-point numeric (double)");
		char currChar;
		// Stops only at the primary delimiter or the end of the record, never at secDelimiter.
		while (location < record.length() && 
		                    (currChar = record.charAt(location)) != primDelimiter)   {
		    //loop and head straight for digits until either the end of the record 
		    //or the next delimiter.
			if(currChar == MINUS) {
				sign = -1;
				location++;
			}
			else if (currChar == DECIMAL_POINT) {
				fractMode = true;
				location++;
			}
			else if (fractMode) {
				time += (Character.digit(currChar,10) * fractFactor);
				fractFactor /= 10;
				location++;
			} /* end else if */
			else {                    
				time *= factor;
				time += Character.digit(currChar,10);
				location++;
			} /* end else */
		} 
		    // skip past the delimiter for the next number
		location++;
		return (time * sign);                          
	}
	
	public float getFloat() throws InsightException {

		float time = 0;
		float fractFactor=0.1f;
		boolean fractMode=false;
		float factor = 10;
		int sign = 1;
		//check record end
		checkRecordEnd("floating-point numeric (float)");
		char currChar;
		while (location < record.length() && 
		                    (currChar = record.charAt(location)) != primDelimiter)   {
		    //loop and head straight for digits until either the end of the record 
		    //or the next delimiter.
			if(currChar == MINUS) {
				sign = -1;
				location++;
			}
			else if (currChar == DECIMAL_POINT) {
				fractMode = true;
				location++;
			}
			else if (fractMode) {
				time += (Character.digit(currChar,10) * fractFactor);
				fractFactor /= 10;
				location++;
			} /* end else if */
			else {                    
				time *= factor;
				time += Character.digit(currChar,10);
				location++;
			} /* end else */
		} 
		    // skip past the delimiter for the next number
		location++;
		return (time * sign);                          
	}
	
	/**
	 * Maps R, Y and G to 0, 1 and 2, and any other character to 3; only one character is consumed,
	 * so a following delimiter is left for the next read.
	 */
	public byte getSLA() throws InsightException {
		checkRecordEnd("sla-indicator ('R'/'Y'/'G')");
		char slaInd = record.charAt(location);
		location ++;
		if (slaInd == 'R')
			return 0;
		else if (slaInd == 'Y')
			return 1;
		else if (slaInd == 'G')
			return 2;
		else
			return 3;
	}
			
	public boolean isThereAnotherSecId() {
		// Inspects the character just consumed, which after getLong or getBase64 is the delimiter
		// that ended the id; a result of true means more ids follow in this field.
		if (record.charAt(location-1)==this.secDelimiter) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public long getLong() throws InsightException {
		long id = 0;
		int sign = 1;
		//check record end
		checkRecordEnd("integer numeric (long)");
		char currChar;
		// Unlike getDouble, this loop stops at either delimiter, so it can read each id of a
		// secondary list.
		while (location < record.length() && 
		                    (currChar = record.charAt(location)) != primDelimiter &&
		                    (currChar != secDelimiter))   {
		    //loop and head straight for digits until either the end of the record 
		    //or the next delimiter.
			if (currChar == MINUS ) {
				sign = -1;
				location++;
			}
			else {
				id *= 10;
				id += Character.digit(currChar,10);
				location++;
			} /* end else */
		}
		    // skip past the delimiter for the next number
		location++;
		return (id * sign);
	}
	
	/**
	 * Counts without moving the cursor: the secondary delimiters before the next primary one, plus
	 * one. "a^b^c^d," gives 4, and an empty field still gives 1.
	 */
	public int countIds() {
		int tmpLocation=location;
		int numOfIds = 1;
		char currChar;
		while (tmpLocation < record.length() && 
        (currChar = record.charAt(tmpLocation)) != primDelimiter)   {
			if (currChar == secDelimiter)
				numOfIds ++;			
			tmpLocation++;
		}
		return numOfIds;
	}
	
	/**
	 * Skips the rest of the current field and its primary delimiter.
	 */
	public void moveToNextIds() {
		while (this.location < record.length() && 
        			record.charAt(this.location) != primDelimiter)   {
		            this.location++;
		}
		location++;
	}
	
	private void checkRecordEnd(String fieldType) throws InsightException {
		if (location >= record.length()) {
			PsiLogMsg log = StringUtils.replaceParam("3010341",  fieldType);
			throw new InsightException(log);
		}
	}	

	/**
	 * Sample run that reads one id, counts the ids in the secondary list, reads each of them, then
	 * reads the next id and the numeric fields in record order.
	 */
	public static void main(String[] args){
		try {
			RecordParser recordParser1 = new RecordParser(
					"KlXDVkbNrpQ,lbywLIMxKgg^lbywLIMxKgg^lbywLIMxKgg^lbywLIMxKgg,NU7dscI0pQA,153.334,-153.314", ',', '^');
			
			System.out.println("KlXDVkbNrpQ,lbywLIMxKgg^lbywLIMxKgg^lbywLIMxKgg^lbywLIMxKgg,NU7dscI0pQA,-153.334,-153.314");
			System.out.println("activated: " + recordParser1.getBase64());
			int countIds = recordParser1.countIds();
			System.out.println("countIds :" + countIds);
			for (int i=1;i<=countIds;i++) {
				System.out.println("activator " + i + ": " + recordParser1.getBase64());
			}
			System.out.println("additional: " + recordParser1.getBase64());
			System.out.println(recordParser1.getDouble());
			System.out.println(recordParser1.getDouble());
			System.out.println(recordParser1.getFloat());
			System.out.println(recordParser1.getLong());
		} catch (InsightException e) {
			e.printMessageStackTrace(System.out);
		}

	}

}
