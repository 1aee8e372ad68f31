/*
 * Reads and writes report metadata in the database over pooled connections from PWUtil. It lists
 * the reports visible for a context, filtered by technology, categories, name text and role, and
 * it manages per-role report assignments, mail-notification flags, recipient addresses, name
 * checks and single-report lookup. Instance methods take a connection, run prepared statements,
 * build Report objects from result rows using the language given to the constructor, and return
 * the connection through freePWConnection. The static methods share the class lock and keep a
 * class-wide cache of report id/name pairs, which is loaded from PS_FSRP_REPORTS when empty and
 * reloaded on a miss.
 */
package com.sydalia.fs.shared;

import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.utils.SequenceGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ReportLister 
{
	/**
	 * The query merges single addresses (tagged 'A') and address groups (tagged 'G') attached to
	 * one context and report. It takes four parameters: context id, report id, context id, report
	 * id, because each half of the union needs its own pair. Column 2 holds the e-mail for
	 * addresses and the group name for groups.
	 */
	public static final String 	GET_REPORT_ADDRESSES 		= 	" select FSMA_ID id,FSMA_EMAIL name,'A' " +
															" from PS_FSML_MAIL_LIST,PS_FSMA_MAIL_ADDRESS " +
															" where FSML_CTX_ID = ? and FSML_FSRP_ID = ? " +
															" and FSMA_ID = FSML_FSMA_ID and FSML_FSMA_ID is not null " +
															" union " +
															" select FSMG_ID id,FSMG_NAME name,'G' " +
															" from PS_FSML_MAIL_LIST,PS_FSMG_MAIL_ADDRESS_GROUP " +
															" where FSML_CTX_ID = ? and FSML_FSRP_ID = ? " +
															" and FSMG_ID = FSML_FSMG_ID and FSML_FSMG_ID is not null";			//$NON-NLS-1$
	
	
	/**
	 * The insert is positional with five values. setReportAddresses fills them as address id, two
	 * nulls, context id and report id.
	 */
	public static final String 	 SET_REPORT_ADDRESSES = "insert into PS_FSML_MAIL_LIST values(?, ?, ?, ?, ?)";

	/**
	 * The insert is positional with three values. setReportAddresses fills them as the sequence
	 * id, the e-mail text and a null third column.
	 */
	public static final String 	 SET_ADDRESSES = "insert into PS_FSMA_MAIL_ADDRESS values(?, ?, ?)";
	
	/**
	 * The flag is stored as 'T' or 'F'. setReportAddresses runs this update first and falls back
	 * to INSERT_REPORT_SEND_MAIL when no row was changed.
	 */
	public static final String UPDATE_REPORT_SEND_MAIL = "update PS_FSMP_MAIL_REPORT_PROPERTIES set FSMP_SEND_FLAG = ? where FSMP_CTX_ID = ? and FSMP_FSRP_ID = ?";

	/**
	 * The positional column order is context id, report id, flag, which differs from the parameter
	 * order of UPDATE_REPORT_SEND_MAIL.
	 */
	public static final String INSERT_REPORT_SEND_MAIL = "insert into PS_FSMP_MAIL_REPORT_PROPERTIES values (?, ?, ?)";
	
	public static final String GET_REPORT_SEND_MAIL = "select FSMP_SEND_FLAG from PS_FSMP_MAIL_REPORT_PROPERTIES where FSMP_CTX_ID = ? and FSMP_FSRP_ID = ?";
	
	/**
	 * Loads every stored address, so setReportAddresses can reuse existing ids instead of creating
	 * a second row for a known e-mail.
	 */
	public static final String GET_ADDRESSES = "select FSMA_ID, FSMA_EMAIL from PS_FSMA_MAIL_ADDRESS";
	
	public static final String DELETE_REPROT_ADDRESSES = "delete from PS_FSML_MAIL_LIST where FSML_CTX_ID = ? and FSML_FSRP_ID = ?";

	/**
	 * The report-to-role outer join appears twice, once as a {pss outer} entry in the FROM list
	 * and once as a {pss join_condition} with (+) markers, and each holds a role-id placeholder.
	 * getAllRoleReports binds only three values: the role id, then the environment id for both the
	 * context test and the FSEC_ENV_ID subquery. Column 4 is null for reports with no matching
	 * role row.
	 */
	public static final String GET_ROLE_REPORTS = " select distinct FSRP_ID,FSRP_NAME,FSRS_CTX_ID,FSRR_FSRP_ID from PS_FSRP_REPORTS, " +
													" {pss outer (PS_FSRS_REPORT_SCHEDULING,PS_FSRR_REPORT_ROLES,FSRS_FSRP_ID = FSRR_FSRP_ID and FSRR_ID = ? and FSRS_CTX_ID = FSRR_APP_ID)} " +
													" where {pss join_condition(FSRS_FSRP_ID = FSRR_FSRP_ID(+) and FSRR_ID(+) = ? and FSRS_CTX_ID = FSRR_APP_ID(+))} and " +
													" (FSRS_CTX_ID = ? or FSRS_CTX_ID in (select FSEC_APPTIER_ID from PS_FSEC_ENV_CONTENTS where " +
													" FSEC_ENV_ID = ?)) and FSRP_ID = FSRS_FSRP_ID ";	
	
	/**
	 * Clears every report assignment for one role in one app tier. insertRoleList runs it before
	 * re-inserting, so the list it receives replaces the stored set.
	 */
	public static final String DELETE_ROLE_TABLE = "delete from PS_FSRR_REPORT_ROLES where FSRR_ID = ? and FSRR_APP_ID = ?";
	
	/**
	 * The positional order is role id, report id, app tier id, as bound in insertRoleList.
	 */
	public static final String INSERT_ROLE = "insert into PS_FSRR_REPORT_ROLES values (?, ?, ?)";
	
	/**
	 * Passed to every Report built from a result row.
	 */
	private String m_language;
	
	/**
	 * Report name to id, filled together with names by initIds. Null means not loaded yet or the
	 * last load failed.
	 */
	private static Map<String, Integer> ids = null;
	/**
	 * Report id to name, the reverse of ids. The same loading rules apply.
	 */
	private static Map<Integer, String> names = null;
	
	public ReportLister(String language) 
	{
		m_language = language;
	}
		
	/**
	 * Lists reports without a name search and for a single context, not a whole environment.
	 */
	public ArrayList<Report> getReports(String ctxId, String techFilter, String[] categories, int roleId) throws SQLException, ConnectionPoolException
	{
		return getReports(ctxId, techFilter, categories, null, roleId, false);
	}

	/**
	 * Same as the full overload with no name search.
	 */
	public ArrayList<Report> getReports(String ctxId, String techFilter, String[] categories, int roleId, boolean allApptier) throws SQLException, ConnectionPoolException
	{
		return getReports(ctxId, techFilter, categories, null, roleId, allApptier);
	}
	
	/**
	 * Builds one of four SQL variants, chosen by allApptier and by whether categories were given.
	 * It then appends the dependency and search clauses, binds parameters in the order the text
	 * placed them, and filters each row by its optional dependency query. Reports assigned to
	 * roleId in ctx_id are left out through the NOT EXISTS on PS_FSRR_REPORT_ROLES. Before the
	 * filter is applied, the role id and the parsed context id are written into the SQL as numeric
	 * text.
	 */
	public ArrayList<Report> getReports(String ctxId, String techFilter, String[] categories, String searchFilter, int roleId, boolean allApptier) throws SQLException, ConnectionPoolException
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
 			con = PWUtil.getPWConnection();
 			
			ArrayList<Report> result = new ArrayList<Report>();
			
			int ctx_id = 0;
			
			try
			{
				// A non-numeric ctxId is logged and rethrown. The outer catch does not rethrow it,
				// so the method ends with the null return at the bottom.
				ctx_id = Integer.parseInt(ctxId);
			}
			catch(Exception e)
			{
				ForesightLogger.log(ForesightLogger.SEVERE, "-1", "Error parsing ctxId:" + ctxId, null); //$NON-NLS-1$ //$NON-NLS-2$
				throw e;
			}
			
			StringBuffer sb = new StringBuffer();
			String dependJoin = "";
			String dependCond = "";
			// With allApptier, ctx_id is used both as an environment id (FSEC_ENV_ID) and as a
			// context id. Reports scheduled on any app tier of that environment, or on the id
			// itself, are returned. The techFilter clause is added only in the single-context
			// variants.
			if (allApptier) {
				if (categories != null && categories.length > 0)
				{
					sb.append(" select  distinct CASE WHEN FSRT_INTE_CODE = 'ALL' THEN 'ALL' ELSE COALESCE(INTE_CODE,'ALL') END INTE_CODE,FSRP_TEMPLATE," + //$NON-NLS-1$
							"FSRP_ID,FSRP_NAME,FSRP_SHORT_NAME,FSRP_GENERATOR_NAME,FSRP_REPEAT_TYPE, " + //$NON-NLS-1$ 
							" FSRP_DEFAULT_TIME,FSRP_IS_ORIGINAL,FSRS_CTX_ID,FSRS_LAST_EXECUTION_START_TIME, " + //$NON-NLS-1$ 
							" FSRS_LAST_EXECUTION_TIME,FSRS_LAST_EXECUTION_RESULT_ID,FSRS_LAST_EXECUTION_RESULT,FSRS_IS_EMPTY, " + //$NON-NLS-1$ 
							" FSRS_RUNNING_STATE,FSRS_FILE_EXISTS,FSRS_NEXT_EXECUTION_TIME,FSRS_ALERT,FSRT_INLL_INIT_CODE,FSRT_INLL_INPR_CODE, " + //$NON-NLS-1$
							" FSRS_INTERVAL, FSRS_TIME_UNITS, FSRS_MONTHDAY, FSRS_WEEKDAY, FSRS_HOUR, FSRS_MINUTES, FSRS_SECONDS, FSRS_START_TIME, FSRD_QUERY, FSRC_FSCA_ID" + //$NON-NLS-1$
							" from PS_FSRS_REPORT_SCHEDULING, PS_FSEC_ENV_CONTENTS, {pss outer(PS_FSRP_REPORTS,PS_FSRD_REPORT_DEPENDENCY,FSRD_FSRP_ID=FSRP_ID)},PS_FSRC_REPORT_CATEGORIES,PS_FSRT_REPORT_APP_TIERS,PS_INTE_TECHNOLOGY " + //$NON-NLS-1$ 
							" WHERE INTE_DELETED='F' and FSRS_FSRP_ID = FSRP_ID " + //$NON-NLS-1$
							" AND FSEC_ENV_ID = ? " + //$NON-NLS-1$
							" AND (FSEC_APPTIER_ID = FSRS_CTX_ID or FSRS_CTX_ID = ?) " +//$NON-NLS-1$
							" and NOT EXISTS (select 1 from PS_FSRR_REPORT_ROLES where FSRR_ID = " + roleId +//$NON-NLS-1$
							" and FSRR_FSRP_ID = FSRP_ID and FSRR_APP_ID = " + ctx_id +//$NON-NLS-1$
							" ) " + //$NON-NLS-1$
							" AND FSRP_ID = FSRT_FSRP_ID " + //$NON-NLS-1$
							" AND (INTE_CODE = FSRT_INTE_CODE OR (FSRT_INTE_CODE = 'ALL' )) " + //$NON-NLS-1$
							" AND {pss join_condition(FSRD_FSRP_ID(+)=FSRP_ID)}" //$NON-NLS-1$
							);
					sb.append(" AND FSRC_FSRP_ID = FSRP_ID " + //$NON-NLS-1$
							" AND FSRC_FSCA_ID in ( ");

					// Writes one placeholder per category. For three categories the text becomes
					// "in ( ?, ?, ? ) ", and the binding loop further down fills them in the same
					// order.
					for(int i = 0; i < categories.length; i++) 
					{
						sb.append("?"); //$NON-NLS-1$
						if(i < categories.length - 1)
						{
							sb.append(", ");
						}
					}
					sb.append(") ");
				}
				else
				{
					// Without categories, technology rows are outer-joined with INTE_DELETED
					// inside the join, instead of the inner join and WHERE filter of the category
					// variant. Every category of a report then yields its own row, told apart by
					// FSRC_FSCA_ID.
					sb.append(" select  distinct CASE WHEN FSRT_INTE_CODE = 'ALL' THEN 'ALL' ELSE COALESCE(INTE_CODE,'ALL') END INTE_CODE,FSRP_TEMPLATE," +//$NON-NLS-1$
							"FSRP_ID,FSRP_NAME,FSRP_SHORT_NAME,FSRP_GENERATOR_NAME,FSRP_REPEAT_TYPE, " +//$NON-NLS-1$ 
							" FSRP_DEFAULT_TIME,FSRP_IS_ORIGINAL,FSRS_CTX_ID,FSRS_LAST_EXECUTION_START_TIME, " +//$NON-NLS-1$ 
							" FSRS_LAST_EXECUTION_TIME,FSRS_LAST_EXECUTION_RESULT_ID,FSRS_LAST_EXECUTION_RESULT,FSRS_IS_EMPTY, " +//$NON-NLS-1$ 
							" FSRS_RUNNING_STATE,FSRS_FILE_EXISTS,FSRS_NEXT_EXECUTION_TIME,FSRS_ALERT,FSRT_INLL_INIT_CODE,FSRT_INLL_INPR_CODE, " +//$NON-NLS-1$
							" FSRS_INTERVAL, FSRS_TIME_UNITS, FSRS_MONTHDAY, FSRS_WEEKDAY, FSRS_HOUR, FSRS_MINUTES, FSRS_SECONDS, FSRS_START_TIME, FSRD_QUERY, FSRC_FSCA_ID" +//$NON-NLS-1$
							" from PS_FSRS_REPORT_SCHEDULING,PS_FSEC_ENV_CONTENTS, {pss outer(PS_FSRP_REPORTS,PS_FSRD_REPORT_DEPENDENCY,FSRD_FSRP_ID=FSRP_ID)},{pss outer(PS_FSRT_REPORT_APP_TIERS,PS_INTE_TECHNOLOGY,FSRT_INTE_CODE=INTE_CODE and INTE_DELETED='F')}, PS_FSRC_REPORT_CATEGORIES " +//$NON-NLS-1$
							" WHERE FSRS_FSRP_ID = FSRP_ID " +//$NON-NLS-1$ 
							" AND FSEC_ENV_ID = ? " +//$NON-NLS-1$
							" AND (FSEC_APPTIER_ID = FSRS_CTX_ID or FSRS_CTX_ID = ?) " +//$NON-NLS-1$
							" and NOT EXISTS (select 1 from PS_FSRR_REPORT_ROLES where FSRR_ID = " + roleId +//$NON-NLS-1$
							" and FSRR_FSRP_ID = FSRP_ID and FSRR_APP_ID = " + ctx_id +//$NON-NLS-1$
							" ) " +//$NON-NLS-1$
							" AND FSRP_ID = FSRT_FSRP_ID " +//$NON-NLS-1$
							" AND FSRP_ID = FSRC_FSRP_ID " +//$NON-NLS-1$
							" AND (INTE_CODE = FSRT_INTE_CODE OR (FSRT_INTE_CODE = 'ALL' )) AND {pss join_condition(FSRD_FSRP_ID(+)=FSRP_ID)}" +//$NON-NLS-1$
							"" );//$NON-NLS-1$
				}
			} else {
				if(categories != null && categories.length > 0)
				{
					// In this single-context variant FSRS_CTX_ID = ? is the first placeholder,
					// followed by the optional technology one and then the category list. The
					// binding code below depends on that order.
					sb.append(" select  distinct CASE WHEN FSRT_INTE_CODE = 'ALL' THEN 'ALL' ELSE COALESCE(INTE_CODE,'ALL') END INTE_CODE,FSRP_TEMPLATE," + //$NON-NLS-1$
							"FSRP_ID,FSRP_NAME,FSRP_SHORT_NAME,FSRP_GENERATOR_NAME,FSRP_REPEAT_TYPE, " + //$NON-NLS-1$ 
							" FSRP_DEFAULT_TIME,FSRP_IS_ORIGINAL,FSRS_CTX_ID,FSRS_LAST_EXECUTION_START_TIME, " + //$NON-NLS-1$ 
							" FSRS_LAST_EXECUTION_TIME,FSRS_LAST_EXECUTION_RESULT_ID,FSRS_LAST_EXECUTION_RESULT,FSRS_IS_EMPTY, " + //$NON-NLS-1$ 
							" FSRS_RUNNING_STATE,FSRS_FILE_EXISTS,FSRS_NEXT_EXECUTION_TIME,FSRS_ALERT,FSRT_INLL_INIT_CODE,FSRT_INLL_INPR_CODE, " + //$NON-NLS-1$
							" FSRS_INTERVAL, FSRS_TIME_UNITS, FSRS_MONTHDAY, FSRS_WEEKDAY, FSRS_HOUR, FSRS_MINUTES, FSRS_SECONDS, FSRS_START_TIME, FSRD_QUERY, FSRC_FSCA_ID" + //$NON-NLS-1$
							" from PS_FSRS_REPORT_SCHEDULING,{pss outer(PS_FSRP_REPORTS,PS_FSRD_REPORT_DEPENDENCY,FSRD_FSRP_ID=FSRP_ID)},PS_FSRC_REPORT_CATEGORIES,PS_FSRT_REPORT_APP_TIERS,PS_INTE_TECHNOLOGY " + //$NON-NLS-1$ 
							" WHERE INTE_DELETED='F' and FSRS_FSRP_ID = FSRP_ID " + //$NON-NLS-1$
							" and NOT EXISTS (select 1 from PS_FSRR_REPORT_ROLES where FSRR_ID = " + roleId +//$NON-NLS-1$
							" and FSRR_FSRP_ID = FSRP_ID and FSRR_APP_ID = " + ctx_id +//$NON-NLS-1$
							" ) " + //$NON-NLS-1$
							" AND FSRP_ID = FSRT_FSRP_ID " + //$NON-NLS-1$
							" AND (INTE_CODE = FSRT_INTE_CODE OR (FSRT_INTE_CODE = 'ALL' )) " + //$NON-NLS-1$
							" AND FSRS_CTX_ID =? " + //$NON-NLS-1$
							" AND {pss join_condition(FSRD_FSRP_ID(+)=FSRP_ID)}" //$NON-NLS-1$
							); //$NON-NLS-1$

					// "ALL" means no technology restriction. Any other value adds one more
					// placeholder after the context id. A null techFilter throws
					// NullPointerException here.
					if(!techFilter.equals("ALL")) //$NON-NLS-1$
					{
						sb.append(" AND FSRT_INTE_CODE = ?"); //$NON-NLS-1$
					}
					
					sb.append(" AND FSRC_FSRP_ID = FSRP_ID " + //$NON-NLS-1$
							" AND FSRC_FSCA_ID in ( ");

					for(int i=0;i<categories.length;i++)
					{
						sb.append("?"); //$NON-NLS-1$
						if(i<categories.length-1)
						{
							sb.append(", ");
						}
					}
					sb.append(") ");
				}
				else
				{
					sb.append(" select  distinct CASE WHEN FSRT_INTE_CODE = 'ALL' THEN 'ALL' ELSE COALESCE(INTE_CODE,'ALL') END INTE_CODE,FSRP_TEMPLATE," +//$NON-NLS-1$
							"FSRP_ID,FSRP_NAME,FSRP_SHORT_NAME,FSRP_GENERATOR_NAME,FSRP_REPEAT_TYPE, " +//$NON-NLS-1$ 
							" FSRP_DEFAULT_TIME,FSRP_IS_ORIGINAL,FSRS_CTX_ID,FSRS_LAST_EXECUTION_START_TIME, " +//$NON-NLS-1$ 
							" FSRS_LAST_EXECUTION_TIME,FSRS_LAST_EXECUTION_RESULT_ID,FSRS_LAST_EXECUTION_RESULT,FSRS_IS_EMPTY, " +//$NON-NLS-1$ 
							" FSRS_RUNNING_STATE,FSRS_FILE_EXISTS,FSRS_NEXT_EXECUTION_TIME,FSRS_ALERT,FSRT_INLL_INIT_CODE,FSRT_INLL_INPR_CODE, " +//$NON-NLS-1$
							" FSRS_INTERVAL, FSRS_TIME_UNITS, FSRS_MONTHDAY, FSRS_WEEKDAY, FSRS_HOUR, FSRS_MINUTES, FSRS_SECONDS, FSRS_START_TIME, FSRD_QUERY, FSRC_FSCA_ID" +//$NON-NLS-1$
							" from PS_FSRS_REPORT_SCHEDULING,{pss outer(PS_FSRP_REPORTS,PS_FSRD_REPORT_DEPENDENCY,FSRD_FSRP_ID=FSRP_ID)},PS_FSRT_REPORT_APP_TIERS,PS_INTE_TECHNOLOGY, PS_FSRC_REPORT_CATEGORIES " +//$NON-NLS-1$
							" WHERE INTE_DELETED='F' and FSRS_FSRP_ID = FSRP_ID " +//$NON-NLS-1$
							" and NOT EXISTS (select 1 from PS_FSRR_REPORT_ROLES where FSRR_ID = " + roleId +//$NON-NLS-1$
							" and FSRR_FSRP_ID = FSRP_ID and FSRR_APP_ID = " + ctx_id +//$NON-NLS-1$
							" ) " +//$NON-NLS-1$
							" AND FSRP_ID = FSRT_FSRP_ID "+//$NON-NLS-1$
							" AND FSRP_ID = FSRC_FSRP_ID " +//$NON-NLS-1$
							" AND (INTE_CODE = FSRT_INTE_CODE OR (FSRT_INTE_CODE = 'ALL')) AND {pss join_condition(FSRD_FSRP_ID(+)=FSRP_ID)}" +			//$NON-NLS-1$
							" AND FSRS_CTX_ID = ? "); //$NON-NLS-1$

					if(!techFilter.equals("ALL")) //$NON-NLS-1$
					{
						sb.append(" AND FSRT_INTE_CODE = ?"); //$NON-NLS-1$
					}
				}
			}
			// Chooses how an instance must be reachable for a dependency to count. With "ALL" it
			// must be linked to a non-deleted app tier in a non-deleted environment. Otherwise it
			// must be linked to the report's own scheduling context FSRS_CTX_ID.
			if(techFilter.equals("ALL")) { //$NON-NLS-1$
				dependJoin = ", PS_INAP_APP_TIER, PS_INEN_ENVIRONMENT, PS_INII_INSTANCE_APPTIER "; //$NON-NLS-1$				
				dependCond = " AND INII_INAP_ID = INAP_ID AND INII_INCE_ID = INCE_ID AND INII_DELETED='F' AND INAP_INEN_ID = INEN_ID AND INAP_DELETED = 'F' AND INEN_DELETED = 'F'"; //$NON-NLS-1$
			} else {
				dependJoin = ", PS_INII_INSTANCE_APPTIER "; //$NON-NLS-1$
				dependCond = " AND INII_INAP_ID = FSRS_CTX_ID AND INII_INCE_ID = INCE_ID AND INII_DELETED='F'"; //$NON-NLS-1$
			}
			// Keeps a report when it has no dependency row with an installation code, or when its
			// total number of dependency rows equals the number of distinct codes found installed,
			// enabled and connected to a live instance of the report's technology. For example,
			// two dependency rows with codes both installed give 2 = 2 and the report stays. If
			// one code is missing, 2 against 1 drops it.
			sb.append(" AND (NOT EXISTS (SELECT FSRD_FSRP_ID FROM PS_FSRD_REPORT_DEPENDENCY " + //$NON-NLS-1$
					"WHERE FSRD_FSRP_ID = FSRP_ID " + //$NON-NLS-1$
					"AND FSRD_INIT_CODE IS NOT NULL) " +//$NON-NLS-1$
					"OR (SELECT COUNT(1) FROM PS_FSRD_REPORT_DEPENDENCY WHERE FSRD_FSRP_ID = FSRP_ID) = " +//$NON-NLS-1$
					" (SELECT COUNT( DISTINCT FSRD_INIT_CODE) " +//$NON-NLS-1$
					" FROM PS_FSRD_REPORT_DEPENDENCY,  " +//$NON-NLS-1$
					"PS_INCE_INSTANCE, " +//$NON-NLS-1$
					"PS_INIC_INST_CONNECTION, " +//$NON-NLS-1$
					"PS_INLL_INSTALLATION " + dependJoin +//$NON-NLS-1$
					" WHERE FSRD_FSRP_ID=FSRP_ID " +//$NON-NLS-1$
					" AND INLL_INIT_CODE = FSRD_INIT_CODE AND INLL_STATUS = 'I' AND INLL_ENABLED = 'T' AND INLL_DELETED = 'F'" +//$NON-NLS-1$
					" AND INIC_INLL_ID=INLL_ID AND INIC_ENABLED = 'T' AND INIC_DELETED = 'F'" +//$NON-NLS-1$
					" AND INCE_ID=INIC_INCE_ID AND INCE_INTE_CODE = FSRT_INTE_CODE AND INCE_DELETED = 'F' " +//$NON-NLS-1$
					dependCond + "))"); //$NON-NLS-1$

			// The same counting rule applies to the FSRD_INCA_CODE dependencies, matched against
			// the instance's INCE_INAN_CODE instead of an installation.
			sb.append(" AND (NOT EXISTS (SELECT FSRD_FSRP_ID FROM PS_FSRD_REPORT_DEPENDENCY " + //$NON-NLS-1$
					"WHERE FSRD_FSRP_ID = FSRP_ID " + //$NON-NLS-1$
					"AND FSRD_INCA_CODE IS NOT NULL) " +//$NON-NLS-1$
					"OR (SELECT COUNT(1) FROM PS_FSRD_REPORT_DEPENDENCY WHERE FSRD_FSRP_ID = FSRP_ID) = " +//$NON-NLS-1$
					"(SELECT COUNT( DISTINCT FSRD_INCA_CODE) " +//$NON-NLS-1$
					"FROM PS_FSRD_REPORT_DEPENDENCY, " + //$NON-NLS-1$
					" PS_INCE_INSTANCE " + dependJoin +//$NON-NLS-1$
					"WHERE FSRD_FSRP_ID = FSRP_ID " +//$NON-NLS-1$
					"AND INCE_INAN_CODE = FSRD_INCA_CODE " +//$NON-NLS-1$
					"AND INCE_INTE_CODE = FSRT_INTE_CODE AND INCE_DELETED = 'F'" +//$NON-NLS-1$
					dependCond+"))");//$NON-NLS-1$
			
			// Upper-casing both sides makes this a case-insensitive "contains" match. The value
			// bound later is wrapped in percent signs.
			if (searchFilter!=null) {
				sb.append(" AND upper(FSRP_NAME) LIKE ?"); //$NON-NLS-1$
			}
			// Groups rows by technology, then category, then report name.
			sb.append(" order by INTE_CODE, FSRC_FSCA_ID, FSRP_NAME");	//$NON-NLS-1$
			ForesightLogger.log(ForesightLogger.FINE, "-1", "query " + sb.toString(), null); //$NON-NLS-1$ //$NON-NLS-2$
			pstmt = con.prepareStatement(sb.toString());
			// index of the search filter parameter, which follows the others
			int nextParam;
			// Binds in the order the variants wrote their placeholders. Example with allApptier
			// false, techFilter "X", categories {"3","7"} and search "abc": 1=ctx_id, 2="X",
			// 3="3", 4="7", 5="%ABC%". nextParam always points at the first unbound position.
			if (!allApptier) {
				pstmt.setInt(1, ctx_id);
				nextParam = 2;
				if (!techFilter.equals("ALL")) //$NON-NLS-1$
				{
					pstmt.setString(2, techFilter);
					nextParam = 3;
				}				
			} else {
				// The two leading placeholders of the environment variants, FSEC_ENV_ID and
				// FSRS_CTX_ID, both receive the same ctx_id.
				pstmt.setInt(1, ctx_id);
				pstmt.setInt(2, ctx_id);
				nextParam = 3;
			}
			// Category ids are bound as strings in array order, matching the placeholders written
			// by the category loops.
			if (categories != null && categories.length > 0) {
				for (int i = 0; i < categories.length; i++) {
					pstmt.setString(nextParam++, categories[i]);
				}
			}
			if (searchFilter != null) {
				// Must be the last binding, because the LIKE clause was appended after every other
				// placeholder.
				pstmt.setString(nextParam, "%" + searchFilter.toUpperCase() + "%"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				// FSRD_QUERY comes from the outer-joined dependency table, so it is null for
				// reports without a dependency row.
				String dependQuery = rset.getString("FSRD_QUERY"); //$NON-NLS-1$
				Report rep = new Report(rset, m_language);

				// In single-context mode, a report with a dependency query is kept only when that
				// query returns at least one row. In environment mode the query is not run and the
				// report is always added.
				if (dependQuery != null && !allApptier) {
					PreparedStatement dependStmt = null;
					try {
						dependStmt = con.prepareStatement(dependQuery);
						// The dependency query may hold at most one placeholder filled by this
						// code, and it receives the original ctxId string, not the parsed number.
						if (dependQuery.indexOf("?") != -1) {
							dependStmt.setString(1, ctxId);
						}
						ResultSet rs = dependStmt.executeQuery();
						// Only the presence of a first row matters; its contents are not read.
						if (rs.next()) {
							result.add(rep);
						}
					} finally {
						if (dependStmt != null) {
							dependStmt.close();
						}
					}
				} else {
					result.add(rep);
				}
			}
			
			// The result set and statement are closed before the connection goes back to the pool.
			rset.close();
			pstmt.close();
			PWUtil.freePWConnection(con);
			return result;	
		} 
		catch (Exception exp) 
		{
			// Only the statement and the connection are released here. SQLException and
			// ConnectionPoolException are rethrown; any other exception falls through to the null
			// return.
			exp.printStackTrace();
			if (pstmt != null)
				pstmt.close();
			if (con != null)		
				PWUtil.freePWConnection(con);
			if(exp instanceof SQLException)
			{
				throw (SQLException)exp;
			}
			if(exp instanceof ConnectionPoolException)
			{
				throw (ConnectionPoolException)exp;
			}
		}
	
		// Reached only when the catch got an exception that is neither SQLException nor
		// ConnectionPoolException, such as a failed ctxId parse or a null techFilter. The caller
		// then receives null instead of a list.
		return null;
		
	}

	/**
	 * Replaces the set of reports assigned to roleId in apptierId: it first deletes them all, then
	 * inserts one row per id in the list. An empty list only clears the assignments. Each entry
	 * must parse as an int, or NumberFormatException stops the loop after the rows already
	 * written.
	 */
	public void insertRoleList(int apptierId, int roleId, ArrayList<String> list) throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;		
		
		try
		{
			con = PWUtil.getPWConnection();
			
			// The delete runs on the same connection before any insert, so reports dropped from
			// the list lose their assignment.
			pstmt = con.prepareStatement(DELETE_ROLE_TABLE);
			pstmt.setInt(1, roleId);
			pstmt.setInt(2, apptierId);	
			pstmt.executeUpdate();
			pstmt.close();

			// One prepared insert is reused, and its three parameters are rebound for every report
			// id.
			pstmt = con.prepareStatement(INSERT_ROLE);
			Iterator<String> it = list.iterator();
			while (it.hasNext()) {
				String id = it.next();
				int repId = Integer.parseInt(id);
				pstmt.setInt(1, roleId);
				pstmt.setInt(2, repId);	
				pstmt.setInt(3, apptierId);
				pstmt.executeUpdate();
			}
			pstmt.close();
			PWUtil.freePWConnection(con);
		}
		
		catch (Exception exp) 
		{
			if (pstmt != null)
				pstmt.close();
			if (con != null)		
				PWUtil.freePWConnection(con);
			throw exp;
		}	
	}
	
	/**
	 * Returns, per scheduling context id (FSRS_CTX_ID as a string), two lists of {report id,
	 * report name} pairs. The pairs are split by whether the report has an assignment row for
	 * roleId in that context. envId selects the context itself or any app tier listed under it in
	 * PS_FSEC_ENV_CONTENTS.
	 */
	public HashMap<String, HashMap<String, ArrayList<String[]>>> getAllRoleReports(int envId, int roleId) throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		try
		{
			con = PWUtil.getPWConnection();
			HashMap<String, HashMap<String, ArrayList<String[]>>> appHash = new HashMap<String, HashMap<String, ArrayList<String[]>>>();
			pstmt = con.prepareStatement(GET_ROLE_REPORTS);
			// The parameter order follows GET_ROLE_REPORTS: role id, then the environment id
			// twice.
			pstmt.setInt(1, roleId);
			pstmt.setInt(2, envId);
			pstmt.setInt(3, envId);
			rset = pstmt.executeQuery();

			while(rset.next())
			{
				int repID = rset.getInt(1);
				String repName = rset.getString(2);
				String appId = rset.getString(3);
				// The value is read as an Object so a SQL null (no role assignment) can be told
				// apart from an id.
				Object roleID = rset.getObject(4);
				
				HashMap<String, ArrayList<String[]>> roleAllHash = appHash.get(appId);
				if (roleAllHash == null)
				{
					roleAllHash = new HashMap<String, ArrayList<String[]>>(2);
					ArrayList<String[]> roleList = new ArrayList<String[]>();
					ArrayList<String[]> allList = new ArrayList<String[]>();
					// A null fourth column puts the pair in the list stored under "role", and a
					// non-null one puts it in the list under "all". The later rows for the same
					// context use the same mapping at the lookup below.
					if (roleID == null)
						allList.add(new String[] {Integer.toString(repID), repName});
					else
						roleList.add(new String[] {Integer.toString(repID), repName});
						
					roleAllHash.put("role", allList);
					roleAllHash.put("all", roleList);
					
					appHash.put(appId, roleAllHash);
					// The first row of a context is already stored in its lists, so the shared
					// append below is skipped.
					continue;
				}	

				ArrayList<String[]> result = null;
				// Both keys are created with the context's first row, so this lookup never yields
				// null.
				if (roleID == null)
					result = roleAllHash.get("role");
				else
					result = roleAllHash.get("all");
				result.add(new String[] {Integer.toString(repID), repName});					
			}
			rset.close();
			pstmt.close();
			PWUtil.freePWConnection(con);
			return appHash;
		}
		
		catch (Exception exp) 
		{
			if (pstmt != null)
				pstmt.close();
			if (con != null)		
				PWUtil.freePWConnection(con);
			throw exp;
		}	
	}
	
	/**
	 * Returns "true" only when the stored flag for the report's context and id is "T". It returns
	 * "false" for any other value or when no row exists. If several rows match, the last one
	 * decides.
	 */
	public String getReportSendMail(Report rep) throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		String sendMail = "false"; //$NON-NLS-1$
		
		try
		{
			con = PWUtil.getPWConnection();
			pstmt = con.prepareStatement(GET_REPORT_SEND_MAIL);
			pstmt.setInt(1, rep.getCtx_id());
			pstmt.setInt(2, rep.getID());
			rset = pstmt.executeQuery();
			// sendMail is overwritten on each row, so the final row read gives the result.
			while(rset.next())
			{
				sendMail = rset.getString(1).equals("T")?"true":"false"; //$NON-NLS-1$  //$NON-NLS-2$
			}
			rset.close();
			pstmt.close();
			PWUtil.freePWConnection(con);
			return sendMail;
		}
		catch (Exception exp) 
		{
			if (pstmt != null)
				pstmt.close();
			if (con != null)		
				PWUtil.freePWConnection(con);
			throw exp;
		}
	}
	
	/**
	 * Returns column 2 of GET_REPORT_ADDRESSES for the report, so single e-mails and group names
	 * come back mixed in one list. The 'A'/'G' tag is not returned.
	 */
	public ArrayList<String> getReportMailAddresses(Report rep) throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		ArrayList<String> addressList = new ArrayList<String>();
		
		try
		{
			con = PWUtil.getPWConnection();
			pstmt = con.prepareStatement(GET_REPORT_ADDRESSES);
			// The context and report ids are bound twice, once for each half of the union.
			pstmt.setInt(1, rep.getCtx_id());
			pstmt.setInt(2, rep.getID());
			pstmt.setInt(3, rep.getCtx_id());
			pstmt.setInt(4, rep.getID());
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				// Each row adds one entry; duplicates from the database are kept.
				String name = rset.getString(2);
				addressList.add(name);
			}
			rset.close();
			pstmt.close();
			PWUtil.freePWConnection(con);
			return addressList;
		}
		catch (Exception exp) 
		{
			if (pstmt != null) {
				pstmt.close();
			}
			if (con != null) {		
				PWUtil.freePWConnection(con);
			}
			throw exp;
		}
	}
	
	/**
	 * Updates mail settings for one report in up to three independent steps. When sendMail and the
	 * list are both non-null it clears the existing address links. When sendMail is non-null it
	 * stores its flag. When the list is non-empty it links each address, creating unknown ones
	 * with a new sequence id. A null sendMail leaves both the flag and the existing links in place
	 * and only adds links.
	 */
	public void setReportAddresses(ArrayList<String> addressesList, String sendMail, Report rep) throws Exception
	{

		Connection con = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		
		try
		{
			// The old links are deleted only when both a flag and a list were given. The links
			// added below then replace the stored set instead of adding to it.
			if(sendMail != null && addressesList != null)
			{
				con = PWUtil.getPWConnection();
				pstmt = con.prepareStatement(DELETE_REPROT_ADDRESSES);
				pstmt.setInt(1, rep.getCtx_id());
				pstmt.setInt(2, rep.getID());
				pstmt.executeUpdate();
				pstmt.close();
			}
			
			int count = 0;
			if(sendMail != null)
			{
				// The connection is opened lazily, because the previous step may have been
				// skipped.
				if (con == null)
					con = PWUtil.getPWConnection();
				pstmt = con.prepareStatement(UPDATE_REPORT_SEND_MAIL);
				pstmt.setString(1, sendMail.equals("true")? "T":"F"); //$NON-NLS-1$  //$NON-NLS-2$
				pstmt.setInt(2, rep.getCtx_id());
				pstmt.setInt(3, rep.getID());				
				count = pstmt.executeUpdate();
				pstmt.close();
				// An update count of zero means no flag row existed for this context and report
				// yet, so one is inserted with the same "T"/"F" mapping.
				if (count <= 0) {
					// insert
					pstmt = con.prepareStatement(INSERT_REPORT_SEND_MAIL);
					pstmt.setInt(1, rep.getCtx_id());
					pstmt.setInt(2, rep.getID());	
					pstmt.setString(3, sendMail.equals("true")? "T":"F"); //$NON-NLS-1$  //$NON-NLS-2$
					pstmt.executeUpdate();
					pstmt.close();
				}
			}
			
			if(addressesList != null && !addressesList.isEmpty())
			{
				if (con == null)
					con = PWUtil.getPWConnection();
				// Builds an e-mail-to-id map of all stored addresses. The map is read inside the
				// loop and is not updated there.
				pstmt = con.prepareStatement(GET_ADDRESSES);
				
				ResultSet rSet = pstmt.executeQuery();
				HashMap<String, Integer> addHash = new HashMap<String, Integer>();
				while (rSet.next())
				{
					int id = rSet.getInt(1);
					String name = rSet.getString(2);
					addHash.put(name, new Integer(id));
				}
				rSet.close();
				pstmt.close();
				
				int mailId;
				pstmt = con.prepareStatement(SET_ADDRESSES);
				pstmt1 = con.prepareStatement(SET_REPORT_ADDRESSES);
				SequenceGenerator sg = SequenceGenerator.getGenerator("MAIL_ID"); //$NON-NLS-1$
				Iterator<String> itr = addressesList.iterator();
				while(itr.hasNext())
				{
					String address = itr.next();
					Set<String> addNames = addHash.keySet();
					mailId = -1;
					// An e-mail not yet stored gets the next "MAIL_ID" sequence value, truncated
					// to int, and is queued for insertion. An unknown e-mail that appears twice in
					// the list gets two ids, because the map is not updated inside the loop.
					if(!addNames.contains(address))
					{
						mailId = (int)sg.next();
						pstmt.setInt(1, mailId);
						pstmt.setString(2, address);
						pstmt.setNull(3, java.sql.Types.VARCHAR);
						pstmt.addBatch();
					}
					
					// mailId stays -1 only for e-mails already stored, whose id is then taken from
					// the map.
					if(mailId < 0)
						mailId = addHash.get(address).intValue();
					pstmt1.setInt(1, mailId);
					// The two middle columns of the link row are left null; only the address id,
					// context id and report id are set.
					pstmt1.setNull(2, java.sql.Types.INTEGER);
					pstmt1.setNull(3, java.sql.Types.INTEGER);
					pstmt1.setInt(4, rep.getCtx_id());
					pstmt1.setInt(5, rep.getID());
					pstmt1.addBatch();
				}
				// The address batch runs before the link batch, so newly created address rows
				// exist before the link rows referring to their ids are written.
				pstmt.executeBatch();
				pstmt1.executeBatch();
				pstmt.close();
				pstmt1.close();
			}
			PWUtil.freePWConnection(con);
		}
		
		catch (Exception exp) 
		{
			if (pstmt != null) {
				pstmt.close();
			}
			if (pstmt1 != null) {
				pstmt1.close();
			}
			if (con != null)		
			{
				PWUtil.freePWConnection(con);
			}
			throw exp;
		}
	}
	
	/**
	 * Returns true when a report scheduled on ctxId for exactly the technology code techFilter has
	 * a name equal to name. Both the name from getTranName and the one from getTranShortName are
	 * compared, with case-sensitive equals. techFilter is bound as given, so "ALL" matches only
	 * rows whose technology code is 'ALL'.
	 */
	public boolean checkReportName(String ctxId, String techFilter, String name) throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		
		try
		{
			// The context id is parsed before a connection is taken, so a bad ctxId throws without
			// touching the pool.
			int ctx_id = Integer.parseInt(ctxId);
			con = PWUtil.getPWConnection();
			StringBuffer sb = new StringBuffer();
			sb.append(" select  distinct CASE WHEN FSRT_INTE_CODE = 'ALL' THEN 'ALL' ELSE COALESCE(INTE_CODE,'ALL') END INTE_CODE,FSRP_TEMPLATE," + //$NON-NLS-1$
					"FSRP_ID,FSRP_NAME,FSRP_SHORT_NAME,FSRP_GENERATOR_NAME,FSRP_REPEAT_TYPE, " + //$NON-NLS-1$ 
					" FSRP_DEFAULT_TIME,FSRP_IS_ORIGINAL,FSRS_CTX_ID,FSRS_LAST_EXECUTION_START_TIME, " + //$NON-NLS-1$ 
					" FSRS_LAST_EXECUTION_TIME,FSRS_LAST_EXECUTION_RESULT_ID,FSRS_LAST_EXECUTION_RESULT,FSRS_IS_EMPTY, " + //$NON-NLS-1$ 
					" FSRS_RUNNING_STATE,FSRS_FILE_EXISTS,FSRS_NEXT_EXECUTION_TIME,FSRS_ALERT,FSRT_INLL_INIT_CODE,FSRT_INLL_INPR_CODE, " + //$NON-NLS-1$
					" FSRS_INTERVAL, FSRS_TIME_UNITS, FSRS_MONTHDAY, FSRS_WEEKDAY, FSRS_HOUR, FSRS_MINUTES, FSRS_SECONDS, FSRS_START_TIME" + //$NON-NLS-1$
					" from PS_FSRS_REPORT_SCHEDULING,PS_FSRP_REPORTS,PS_FSRT_REPORT_APP_TIERS,PS_INTE_TECHNOLOGY, PS_FSRC_REPORT_CATEGORIES " + //$NON-NLS-1$ 
					" WHERE INTE_DELETED='F' and FSRS_FSRP_ID = FSRP_ID " + //$NON-NLS-1$
					" AND FSRP_ID = FSRT_FSRP_ID " + //$NON-NLS-1$
					" AND FSRS_CTX_ID = ? " + //$NON-NLS-1$
					" AND FSRT_INTE_CODE = ? " + //$NON-NLS-1$
					" AND FSRP_ID = FSRC_FSRP_ID " + //$NON-NLS-1$
					" AND (INTE_CODE = FSRT_INTE_CODE OR (FSRT_INTE_CODE = 'ALL' ))"); //$NON-NLS-1$
			
			
			sb.append(" order by FSRP_NAME");	 //$NON-NLS-1$
			pstmt = con.prepareStatement(sb.toString());
			
			pstmt.setInt(1, ctx_id);
			// Here techFilter is always bound, unlike in getReports, where "ALL" removes the
			// clause.
			pstmt.setString(2, techFilter);
			ResultSet rset = pstmt.executeQuery();
			while(rset.next())
			{				
				Report rep = new Report(rset, m_language);
				// On the first match the statement is closed and the connection is returned before
				// leaving the method.
				if (name.equals(rep.getTranName()) || name.equals(rep.getTranShortName())) {
					pstmt.close();
			        PWUtil.freePWConnection(con);
					return true;
				}
			}
			rset.close();
			pstmt.close();
			PWUtil.freePWConnection(con);
			return false;
		}
		catch (Exception exp) 
		{
			if (pstmt != null) {
				pstmt.close();
			}
			if (con != null) 
		        PWUtil.freePWConnection(con);
			throw exp;
		}
	}
	
	/**
	 * Looks up one report by its full name. The name is split by ReportUtil into a context id and
	 * a report id. The method returns null when no row matches. Technology rows are
	 * left-outer-joined, so a report whose technology is missing or deleted is still found.
	 */
	public Report getReport(String fullname) throws Exception
	{
		Report result = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		
		try
		{
			// Both ids are derived before a connection is taken, so a malformed full name fails
			// without borrowing one.
			int ctx_id = ReportUtil.getCtxId(fullname);
			int rep_id = ReportUtil.getReportId(fullname);
			
			con = PWUtil.getPWConnection();
			
						
			// Get execution data
			pstmt = con.prepareStatement(" select  distinct CASE WHEN FSRT_INTE_CODE = 'ALL' THEN 'ALL' ELSE COALESCE(INTE_CODE,'ALL') END INTE_CODE,FSRP_TEMPLATE," + //$NON-NLS-1$
					"FSRP_ID,FSRP_NAME,FSRP_SHORT_NAME,FSRP_GENERATOR_NAME,FSRP_REPEAT_TYPE, " + //$NON-NLS-1$ 
					" FSRP_DEFAULT_TIME,FSRP_IS_ORIGINAL,FSRS_CTX_ID,FSRS_LAST_EXECUTION_START_TIME, " + //$NON-NLS-1$ 
					" FSRS_LAST_EXECUTION_TIME,FSRS_LAST_EXECUTION_RESULT_ID,FSRS_LAST_EXECUTION_RESULT,FSRS_IS_EMPTY, " + //$NON-NLS-1$ 
					" FSRS_RUNNING_STATE,FSRS_FILE_EXISTS,FSRS_NEXT_EXECUTION_TIME,FSRS_ALERT,FSRT_INLL_INIT_CODE,FSRT_INLL_INPR_CODE, " + //$NON-NLS-1$
					" FSRS_INTERVAL, FSRS_TIME_UNITS, FSRS_MONTHDAY, FSRS_WEEKDAY, FSRS_HOUR, FSRS_MINUTES, FSRS_SECONDS, FSRS_START_TIME" + //$NON-NLS-1$
					" from PS_FSRS_REPORT_SCHEDULING,PS_FSRP_REPORTS, PS_FSRT_REPORT_APP_TIERS LEFT OUTER JOIN PS_INTE_TECHNOLOGY ON (FSRT_INTE_CODE=INTE_CODE and INTE_DELETED='F') " + //$NON-NLS-1$ 					
					" WHERE FSRS_FSRP_ID = FSRP_ID " + //$NON-NLS-1$
					" AND FSRP_ID = ? " + //$NON-NLS-1$
					" AND FSRS_CTX_ID = ? " + //$NON-NLS-1$
					" AND FSRP_ID = FSRT_FSRP_ID " //$NON-NLS-1$
			);
			pstmt.setInt(1, rep_id);
			pstmt.setInt(2, ctx_id);	
			ResultSet rset = pstmt.executeQuery();
			// If the joins yield several rows, only the Report built from the last one is
			// returned.
			while(rset.next())
			{				
				Report rep = new Report(rset, m_language);			

				result = rep;

			}
			rset.close();
			pstmt.close();
			PWUtil.freePWConnection(con);
		}
		catch(Exception e)
		{
			// The error is logged with the full name, the statement and connection are released,
			// and the original exception is rethrown. A failure while releasing is only logged.
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520227", "Encountered an error while retrieving the definitions of the following report: " + fullname, new Object[] {fullname});
			try 
			{
				if (pstmt != null)
					pstmt.close();
		
		        if (con != null) {
			          PWUtil.freePWConnection(con);
		        }
			}
			catch (SQLException sqle)
			{
				ForesightLogger.log(sqle, ForesightLogger.SEVERE, "2520013", "Error while trying to free connection.");
			}
			catch (Exception exp) 
			{
				ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520013", "Error while trying to free connection.");
			}
			throw e;
		}
				
		return result;		
	}
	
	/**
	 * Returns a category id as a string. It is 0 when nothing matches, or 999 for the name
	 * "customized" in any case when no row overrides it. Names are compared case-insensitively.
	 * When Apptier is non-null the match also requires FSCA_INTE_CODE to equal it. The static
	 * synchronized modifier puts this on the same class lock as the name cache methods.
	 */
	public static synchronized String getCategoryId(String catName, String Apptier) throws Exception
	{
		Connection con = null;
		PreparedStatement pstmt = null;
		int id = 0;
		
		// 999 is only a starting value; a matching database row replaces it.
		if(catName.equalsIgnoreCase("customized"))   //$NON-NLS-1$
			id = 999;
		
		try
		{
			con = PWUtil.getPWConnection();
			
			// Without an app tier the same name may exist under several technology codes. DISTINCT
			// removes repeated ids, but several different ids may still come back.
			if(Apptier == null)
			{				
				pstmt = con.prepareStatement("select distinct FSCA_ID from PS_FSCA_CATEGORIES where upper(FSCA_NAME) = upper(?)"); //$NON-NLS-1$
				pstmt.setString(1, catName);
			}
			else
			{
				pstmt = con.prepareStatement("select FSCA_ID from PS_FSCA_CATEGORIES where upper(FSCA_NAME) = upper(?) and FSCA_INTE_CODE = ?"); //$NON-NLS-1$
				pstmt.setString(1, catName);
				pstmt.setString(2, Apptier);
			}
			
			ResultSet rset = pstmt.executeQuery();
			
			// Each row overwrites id, so with several matches the last one read is returned.
			while (rset.next())
			{
				id = rset.getInt(1);
			}
			
			rset.close();
			pstmt.close();
			PWUtil.freePWConnection(con);
		}
		catch (Exception e)
		{
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520228", "Error while trying to get set id for set: " + catName, new Object[] {catName});
			try 
			{
				if (pstmt != null)
					pstmt.close();
		
		        if (con != null) {
		          PWUtil.freePWConnection(con);
		        }
			}
			catch (SQLException sqle)
			{
				ForesightLogger.log(sqle, ForesightLogger.SEVERE, "2520012", "Error while trying to close the Statement.");
			}
			catch (Exception exp) 
			{
				ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520013", "Error while trying to free connection.");
			}
			throw e;
		}
		return String.valueOf(id);
	}
	
	/**
	 * Returns the cached name for a report id. It loads the cache when empty and reloads it once
	 * on a miss, so reports added since the last load are found. It returns null if the id is
	 * still unknown. If the reload fails, names is left null and the second lookup throws
	 * NullPointerException.
	 */
	public static synchronized String getReportName(int repId)
	{
		if(names == null)
		{
			initIds();
		}
		
		Object obj = names.get(new Integer(repId));
		
		// A miss triggers a full reload, so repeated lookups of an unknown id query the database
		// each time.
		if(obj == null)
		{
			initIds();
		}
		
		obj = names.get(new Integer(repId));
		
		return (String)obj;
	}
	
	/**
	 * Returns the cached id for a report name, using the same load and reload rules as
	 * getReportName, and -1 when the name is still unknown after the reload. The lookup is exact
	 * and case-sensitive.
	 */
	public static synchronized int getReportId(String repName)
	{
		if(ids == null)
		{
			initIds();
		}
		
		Object obj = ids.get(repName);
		
		if(obj == null)
		{
			initIds();
		}
		
		obj = ids.get(repName);
		
		// -1 is the marker for an unknown name, since the value is a primitive int.
		if(obj == null)
		{
			return -1;
		}
		else
			return ((Integer)obj).intValue();
	}
	
	/**
	 * Rebuilds both caches from PS_FSRP_REPORTS. Fresh maps are assigned before the query and
	 * filled row by row, which is only hidden from readers because the other static accessors hold
	 * the same class lock. On failure both maps are set back to null, so the next lookup tries
	 * again.
	 */
	public static synchronized void initIds()
	{
		// The old maps are discarded at once, so entries for reports that no longer exist
		// disappear after a reload.
		ids = new HashMap<String, Integer>();
		names = new HashMap<Integer, String>();
		
		Connection con = null;
		Statement stmt = null;
		
		try
		{
			con = PWUtil.getPWConnection();
			
			stmt = con.createStatement();
			
			ResultSet rset = stmt.executeQuery("SELECT DISTINCT FSRP_ID,FSRP_NAME  from PS_FSRP_REPORTS ");			 //$NON-NLS-1$
			while(rset.next())
			{
				int repId = rset.getInt(1);
				String repName = rset.getString(2);
				
				Integer _repId = new Integer(repId);
				
				names.put(_repId, repName);
				// If two ids share a name, the later row wins in ids, while names keeps both ids.
				ids.put(repName, _repId);
			}
			rset.close();
			stmt.close();
			PWUtil.freePWConnection(con);

		}
		catch (Exception e)
		{
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520229", "Error while trying to load report names.");
			try 
			{
				if (stmt != null)
					stmt.close();
		
		        if (con != null) {
		          PWUtil.freePWConnection(con);
		        }
			}
			catch (SQLException sqle)
			{
				ForesightLogger.log(sqle, ForesightLogger.SEVERE, "2520012", "Error while trying to close the Statement.");
			}
			catch (Exception exp) 
			{
				ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520013", "Error while trying to free connection.");
			}
			
			// Leaving the maps null instead of partly filled makes the next getReportName or
			// getReportId call start a fresh load.
			ids = null;
			names = null;
		}
	}
}
