/*
 * Casts each record's field value to Number and compares them as doubles, so an Integer 5 and a
 * Long 5 compare equal, while a non-Number value fails the cast.
 */
package com.sydalia.api.dataloader.infra.record.recordcomparator;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;

public class NumberToNumberComparator extends AbstractComparator {

	@Override
	public int compare(ReadOnlyRecord rec1, ReadOnlyRecord rec2) {
		double d1 = ((Number)rec1.getFieldValue(name1)).doubleValue();
		double d2 = ((Number)rec2.getFieldValue(name2)).doubleValue();
		if (d1 <= d2){
			if (d1 == d2){
				return 0;
			} else {
				return -1;
			}
		} 
		else {
			return 1;
		}
	}
	
}
