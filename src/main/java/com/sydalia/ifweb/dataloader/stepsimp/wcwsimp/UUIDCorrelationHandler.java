package com.sydalia.ifweb.dataloader.stepsimp.wcwsimp;

import com.sydalia.api.dataloader.infra.record.DefaultRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.transaction.UnsharedObjectsSerializor;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.Persistentable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Groups the URL records and the single page record that share one UUID, and counts them. Field
 * names and default records are transient and are restored through setPersistent after reading.
 */
public class UUIDCorrelationHandler implements Configurable, Persistentable, Serializable
{
	protected transient List correlationFieldName;
	protected transient Record defaultRecord = null;
	protected transient Record defaultPageRecord = null;
	protected transient String fieldUUID = null;
	protected String uuid = null;
	protected long lastUsed = 0;
	protected List urlRecordList = null;
	protected Record pageRecord = null;
	protected int recordAmount = 0;
	
	/* (non-Javadoc)
	 * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
	 */
	public void init(Conf conf)
	{
		fieldUUID = conf.getString("uuid-field");
		urlRecordList = new LinkedList();
		String[] correaltionFields = conf.getStringArray("correlation-fields", "name");

		// List of collumns to compare.
		correlationFieldName = new LinkedList();
	
		for (int i = 0 ; i < correaltionFields.length ; i++)
		{
			correlationFieldName.add(correaltionFields[i]);
		}
	}

	/** Adds URL Record to the handler and updates <code>lastUsed</code> field
	 * @param urlRecord
	 * @param lastUsed
	 */
	public void putURLRecord(Record urlRecord, long lastUsed)
	{
		if (uuid == null)
		{
			// The first record put into a handler fixes its UUID; later records never change it.
			setUUID(urlRecord.getStringValue(fieldUUID));
		}

		urlRecordList.add(urlRecord);
		// recordAmount counts URL records plus one for the page record once it is set.
		recordAmount++;
		this.lastUsed = lastUsed;
	}

	/** Sets page Record of the handler and updates <code>lastUsed</code> field
	 * @param pageRecord
	 * @param lastUsed
	 * @return 1 if no page Record was set before, otherwise 0
	 */
	public long setPageRecord(Record pageRecord, long lastUsed)
	{
		long increased = 0;
		if (uuid == null)
		{
			setUUID(pageRecord.getStringValue(fieldUUID));
		}

		// Replacing an existing page record does not count again, so the amount grows by at most
		// one per handler for pages.
		if (this.pageRecord == null)
		{
			recordAmount++;
			increased = 1;
		}
		this.pageRecord = pageRecord;
			
		this.lastUsed = lastUsed;
		return increased;
	}

	/** Returns last used time. It's a time when either page or one of associated URLs was taken from the feed. 
	 * @return time
	 */
	public long getLastUsed()
	{
		return lastUsed;
	}

	/** Returns unique identifier.
	 * @return ID
	 */
	public String getUUID()
	{
		return uuid;
	}
	
	private void setUUID(String uuid)
	{
		this.uuid = uuid;
	}
	
	/** Returns total amount of associated URL and Page Records.
	 * @return amount of associated Records
	 */
	public int getRecordAmount()
	{
		return recordAmount;
	}
	
	/** Adds the associated URL & Page records to the records' collection.
	 * @param recordCol
	 */
	public void removeCorrelatedRecords(Collection recordCol)
	{
		// Without a page record there is nothing to merge, so the URL records stay in the handler.
		if (pageRecord == null)
		{
			return;
		}

		Logger.trace("web.dataloader.ww_correlation", Logger.FINER, "UUIDCorrelationHandler: correlation activated for handler. uuid = " + uuid);

		Iterator urlIter = urlRecordList.iterator();
		
		while(urlIter.hasNext())
		{
			Record rec = (Record) urlIter.next();
			// Fills the correlation fields of each URL record from the page record where the URL
			// record still holds a default value. The page record must be a DefaultRecord.
			rec.mergeToDiffRecordWhenDefaultValue(correlationFieldName, (DefaultRecord)pageRecord, true);
			recordCol.add(rec);
		}

		urlRecordList.clear();
		// Only the page record remains after the URL records are handed out.
		recordAmount = 1;
	}

	/** WARNING: The handler becomes busy for correlation process and cann't be used unless it isn't persisted. 
	 * @return Collection of associated URL records or <code>null</code> if the collection was taken by someone else.
	 */
	public Collection removeURLRecords()
	{
		Collection tmpList = urlRecordList;
		// Leaves urlRecordList null, so putURLRecord, removeCorrelatedRecords and setPersistent
		// throw on this handler until a new list is read in.
		urlRecordList = null;
		recordAmount = 1;
		return tmpList;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.sharedutil.utilities.CreatorInterface#createNew()
	 */
	public Object createNew()
	{
		// The new handler shares the field-name list and UUID field of this prototype but gets its
		// own empty record list; UUID and times start unset.
		UUIDCorrelationHandler urlHandler = new UUIDCorrelationHandler();
		
		urlHandler.correlationFieldName = correlationFieldName;
		urlHandler.fieldUUID = fieldUUID;
		urlHandler.urlRecordList = new LinkedList();		

		return urlHandler;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.sharedutil.utilities.Persistentable#setPersistent(java.lang.Object)
	 */
	public void setPersistent(Object obj)
	{
		UUIDCorrelationHandler urlHandler = (UUIDCorrelationHandler) obj;
		
		correlationFieldName = urlHandler.correlationFieldName;
		fieldUUID = urlHandler.fieldUUID;
		
		// Throws if removeURLRecords left the list null.
		Iterator recIter = urlRecordList.iterator();
		while (recIter.hasNext())
		{
			Record curRecord = (Record) recIter.next();
			curRecord.setPersistent(urlHandler.defaultRecord);
		}
		
		if(pageRecord != null)
		{
			pageRecord.setPersistent(urlHandler.defaultPageRecord);
		}
	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.sharedutil.utilities.Persistentable#isPersistent()
	 */
	public boolean isPersistent()
	{
		return true;
	}

	public void setDefaultRecord(Record rec)
	{
		defaultRecord = rec;
	}
	
	public void setDefaultPageRecord(Record rec)
	{
		defaultPageRecord = rec;
	}
	
	/**
	 * Writes only the per-UUID state; the configuration fields are transient and come back through
	 * setPersistent. readObject must read in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeUnshared(uuid);
		out.writeLong(lastUsed);
		out.writeInt(recordAmount);
		UnsharedObjectsSerializor.writeList(urlRecordList, out);
		out.writeUnshared(pageRecord);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		uuid = (String) in.readObject();
		lastUsed = in.readLong();
		recordAmount = in.readInt();
		urlRecordList = new LinkedList();
		
		UnsharedObjectsSerializor.readList(urlRecordList, in);
		pageRecord = (Record) in.readObject();

	}
}
