/*
 * Pairs a parameters collection with the request id it belongs to. Equality and hash code use only
 * the request id, so snapshots of different collections with the same id compare equal and share a
 * hash.
 */
package com.sydalia.infra.setup.core.collection;

public class ParametersCollectionSnapshot {
	// ---------------------------
	// members
	// ---------------------------
	private ParametersCollection m_collection;
	private String m_requestId;

	// ---------------------------
	// constructors
	// ---------------------------
	public ParametersCollectionSnapshot(ParametersCollection collection, String requestId) {
		m_collection = collection;
		m_requestId = requestId;
	}

	// ---------------------------
	// public methods
	// ---------------------------
	public ParametersCollection getCollection() {
		return m_collection;
	}

	public String getRequestId() {
		return m_requestId;
	}

	// ---------------------------
	// overridden methods
	// ---------------------------
	@Override
	public String toString() {
		return "request " + getRequestId() + "\n" + m_collection;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof ParametersCollectionSnapshot)) {
			return false;
		}
		// The cast selects the typed overload below instead of calling this method again.
		return equals((ParametersCollectionSnapshot) object);
	}

	public boolean equals(ParametersCollectionSnapshot snapshot) {
		// A null request id on this snapshot throws NullPointerException here and in hashCode.
		return getRequestId().equals(snapshot.getRequestId());
	}

	@Override
	public int hashCode() {
		return getRequestId().hashCode();
	}
}
