/*
 * Callback run for each node before its children are scanned.
 */
package com.sydalia.oracle.tuner.parser.physical.api;

import com.sydalia.oracle.tuner.parser.ParserException;

public interface ScannerInterfaceStart {
	public void handleStartNode(ParserObject node) throws ParserException;
}
