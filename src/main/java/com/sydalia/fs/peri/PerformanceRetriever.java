/*
 * Merges several JDBC result sets, all ordered by the same leading id columns, into a sequence of
 * entities. nextIds picks the next id tuple from the "main" summary queries and moves every other
 * cursor up to that tuple. getPerformanceData then reads every row matching the tuple into one
 * PerformanceData. Summary and baseline queries each keep parallel arrays holding the cursor, its
 * metadata and a flag saying whether it still sits on a row. Callers call nextIds before
 * getPerformanceData, or use getNextRow, which does both and flattens the result; close releases
 * everything.
 */
package com.sydalia.fs.peri;

import com.sydalia.fs.reports.db.Reporter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

public class PerformanceRetriever {

	/**
	 * Runs all queries once. The first numberOfBaselineQueries results are baseline and the rest
	 * are summary. Each cursor is moved to its first row, so its MoreData flag starts false for an
	 * empty result. On SQLException, whatever was opened is closed and the exception is rethrown.
	 */
	public PerformanceRetriever(Timestamp start, Timestamp end, PerformanceQueryList qlist,
		int numIds, String p_summaryLevel)
		throws IllegalArgumentException, SQLException
	{
		queryList = qlist;
		int numOfBaseline = queryList.numberOfBaselineQueries();
		try {
			ResultSet[] results = queryList.executeQueries();
			int numOfSummary = results.length - numOfBaseline;
			summaryResult = new ResultSet[numOfSummary];
			summaryMeta = new ResultSetMetaData[numOfSummary];
			summaryMoreData = new boolean[numOfSummary];
			baselineResult = new ResultSet[numOfBaseline];
			baselineMeta = new ResultSetMetaData[numOfBaseline];
			baselineMoreData = new boolean[numOfBaseline];
			for (int i=0; i<numOfBaseline ; i++) {
				baselineResult[i] = results[i];
				baselineMoreData[i] = baselineResult[i].next();
				baselineMeta[i] = baselineResult[i].getMetaData();
			}
			for (int i=0; i<numOfSummary ; i++) {
				summaryResult[i] = results[i+numOfBaseline];
				summaryMoreData[i] = summaryResult[i].next();
				summaryMeta[i] = summaryResult[i].getMetaData();
			}
	
			numberOfIds = numIds;
			// One entry per id column: 1 for ascending, -1 for descending (set by setIdSortDesc).
			// compareIds multiplies each comparison by it.
			idsSort = new int[numIds];
			for (int i=0; i<numIds ; i++)
				idsSort[i] = 1;
			startTime = start;
			endTime = end;
			summaryLevel = p_summaryLevel;
	
			// Both completion algorithms get numIds+1, the same count later passed to
			// PerformanceData.
			summaryCompletion = new CompletionAlgorithm(summaryMeta, 
				PerformanceData.getSummaryStartIndex(numIds+1, p_summaryLevel));
			baselineCompletion = new CompletionAlgorithm(baselineMeta,
				PerformanceData.getBaselineStartIndex(numIds+1, p_summaryLevel));
	
			// summary queries joined as "left" do not supply ids of their own
			String joinType[] = qlist.summaryQueriesJoinType();
			// Flags the summary queries allowed to supply the next id tuple. Query 0 is main
			// unless joinType[0] is "right" in any case; query i+1 is main unless joinType[i] is
			// exactly "left". Example: {"left","inner"} with three summary queries gives
			// {true,false,true}.
			mainQueries = new boolean[numOfSummary];
			if (joinType.length == 0 || !joinType[0].equalsIgnoreCase("right"))
				mainQueries[0] = true;
			for (int i=0; i<joinType.length ; i++) {
				if (!joinType[i].equals("left"))
					mainQueries[i+1] = true;
			}
		} catch (SQLException e) {
			close();
			throw e;
		}
	}

	/**
	 * These setters configure only summaryCompletion; baselineCompletion is never configured here.
	 */
	public void setCompletionAlgorithmConstant(int queryNum, int startField, int endField,
		Object value)
	{
		summaryCompletion.addConst(queryNum, startField, endField, value);
	}

	public void setCompletionAlgorithmPrevValue(int queryNum, int startField, int endField,
		Object defaultValue)
	{
		summaryCompletion.addPrev(queryNum, startField, endField, defaultValue);
	}

	public void setCompletionAlgorithmNextValue(int queryNum, int startField, int endField,
		Object defaultValue)
	{
		summaryCompletion.addNext(queryNum, startField, endField, defaultValue);
	}

	public void setIdSortDesc(int idIndx)
	{
		// idIndx is 1-based, so 1 reverses the first id column.
		idsSort[idIndx-1] = -1;
	}

	public Object[] nextIds() throws SQLException
	{
		if (closed)
			return null;

		// From the second call on, every cursor is first moved past the rows of the previous
		// tuple, whether or not getPerformanceData read them.
		if (currentIds != null) {
			for (int i = 0; i < summaryResult.length; i++) {
				summaryMoreData[i] =
					skipCurrentEntity(summaryResult[i], summaryMeta[i], summaryMoreData[i]);
			}
			for (int i = 0; i < baselineResult.length; i++) {
				baselineMoreData[i] =
					skipCurrentEntity(baselineResult[i], baselineMeta[i], baselineMoreData[i]);
			}
		}
		currentData = null;
		setCurrentIds();
		if (currentIds == null)
			return null;
		// Non-main summary cursors and baseline cursors are advanced until they reach or pass the
		// new tuple, so their rows for ids no main query has are dropped.
		for (int i = 0; i < summaryResult.length; i++) {
			if (!mainQueries[i])
				summaryMoreData[i] =
					skipUntilCurrentEntity(summaryResult[i], summaryMeta[i], summaryMoreData[i]);
		}
		for (int i = 0; i < baselineResult.length; i++) {
			baselineMoreData[i] =
				skipUntilCurrentEntity(baselineResult[i], baselineMeta[i], baselineMoreData[i]);
		}
		return currentIds;
	}

	public PerformanceData getPerformanceData() throws SQLException, IllegalStateException
	{
		if (closed || currentIds == null)
			throw new IllegalStateException("No processing in progress");
		
		// Built once per tuple; repeated calls return the same object until nextIds clears it.
		if (currentData != null)
			return currentData;

		currentData = new PerformanceData(startTime, endTime, numberOfIds+1, baselineMeta,
			summaryMeta, summaryCompletion, baselineCompletion, summaryLevel);
		for (int i = 0; i < baselineResult.length; i++) {
			// Reads rows while they match the tuple, leaving the cursor on the first row of a
			// later tuple, which is where nextIds expects it.
			while (baselineMoreData[i] && compareIds(currentIds, baselineResult[i], baselineMeta[i]) == 0) {
				currentData.addBaseline(i, baselineResult[i]);
				baselineMoreData[i] = baselineResult[i].next();
			}
		}
		for (int i = 0; i < summaryResult.length; i++) {
			while (summaryMoreData[i] && compareIds(currentIds, summaryResult[i], summaryMeta[i]) == 0) {
				currentData.addSummary(i, summaryResult[i]);
				summaryMoreData[i] = summaryResult[i].next();
			}
		}

		return currentData;
	}

	public Object[] getNextRow() throws SQLException
	{
		// Moves to the next entity when none is active or the current PerformanceData has no more
		// steps; the extra next() puts the new data on its first step.
		if (currentIds == null || !currentData.next()) {
			Object[] nextIds = nextIds();
			if (nextIds == null)
				return null;
			getPerformanceData();
			currentData.next();
		}
		Object[][] results = new Object[summaryResult.length + baselineResult.length][];
	
		// Row layout is the ids, the timestamp, the day of week, the summary arrays, then the
		// baseline arrays. Example: 2 ids, one summary array of 3 and one baseline array of 1 give
		// 2+2+3+1 = 8 slots.
		int length = currentIds.length + 2;
		for (int i=0; i < summaryResult.length ; i++) {
			results[i] = currentData.getSummaryDataArray(i+1);
			length += results[i].length;
		}
		for (int i=0; i < baselineResult.length ; i++) {
			results[i+summaryResult.length] = currentData.getBaselineDataArray(i+1);
			length += results[i+summaryResult.length].length;
		}
		Object[] resultAr = new Object[length];
		int nextPos = 0;
		System.arraycopy(currentIds, 0, resultAr, nextPos, currentIds.length);
		nextPos += currentIds.length;
		resultAr[nextPos] = currentData.getTimestamp();
		nextPos++;
		resultAr[nextPos] = new Integer(currentData.getDayOfWeek());
		nextPos++;
		for (int i=0; i < results.length ; i++) {
			System.arraycopy(results[i], 0, resultAr, nextPos, results[i].length);
			nextPos += results[i].length;
		}
		return resultAr;
	}

	public Object[] getCurrentIds()
	{
		return currentIds;
	}

	public int numOfBaselineQueries()
	{
		return baselineResult.length;
	}

	public int numOfSummaryQueries()
	{
		return summaryResult.length;
	}

	/**
	 * Accepts partly built state, with null arrays or null entries, because the constructor calls
	 * it after a failure.
	 */
	public void close() throws SQLException
	{
		if (baselineResult != null) {
			for (int i=0; i < baselineResult.length ; i++) {
				if (baselineResult[i] != null)
					baselineResult[i].close();
			}
		}
		baselineResult = null;
		if (summaryResult != null) {
			for (int i=0; i < summaryResult.length ; i++) {
				if (summaryResult[i] != null)
					summaryResult[i].close();
			}
		}
		summaryResult = null;
		queryList.close();
		closed = true;
	}

	/**
	 * Only the default branch checks wasNull. The string and timestamp getters can return null,
	 * but the Long and Integer branches wrap whatever getLong or getInt returns for SQL NULL,
	 * which JDBC defines as 0.
	 */
	public static Object getObject(ResultSet result, int columnIndex, ResultSetMetaData meta)
		throws SQLException
	{
		int columnType = meta.getColumnType(columnIndex);
		switch (columnType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NVARCHAR:
			return result.getString(columnIndex);
		case Types.DATE:
		case Types.TIMESTAMP:
		case Types.TIME:
			return result.getTimestamp(columnIndex);
		case Types.BIGINT:
		case Types.INTEGER:
			return new Long(result.getLong(columnIndex));
		case Types.SMALLINT:
			return new Integer(result.getInt(columnIndex));
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.DECIMAL:
		default:
			double val = result.getDouble(columnIndex);
			if (result.wasNull())
				return null;
			else
				return new Double(val);
		}
	}

	/**
	 * Demo: walks two-id entities at summary level "d", filling summary query 1, field 1 from the
	 * previous value with default 10, then prints each step and the elapsed time.
	 */
	public static void main(String[] args)
	{
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
			Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:devdb",
				"USER", "PASSWORD");
			Calendar start = Calendar.getInstance();
			start.set(2003, Calendar.JANUARY, 7, 0, 0, 0);
			Calendar end = Calendar.getInstance();
			end.set(2003, Calendar.JANUARY, 9, 23, 59, 59);

			long time1 = System.currentTimeMillis();

			Reporter reporter=null;

			FreeSQLPerformanceQueryList qlist = new FreeSQLPerformanceQueryList(conn, "1;"+
			"select FSRS_INEN_ID, FSRS_FSRP_ID, 3, FSRS_LAST_EXECUTION_RESULT_ID from PS_FSRS_REPORT_SCHEDULING order by "
			+ " FSRS_INEN_ID, FSRS_FSRP_ID, FSRS_LAST_EXECUTION_TIME;"+
			"select FSRS_INEN_ID, FSRS_FSRP_ID, FSRS_LAST_EXECUTION_TIME, FSRS_LAST_EXECUTION_RESULT_ID from PS_FSRS_REPORT_SCHEDULING where "
			+ " FSRS_LAST_EXECUTION_TIME between ? and ? and FSRS_FSRP_ID > 600 order by "
			+ " FSRS_INEN_ID, FSRS_FSRP_ID, FSRS_LAST_EXECUTION_TIME", reporter);
						
			PerformanceRetriever pr = new PerformanceRetriever(new Timestamp(start.getTime().getTime()),
				new Timestamp(end.getTime().getTime()), qlist, 2, "d");
			pr.setCompletionAlgorithmPrevValue(1, 1, 1, new Integer(10));
			while (true) {
				Object[] ids = pr.nextIds();
				if (ids == null)
					break;
				System.out.println("id " + ids[0] + ", " + ids[1]);
				PerformanceData pd = pr.getPerformanceData();
				while (pd.next()) {
					System.out.println("date " + pd.getTimestamp() + " day of week "
						+ pd.getDayOfWeek());
					System.out.println("data " + pd.getSummaryDataInt(1, 1) + " base "
						+ pd.getBaselineDataInt(1, 1));
				}
			}
			pr.close();
			long time2 = System.currentTimeMillis();
			System.out.println("time: " + (time2-time1));
		} // try
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the tuple with the row's first numberOfIds columns. A positive result means the row
	 * comes before the tuple in sort order, 0 means it matches. A null on one side only gives -1,
	 * so that row is treated as coming after. Example, ascending: tuple (5,7) against row (5,3)
	 * gives 0, then 7 vs 3 is positive.
	 */
	private int compareIds(Object[] ids, ResultSet res, ResultSetMetaData meta) throws SQLException
	{
		for (int i=0; i<numberOfIds ; i++) {
			Comparable c1 = (Comparable)getObject(res, i+1, meta);
			Comparable c2 = (Comparable)ids[i];
			if (c1 == null || c2 == null) {
				if (c1 == null && c2 == null)
					continue;
				else
					return -1;
			}
			int comp = c2.compareTo(c1) * idsSort[i];
			if (comp != 0)
				return comp;
		}
		return 0;
	}

	/**
	 * Chooses the earliest tuple in sort order among main summary cursors that still have rows. A
	 * positive compareIds means that cursor's row precedes the candidate, so it replaces it.
	 * Example: cursors at (4,1) and (2,9) yield (2,9).
	 */
	void setCurrentIds() throws SQLException
	{
		currentIds = null;
		for (int i = 0; i < mainQueries.length; i++) {
			boolean set = false;
			if (mainQueries[i] && summaryMoreData[i]) {
				if (currentIds == null) {
					// A fresh array is made for each call, so a tuple returned earlier is never
					// overwritten.
					currentIds = new Object[numberOfIds];
					set = true;
				}	else if (compareIds(currentIds, summaryResult[i], summaryMeta[i]) > 0)
					set = true;

				if (set) {
					for (int j=0; j < numberOfIds ; j++)
						currentIds[j] = getObject(summaryResult[i], j+1, summaryMeta[i]);
				}
			}
		}
	}

	private boolean skipUntilCurrentEntity(ResultSet res, 
		ResultSetMetaData meta, boolean cont) throws SQLException
	{
		// Stops at the first row equal to or past the tuple, or when the cursor runs out.
		while (cont && compareIds(currentIds, res, meta) > 0) {
			cont = res.next();
		}
		return cont;
	}

	private boolean skipCurrentEntity(ResultSet res, 
		ResultSetMetaData meta, boolean cont) throws SQLException
	{
		// Stops on the first row with different ids, or when the cursor runs out.
		while (cont && compareIds(currentIds, res, meta) == 0) {
			cont = res.next();
		}
		return cont;
	}
	
	private PerformanceQueryList queryList = null;
	private ResultSet[] summaryResult = null;
	private ResultSetMetaData[] summaryMeta = null;
	/**
	 * True while the matching cursor sits on a row; once false, that cursor is never read again.
	 */
	private boolean[] summaryMoreData = null;
	private ResultSet[] baselineResult = null;
	private ResultSetMetaData[] baselineMeta = null;
	private boolean[] baselineMoreData = null;
	/**
	 * Parallel to summaryResult; only flagged queries drive setCurrentIds.
	 */
	private boolean[] mainQueries = null;
	private CompletionAlgorithm summaryCompletion = null;
	private CompletionAlgorithm baselineCompletion = null;
	/**
	 * Null before the first nextIds and after the last tuple; getPerformanceData needs it
	 * non-null.
	 */
	private Object[] currentIds = null;
	private int numberOfIds;
	private int[] idsSort = null;
	/**
	 * Cleared by nextIds and filled lazily by getPerformanceData.
	 */
	private PerformanceData currentData = null;
	private Timestamp startTime;
	private Timestamp endTime;
	private String summaryLevel = null;
	private boolean closed = false;
}
