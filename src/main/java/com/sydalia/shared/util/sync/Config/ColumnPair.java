/*
 * Wraps a JDOM element holding column pairs and reads either side of every pair through
 * PairsIterator.
 */
package com.sydalia.shared.util.sync.Config;

import java.util.Iterator;

import org.jdom.Element;

public class ColumnPair {
    Element columnPairElement = null;

    public ColumnPair(Element _columnPairElement) {columnPairElement = _columnPairElement;}
    
	/**
	 * Each call starts a new pass over all children and yields their src attribute values in
	 * document order.
	 */
	public Iterator<?> getSourceIter() {
		return new PairsIterator(columnPairElement.getChildren().iterator(),Tags.COLUMN_SRC);
	}	
	public Iterator<?> getDstIter() {
		return new PairsIterator(columnPairElement.getChildren().iterator(),Tags.COLUMN_DST);
	}	

	
}
