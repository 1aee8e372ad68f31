/*
 * Compares the two records' string values with String.compareTo, so the ordering is case-sensitive
 * and follows UTF-16 code units.
 */
package com.sydalia.api.dataloader.infra.record.recordcomparator;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;

public class StringToStringComparator extends AbstractComparator {

	@Override
	public int compare (ReadOnlyRecord rec1, ReadOnlyRecord rec2) {
		String s1;
		String s2;
		
		s1 = rec1.getStringValue (name1);
		s2 = rec2.getStringValue (name2);
		
		return s1.compareTo(s2);
	}
}
