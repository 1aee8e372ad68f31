/*
 * Hands out one process-wide counter whose calls return successive values, wrapping back to 1
 * after Integer.MAX_VALUE - 1 so results stay positive.
 */
package com.sydalia.shared.dbms.nrt.util;

public final class Sequence {

	private static Sequence singletonInstance = null;
	private int sequenceNumer = 0;

	public synchronized static Sequence getInstance() {
		if (singletonInstance == null) {
			singletonInstance = new Sequence();
		}
		return singletonInstance;
	}

	private Sequence() {
	}

	public synchronized int getSequence() {
		if (sequenceNumer >= Integer.MAX_VALUE - 1) {
			this.sequenceNumer = 0;
		}

		this.sequenceNumer++;

		return this.sequenceNumer;
	}

}
