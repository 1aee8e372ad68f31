package com.sydalia.storage.agent.adaptors;

import com.sydalia.storage.agent.adaptors.requests.AdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.AdaptorResponse;

/**
 * 
 * Excution interface.
 * 
 * One implementation per vendor per Adaptor
 * 
 *
 * @param <T> request type
 * @param <S> response type
 */
public interface AdaptorAPI<T extends AdaptorRequest, S extends AdaptorResponse> {

	 /**
	  * Returns a name for this adaptor; it may be null.
	  */
	 String getIdentifier();
	
	/**
	 * Runs one request. Failures are reported as AdaptorException, carrying only a message.
	 */
	S execute(T request) throws  AdaptorException;
	
}
