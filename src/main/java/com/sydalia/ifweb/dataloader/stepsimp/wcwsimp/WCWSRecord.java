/*
 * A DefaultRecord subclass whose createNew yields another WCWSRecord built on this record's
 * catalog.
 */
package com.sydalia.ifweb.dataloader.stepsimp.wcwsimp;

import com.sydalia.api.dataloader.infra.record.Catalog;
import com.sydalia.api.dataloader.infra.record.DefaultRecord;
import com.sydalia.api.dataloader.infra.record.Record;

public class WCWSRecord
extends DefaultRecord
{	
	public WCWSRecord() { }

	protected WCWSRecord(Catalog aCatalog)
	{
		catalog = aCatalog;
		initArrays();
	}	

	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.infra.record.Record#createNew()
	 */
	public Record createNew()
	{
		// The new record gets the same catalog reference, not a copy.
		return new WCWSRecord(catalog);
	}
}
