/*
 * Defines the operations every collector output provides: adding one record, a collection of
 * records or a raw string, flushing either unconditionally or only when a subclass's threshold is
 * met, and supplying a logger. getOutputSettings returns null unless a subclass overrides it.
 */
package com.sydalia.end2end.collector.OutputManager;

import com.sydalia.end2end.collector.CollectorOneTimeTask;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;

import java.util.Collection;

public abstract class AbstractOutputManager extends CollectorOneTimeTask {

	@Override
	protected abstract void setLogger() throws Exception;

	public abstract void addRecord(AbstractCollectorRecord rec) throws Exception;

	public abstract void addRecords(Collection<AbstractCollectorRecord> records) throws Exception;

	public abstract void flushAll() throws Exception;

	public abstract boolean flushIfNeeded() throws Exception;

	public abstract void addRecordString(String recordStr, long instanceId) throws Exception;

	public Object getOutputSettings() {
		return null;
	}
}
