/*
 * Orders Records by the sum of the named numeric fields, ascending unless built with asc set to
 * false.
 */
package com.sydalia.oracle.shared.tuner;

import java.util.Comparator;

public class RecordNumericFieldsComparator implements Comparator
{

	private String[] compareFields;
	private int dir = 1; // ascending by default

	public RecordNumericFieldsComparator(String[] compareFields)
	{
		this.compareFields = compareFields;
	}

	public RecordNumericFieldsComparator(String[] compareFields, boolean asc)
	{
		this(compareFields);
		dir = asc ? 1 : -1;
	}

	public int compare(Object arg0, Object arg1)
	{
		Record rec1 = (Record)arg0;
		Record rec2 = (Record)arg1;

		long sum1 = 0;
		long sum2 = 0;

		for (int fieldIdx = 0; fieldIdx < compareFields.length; fieldIdx++)
		{
			Number num1 = rec1.getNumber(compareFields[fieldIdx]);
			Number num2 = rec2.getNumber(compareFields[fieldIdx]);

			// Nulls count as zero. The long values are summed as longs.
			sum1 += num1 == null ? 0 : num1.longValue();
			// Records with different fields can tie whenever their sums match.
			sum2 += num2 == null ? 0 : num2.longValue();
		}

		// Comparing the sums avoids subtracting them; sums 5 and 9 give -1 ascending and 1
		// descending.
		return dir * (sum1 < sum2 ? -1 : (sum1 == sum2 ? 0 : 1));

	}

}
