/*
 * Serializable wrapper around one Rowsets of typed rows, which can be written to and rebuilt from
 * a single text form by delegating both directions to Rowsets.
 */
package com.sydalia.db.collector.shared;

import com.sydalia.db.collector.shared.rowsets.Row;
import com.sydalia.db.collector.shared.rowsets.Rowsets;

import java.io.Serializable;

public class OneSample<T extends Row> implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private Rowsets<T> rowsets;

	public Rowsets<T> getRowsets() {
		return rowsets;
	}

	public void setRowsets(Rowsets<T> rowsets) {
		this.rowsets = rowsets;
	}

	public String toOneSampleString() {
		StringBuffer sb = new StringBuffer();
		// Requires setRowsets to have been called first; with a null rowsets this throws
		// NullPointerException.
		sb.append(rowsets.toOneSampleString());
		return sb.toString();
	}

	/**
	 * Parses the text through a fresh Rowsets and wraps the result, so parse failures reach the
	 * caller as DBCollectorException.
	 */
	public static OneSample buildFromOneSampleString(String str) throws DBCollectorException {
		Rowsets rowsets = new Rowsets("", "");
		rowsets.buildFromOneSampleString(str);
		rowsets.getDbId();
		rowsets.getTechnology();

		OneSample oneSample = new OneSample();
		oneSample.setRowsets(rowsets);
		return oneSample;
	}

	@Override
	public String toString() {
		return "\n--------------------------------------------------------------------------------\n\n"
		+ rowsets
		+ "--------------------------------------------------------------------------------";

	}
}
