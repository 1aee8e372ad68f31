package com.sydalia.api.dataloader.infra.datarepository;

import com.sydalia.api.dataloader.infra.datarepository.datastoreengine.DataStoreEngine;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecordImp;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.topic.TopicInterface;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.insight.shared.Hashing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 *
 *
 *
 *class contains DataRepository implementation.
 * The database is set up to the local memory ,  according to the configuration file.
 * Default:-
 * 	 		Data  is settled  in  local memory
 *          Data from DB is loaded the first time some internal or external component reads data from repository
 *
 *
 *
 */

public class DbDataRepository extends DataRepository {

	/**
	 * Table name
	 */
	protected String	TABLE_NAME;

	/**
	 * Name of database pool to retrieve and store  data from repository and to DB.
	 */
	protected String	POOL_NAME;

	/**
	 * Keys  list in memory
	 */
	protected String[]	pk;

	/**
	 * Constraint fields list
	 */
	protected String[]	constraint;

	/**
	 * Sequence fields names.
	 */
	protected String[]	sequence;

	/**
	 * Maps a source field name to the field that receives its hash; null when no hash-sequence is
	 * configured, which makes setHashSeq a no-op.
	 */
	protected Map<String, String>		hashSeq;

	/**
	 * Sequence manager.
	 */
	protected SequenceMgr	sequenceMgr;


	/**
	 * Reference record(bufferRecord)used for  creation of  new record
	 */
	protected Record		record;

	/**
	 * Records comparator.
	 */
	protected Comparator<ReadOnlyRecord>	recordsComparator;

	/**
	 * List that holds all records
	 */
	protected List<ReadOnlyRecord>	   	records;

	/**
	 * TreeMap for records with "unique" keys.
	 */
	protected TreeMap<ReadOnlyRecord, ReadOnlyRecord>	pkRecords;

	/**
	 * TreeMap for records with unique "constraint" keys.
	 */
	protected TreeMap<ReadOnlyRecord, ReadOnlyRecord>	constraintRecords;

	/**
	 * DO_REFRESH_POLICY used to determine default refresh policy. True is the
	 * default value.
	 */
	protected boolean	DO_REFRESH_POLICY	= true;

	/**
	 * Determine the default behavior when error was happen on load.
	 */
	protected boolean	loadFailed	= true;

	/**
	 * Determine we maintain info in memory
	 */
	protected boolean	maintainDataInMem	 = true;

	/**
	 *  Settings for loading, storing, updating, deleting records using internal DB
	 */
	protected DataStoreEngine dataStoreEngine;

	/**
	 * Constructor
	 *
	 */
	public DbDataRepository() throws DataRepositoryException {
	}

	/**
	 * Initializes the buffer record, the data store engine, the key fields,
	 * the pool and table names, the sequences and the collections from the
	 * configuration, and registers the repository for refresh if configured.
	*/
	public void init(Conf configuration) throws Exception {
		Conf recConf = configuration.getConf("record");

		// The buffer record is only a template; newRecord() clones it through createNew() and
		// never hands it out directly.
		record = (Record) InstanceFactory.newInstance(recConf);

		Conf dataStoreEngineConf = configuration.getConf("data-store-engine");

		dataStoreEngine = (DataStoreEngine) InstanceFactory.newInstance(dataStoreEngineConf);

		// Key and constraint field names come from the engine section, so the in-memory maps index
		// the same columns the engine uses.
		pk = dataStoreEngineConf.getStringArray("pk", "name");
		constraint = dataStoreEngineConf.getStringArray("constraint", "name");

		POOL_NAME = dataStoreEngineConf.getString("pool");
		TABLE_NAME = dataStoreEngineConf.getString("table");

		// Runs after POOL_NAME and TABLE_NAME are set, because the sequence manager is built with
		// the pool name and keyed by the table name.
		initSequences(configuration);

		try {
			Conf compConf = configuration.getConf("records-comparator");
			recordsComparator = (Comparator<ReadOnlyRecord>) InstanceFactory.newInstance(compConf);
		} catch (ConfigurationException ex) {
			// Without a comparator, sortRecordList leaves records in insertion order.
			recordsComparator = null;
		}

		maintainDataInMem = configuration.getBoolean("maintain-data-in-memory", true);

		/**
		 * Designates the hash key structure to be created and maintained in the records.
		 */
		initHashMap(configuration);

		// Collections are built after pk and constraint are read, since the key maps exist only
		// when those arrays are non-empty.
		initCollections();

		// The fallback is DO_REFRESH_POLICY, so a subclass can change the default by setting it in
		// its constructor, as LRUDataRepository does.
		if (configuration.getBoolean("do-refresh", DO_REFRESH_POLICY)) {
			DataRefreshMgr.register(this);
		}
	}

	/**
	 * Initializes a Map index that links the initial field to the record field used for hash key.
	 * @param conf
	 */
	void initHashMap(Conf conf) {
		try {
			List<Conf> l = conf.getConf("hash-sequence").getConfsList("hash-pair");
			hashSeq = new TreeMap<String,String>();
			Iterator<Conf> it = l.iterator();

			while (it.hasNext()) {
				Conf inC = it.next();

				String from = inC.getString("name");
				String to = inC.getString("hash-name");
				hashSeq.put(from, to);
			}
		} catch (Exception ex) {
			// Any problem, including a missing section, disables hashing instead of failing init.
			hashSeq = null;
		}
	}

	/**
	 * Creates a new record from values of the buffer record.
	 */
	public Record newRecord() {
		return record.createNew();
	}

	/**
	 * Initializes the record list and the key maps.
	 */
	synchronized void initCollections() {
		// Rebuilt from scratch on every reload, so earlier contents are dropped and lookups only
		// see the newest load.
		records = Collections.synchronizedList(new LinkedList<ReadOnlyRecord>());

		if(null != pk && pk.length > 0) {
			// The maps compare records by the named key fields alone, so a partially filled record
			// can act as a lookup key.
			pkRecords = new TreeMap<ReadOnlyRecord, ReadOnlyRecord>(new DbKey(pk));
		} else {
			pkRecords = null;
		}

		if(null != constraint && constraint.length > 0) {
			constraintRecords = new TreeMap<ReadOnlyRecord, ReadOnlyRecord>(new DbKey(constraint));
		} else {
			constraintRecords = null;
		}
	}

	/**
	* Retrieve internal buffer of records loaded from the resource.
	*/
	public synchronized Collection<ReadOnlyRecord> getAllDataRecords() throws DataRepositoryException {
		reloadIfNeeded();
		// The live list is returned, so callers see later inserts, updates and deletes.
		return records;
	}

	
	/**
	 * 
	 * Find method for primary key in DataRepository.
	 * Such a method gets a key pk and returns corresponding record from records. 
	 * If such a record exists return it ,otherwise return null.
	 * If any failure happens an exception will be thrown.
	 */
	public synchronized ReadOnlyRecord findByPK(ReadOnlyRecord rec) throws DataRepositoryException {
		reloadIfNeeded();
		ReadOnlyRecord ret = null;

		if (null != pkRecords) {
			ret = pkRecords.get(rec);
		}

		return ret;
	}

	/**
	 * The method will find a concrete record based on unique key which is combination of several field/s and return it.
	 * If no such record exists, null is returned.
	 * If any failure happens an exception will be thrown.
	 */
	public synchronized ReadOnlyRecord findByConstraint(ReadOnlyRecord rec) throws DataRepositoryException {
		reloadIfNeeded();
		ReadOnlyRecord ret = null;
		if (null != constraintRecords) {
			ret = constraintRecords.get(rec);
		}
		return ret;
	}

	/**
	 * Reload information from DB to memory
	 */
	public synchronized void reload() throws DataRepositoryException {
		try {
			// With no key maps and maintainDataInMem off, nothing is loaded, yet the load still
			// counts as successful.
			if (pkRecords != null || constraintRecords != null || maintainDataInMem) {

				initCollections();
				// start the loader
				dataStoreEngine.startLoading();
				try {
				// iterate over all records
				Record rec = dataStoreEngine.getNextLoadedRecord();

				// keepBuilding lets a subclass stop loading early; the rest of the rows then stay
				// only in the store.
				while (null != rec && keepBuilding()) {
					ReadOnlyRecord roRec = createNewRecord(rec);
					loadRecordToMemory(roRec);

					rec = dataStoreEngine.getNextLoadedRecord();
				}

				} finally {
				// Closing DB
				dataStoreEngine.endLoading();
				}

				sortRecordList();
			}

			// Clearing the flag stops reloadIfNeeded from reloading on each access; only a
			// DataRepositoryException sets it again.
			loadFailed = false;
		} catch (DataRepositoryException ex) {
			loadFailed = true;
			throw ex;
		}
	}

	/**
	 * Sets internal records to each maps according to suitable key field (pk , constraint) if exist else data is loaded to memory
	 * A couple of records with same keys values are prohibited.
	 */
	protected void loadRecordToMemory(ReadOnlyRecord rec) throws DataRepositoryException {
		if (null != pkRecords) {
			if (pkRecords.containsKey(rec)) {
				// A duplicate aborts the whole reload, leaving loadFailed true so the next access
				// loads again.
				throw new DataRepositoryException("Got duplicate pks");
			} else {
				pkRecords.put(rec, rec);
			}
		}

		if (null != constraintRecords) {
			if (constraintRecords.containsKey(rec)) {
				throw new DataRepositoryException("Broken constraint");
			} else {
				constraintRecords.put(rec, rec);
			}
		}
		if (maintainDataInMem) {
			records.add(rec);
		}
	}

	/**
	 * Loads from DB if no load has succeeded yet or the last load failed.
	 */
	protected synchronized void reloadIfNeeded() throws DataRepositoryException {
		if (loadFailed) {
			reload();
		}
	}

	/**
	 * Tells whether loading should continue; subclasses may limit it.
	 */
	protected boolean keepBuilding() {
		return true;
	}

	/**
	 * Update only when record exist. if not, insertion is made instead.
	 * 
	 */
	public synchronized void store(Record rec) throws DataRepositoryException {
		// Update runs first because it is a no-op unless the primary key is already known. If
		// insert also returns 0, for example on a constraint clash, the last update is tried
		// again.
		if (0 < update(rec))
			return;
		if (0 < insert(rec))
			return;
		update(rec);
	}

	/**
	 * The method inserts a new record into database, if a record with the same
	 * constraint, primary key does not exist.
	 * Then a new record is loaded to records (based on suitable method which
	 * match the key fields).
	 * If it couldn't be inserted to data base, return 0.
	 * 
	 * @param rec
	 * @return
	 * @throws DataRepositoryException
	 */
	public synchronized int insert(Record rec) throws DataRepositoryException {
		reloadIfNeeded();
		int ret = 0;

		// is constraint different
		ReadOnlyRecord roRec = null;
		// Both the constraint and primary key are checked in memory before sequences are consumed
		// or the store is touched.
		ReadOnlyRecord constR = findByConstraint(rec);
		if (constR != null)
			return ret;
		ReadOnlyRecord pkR = findByPK(rec);
		if (pkR != null)
			return ret;

		// Sequences are set before the hash fields, so a hash may use a sequence value.
		setSeq(rec);

		setHashSeq(rec);

		ret = this.dataStoreEngine.insert(rec);

		if (ret > 0) {
			// A clone is stored so that later changes to the caller's record do not alter the
			// cached copy or its map keys.
			roRec = createNewInsertRecord(rec);
			// insert into list of records
			if (maintainDataInMem) {
				records.add(roRec);
				sortRecordList();
			}

			if (null != pkRecords) {
				pkRecords.put(roRec, roRec);
			}

			if (null != constraintRecords) {
				constraintRecords.put(roRec, roRec);
			}
		}

		return ret;
	}

	/**
	 * Update records by suitable key. 
	 * If any failure happens an exception will be thrown.
	 */
	public synchronized int update(Record rec) throws DataRepositoryException {
		reloadIfNeeded();

		int ret = 0;
		ReadOnlyRecord roRec = null;
		ReadOnlyRecord pkR = findByPK(rec);

		if (pkR == null)
			return ret;

		
		ret = this.dataStoreEngine.update(rec);

		if (ret > 0) {
			// store into list
			roRec = createNewInsertRecord(rec);
			if (maintainDataInMem) {
				// The old entry is removed by identity before the new copy is added, so no key map
				// keeps both versions.
				records.remove(pkR);
				records.add(roRec);
				sortRecordList();
			}
			if (null != pkRecords) {
				pkRecords.remove(pkR);
				pkRecords.put(roRec, roRec);
			}
			if (null != constraintRecords) {
				// The old entry is removed through its own constraint values, so a changed
				// constraint does not leave a stale entry.
				constraintRecords.remove(pkR);
				constraintRecords.put(roRec, roRec);
			}
		}
		return ret;
	}

	/**
	 * Delete records by suitable key.
	 * If any failure happens an exception will be thrown.
	 */
	public synchronized int delete(Record rec) throws DataRepositoryException {
		reloadIfNeeded();

		int ret = 0;

		ReadOnlyRecord pkR = findByPK(rec);

		if (pkR == null)
			return ret;

		ret = dataStoreEngine.delete(rec);

		if (ret > 0) {

			if (maintainDataInMem)
				records.remove(pkR);

			if (null != pkRecords)
				pkRecords.remove(pkR);

			if (null != constraintRecords)
				constraintRecords.remove(pkR);
		}
		return ret;
	}

	/**
	 * Sets the hash of each configured source field into its hash field.
	 */
	void setHashSeq(Record rec) throws DataRepositoryException {
		try {
			if (null == hashSeq)
				return;

			Iterator<Map.Entry<String, String>> entries = hashSeq.entrySet().iterator();

			while (entries.hasNext()) {
				Map.Entry<String,String> entry = entries.next();

				String from = entry.getKey().toString();
				String to = entry.getValue().toString();
				String val = rec.getStringValue(from);
				// The value goes through Hashing.hashKey and is written as a long; any failure is
				// wrapped as a DataRepositoryException.
				long hashVal = Hashing.hashKey(val);

				rec.setLongValue(to, hashVal);
			}

		} catch (Exception ex) {
			throw new DataRepositoryException(ex);
		}
	}

	/**
	 * Sets sequence values for fields if it defined.
	 * Ignore in case it does not exist
	 */
	void setSeq(Record rec) throws DataRepositoryException {
		if (null == sequence || sequence.length <= 0)
			return;

		int seq = 0;
		int idx;
		int len = sequence.length;

		String fn;

		for (idx = 0; idx < len; idx++) {
			fn = sequence[idx];

			// Each field gets its own value per table and field; it is an int widened to long.
			seq = sequenceMgr.getSequence(TABLE_NAME, fn);

			rec.setLongValue(fn, seq);
		}
	}

	protected void sortRecordList() {
		if (null != recordsComparator)
			Collections.sort(records, recordsComparator);
	}

	/**
	 * Returns the records size in memory.
	 */
	public int size() {
		// Counts only records kept in the list; with maintainDataInMem false this stays 0 even
		// when the key maps are filled.
		return records.size();
	}

	/**
	 * to enable retrieving constraint fields
	 */
	public String[] getConstraintFields() {
		return constraint;
	}

	/**
	 * Wraps the given record in a ReadOnlyRecord.
	  */
	protected ReadOnlyRecord createNewRecord(Record aRecord){
		return new ReadOnlyRecordImp(aRecord);
	}

	/**
	 * Creates a read-only record from a clone of the given record.
	 */
	protected ReadOnlyRecord createNewInsertRecord(Record aRecord){
		try {
			Record tempRecord = (Record)aRecord.clone();
			return createNewRecord(tempRecord);
		} catch (Throwable t){
			// Passes any clone failure through unchanged, including checked exceptions, without
			// declaring them.
			throw rethrowUnchecked(t);
		}
	}

	/**
	 * Not implemented yet
	 */
	protected void internalInit(Conf configuration) throws Exception {
		// nothing here
	}

	/**
	 * Initialize sequence Manager with required fields from configuration file.
	 * Initial value and increment value initiated default for all fields or
	 * defined per field separately.
	 * 
	 * @throws DataRepositoryException
	 */
	private void initSequences(Conf configuration) throws DataRepositoryException {

		Conf confSequences = null;
		try {
			confSequences = configuration.getConf("sequences");
		} catch (ConfigurationException ex) {
			// The flat "sequence" list is read only when there is no "sequences" section.
			sequence = configuration.getStringArray("sequence", "name");
		}

		if (null == confSequences && (null == sequence || sequence.length <= 0)) {
			return;
		}

		String seqTable = configuration.getString("seq-table");
		String nextFreeSeqCol = configuration.getString("next-free-seq-col");
		String resourceNameCol = configuration.getString("resource-name-col");

		sequenceMgr = new SequenceMgr(POOL_NAME, seqTable, nextFreeSeqCol, resourceNameCol);

		// Global defaults of 1; a per-sequence entry below overrides only the values it sets.
		int allocationRange = (int) configuration.getLong("allocation-range", 1);
		int incrementBy = (int) configuration.getLong("increment", 1);
		int initialValue = (int) configuration.getLong("initial-value", 1);
		sequenceMgr.setDefaultSettings(allocationRange, incrementBy, initialValue);

		if (null == confSequences) {
			return;
		}

		Conf sequenceConf = null;
		String name = null;

		ArrayList<String> tmpSequence = new ArrayList<String>();
		Iterator<Conf> sequences = confSequences.getConfs("sequence");
		while (sequences.hasNext()) {
			sequenceConf = sequences.next();
			try {
				name = sequenceConf.getString("name");
				tmpSequence.add(name);

				try {
					allocationRange = (int) sequenceConf.getLong("allocation-range");
					sequenceMgr.setAllocationRange(TABLE_NAME, name, allocationRange);
				} catch (ConfigurationException e) {
					// none needed
				}

				try {
					incrementBy = (int) sequenceConf.getLong("increment");
					sequenceMgr.setIncrementBy(TABLE_NAME, name, incrementBy);
				} catch (ConfigurationException e) {
					// none needed
				}

				try {
					initialValue = (int) sequenceConf.getLong("initial-value");
					sequenceMgr.setInitialValue(TABLE_NAME, name, initialValue);
				} catch (ConfigurationException e) {
					// none needed
				}

			} catch (Exception ex) {
				throw new ConfigurationException(ex);
			}
		}

		// Replaces any flat list, so only the names in the "sequences" section get values.
		sequence = tmpSequence.toArray(new String[0]);
	}

	/**
	 * Returns string that represents object
	 */
	public String toString() {
		return getClass().getName() + " table:[" + TABLE_NAME + "]";
	}

	/**
	 * Subscribe the data repository if the data store engine is instance of
	 * "notify me" event.
	 * and allows engine to maintain synchronization
	 */
	public void subscribe(TopicMgr topicManager) {
		if (dataStoreEngine instanceof TopicInterface) {
			topicManager.subscribe((TopicInterface) dataStoreEngine);
		}
	}

	/**
	 * Copy all records from input data repository with the sequences disabled,
	 * then rebuild the configured sequences in the sequence manager.
	 */
	public void copy(DataRepository fromRepository) throws DataRepositoryException {
		Record recToAdd = newRecord();

		String[] tmpSequence = this.sequence;
		// Sequences are turned off during the copy so each row keeps its source values instead of
		// new ones.
		this.sequence = null;
		try {
		Collection<ReadOnlyRecord> recordsCollection = fromRepository.getAllDataRecords();
		Iterator<ReadOnlyRecord> iter = recordsCollection.iterator();
		while (iter.hasNext()) {
			ReadOnlyRecord rec = iter.next();

			Enumeration<String> en = recToAdd.getFieldsName();
			while (en.hasMoreElements()) {
				String fieldName = en.nextElement().toString();
				// Only fields of this repository's record are copied; recToAdd is reused, so each
				// insert gets values from the current row.
				recToAdd.setFieldValue(fieldName, rec.getFieldValue(fieldName));
			}

			// insert the data to engine
			this.insert(recToAdd);
		}

		this.dataStoreEngine.sync();
		} finally {
		this.sequence = tmpSequence;
		}

		// rebuild sequences on sequence manager
		if (null != sequence && sequence.length > 0) {
			int idx;
			int len = sequence.length;
			String columnName;
			for (idx = 0; idx < len; idx++) {
				columnName = sequence[idx];
				// After the copy, the manager rebuilds each sequence so new values come after
				// those just copied.
				sequenceMgr.rebuildSequence(TABLE_NAME, columnName);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
	        // Generic cast lets a checked Throwable escape as if unchecked; the return type exists
	        // only so callers can write "throw".
	        throw (T)thrown;
	}
	
}
