/*
 * Supplies the query step of the query-builder DB adaptor by sending the built request with
 * sendRequestToFocal.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.CommunicationException;

import org.jdom.Document;

public class PreciseDBPWAdaptor extends PreciseDBQBAdaptor {

	@Override
	protected Document runQueryOnDB(QueriesBuilder qb) throws RetrieverException, CommunicationException {
		return qb.sendRequestToFocal();
	}
}
