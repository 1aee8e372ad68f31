/*
 * Builds a QueriesBuilder request from the request's pool name, query, section, version, file,
 * metadata, parameters and variables. A subclass's runQueryOnDB then runs it and returns the
 * result document. The document goes back to the DB adaptor base for parsing and caching.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.storage.agent.adaptors.requests.PreciseDBAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseDBQBAdaptorRequest;

import org.jdom.Document;

public abstract class  PreciseDBQBAdaptor extends PreciseDBAdaptor {

	@Override
	protected Document runQuery(PreciseDBAdaptorRequest preciseDBAdaptorRequest) throws RetrieverException, CommunicationException, InstantiationException, IllegalAccessException {
		PreciseDBQBAdaptorRequest preciseDBQBAdaptorRequest = (PreciseDBQBAdaptorRequest)preciseDBAdaptorRequest;
		QueriesBuilder qb = new QueriesBuilder(preciseDBAdaptorRequest.getPoolName(), true);
		preciseDBAdaptorRequest.getLogger().finer("Send: " + preciseDBAdaptorRequest.toString());
		// The predefined request is registered under the request id, the same id the base class
		// uses as its settings cache key.
		qb.addPreDefinedRequest(preciseDBAdaptorRequest.getId(), preciseDBQBAdaptorRequest.getQueryName(), preciseDBQBAdaptorRequest.getSectionName(),
							preciseDBQBAdaptorRequest.getVersionName(), preciseDBQBAdaptorRequest.getFileName(),
							preciseDBQBAdaptorRequest.getMetaData(), preciseDBQBAdaptorRequest.getParameters(), preciseDBQBAdaptorRequest.getVariables() );
		// Subclasses choose how to run it: runRequestInFocal or sendRequestToFocal.
		return runQueryOnDB(qb);
		
	}
	
	/**
	 * Both this method's exceptions and the ones above reach the base class's execute, where they
	 * trigger the cached-result fallback.
	 */
	protected abstract Document runQueryOnDB(QueriesBuilder qb) throws RetrieverException, CommunicationException;

}
