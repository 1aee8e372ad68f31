/*
 * Callback run for each node after its children are scanned.
 */
package com.sydalia.oracle.tuner.parser.physical.api;

import com.sydalia.oracle.tuner.parser.ParserException;

public interface ScannerInterfaceEnd {

	public void handleEndNode(ParserObject node) throws ParserException;
}
