/*
 * Compares the first record's name1 object with the second record's name2 object through
 * Comparable.compareTo, so the first value must implement Comparable.
 */
package com.sydalia.api.dataloader.infra.record.recordcomparator;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;

public class CompToCompComparator extends AbstractComparator {

	@Override
	public int compare(ReadOnlyRecord rec1, ReadOnlyRecord rec2) {
		Comparable<?> c1 = (Comparable<?>)rec1.getObjectValue(name1);
		Object o2 = rec2.getObjectValue(name2);	
		//noinspection unchecked
		return ((Comparable)c1).compareTo(o2);
	}
}
