package com.sydalia.shared.retriever;

import java.util.HashMap;

/**
 * This is the  interface between the K20 SAX bases stream handler and the connection module.
 * This is needed to abstract us from the API/Servlet/whatever do the calling,
 * and not only from the SAX handler, but from the stream & buffers it needs to work with as well.  
 */
public interface RetrieverRowsetsStreamInterface
{
	/**
	 * Must be implemented by the connection module - to receive and handle information
	 * regarding the next new rowset in the stream. For this to be possible we need also 
	 * a reference to who initiated the query (so it can have different objects inside
	 * the Visualizer side stream handler, that interact with it).
	 * 
	 *  @param rowsetId - the new rowset id.
	 *  @throws java.lang.Exception - if something went wrong.
	 */
	void setNextRowset(String rowsetId)
	throws Exception;

	/**
	 * Must be implemented by the connection module - to receive and handle information
	 * regarding the current rowset in the stream.
	 * 
	 *  @param rowCount - the number of rows in the current rowset.
	 *  @param browseKey - if mor rows can be retrieved.
	 *  @throws java.lang.Exception - if something went wrong.     
	 */
	void setRowsetInfo(int rowCount, boolean browseKey)
	throws Exception;

	/**
	 * Must be implemented by the connection module - to receive and handle information
	 * regarding the next new row read from the stream.
	 * 
	 *  @param rowValuesMap - a hashtable containing the columns and their values
	 *                        for this row.
	 *  @param rowNumber - the ordinal number of the row.
	 *  @param isFilled - does this row play on the receiving side.
	 *  @throws java.lang.Exception - if something went wrong.  
	 */
	void setNextRow(HashMap<String, String> rowValuesMap, int rowNumber, boolean isFilled)
	throws Exception;

	/**
	 * Must be implemented by the connection module - to receive and handle information
	 * regarding the an error block read from the stream.
	 * 
	 *  @param errorCode - the serever-side error code.
	 *  @param errorDescription - the server-side error message.
	 *  @param externalErrorCode - the dbms error code.
	 *  @param externalErrorDescription - the dbms error message.
	 *  @throws java.lang.Exception - if something went wrong.  
	 */
	void setErrorBlock(int errorCode, String errorDescription,
            		   int externalErrorCode, String externalErrorDescription)
	throws Exception;
}
