package com.sydalia.shared.retriever;

import com.sydalia.shared.util.logger.Logger;

/**
 * This is an exception class that indicate jdbc
 * error occuread in the Retriever.
 */
public class RetrieverJDBCException extends RetrieverException
{
	protected static final Logger log = RetrieverLogger.getLogger();

	/**
	 * Creates a <code>RetrieverJDBCException</code> instance.
	 *
	 * @param message the message to print out
	 */
	public RetrieverJDBCException(String message)
	{
		super(message);
	}

	/**
	 * Creates a <code>RetrieverJDBCException</code> with the specified detail
	 * message and cause.
	 *
	 * @param message the message to print out
	 * @param cause   the Throwable of the cause
	 */
	public RetrieverJDBCException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Used to create a string form of the jdbc exception.
	 * containing the jdbc message and sql query text.
	 *
	 * @param jdbcMessage the jdbc message id to translate
	 * @param queryId the query id in the configuration
	 * @param sqlText the sql text about to be executed
	 * @param queryName the query name
	 * @param queryFileName the query xml file name
	 * @return the exception message
	 */
	public static String toMessage(String jdbcMessage, String queryId, String sqlText, String queryName, String queryFileName)
	{
		// The message id is translated through the shared retriever logger. The query details
		// follow in a fixed order: id, file, name, then SQL text. The result always ends with a
		// trailing space.
		return log.getMSGTranslation(jdbcMessage, null, null)
		+ " in query id: " + queryId
		+ ", query file: " + queryFileName
		+ ", query name: " + queryName
		+ ", sql text: " + sqlText+" ";
	}

}
