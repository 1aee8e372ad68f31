package com.sydalia.api.dataloader.infra.record.recordcomparator;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.sharedutil.configuration.Configurable;

/**
 * One comparison rule for a pair of record fields, configured through init before compare is
 * called.
 */
public interface ComparatorInterface extends Configurable {
	/**
	 * Compare two records according to some rule or property of specific field(s).
	 * @param rec1 the first record to compare
	 * @param rec2	the second record to compare
	 * @return  0 if rec1==rec2 , negative if rec1<rec2 , positive if rec1>rec2 
	 *   
	 */
	int compare(ReadOnlyRecord rec1, ReadOnlyRecord rec2);

}
