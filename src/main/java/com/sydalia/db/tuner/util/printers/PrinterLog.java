/*
 * Renders records as plain-text log blocks. A record's print calls the header, body and tail
 * methods in turn. The list form of printBodyTag calls each entry's print with this same printer,
 * so the nested records of a TunerComplexRecord come out as blocks inside the parent's block. The
 * class holds no state, so one instance can serve any number of records.
 */
package com.sydalia.db.tuner.util.printers;

import com.sydalia.db.tuner.util.tunerRecordsBase.TunerAttributeField;
import com.sydalia.db.tuner.util.tunerRecordsBase.TunerRecord;

import java.util.ArrayList;
import java.util.Iterator;

public class PrinterLog implements InterfacePrinter {

	private final static char OPEN_P = '(';
	private final static char CLOSE_P = ')';
	private final static char SPACE = ' ';
	private final static char COMMA = ',';
	private final static char TAB = '\t';
	private final static char NEWLINE = '\n';


	@Override
	public String printHeaderTag(String tagName, ArrayList<TunerAttributeField> attributesList) {

		// For tag "idx" with attributes a=1 and b=2 this yields a rule line, then "Record:idx",
		// then (a = "1" ,b = "2"); a null list skips the parenthesized line.
		StringBuffer result = new StringBuffer(100);

		result.append("================").append(NEWLINE);
		result.append("Record:").append(tagName).append(NEWLINE);
		if (attributesList != null){
			result.append(OPEN_P);
			for(Iterator<TunerAttributeField> i = attributesList.iterator(); i.hasNext();){
				TunerAttributeField attribute = i.next();
				result.append(attribute.toString());
				if (i.hasNext()){
					result.append(SPACE).append(COMMA);
				}
			}		
			result.append(CLOSE_P).append(NEWLINE);
		}	 

		return result.toString();
	}

	@Override
	public String printBodyTag(ArrayList<TunerRecord> entriesList) {

		StringBuffer result = new StringBuffer();

		if (entriesList != null){
			for(Iterator<TunerRecord> i = entriesList.iterator(); i.hasNext();){
				TunerRecord entry = i.next();
				result.append(entry.print(this));
			}		
		}
		return result.toString();
	}

	@Override
	public String printBodyTag(String value) {

		// value must be non-null because its length is read; "5" gives a tab, then "Value=5", then
		// a newline.
		StringBuffer result = new StringBuffer(value.length() + 10);
		result.append(TAB).append("Value=").append(value).append(NEWLINE);
		return result.toString();
	}
	
	@Override
	public String printTailTag(String tagName) {
		
		StringBuffer result = new StringBuffer(50);
		result.append("End of: ").append(tagName).append(NEWLINE);
		result.append("================").append(NEWLINE);
		return result.toString();
	}	
}
