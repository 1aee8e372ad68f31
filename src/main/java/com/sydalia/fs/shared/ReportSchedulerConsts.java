/*
 * Holds the SQL text and directory constants shared by the report scheduling code.
 * GET_SPECIFIC_REPORT_SCHEDULING reads the scheduling state of one report in one context, together
 * with the report definition and its application tiers. reportSelectString carries the same column
 * list without the select keyword or a FROM clause. summaryValuesString fetches the key/value rows
 * that SummaryValues aggregates.
 */
package com.sydalia.fs.shared;

public interface ReportSchedulerConsts {    
	/**
	 * Binds the report id first and the context id second. The outer join keeps tiers that have no
	 * matching non-deleted technology row, and COALESCE turns their null code into 'ALL'.
	 */
	public static final String GET_SPECIFIC_REPORT_SCHEDULING = " select " +
     " distinct CASE WHEN FSRT_INTE_CODE = 'ALL' THEN 'ALL' ELSE COALESCE(INTE_CODE,'ALL') END INTE_CODE,FSRP_TEMPLATE,FSRP_ID,FSRP_NAME,FSRP_SHORT_NAME,FSRP_GENERATOR_NAME,FSRP_REPEAT_TYPE, " +
     " FSRP_DEFAULT_TIME,FSRP_IS_ORIGINAL,FSRS_CTX_ID,FSRS_LAST_EXECUTION_START_TIME, " +
     " FSRS_LAST_EXECUTION_TIME,FSRS_LAST_EXECUTION_RESULT_ID,FSRS_LAST_EXECUTION_RESULT,FSRS_IS_EMPTY, " +
     " FSRS_RUNNING_STATE,FSRS_FILE_EXISTS,FSRS_NEXT_EXECUTION_TIME,FSRS_ALERT,FSRT_INLL_INIT_CODE,FSRT_INLL_INPR_CODE, " +
     " FSRS_INTERVAL, FSRS_TIME_UNITS, FSRS_MONTHDAY, FSRS_WEEKDAY, FSRS_HOUR, FSRS_MINUTES, FSRS_SECONDS, FSRS_START_TIME"+
     " from PS_FSRS_REPORT_SCHEDULING,PS_FSRP_REPORTS, PS_FSRT_REPORT_APP_TIERS LEFT OUTER JOIN PS_INTE_TECHNOLOGY ON (FSRT_INTE_CODE=INTE_CODE and INTE_DELETED='F') "+
     " WHERE FSRS_FSRP_ID = FSRP_ID " +
     " AND FSRP_ID = ? " +
     " AND FSRS_CTX_ID = ? " +
     " AND FSRP_ID = FSRT_FSRP_ID ";


	/**
	 * Must be kept in step with the column list above, since both describe the same result
	 * columns.
	 */
	public static final String reportSelectString = " distinct CASE WHEN FSRT_INTE_CODE = 'ALL' THEN 'ALL' ELSE COALESCE(INTE_CODE,'ALL') END INTE_CODE,FSRP_TEMPLATE,FSRP_ID,FSRP_NAME,FSRP_SHORT_NAME,FSRP_GENERATOR_NAME,FSRP_REPEAT_TYPE, " +
		 	 	 	 	 	 " FSRP_DEFAULT_TIME,FSRP_IS_ORIGINAL,FSRS_CTX_ID,FSRS_LAST_EXECUTION_START_TIME, " +
		 	 	 	 	 	 " FSRS_LAST_EXECUTION_TIME,FSRS_LAST_EXECUTION_RESULT_ID,FSRS_LAST_EXECUTION_RESULT,FSRS_IS_EMPTY, " +
		 	 	 	 	 	 " FSRS_RUNNING_STATE,FSRS_FILE_EXISTS,FSRS_NEXT_EXECUTION_TIME,FSRS_ALERT,FSRT_INLL_INIT_CODE,FSRT_INLL_INPR_CODE, " +
		 	 	 	 	 	 " FSRS_INTERVAL, FSRS_TIME_UNITS, FSRS_MONTHDAY, FSRS_WEEKDAY, FSRS_HOUR, FSRS_MINUTES, FSRS_SECONDS, FSRS_START_TIME";
		 
	/**
	 * Binds the report id, then the context id; the FSSV_KEY and FSSV_VALUE columns are read by
	 * name in SummaryValues.
	 */
	public static final String summaryValuesString = "select FSSV_KEY, FSSV_VALUE from PS_FSSV_SUMMARY_VALUES" +
			 								" where FSSV_FSRP_ID = ? and FSSV_CTX_ID = ? ";

	public static final String RELATIVE_PDF_DIR = "foresight/reports/";
	/**
	 * Resolves to "distribution/foresight/reports/"; the trailing slash lets a file name be
	 * appended directly.
	 */
	public static final String TEMP_PDF_DIR = "distribution/" + RELATIVE_PDF_DIR;

	public interface Comm {
		public static final String COMMUNICATION_CHANEL = "in-ping-pong";
	}
}
