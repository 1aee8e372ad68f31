/*
 * Renders records as XML-like tags: the header opens the tag with its attributes, the body is the
 * raw value or the nested records' own output, and the tail closes the tag. A simple record "idx"
 * with attribute a=1 and value "5" prints as a newline, then <idx a = "1">5</idx>, then a newline.
 * Each nested entry gets one leading tab before its output.
 */
package com.sydalia.db.tuner.util.printers;

import com.sydalia.db.tuner.util.tunerRecordsBase.TunerAttributeField;
import com.sydalia.db.tuner.util.tunerRecordsBase.TunerRecord;

import java.util.ArrayList;
import java.util.Iterator;

public class PrinterXml implements InterfacePrinter {

	private final static char OPEN_TAG = '<';
	private final static char CLOSE_TAG = '>';
	private final static char SPACE = ' ';
	private final static char SLESH = '/';
	private final static char NEWLINE = '\n';
	private final static char TAB = '\t';

	@Override
	public String printHeaderTag(String tagName, ArrayList<TunerAttributeField> attributesList) {

		StringBuffer result = new StringBuffer();

		result.append(NEWLINE).append(OPEN_TAG).append(tagName);

		if (attributesList != null){
			for(Iterator<TunerAttributeField> i = attributesList.iterator(); i.hasNext();){
				TunerAttributeField attribute = i.next();
				result.append(SPACE).append(attribute.toString());
			}		
		}

		result.append(CLOSE_TAG);

		return result.toString();
	}

	@Override
	public String printBodyTag(ArrayList<TunerRecord> entriesList) {

		StringBuffer result = new StringBuffer();

		if (entriesList != null){
			for(Iterator<TunerRecord> i = entriesList.iterator(); i.hasNext();){
				TunerRecord entry = i.next();
				result.append(TAB).append(entry.print(this));
			}		
		}
		return result.toString();
	}
	
	@Override
	public String printBodyTag(String value) {

		return value;
	}

	@Override
	public String printTailTag(String tagName) {

		// The capacity covers the four added characters '<', '/', '>' and newline; tagName must be
		// non-null.
		StringBuffer result = new StringBuffer(tagName.length() + 4);
		result.append(OPEN_TAG).append(SLESH).append(tagName).append(CLOSE_TAG).append(NEWLINE);
		return result.toString();
	}
}
