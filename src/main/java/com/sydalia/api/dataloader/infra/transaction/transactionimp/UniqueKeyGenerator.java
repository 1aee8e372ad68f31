package com.sydalia.api.dataloader.infra.transaction.transactionimp;

import java.util.HashMap;

/**
 * Gives each object instance a key: a per-class running sequence number,
 * returned as a hex string. The same instance always gets the same key.
 */
public class UniqueKeyGenerator {

	private HashMap<String, Integer> classSeq = null;
	private HashMap<String, String> instanceSeq = null;

	public UniqueKeyGenerator() {
		classSeq = new HashMap<String, Integer>();
		instanceSeq = new HashMap<String, String>();
	}

	/**
	 * The key is the hex string from getSeqByHash; an instance that was subscribed first gets the
	 * same key here.
	 */
	public synchronized Object getKey(Object obj) {
		return getSeqByHash(obj);
	}

	/**
	 * Assigns a key now without returning it, so later getKey calls see the sequence fixed at
	 * subscription time.
	 */
	public synchronized void subscribe(Object obj) {
		getSeqByHash(obj);
	}

	private int getClassSeq(Object obj) {
		String theClass = obj.getClass().getName();
		int seq = 0;

		// Numbering starts at 1 per class name; classes never share a counter.
		if (!this.classSeq.containsKey(theClass)) {
			classSeq.put(theClass, new Integer(1));
			seq = 1;
		} else {
			Object tmpObj = classSeq.get(theClass);

			int oldSeq = ((Integer) tmpObj).intValue();
			seq = oldSeq + 1;

			classSeq.put(theClass, new Integer(seq));
		}
		return seq;
	}

	private synchronized Object getSeqByHash(Object obj) {
		/*
		 * If there is an hashcode for this instance, return the sequence.
		 * Otherwise, create the sequence number and keep it in the internal map.
		 */
		Integer hashCode = new Integer(System.identityHashCode(obj));

		// The key joins class name and identity hash, so two live instances of one class with
		// equal identity hashes share a key, and entries are never removed.
		String key = obj.getClass().getName() + hashCode;

		if (!this.instanceSeq.containsKey(key)) {
			int seq = this.getClassSeq(obj);
			// The map stores the hex form, so the 26th instance of a class gets "1a".
			instanceSeq.put(key, Integer.toHexString(seq));
		}

		return instanceSeq.get(key);
	}
}
