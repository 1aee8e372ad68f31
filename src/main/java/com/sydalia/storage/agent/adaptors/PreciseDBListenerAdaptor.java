/*
 * Runs a DB listener query by passing it as a stream request to the shared HTTP command adaptor.
 * The document that adaptor returns is handed back to the DB adaptor base for row parsing and
 * caching.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.storage.agent.adaptors.DBRsponse.FileRow;
import com.sydalia.storage.agent.adaptors.requests.PreciseDBAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseDBListenerAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseHttpAdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseHttpStreamAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.PreciseHttpAdaptorResponse;
import com.sydalia.storage.agent.managers.AdaptorsManager;

import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;

public class PreciseDBListenerAdaptor extends PreciseDBAdaptor {
	
	public final String  SQ_BA_TUNER = "sq-ba-tuner";
	public final String  IN = "IN";
	
	@Override
	protected Document runQuery(PreciseDBAdaptorRequest preciseDBAdaptorRequest) throws RetrieverException, CommunicationException, JDOMException, IOException {
		PreciseDBListenerAdaptorRequest preciseDBListenerAdaptorRequest = (PreciseDBListenerAdaptorRequest)preciseDBAdaptorRequest;
		// The adaptor instance comes from the adaptors manager and is cast to
		// PreciseHttpCMDAdaptor, so it gets that class's runRequest and cache fallback.
		PreciseHttpCMDAdaptor preciseHttpAdaptor = (PreciseHttpCMDAdaptor) AdaptorsManager.getInstance().getAdaptor(PreciseHttpCMDAdaptor.class);
		PreciseHttpAdaptorRequest preciseHttpAdaptorRequest = null;
		// The query text goes out under the SQ_BA_TUNER and IN constants, and the rows are typed
		// as FileRow.
		preciseHttpAdaptorRequest = 
			new PreciseHttpStreamAdaptorRequest(
				SQ_BA_TUNER,
				preciseDBListenerAdaptorRequest.getQuery(),
				IN, 
				FileRow.class,
				false,
				preciseDBAdaptorRequest.getLoggerType(), preciseDBAdaptorRequest.getLoggerIdentifier()
			);
		
		
		PreciseHttpAdaptorResponse<?> preciseHttpAdaptorResponse = (PreciseHttpAdaptorResponse<?>) preciseHttpAdaptor.execute(preciseHttpAdaptorRequest);
		// When the HTTP adaptor's live call and its cache fallback both fail, it still returns a
		// response, just without a document set; the base class then treats that as a failed
		// query.
		return preciseHttpAdaptorResponse.getDoc();
	}
}
