package com.sydalia.insight.stc;

/**
 Row of a root transaction tree, keyed by front apptier id and transaction id.
 Cells are filled either in order or at fixed indexes (multi URL flag, executions sum, SLA values
 and response times).
 **/
public class TreeRootRow
{
	private String m_key;
	private String[] m_row;
	private int m_nextDataCell;

	private double m_responseTimeSum;

	/**
	 * Holds 77 cells. Index 0 is the multi-URL flag, 11 the executions sum, 12 to 15 the SLA
	 * values, 16 the response time sum and 17 onward the single response times.
	 */
	private static final int ROW_SIZE = 77;

	private static final int IS_MULTI_URL_INDEX = 0;
	private static final int EXECUTIONS_SUM_INDEX = 11;
	private static final int SLA_INDEX = 12;
	private static final int RESPONSE_TIME_SUM_INDEX = 16;

	public TreeRootRow(String transactionId, String frontApptierId)
	{
		m_key = getKey(transactionId, frontApptierId);
		m_row = new String[ROW_SIZE];
		m_responseTimeSum = 0;
		m_nextDataCell = 0;

		setNull();
	}


	public static String getKey(String transactionId, String frontApptierId)
	{
		// Example: front apptier "7" and transaction "42" give "7_42".
		return frontApptierId + "_" + transactionId;
	}

	private void setNull()
	{
		for (int i=0; i<m_row.length; i++)
		{
			m_row[i] = null;
		}
	}

	/**
	 * If the data fields filled in order, this func can be used
	 * @param data value for the next cell
	 */
	public void addDataOrdered(String data)
	{
		// There is no bounds check. Writing past cell 76 throws ArrayIndexOutOfBoundsException.
		m_row[m_nextDataCell] = data;
		m_nextDataCell++;
	}

	public void skipCell()
	{
		// Leaves the cell null, or keeps whatever a fixed-index setter put there.
		m_nextDataCell++;
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof TreeRootRow)
		{
			TreeRootRow other = (TreeRootRow)obj;
			return other.m_key.equals(m_key);
		}
		return false;
	}


	public int hashCode()
	{
		return m_key.hashCode();
	}

	/**
	 * Set the response time to the row in the right place
	 * @param responseTimeOffset is the offset after the response time sum index
	 */
	public void setResponseTime(int responseTimeOffset, double responseTime)
	{
		m_row[RESPONSE_TIME_SUM_INDEX+responseTimeOffset] = StcCorrelation.convertToMillis(responseTime);
		m_responseTimeSum += responseTime;
	}

	public void setSla(long[] sla)
	{
		 // sla must have at least 4 entries. They fill cells 12 to 15.
		 m_row[SLA_INDEX] = String.valueOf(sla[0]);
		 m_row[SLA_INDEX + 1] = String.valueOf(sla[1]);
		 m_row[SLA_INDEX + 2] = String.valueOf(sla[2]);
		 m_row[SLA_INDEX + 3] = String.valueOf(sla[3]);
	}


	public void setIsMultiUrl(String isMultiUrl)
	{
		m_row[IS_MULTI_URL_INDEX] = isMultiUrl;
	}


	public void setExecutionsSumIfNotSet(String executionsSum)
	{
		// A stored "0" counts as unset, so a real count can replace it.
		if (m_row[EXECUTIONS_SUM_INDEX] == null || m_row[EXECUTIONS_SUM_INDEX].equals("0"))
		{
			m_row[EXECUTIONS_SUM_INDEX] = executionsSum;
		}
	}

	/**
	 * Returns the internal array, not a copy.
	 */
	public String[] getRow()
	{
		return m_row;
	}


	/**
	 * Call after every setResponseTime. The sum includes all response times added so far.
	 */
	public void setResponseTimeSum()
	{
		m_row[RESPONSE_TIME_SUM_INDEX] = StcCorrelation.convertToMillis(m_responseTimeSum);
	}
}
