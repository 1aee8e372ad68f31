package com.sydalia.shared.util.dbms;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.retriever.RetrieverRowsetsStreamInterface;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.MutexObject;

import java.util.HashMap;

/**
 * The Class I3DbResultSetQueryThread.
 */
public class I3DbResultSetQueryThread implements Runnable, RetrieverRowsetsStreamInterface {

	/** The m_query. */
	private QueriesBuilder m_query;
	
	/** The m_start stack. */
	private Exception m_startStack;
	
	/** The m_exception. */
	private Throwable m_exception;
	
	/** The m_columns. */
	private HashMap<String,String> m_columns;
	
	/** The m_row waiting. */
	private MutexObject m_rowWaiting;
	
	/** The m_row read. */
	private MutexObject m_rowRead;
	
	/** The m_free. */
	private boolean m_free = false;
	
	/** The m_checked errors once. */
	private boolean m_checkedErrorsOnce = false;
	
	/** The m_pool name. */
	private String m_poolName;

	/**
	 * When an alias is set, it takes precedence over the pool name in choosing the requestor.
	 */
	private String m_alias;

	/**
	 * Instantiates a new i3 db result set query thread.
	 * 
	 * @param query
	 *            the query
	 * @param poolName
	 *            the pool name
	 * @param alias
	 *            the alias
	 */
	public I3DbResultSetQueryThread(QueriesBuilder query, String poolName, String alias) {
		// The two mutexes form a one-slot handoff: m_rowRead means the consumer has taken the row,
		// and m_rowWaiting means a new row or the end of the stream is ready.
		m_query = query;
		m_alias = alias;
		m_exception = null;
		m_rowWaiting = new MutexObject();
		m_rowRead	 = new MutexObject();
		// This starts as set, so the producer may deliver the first row without waiting for a
		// read.
		m_rowRead.set();
		m_poolName = poolName;
		// The caller's stack is captured here, so a failure on the worker thread can report where
		// the query was created.
		m_startStack = new Exception("original stack");
	}

	/**
	 * Run.
	 */
	public void run() {
		try {
			if (m_alias != null) {
				ClientRequestor requestor = new ClientRequestor("pw-data-retrieve", m_alias);
				m_query.sendRequestToFocalStream(this, requestor);
			}
			else {
			    // Only the pool named "main" gets an explicit "/main" requestor, and every other
			    // pool uses the default stream request.
			    if (m_poolName.equals("main")) {
                    ClientRequestor requestor = new ClientRequestor("pw-data-retrieve", "/main");
                    m_query.sendRequestToFocalStream(this, requestor);
                }
                else
					m_query.sendRequestToFocalStream(this);
			}
			if (m_free)
				return; // free() may have been called while the stream was running
			// After the last row has been taken, the end of the stream is signalled with m_columns
			// still null, so getNext() returns null.
			m_rowRead.waitForSet();
			m_rowWaiting.set();
		}
		catch (Throwable e) {
			String originalStack = PssInternalException.getMessageStackTrace(m_startStack, true);
			m_exception = new InfraException(e, originalStack);
			// The consumer is woken even on failure, so that checkAndWait() can throw m_exception
			// rather than block for ever.
			m_rowWaiting.set();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.shared.retriever.RetrieverRowsetsStreamInterface#setRowsetInfo(int,
	 *      boolean)
	 */
	public void setRowsetInfo(int affectedRows, boolean moreRows) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.shared.retriever.RetrieverRowsetsStreamInterface#setNextRowset(java.lang.String)
	 */
	public void setNextRowset(String rowsetName) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.shared.retriever.RetrieverRowsetsStreamInterface#setNextRow(java.util.HashMap,
	 *      int, boolean)
	 */
	public void setNextRow(HashMap rowValues, int rowNum, boolean isRowFilled)
			throws Exception {
		// This check comes both before and after the wait, because free() sets m_rowRead to let a
		// blocked producer go and the wait alone cannot tell release from a read.
		if (m_free)
			return;
		m_rowRead.waitForSet();
		if (m_free)
			return;
		// A fresh map is built for each row, so the consumer's map is never changed by the next
		// row. Any key or value that is not a String fails the cast.
		m_columns = new HashMap<String,String>();
		for (Object key : rowValues.keySet()) {
			String keyString = (String)key;
			String value = (String)rowValues.get(keyString);
			m_columns.put(keyString, value);
		}
		m_rowWaiting.set();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sydalia.shared.retriever.RetrieverRowsetsStreamInterface#setErrorBlock(int,
	 *      java.lang.String, int, java.lang.String)
	 */
	public void setErrorBlock(int code, String errMessage, int externalVendorCode,
			String externalVendorMessage) throws Exception {

		// A code of 0 is taken as no error, and any other code aborts the stream with an exception
		// that run() records.
		if (code == 0)
			return;

		throw new RetrieverException("error  ("+code+":"+errMessage+") external ("+
					externalVendorCode+":"+externalVendorMessage+")");
	}

	/**
	 * Gets the next.
	 * 
	 * @return the next
	 * @throws Throwable
	 *             the throwable
	 */
	public HashMap<String,String> getNext() throws Throwable {
		checkAndWait();
		if (m_free) {
			return null;
		}
		// Taking the row and clearing the field happen before m_rowRead.set(), so the producer
		// never overwrites a row that has not been read.
		HashMap<String,String> columns = m_columns;
		m_columns = null;
		m_rowRead.set();
		return columns;
	}

	/**
	 * Check and wait.
	 * 
	 * @throws RetrieverException
	 *             the retriever exception
	 */
	private void checkAndWait() throws RetrieverException {
		// This is marked first, so free() does not wait a second time after getNext() has already
		// been through here.
		m_checkedErrorsOnce = true;
		if (m_exception != null)
			throw new RetrieverException("error in query thread", m_exception);
		// Errors are checked again after the wait, because the worker may fail while the consumer
		// is blocked.
		m_rowWaiting.waitForSet();
		if (m_exception != null) 
			throw new RetrieverException("error in query thread waiting for row", m_exception);
	}

	/**
	 * Free.
	 * 
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public void free() throws PssInternalException {
		// If no row was ever read, free() first waits for the first row or an error, so a failed
		// query still throws here.
		if (!m_checkedErrorsOnce)
			checkAndWait();
		// The flag is set before m_rowRead is released, so a producer woken by the set returns
		// without publishing a row.
		m_free = true;
		m_rowRead.set();
	}

}
