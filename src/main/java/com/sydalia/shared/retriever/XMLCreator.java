package com.sydalia.shared.retriever;

/**
 * This is the interface where every XML querirs should implement the 
 * supporting classes for XMLCreators.
 */
interface XMLCreator
{
	/**
	 * To be used to create an error return.
	 * @param errorCode the error code
	 * @param errorMessage the error message
	 * @param exception the exceptio of the error
	 * @throws RetrieverException if the creation failed
	 */
	void XMLCreateErrorMessage(int errorCode, String errorMessage, RetrieverException exception)
	throws RetrieverException;
}
