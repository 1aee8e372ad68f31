package com.sydalia.sap.dataloader.recordcomparator;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.util.Comparator;

/**
 * Compares two records by the long value of the field defined in the
 * "sort-field" variable in the configuration file.
 */
public class RepositoryRecordComparator implements Comparator, Configurable {
	
	protected String sortField;
	
	/**
	 * Initiate the comparator function.
	 * @throws Exception thrown in case of fail.
	 */
	public void init(Conf configuration) throws Exception {
		// The field name is read once here, so compare must not be called before init.
		this.sortField = configuration.getString("sort-field");
	}
	/**
	 * Comparator function.
	 */
	
	public int compare(Object o1, Object o2) {
		ReadOnlyRecord r1 = (ReadOnlyRecord)o1;
		ReadOnlyRecord r2 = (ReadOnlyRecord)o2;
		// Ordering is ascending by the long value of the sort field; the casts throw
		// ClassCastException if either argument is not a ReadOnlyRecord.
		return Long.compare(r1.getLongValue(this.sortField), r2.getLongValue(this.sortField));
	}

}
