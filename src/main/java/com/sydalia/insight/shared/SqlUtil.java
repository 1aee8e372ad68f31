package com.sydalia.insight.shared;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.jfrd.Jdictionary.FieldClass;
import com.sydalia.insight.jfrd.Jdictionary.Jdictionary;
import com.sydalia.shared.retriever.BindVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;

public class SqlUtil {

	public static String getSqlText(String source, String sqlHash, String bindvarType) throws InsightException {
		String fieldName = "sql_text";
		// For source SQ the bind-variable text field is read instead of plain sql_text.
		if ( source.equals("SQ")) {
			fieldName =  "sql_text_bind";
		}
		return getSqlText(source, sqlHash, bindvarType, fieldName, false);
	}
	
	public static String getSqlTextCollapsed(String source, String sqlHash, String bindvarType) throws InsightException {
		String fieldName = "sql_text";
		if ( source.equals("SQ")) {
			fieldName =  "sql_collapsed_text_bind";
		} 
		return getSqlText(source, sqlHash, bindvarType, fieldName, true);
	}

	private static String getSqlText(String source, String sqlHash, String bindvarType, String fieldName, boolean collapsed) throws InsightException {
		FieldClass fc = Jdictionary.getInstance().getFieldsData(fieldName, source, false);
		// The column is aliased to sql_text so the row is read the same way whatever field was
		// chosen.
		String sql = "select "+fc.value+" \""+"sql_text"+"\" from "+fc.table+" where "+fc.whereCond;
		List bindvars = new ArrayList();
		// The hash is bound as parameter 1, so the where condition is expected to hold one bind
		// placeholder.
		bindvars.add(new BindVariable(1,sqlHash,bindvarType));
		PsiLog.logDebug(PsiConstants.PSI_SQL_DBG, "SqlUtil: Fetching sql text: " + sql+" bind var: "+sqlHash);
		Document dbResponse = QueryUtil.execSingleFreeQuery("1", sql, bindvars, 1, 1000, 0, "IS", true , true);
		PsiLog.printXmlDoc(PsiConstants.PSI_SQL_DBG,dbResponse,true);

			// Only positive error codes count as failure; zero or negative from either the query
			// or the database passes.
			if ( (QueryUtil.getQueryErrorCode(dbResponse) <= 0 ) && (QueryUtil.getQueryDbErrorCode(dbResponse) <= 0 ) ) {
				if ( QueryUtil.rowCount(dbResponse) > 0 ) {
					// Only the first row is used when several match.
					return dbResponse.getRootElement().getChild("rowset").getChild("row").getChildText("sql_text");
				} else {
					return "{No Statement Text}";
				}
			} else {
				throw new InsightException(new PsiLogMsg("3010040"));
			}
	}
	

	 /**
	  * fix sql tables so no line break will be important
	  */
	 public static String formatSqlTable(String sqlText){
	 	// The platform line separator is replaced first, then stray newlines, so mixed line
	 	// endings both become spaces.
	 	String result   = StringUtils.replaceString(sqlText, StringUtils.newLine(),  " ");
	 	result =StringUtils.replaceString(result, "\n", " ");
	 	return result;
	 }	  

	/**
	 * get as input a sql text and format it for tooltip so
	 * take tooltip as max of 500 chars not to long lines of more then 80 chars
	 * @param sqlText - the sql without format 
	 * @return the formated text
	 */
	public static String formatSqlTooltip(String sqlText) {
		final int MAX_LINE_LENGTH = 80;
		
		if(sqlText == null || sqlText.length() == 0)
			return "{No Statement Text}";
	
		// cache the length to be used later
		int sqlTextLength = sqlText.length();
			
		// short text is returned as is
		if(sqlTextLength < MAX_LINE_LENGTH){
			// Text shorter than 80 characters is returned unchanged, including its line breaks.
			return sqlText;
		}
			
		// first save the sql in max length (only for show)
		if(sqlTextLength > 500){
			// Truncates to 500 characters before splitting, so the result may end mid-word.
			sqlText =sqlText.substring(0,500);
		}
			
		StringBuffer result = new StringBuffer();
		// split the text into its lines
		String token = (sqlText.indexOf(StringUtils.newLine()) >= 0) ? StringUtils.newLine() : "\n";
		// StringTokenizer drops empty tokens, so blank lines disappear from the tooltip.
		StringTokenizer st =new StringTokenizer(sqlText,token);
			
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			// e.g. a 170-character line becomes lines of 80, 80 and 10 characters.
			while(tok.length() > MAX_LINE_LENGTH){
					// take first 80 len to buffer
					result.append(tok.substring(0,MAX_LINE_LENGTH)+"\n");
					// save for next round
					tok = tok.substring(MAX_LINE_LENGTH);
			}
				
			result.append(tok+"\n");
		}			

		return result.toString();
	}


	public static void main(String args[]) {
		try {
			String additionalField="INSERT INTO PW_PWJH_JOB_HISTORY (PWJH_ID, PWJH_PWJG_ID, PWJH_PWII_ID, PWJH_BEGIN_TIMESTAMP, PWJH_PROCESSED_OBJECT,"+
			"PWJH_DATA_START_TIMESTAMP, PWJH_DATA_END_TIMESTAMP,"+
			"PWJH_END_TIMESTAMP, PWJH_STATUS,PWJH_ROWS_PROCESSED,PWJH_SUB_PROCESS) VALUES (@P0,@P1,@P2,@P3,@P4,NULL,NULL,NULL,@P5,0,@P6)\n\n";
			String sqlText=additionalField;
			additionalField= formatSqlTooltip(sqlText);
			String additionalFieldTooltip=formatSqlTooltip(sqlText);
			System.out.println(additionalField);
			System.out.println(additionalFieldTooltip);
		} catch (Exception e) {
			System.out.println(e);
		}
	} // end: main

}
