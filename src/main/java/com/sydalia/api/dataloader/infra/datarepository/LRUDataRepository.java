package com.sydalia.api.dataloader.infra.datarepository;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;

import java.util.Collections;

/**
 * This class implements LRUDataRepository (based on
 * DbDataRepository)
 * 
 *
 */
public class LRUDataRepository extends DbBasicDataRepository {

	protected long	maxSize;

	protected long	dropAmount;

	/**
	 * Flag which is set to 'true' when any record is removed from internal DataRepository
	 */
	protected boolean	anyRemove;

	public LRUDataRepository() throws DataRepositoryException {
		// Set before init reads it, so LRU repositories do not register for refresh unless
		// "do-refresh" is configured.
		DO_REFRESH_POLICY = false;

	}

	public void init(Conf configuration) throws Exception {
		super.init(configuration);

		maxSize = configuration.getLong("maximum-size", Long.MAX_VALUE);

		dropAmount = configuration.getLong("drop-amount", 0);

		// A drop amount above the maximum would try to remove more records than are held.
		if (maxSize < dropAmount) {
			throw new ConfigurationException("In DataRepository \"" + configuration.getHeader() + "\" " + "drop amount (" + dropAmount
					+ ") is bigger then maximum size (" + maxSize + ")");
		}
	}

	protected boolean keepBuilding() {
		boolean keepBuilding = (size() < maxSize);

		// once the limit is reached, records missing from memory may still be in the store
		anyRemove = !keepBuilding;
		return keepBuilding;
	}

	/**
	 * The method retrieves a primary key record. If it couldn't find such
	 * record, it returns null. If database search still fails return null again.
	 */
	public synchronized ReadOnlyRecord findByPK(ReadOnlyRecord rec) throws DataRepositoryException {
		reloadIfNeeded();
		ReadOnlyRecord ret = null;

		if (null != pkRecords) {
			ret = super.findByPK(rec);

			// A miss is only final if nothing was ever left out of memory; otherwise the store is
			// queried.
			if (null == ret && anyRemove) {
				ret = dbFindByPK(rec);
			}
		}

		if (ret != null) {
			restampRecord(ret);
		}

		return ret;
	}

	/**
	 * The method retrieves a constraint key record. If it couldn't find such
	 * record, it returns null. If database search still fails return null again.
	 */
	public synchronized ReadOnlyRecord findByConstraint(ReadOnlyRecord rec) throws DataRepositoryException {
		reloadIfNeeded();
		ReadOnlyRecord ret = null;

		if (null != constraintRecords) {
			ret = super.findByConstraint(rec);

			if (null == ret && anyRemove) {
				ret = dbFindByConstraint(rec);
			}
		}

		if (ret != null) {
			restampRecord(ret);
		}

		return ret;
	}

	protected synchronized ReadOnlyRecord dbFind(ReadOnlyRecord onlyRecord, String[] byFields) throws DataRepositoryException {
		ReadOnlyRecord rec = null;

		// A record found in the store is cached only when a primary key map exists, and old
		// records are evicted first.
		Record bRec = dataStoreEngine.find(onlyRecord, byFields);

		if (bRec != null) {
			rec = createNewRecord(bRec);

			if (null != pkRecords) {
				if (pkRecords.containsKey(rec)) {
					throw new DataRepositoryException("Got duplicate pks");
				}
				pkRecords.put(rec, rec);

				if (null != constraintRecords) {
					if (constraintRecords.containsKey(rec)) {
						throw new DataRepositoryException("Broken constraint");
					}
					constraintRecords.put(rec, rec);
				}

				// check if max size reached
				removeOldRecords();

				if (maintainDataInMem) {
					records.add(rec);
					sortRecordList();
				}
			}
		}

		return rec;
	}

	protected synchronized ReadOnlyRecord dbFindByPK(ReadOnlyRecord rec) throws DataRepositoryException {
		return dbFind(rec, pk);
	}

	protected synchronized ReadOnlyRecord dbFindByConstraint(ReadOnlyRecord rec) throws DataRepositoryException {
		return dbFind(rec, constraint);
	}

	/**
	 * The method insert a new record to database engine
	 */
	public synchronized int insert(Record rec) throws DataRepositoryException {
		int ret = super.insert(rec);
		if (ret > 0) {
			if (removeOldRecords()) {
				sortRecordList();
			}
		}
		return ret;
	}

	protected boolean removeOldRecords() throws DataRepositoryException {
		boolean removed = false;

		if (size() >= maxSize) {
			removed = true;

			anyRemove = true;
			// Syncs the engine first so that evicted records can still be found in the store
			// later.
			dataStoreEngine.sync();

			// Sorting with the configured comparator puts the records to evict first. With a null
			// comparator, Collections.sort uses natural order.
			Collections.sort(records, recordsComparator);

			for (int i = 0; i < dropAmount; i++) {
				// Removes from the front dropAmount times; a drop amount of 0 evicts nothing, so
				// the size can keep growing.
				Object temp = records.remove(0);

				if (null != pkRecords) {
					pkRecords.remove(temp);
				}

				if (null != constraintRecords) {
					constraintRecords.remove(temp);
				}
			}
		}

		return removed;
	}

	protected void restampRecord(ReadOnlyRecord aRecord) {
		((TimeStampRecordWrapper) aRecord).restamp();
	}

	/**
	 * Override creation block in class DbDataRepository
	 */
	protected ReadOnlyRecord createNewRecord(Record aRecord) {
		return new TimeStampRecordWrapper(aRecord);
	}
}
