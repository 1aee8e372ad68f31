package com.sydalia.shared.retriever;

/**
 * This is the interface where every SQL querirs should implement the 
 * supporting classes for XMLCreators.
 */
interface SQLXMLCreator extends XMLCreator
{
	/**
	 * To be used to create a standard stream return.
	 * @throws RetrieverException if the creation failed
	 */
	void XMLCreateStream()
	throws RetrieverException;
	
	/**
	 * To be used to create a standard return for non-result sets.
	 * @throws RetrieverException if the creation failed
	 */
	void XMLCreateNonResultSet()
	throws RetrieverException;	
}
