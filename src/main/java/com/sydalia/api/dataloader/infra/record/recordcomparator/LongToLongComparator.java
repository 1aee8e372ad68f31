/*
 * Compares two long field values, name1 from the first record and name2 from the second, yielding
 * -1, 0 or 1 by comparison rather than subtraction, so extreme values cannot overflow.
 */
package com.sydalia.api.dataloader.infra.record.recordcomparator;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;

public class LongToLongComparator extends AbstractComparator {

	@Override
	public int compare (ReadOnlyRecord rec1, ReadOnlyRecord rec2) {
		long l1;
		long l2;

		l1 = rec1.getLongValue (name1);
		l2 = rec2.getLongValue (name2);
		
		if (l1 <= l2)  {
			if (l1 == l2)  {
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
