package com.sydalia.api.dataloader.infra.datarepository;

import com.sydalia.api.dataloader.infra.record.FieldIndex;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.util.Comparator;

/**
 * Class represents key which is used for querying records
 *
 *
 */

public class DbKey implements Comparator<ReadOnlyRecord>, Configurable {

	String[]					m_names		= null;

	/**
	 * Indexes are bound once from the first compared record, so all records compared must share
	 * its field layout.
	 */
	transient FieldIndex[]      indexes     = null;

	/**
	 * Constructr intializes record name form given names.
	 * @param	names	String array of records's names
	 */
	public DbKey(String[] names) {
		m_names = names;
	}

	/**
	 * Default constructor
	 */
	public DbKey() {
	}

	public void init(Conf configuration) throws Exception {
		m_names =  configuration.getStringArray("names", "name");
	}

	/**
	  * The structure holds each records field index to make sort faster.
	  */
	protected void bindIndexes(ReadOnlyRecord r1) {
		int len = m_names.length;
		indexes = new FieldIndex[len];

		for (int idx = 0; idx < len; idx ++) {
			indexes[idx] = r1.getFieldIndex(m_names[idx]);
		}
	}

	/**
	 * Fields are compared in m_names order; the first non-zero result decides. With no names every
	 * record compares equal.
	 */
	public int compare(ReadOnlyRecord r1, ReadOnlyRecord r2) {

		if (indexes == null)
			bindIndexes(r1);


		int nameLen = m_names.length;
		int res = 0;
		FieldIndex fi;

		// iterate and compare records fields to its indexes array
		for (int idx = 0; idx < nameLen; idx ++) {
			fi = indexes[idx];
			res = r1.compareFieldTo(fi, r2, fi);

			if (0 != res) {
				break;
			}
		}

		return res;
	}

}
