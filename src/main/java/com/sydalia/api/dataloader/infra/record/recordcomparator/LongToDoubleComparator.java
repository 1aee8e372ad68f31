/*
 * Widens the first record's long value to double before comparing it with the second record's
 * double, returning -1, 0 or 1; for example, 3 against 3.0 gives 0.
 */
package com.sydalia.api.dataloader.infra.record.recordcomparator;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;

public class LongToDoubleComparator extends AbstractComparator {

	@Override
	public int compare (ReadOnlyRecord rec1, ReadOnlyRecord rec2) {
		double d1;
		double d2;

		d1 = (double)rec1.getLongValue (name1);
		d2 = rec2.getDoubleValue (name2);
		
		if (d1 <= d2)  {
			if (d1 == d2)  {
				return 0;
			}  else {
				return -1;
			}
		}
		else {
			return 1;
		}
	}
	
}
