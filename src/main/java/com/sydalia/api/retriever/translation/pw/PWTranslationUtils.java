/*
 * Static helpers that extend a translated query. They add a dimension table to FROM with its join
 * condition to WHERE, add a "<>" filter against a configured value, and turn a condition's right
 * operand into physical SQL text. Rewriting the operand picks quoting, IN-list splitting, date
 * conversion or a date_group wrapper. The choice depends on the left dictionary item's type and on
 * the RetrieverConfig looked up by the query's product id. The FROM and WHERE lists are read
 * through singleQueryIteratorFactory with " FROM " or " WHERE " as the key.
 */
package com.sydalia.api.retriever.translation.pw;

import com.sydalia.api.retriever.RetrieverConfig;
import com.sydalia.api.retriever.RetrieverConfigurationsCache;
import com.sydalia.api.retriever.query.ConditionInfo;
import com.sydalia.api.retriever.query.FromInfo;
import com.sydalia.api.retriever.query.OperandInfo;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.SingleQueryInfo;
import com.sydalia.api.retriever.translation.dictionary.pw.PWDictionaryItem;
import com.sydalia.api.retriever.utils.Utils;
import com.sydalia.api.sharedutil.utilities.StringUtil;

import java.util.Iterator;

public class PWTranslationUtils {

	// Adds Dimension table to FROM clause
	// And join condition to WHERE clause
	public static void addDimTable(SingleQueryInfo fromSingleQuery, 
			SingleQueryInfo whereSingleQuery, String dimTable, PWDictionaryItem pwDictItem) {
		FromInfo from = new FromInfo();
		from.setSourceName(dimTable, 0);
		from.setQueryName(dimTable);
		fromSingleQuery.addItemToFrom(from);
		
		ConditionInfo where = new ConditionInfo();
		where = buildCondition(pwDictItem.getDimJoinLeft(),	pwDictItem.getDimJoinRight(), null);
		whereSingleQuery.addCondToWhere(where);
		
	}
	
	public static void addFilterCondition(QueryInfo query, 
			SingleQueryInfo whereSingleQuery, String dimTable, PWDictionaryItem pwDictItem) {
		ConditionInfo where = new ConditionInfo();
		RetrieverConfig retrieverConfig = RetrieverConfigurationsCache.getRetrieverConfig(query.getProductId());
		String filterValue = retrieverConfig.getFilterValue();
		
		where = buildCondition(dimTable + "." + pwDictItem.getPhysicalName(query.getParams()), 
				"'" + filterValue + "'", "<>");
		whereSingleQuery.addCondToWhere(where);

		
	}
	
	// Builds a condition from the left and right physical names
	private static ConditionInfo buildCondition(String left, String right, String oper) {
		ConditionInfo condition = new ConditionInfo();
		OperandInfo operand = new OperandInfo();
		// Build left operand
		operand.setPhyName(left);
		condition.setLeftOperand(operand);
		
		// Build right operand
		operand = new OperandInfo();
		operand.setPhyName(right);
		condition.setRightOperand(operand);
		
		if (oper != null)
			condition.setOperation(oper);
		
		return condition;
	}

	public static boolean tableAppearsInFrom(SingleQueryInfo singleQuery, String table) {
		boolean rc = false;

		// Every FROM entry is scanned and the match ignores case; rc only ever changes from false
		// to true.
		Iterator<?> iter = singleQuery.singleQueryIteratorFactory(" FROM ");
		while (iter.hasNext()) {
			FromInfo from = (FromInfo) iter.next();
			if (from.getSourceName().equalsIgnoreCase(table))
				rc = true;
		}
		return rc;
	}
	
	/**
	 * Unknown type codes leave any dbType already on the operand untouched.
	 */
	private static void setRightOperandDbType(OperandInfo rightOperand, char leftDictItemType) {
		String rightOperandDbType = null;
		switch (leftDictItemType) {
		case 'S':
			rightOperandDbType = "VARCHAR";
			break;
		case 'I':
			rightOperandDbType = "DECIMAL";
			break;
		case 'F':
			rightOperandDbType = "FLOAT";
			break;
		case 'D':
			rightOperandDbType = "TIMESTAMP";
			break;
		}
		if (rightOperandDbType != null) 
			rightOperand.setDbType(rightOperandDbType);
	}
	
	
	public static void adjustRightOperand(QueryInfo query, SingleQueryInfo singleQuery, 
			PWDictionaryItem pwLeftDictItem, ConditionInfo condition, boolean reverse) {
		StringBuffer rightNameSbf = new StringBuffer();
		
		boolean addApostrophes = false;
		boolean addToDate = false;
		boolean isIn = false;
		boolean isLike = false;
		
		RetrieverConfig retrieverConfig = RetrieverConfigurationsCache.getRetrieverConfig(query.getProductId());
		String operation = condition.getOperation();
		OperandInfo leftOperand = condition.getLeftOperand(); 
		OperandInfo rightOperand = condition.getRightOperand();
		
		// Without a dictionary item both flags stay false, so the logical name is copied as is,
		// though IN still adds parentheses.
		if (pwLeftDictItem != null) {
			char leftDictItemType = pwLeftDictItem.getType();
			// dbType of right operand might be already set
			if (rightOperand.isConstant() && condition.requiresRightOperand()) {
				setRightOperandDbType(rightOperand, leftDictItemType);
			
			}
				
			String rightOperandDbType = rightOperand.getDbType();
			if (rightOperandDbType != null) {
				addApostrophes = rightOperandDbType.equals("VARCHAR");
				addToDate = rightOperandDbType.equals("TIMESTAMP");
			} else {
				addApostrophes = false;
				addToDate = false;
			}
		} // else -- other cases will stay false
		
		isIn = operation.equalsIgnoreCase("in") || operation.equalsIgnoreCase("not in");
		isLike = operation.equalsIgnoreCase("like") || operation.equalsIgnoreCase("not like");
		boolean ignoreCommas = retrieverConfig.isIgnoreCommas();
		String logName = rightOperand.getLogName();
		if (addApostrophes) {
			if (!isIn && !isLike) {
				rightNameSbf.append("'").append(Utils.strForDB(logName)).append("'");
			} else {
				// A comma at index 0 is not treated as a separator, since indexOf must be greater
				// than 0.
				if (logName.indexOf(",") > 0) 
				{
					int index = logName.indexOf(",");
					int prevIndex = 0;
					while (index > 0) {
						
						// Example, with ignoreCommas on and "(" and ")" as bounds: "a,b(c,d)". The
						// comma at 1 is at level 0, giving 'a',. The comma at 5 is inside the
						// parentheses and is skipped. The tail then gives 'b(c,d)', so IN turns
						// the result into ('a','b(c,d)').
						if (!ignoreCommas || shouldSeparateComma(logName, index, retrieverConfig)) {
							rightNameSbf.append("'").append(
									Utils.strForDB(logName.substring(prevIndex, index))).append("',");
							prevIndex = index + 1;
						}
						
						index = logName.indexOf(",", index + 1);
						// The last segment, from prevIndex to the end, is appended once no further
						// comma exists.
						if (index < 0) 
							rightNameSbf.append("'").append(
									Utils.strForDB(logName.substring(prevIndex, logName.length()))).append("'");	
					}
				}
				else {
					rightNameSbf.append("'").append(Utils.strForDB(logName)).append("'");
				}
			}	
		} else {
			if (addToDate) {
				String dateStr = logName;
				// Only simple operands go through adjustDateValue before conversion with
				// dateToPres.
				if (rightOperand.isSimple()) {
					dateStr = Utils.adjustDateValue(dateStr);
				}
				rightNameSbf = new StringBuffer(Utils.dateToPres(dateStr));
				String dateExp = buildDateGroupExpression(query, leftOperand.getLogName(), 
						rightNameSbf.toString(), leftOperand.getSource(), singleQuery, false, reverse);
				// When date grouping applies, the converted date is replaced by the date_group
				// expression; reverse only swaps the order of the two levels.
				if (dateExp != null) 
					rightNameSbf = new StringBuffer(dateExp);
			} else {
				rightNameSbf = new StringBuffer(logName); 
			}
		}
		if (isIn) 
			rightNameSbf = new StringBuffer("(").append(rightNameSbf).append(")");
		
		// Replace wild cards in LIKE operands
		String rightOperandStr = rightNameSbf.toString();
		// Replacements run on the whole finished string, including quotes and parentheses.
		if (isLike && retrieverConfig.shouldReplaceWildCards()) 
			rightOperandStr = StringUtil.replace(rightOperandStr, retrieverConfig.getOperandReplacements());
		rightOperand.setPhyName(rightOperandStr);
	}
	
	public static void appendWhere(SingleQueryInfo toSingleQuery, SingleQueryInfo fromSingleQuery) {
		Iterator<?> iter = fromSingleQuery.singleQueryIteratorFactory(" WHERE ");
		while (iter.hasNext()) {
			ConditionInfo where = (ConditionInfo)iter.next();
			toSingleQuery.addCondToWhere(where);
		}
	}
	
	/**
	 * Returns null unless grouping is enabled, logName is the configured timeframe field,
	 * sourceName is in FROM, and both summary levels are nonzero and not 6. Example with
	 * smallerSummeryLevelCheck false: query level 2 and table level 4 give 2 < 4, so the result is
	 * date_group(physName, table level, query level).
	 */
	public static String buildDateGroupExpression(QueryInfo query, String logName, 
			String physName, String sourceName, SingleQueryInfo singleQuery, 
			boolean smallerSummeryLevelCheck, boolean reverse) {
		String rc = null;
		RetrieverConfig retrieverConfig = RetrieverConfigurationsCache.getRetrieverConfig(query.getProductId()); 
		if (!retrieverConfig.isNeedsDateGrouping())
			return null;
		
		String dateName = retrieverConfig.getTimeframeField();
		if (logName.equalsIgnoreCase(dateName)) {
			FromInfo table = singleQuery.getFromItem(sourceName);
			if (table != null) {
				int queryType = query.getSummaryLevelType();
				int tableType = table.getSummaryLevelType();

				if (queryType != 0
						&& tableType != 0
						&& queryType != 6
						&& tableType != 6) {
					
					if ((smallerSummeryLevelCheck && queryType > tableType) ||
							(!smallerSummeryLevelCheck && queryType < tableType) ) {
						if (reverse) {
							// date_group(physName, QUERY_SL, TABLE_SL)
							rc = "{pss date_group(" + physName + "," + 
								query.getSummaryLevelStr() + "," + Utils.summeryLevelNumToString(tableType) + ")}";
						} else {
							rc = "{pss date_group(" + physName + "," + 
								Utils.summeryLevelNumToString(tableType)	+ "," + query.getSummaryLevelStr() + ")}";
						}
					}
				}
			}
		}
		return rc;
	}
		
	/**
	 * Counts start characters before the comma minus end characters before it. A net level of zero
	 * means the comma lies outside every bracketed group and should split the list.
	 */
	private static boolean shouldSeparateComma(String clause, int commaIndex, RetrieverConfig retrieverConfig) {

		int level = 0;
		String startChar = retrieverConfig.getIgnoreCommasStartChar();
		int startCharIndex = clause.indexOf(startChar);
		while ((startCharIndex >= 0) && (startCharIndex < commaIndex)) {
			level ++;
			startCharIndex = clause.indexOf(startChar, startCharIndex + 1);
		}
		String endChar = retrieverConfig.getIgnoreCommasEndChar();
		int endCharIndex = clause.indexOf(endChar);
		while ((endCharIndex > 0) && (endCharIndex < commaIndex)) {
			level --;
			endCharIndex = clause.indexOf(endChar, endCharIndex + 1);
		}
		if (level == 0)
			return true;
		else
			return false;
	}

}
