/*
 * A checker whose close does nothing, so code handed this stream cannot close the underlying
 * stream; its owner closes that stream separately.
 */
package com.sydalia.infra.communication.core.server;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamCheckerNoClose extends OutputStreamChecker {

	public OutputStreamCheckerNoClose(OutputStream toCheck, boolean headerAdd) {
		super(toCheck,headerAdd);
	}

	@Override
	public void close() throws IOException {
		// Do nothing
	}


}
