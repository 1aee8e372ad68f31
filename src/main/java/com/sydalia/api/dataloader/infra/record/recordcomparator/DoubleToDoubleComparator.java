/*
 * Reads name1 from the first record and name2 from the second as doubles and returns -1, 0 or 1;
 * for example, 2.5 against 3.0 gives -1.
 */
package com.sydalia.api.dataloader.infra.record.recordcomparator;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;

public class DoubleToDoubleComparator extends AbstractComparator {

	@Override
	public int compare (ReadOnlyRecord rec1, ReadOnlyRecord rec2) {
		double d1;
		double d2;
		
		d1 = rec1.getDoubleValue (name1);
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
