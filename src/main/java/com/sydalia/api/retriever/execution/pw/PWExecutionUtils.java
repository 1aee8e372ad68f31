package com.sydalia.api.retriever.execution.pw;

import com.sydalia.api.retriever.query.OperandInfo;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.ReqInfo;
import com.sydalia.api.retriever.query.SingleQueryInfo;
import com.sydalia.shared.retriever.BindVariable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * <code>PWExecutionUtils</code> contains static utility functions that are used by <code>MainExecuter</code>.
 */
public class PWExecutionUtils {
    private static final String NO_SQL_FOR_QUERY = "No SQL statement is available";

    /**
     * Crate a new bind vairable and add it to a SingleQuery's bind variables list.
     * 
     * @param singleQuery the single query.
     * @param operand the new operand or expression to bind.
     */
    static void addBindVariable(SingleQueryInfo singleQuery, OperandInfo operand) {
        // Increase the binding variable running index
        int varId = singleQuery.getBindVarablesNumber() + 1;

        String dbType = operand.getDbType();
        String value = getOperandValue(operand, dbType);

        // Quotes are stripped only for VARCHAR; the bound value must not carry its SQL literal
        // quotes, e.g. 'abc' binds as abc.
        if (dbType.equals("VARCHAR")) {
            value = handleApostrophsRemoval(value);
        }

        BindVariable bindVariable = new BindVariable(varId, value, dbType);
        singleQuery.addBindVariable(bindVariable);
    }

    /**
     * Create a bind variable for each member of a list value and add them to a SingleQuery's bind variables list.
     * 
     * @param singleQuery the single query.
     * @param operand the new operand or expression to bind.
     * @return the list of placeholders for the query, or the operand's value if it is not a list.
     */
    static String addListOfBindVariables(SingleQueryInfo singleQuery, OperandInfo operand) {
        String dbType = operand.getDbType();
        String value = getOperandValue(operand, dbType);

        // Only a value wrapped in parentheses is treated as a list; anything else is returned
        // unchanged and no bind variable is added.
        if (value.startsWith("(") && value.endsWith(")")) {
            // Trim the parentheses
            value = value.substring(1, value.length() - 1);
            StringBuffer bindVarsListValueForQuerySbf = new StringBuffer("(");
            // Members are split on every comma, so a quoted member that itself contains a comma
            // becomes two bind variables.
            StringTokenizer listMembersTokenizer = new StringTokenizer(value, ",");

            while (listMembersTokenizer.hasMoreTokens()) {
                String currentValueStr = listMembersTokenizer.nextToken();

                // One placeholder per member, e.g. "('a','b')" yields "(?,?)" plus two bind
                // variables a and b.
                bindVarsListValueForQuerySbf.append("?").append(",");

                if (dbType.equals("VARCHAR")) {
                    currentValueStr = handleApostrophsRemoval(currentValueStr);
                }
                // Generate a new bind variable
                BindVariable bindVariable = new BindVariable(singleQuery.getBindVarablesNumber() + 1, currentValueStr, dbType);
                singleQuery.addBindVariable(bindVariable);

            } // next member

            // Remove last comma
            if (bindVarsListValueForQuerySbf.toString().endsWith(",")) {
                bindVarsListValueForQuerySbf.deleteCharAt(bindVarsListValueForQuerySbf.length() - 1);
            }

            bindVarsListValueForQuerySbf.append(")");
            return bindVarsListValueForQuerySbf.toString();
        } // endif - list case

        // Not a list case
        return value;
    }

    /**
     * Check if the operand and the operand value implies that a binding variable need to be used in the query
     * 
     * @param operand the operand
     * @param operandValue the operand value
     * @param useBindVariables specifies if we use binding variables in general
     * @return true if the operand value uses a bind variable
     */
    static boolean isBindVariableCase(OperandInfo operand, String operandValue, boolean useBindVariables) {
        // A null value never binds; the literal "NULL" is also kept inline so it stays an SQL NULL
        // rather than a bound string.
        if (operandValue == null) {
            return false;
        }
        return (useBindVariables && operand.isSimple() && operand.isConstant() && !operandValue.equals("NULL"));
    }

    /**
     * a help method to phrase the ReqInfo object that log the SQL for each query.
     * 
     * @param request the ReqInfo Object.
     * @return an object array of the all sqls for this ReqInfo object.
     */
    static Object[] prepareRequestSqlsLogArray(ReqInfo request) {
        ArrayList<String> logLines = new ArrayList<String>();

        logLines.add("The request queries are follows");

        // Queries are numbered from 0 in the log, in iterator order.
        Iterator<?> queriesIterator = request.getAllQueriesIterator();
        int queryCounter = 0;

        while (queriesIterator.hasNext()) {
            QueryInfo query = (QueryInfo) queriesIterator.next();
            String querySqlStatement = query.getstrDataSourceFinalString();

            if (querySqlStatement == null) {
                querySqlStatement = NO_SQL_FOR_QUERY;
            }
            logLines.add("Query " + queryCounter + "\n" + querySqlStatement);
            queryCounter++;
        } // end while - on all queries

        return logLines.toArray();
    }

    /**
     * Check from the operand if the condition is according the <code>LEFT OUTER JOIN</code> criteria.
     * 
     * @param operation the operand to be comperd.
     * @return <code>true</code> if that's a left outer join operand, <code>false</code> otherwise.
     */
    public static boolean isLeftOuterJoinOperation(String operation) {
        return isOuterJoinOperation(operation, true);
    }

    /**
     * Check from the operand if the condition is according the <code>RIGHT OUTER JOIN</code> criteria.
     * 
     * @param operation the operand to be comperd.
     * @return <code>true</code> if that's a right outer join operand, <code>false</code> otherwise.
     */
    public static boolean isRightOuterJoinOperation(String operation) {
        return isOuterJoinOperation(operation, false);
    }

    /**
     * Left joins carry "(+)" as a prefix, right joins as a suffix; null is never an outer join.
     */
    private static boolean isOuterJoinOperation(String operation, boolean leftOrRight) {
        if (operation != null) {
            if ((leftOrRight && operation.startsWith("(+)")) || (!leftOrRight && operation.endsWith("(+)"))) {
                return true;
            } // endif - indicator for outer join
        } // endif - condition ok

        return false;
    }

    /**
     * Check from the operand a condition statement without the <code>OUTER JOIN</code> indication.
     * 
     * @param operation the operand to be comperd.
     * @return the condition without the <code>OUTER JOIN</code> indication.
     */
    static String getOuterJoinCondition(String operation) {
        // Expects a non-null operation; a null here throws NullPointerException.
        String outerJoinCondition = new StringBuffer(operation).toString();
        int length = outerJoinCondition.length();

        // Strips the three-character "(+)" marker, e.g. "(+)eq" becomes "=" and "gt(+)" becomes
        // ">". Without a marker the text is returned untranslated.
        if (outerJoinCondition.startsWith("(+)")) {
            outerJoinCondition = translateOperation(outerJoinCondition.substring(3, length));
        } else if (outerJoinCondition.endsWith("(+)")) {
            outerJoinCondition = translateOperation(outerJoinCondition.substring(0, length - 3));
        }

        return outerJoinCondition;
    }

    /**
     * Translate a given operation to a valid SQL statement.
     * 
     * @param operation the operation to be translated.
     * @return the translated operation.
     */
    public static String translateOperation(String operation) {
        // Matching is case-insensitive; unknown operations pass through unchanged, so raw SQL
        // operators also work.
        String translatedOperation = operation;

        // equal
        if ((operation.compareToIgnoreCase("eq") == 0) || (operation.compareToIgnoreCase("=") == 0)) {
            translatedOperation = "=";
        }
        // not equal
        else if ((operation.compareToIgnoreCase("neq") == 0) || (operation.compareToIgnoreCase("<>") == 0)) {
            translatedOperation = "<>";
        }
        // greater
        else if ((operation.compareToIgnoreCase("gt") == 0) || (operation.compareToIgnoreCase(">") == 0)) {
            translatedOperation = ">";
        }
        // greater or equal
        else if ((operation.compareToIgnoreCase("ge") == 0) || (operation.compareToIgnoreCase(">=") == 0)) {
            translatedOperation = ">=";
        }
        // lower
        else if ((operation.compareToIgnoreCase("lt") == 0) || (operation.compareToIgnoreCase("<") == 0)) {
            translatedOperation = "<";
        }
        // lower and equal
        else if ((operation.compareToIgnoreCase("le") == 0) || (operation.compareToIgnoreCase("<=") == 0)) {
            translatedOperation = "<=";
        }
        // like
        else if ((operation.compareToIgnoreCase("lk") == 0) || (operation.compareToIgnoreCase("like") == 0)) {
            translatedOperation = "like";
        }
        // not like
        else if ((operation.compareToIgnoreCase("nlk") == 0) || (operation.compareToIgnoreCase("not like") == 0)) {
            translatedOperation = "not like";
        }
        // in
        else if ((operation.compareToIgnoreCase("in") == 0) || (operation.compareToIgnoreCase("in") == 0)) {
            translatedOperation = "in";
        }
        // not in
        else if ((operation.compareToIgnoreCase("nin") == 0) || (operation.compareToIgnoreCase("not in") == 0)) {
            translatedOperation = "not in";
        }

        return translatedOperation;
    }

    /**
     * Check if the given operation is related to a operand's value which is a list of more than one value.
     * 
     * @param operation the operation to check.
     * @return <code>true</code> if the operation may include an operand's value which is a list of more than one value.
     */
    public static boolean isOperandListValue(String operation) {
        // Only the short codes count; "not in" spelled out returns false here.
        if (operation.equalsIgnoreCase("in")) {
            return true;
        }
        if (operation.equalsIgnoreCase("nin")) {
            return true;
        }

        return false;
    }

    /**
     * Get the operand value according to its type. For now the value can be the <code>physical</code> name or the
     * <code>logical</code> name. The last case is true for <code>timestamps</code>.
     * 
     * @param operand the operand from which the value will be taken.
     * @param dbType the value's data type.
     * @return the operand's value.
     */
    private static String getOperandValue(OperandInfo operand, String dbType) {
        String value;
        // Timestamps use the logical name, all other types the full physical name.
        if (dbType.equals("TIMESTAMP")) {
            value = operand.getLogName();
        } else {
            value = operand.getFullPhysicalName();
        }
        return value;
    }

    private static String handleApostrophsRemoval(String str) {
        String resultStr = str;
        // Removes only one matching pair of outer quotes; a lone quote is left as is.
        if (str.length() > 1 && str.startsWith("'") && str.endsWith("'")) {
            resultStr = str.substring(1, str.length() - 1);
        }
        return resultStr;
    }
}
