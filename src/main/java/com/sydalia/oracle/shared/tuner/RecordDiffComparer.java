package com.sydalia.oracle.shared.tuner;

/**
 * 
 * RecordDiffComparer produces, for records found in both sets, a copy of the
 * current {@link Record} whose compare columns hold the difference from the baseline.
 */
public class RecordDiffComparer implements RecordComparer
{

	private String[] compareColumns;

	public RecordDiffComparer(String[] compareColumns)
	{
		this.compareColumns = compareColumns;
	}

	public RecordSet oldAction(Record baselineRecord)
	{
		return null;
	}

	public RecordSet newAction(Record currentRecord)
	{
		return null;
	}

	public RecordSet sameAction(Record baselineRecord, Record currentRecord)
	{
		RecordSet retRs = new RecordSet();
		// The clone keeps every non-compare column of the current record as is; only compare
		// columns present as numbers in both records are replaced by the difference.
		Record result = (Record)currentRecord.clone();

		for (int colIdx = 0; colIdx < compareColumns.length; colIdx++)
		{
			Number currField = currentRecord.getNumber(compareColumns[colIdx]);
			Number baseField = baselineRecord.getNumber(compareColumns[colIdx]);
			if ((currField != null) && (baseField != null))
			{
				// Current minus baseline, so a drop gives a negative value, e.g. 120 now and 200
				// before gives -80.
				Long delta = new Long(currField.longValue() - baseField.longValue());
				result.setValue(delta, compareColumns[colIdx]);
			}
		}

		retRs.addRecord(result);
		return retRs;
	}
	
}
