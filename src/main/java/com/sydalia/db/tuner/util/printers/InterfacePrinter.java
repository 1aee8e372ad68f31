/*
 * Output format contract for records: a record's print calls printHeaderTag, then one printBodyTag
 * overload, then printTailTag, and joins the three strings.
 */
package com.sydalia.db.tuner.util.printers;

import com.sydalia.db.tuner.util.tunerRecordsBase.TunerAttributeField;
import com.sydalia.db.tuner.util.tunerRecordsBase.TunerRecord;

import java.util.ArrayList;

public interface InterfacePrinter {

	public String printHeaderTag(String tagName, ArrayList<TunerAttributeField> attributesList);
	public String printBodyTag(ArrayList<TunerRecord> entriesList);
	public String printBodyTag(String value);
	public String printTailTag(String tagName);
}
