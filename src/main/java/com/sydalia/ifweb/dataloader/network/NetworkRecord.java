/*
 * A record type whose copies keep the same catalog.
 */
package com.sydalia.ifweb.dataloader.network;

import com.sydalia.api.dataloader.infra.record.Catalog;
import com.sydalia.api.dataloader.infra.record.DefaultRecord;
import com.sydalia.api.dataloader.infra.record.Record;

public class NetworkRecord extends DefaultRecord {
	public NetworkRecord() {
	}

	protected NetworkRecord(Catalog aCatalog) {
		catalog = aCatalog;
		initArrays();
	}

	/**
	 * The new record shares this catalog but has freshly initialized arrays.
	 */
	public Record createNew() {
		return new NetworkRecord(catalog);
	}
}
