package com.sydalia.oracle.shared.tuner;

/**
 * 
 * RecordComparer should be implemented by classes that handle a {@link RecordSet}, and use it with {@link RecordSetComparer} class.
 */
public interface RecordComparer {

	/**
	 * will be called when a record which was contained in the baseline {@link RecordSet} doesnt exists anymore in the current {@link RecordSet}.
	 * @param baselineRecord the {@link Record} that was removed from the {@link RecordSet}
	 * @return Any procedure needed for old record
	 * 
	 */
	RecordSet oldAction(Record baselineRecord);

	/**
	 * will be called when a new record is introduced to the current {@link RecordSet}.
	 * @param currentRecord the {@link Record} added to the {@link RecordSet}
	 * @return specific implementation
	 * 
	 */
	RecordSet newAction(Record currentRecord);

	/**
	 * will be called when a record from the baseline comparison {@link RecordSet} exists in the current {@link RecordSet}.
	 * @param baselineRecord the baseline {@link RecordSet}
	 * @param currentRecord the current {@link RecordSet}
	 * @return specific implementation of comparison
	 * 
	 */
	RecordSet sameAction(Record baselineRecord, Record currentRecord);

}
