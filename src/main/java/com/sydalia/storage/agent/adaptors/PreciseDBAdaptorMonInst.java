/*
 * Supplies the query step of the query-builder DB adaptor by running the built request with
 * runRequestInFocal.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;

import org.jdom.Document;

public class PreciseDBAdaptorMonInst extends PreciseDBQBAdaptor {

	@Override
	protected Document runQueryOnDB(QueriesBuilder qb) throws RetrieverException {
		return qb.runRequestInFocal();
	}

}
