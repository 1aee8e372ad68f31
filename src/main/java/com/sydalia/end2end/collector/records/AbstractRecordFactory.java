package com.sydalia.end2end.collector.records;

import com.sydalia.end2end.shared.AppLogger;

/**
 * Abstract class for general record factory (creating concrete input records).
 *
 */
public abstract class AbstractRecordFactory implements Cloneable {
	protected int nRecType;
	protected AppLogger logger;
	
	/**
	 * The type number is kept so a concrete factory knows which record type it makes.
	 */
	public AbstractRecordFactory(int nRecType, AppLogger logger){
		this.nRecType = nRecType;
		this.logger = logger;
	}

	/**
	 * Creates the right record type, based on the incoming type.
	 * @param lineBuff
	 * @param mappingId
	 * @param recordVersion
	 * @return
	 */
	public abstract AbstractCollectorRecord createRecord(char[] lineBuff, long mappingId, String recordVersion);
	
	/**
	 * Copies are made with clone, so each user can hold its own factory.
	 */
	@Override
	public abstract AbstractRecordFactory clone();
	
}
