package com.sydalia.javaperf.util.sql;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.StringUtilities;

import java.util.Iterator;
import java.util.List;

/**
 * Helper class for doing SQL things.
 * 
 */
public class SQLHelper 
{
   /**
    * Logger used for this class.
    */
   private static final Trace trace = Trace.getInstance( SQLHelper.class );

   /**
    * Constant that stores the placeholder in an in clause of an sql statement
    */
   private static final String RESOURCE_IN_CLAUSE = "IN ?";
   
   /**
    * Length of the resource in clause
    */
   private static final int RESOURCE_IN_CLAUSE_LENGTH = RESOURCE_IN_CLAUSE.length();
   
   /** Constant indicating the opening an SQL IN clause */
   private static final String IN_CLAUSE_OPENING = " IN (";
   
   /** Constant indicating the closing of an SQL IN clause */
   private static final String IN_CLAUSE_CLOSING = ") ";

   /**
    * This method adds a SQL in clause to the sql given, right before
    * an order by or group by cause if there is one.  It does *NOT* change
    * the semantics of the sql, only inserts it into the sql passed in.  
    * If you give it an "order by" or "group by" as well as a "where" clause,
    * the "IN" clause will be added right before the "order by" or "group
    * by" clause.
    * 
    * @param sql The SQL to alter by the addition of an "IN" clause.
    * @param columnForInClause The name of the column (with preceeding table
    * alias if needed) that is needed in this clause.
    * @param inList A List of Strings or Numbers that will be used in the clause
    *
    */
   public static String addSQLInClause(String sql, String columnForInClause,
         List inList)
   {
      // A null sql is the only input that returns null.
      if (sql == null)
      {
         trace.log(TraceLevel.WARNING,
               "addSQLInClause called with a null sql; returning null");
         return null;
      }
      // With no values the sql is returned unchanged rather than producing an empty "IN ()".
      if (inList == null || inList.size() == 0)
      {
         trace.log(TraceLevel.WARNING,
               "addSQLInClause called with a null or empty inList, "
                     + "returning original sql");
         return sql;
      }

      if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
         trace.log(TraceLevel.DEBUG, "Figuring out where to split sql stmt: " + sql);
      StringBuffer result = new StringBuffer();
      
      // Default: no trailing sql after the IN clause.  (See below).
      String sql2 = "";
      
      // Searches a lowercase copy, so indexes found in it are used to split the original sql at
      // the same positions.
      String lowercaseSql = StringUtilities.lower(sql);
      int orderByIndex = lowercaseSql.lastIndexOf("order by");
      int groupByIndex = lowercaseSql.lastIndexOf("group by");
      
      int i = -1;
      // Try to figure out whether there was an "order by" or a "group by"
      // (or maybe even both?) and split sql around that
      if (orderByIndex < 0 && groupByIndex < 0)
      {
         if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
            trace.log(TraceLevel.DEBUG, "No order by or group by found, "
               + "just append IN clause to end of existing SQL...");
         result.append(sql);
      }
      else
      {
      // When both clauses are present the earlier one wins, so the IN condition lands before the
      // GROUP BY. For example, "... where x=1 group by a order by b" splits before "group by".
      if (orderByIndex >= 0 && groupByIndex >= 0)
         i = Math.min(orderByIndex, groupByIndex);
      else
         i = Math.max(orderByIndex, groupByIndex);

      if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
         trace.log(TraceLevel.DEBUG, "Splitting sql at index " + i);
      
         String sql1 = sql.substring(0, i);
         sql2 = sql.substring(i);
         result.append(sql1);
      
         if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
         {
            trace.log(TraceLevel.DEBUG, "Split sql into sql1: " + sql1);
            trace.log(TraceLevel.DEBUG, "Split sql into sql2: " + sql2);
         }
      }
      if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
         trace.log(TraceLevel.DEBUG, "Building IN clause, column = " + 
            columnForInClause + ", list = " + buildInList(inList) );
      // Always prefixes " AND ", so the sql must already have a WHERE clause. The closing ") "
      // keeps a space before the trailing ORDER BY or GROUP BY.
      result.append(" AND ");
      result.append(columnForInClause);
      result.append(IN_CLAUSE_OPENING);
      result.append(buildInList(inList));
      result.append(IN_CLAUSE_CLOSING);
      
      if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
         trace.log(TraceLevel.DEBUG, "IN clause added, appending tailingSql: " 
            + sql2);
      result.append(sql2);
      
      if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
         trace.log(TraceLevel.DEBUG, "Returning new SQL: " + result.toString());
      return result.toString();
   }

   /**
    * Method takes a List and builds an in list based upon the entity in the
    * list.  If it is a string, then single quotes are put around the item.
    * If it is a number, then no quotes are put around it.  If neither a
    * string or number, the toString method is called on the object and
    * quotes are put around the item.
    * 
    */
   private static String buildInList(List inList)
   {
      StringBuffer result = new StringBuffer();
      // If the list is not null
      if (inList != null)
      {
         // Get the iterator
         Iterator iter = inList.iterator();
         // loop
         while (iter.hasNext())
         {
            // Get the object
            Object next = iter.next();
            // If the object is an instance of a number, don't put quotes
            // around it
            if (next instanceof Number)
            {
               // Numbers go in unquoted using toString. Any other object is quoted with each
               // single quote doubled, so O'Brien becomes 'O''Brien'.
               result.append(next.toString());
            }
            else
            {
               // Surround by single quotes, doubling embedded quotes so the
               // value stays a single literal
               result.append("'");
               result.append(next.toString().replace("'", "''"));
               result.append("'");
            }
            // Make sure to append the comma if there is something after this
            if (iter.hasNext())
            {
               result.append(", ");
            }
         }
      }
      return result.toString();
   }
   
   /**
    * Helper method for dealing with a query resource that has an sql which has
    * an IN ? clause.
    *
    * If the original query used the question mark approach to represent the
    * elements of the in clause then this method should be called to adjust the
    * query resource, the resulting (adjusted) sql is returned.
    *
    * For example:
    * <ol>
    * <li>
    * If there is a query resource:<br>
    * <blockquote><code>
    *   select name, owner, status from appVersion where appName in ?
    * </code></blockquote>
    * and you know that you have four elements in the IN clause, you could use
    * the following code to substitute out the question mark for the correct
    * number of entries:
    *
    * <blockquote><code>
    * String origSQL = "select name, owner, status from appVersion where appName in ?"; <br>
    * int elements = 4; <br>
    * String replacement = "?"; <br>
    * String newSQL = SQLHelper.adjustInClause(origSQL, elements, replacement);
    * </code></blockquote>
    * The resulting new SQL then contains:
    * <blockquote><code>
    * select name, owner, status from appVersion where appName IN (?,?,?,?)
    * </code></blockquote>
    * which can then be properly prepared for execution.
    * </li>
    * <li>
    * The replacement does not have to be a question mark; any other marker,
    * such as &#64;IN_LIST_DOUBLE&#64;, can be passed as the 3rd parameter and
    * is repeated once per element instead.
    * </li>
    * </ol>
    * 
    * 
    * @param originalSql The query resource (sql) in its original state. See
    *                    examples above.
    * @param inClauseSize The number of elements (parameters) in the in clause
    * @param replacement The string to replace the question mark (?) with
    * @return sql of the query resource if successfully or the same as the
    *         originalSql if the resource being adjusted does not contain an
    *         in clause (question mark (?) symbol) or if the size of the
    *         in clause passed in is an invalid number
    */
   public static String adjustInClause(String originalSql, int inClauseSize, String replacement)
   {
      // Zero or negative sizes return the sql unchanged, since "IN ()" would be invalid.
      if (inClauseSize <= 0)
      {
         String errorMsg = "No (0) parameters for the query IN clause";
         trace.log(TraceLevel.ERROR, errorMsg);
         trace.log(TraceLevel.ERROR, "The query resource is: " + originalSql);
         return originalSql;
      }
      // Find the "IN ?" placeholder
      int inClauseStartIndex = originalSql.toUpperCase().indexOf(RESOURCE_IN_CLAUSE);
      // Check to make sure that it was found correctly
      if (inClauseStartIndex < 0)
      {
         String errorMsg = "Query resource does not contain IN clause....";
         trace.log(TraceLevel.ERROR, errorMsg);
         trace.log(TraceLevel.ERROR, "The query resource is: " + originalSql);
         return originalSql;
      }
      // Take out the question mark (?) part and separate the beginning and the
      // end parts of the string
      String sqlBeginning = originalSql.substring(0, inClauseStartIndex - 1);
      // For "where a in ? and b=1" with size 3 and "?", the result is "where a IN (?,?,?)  and
      // b=1".
      String sqlEnding = originalSql.substring(inClauseStartIndex + RESOURCE_IN_CLAUSE_LENGTH);
      StringBuffer adjustedSqlSbf = new StringBuffer(sqlBeginning);
      adjustedSqlSbf.append(" IN (");
      // Add the elements in the in clause, separated by commas
      boolean firstTimeIndic = true;
      for (int i = 0; i < inClauseSize; i++)
      {
         if (firstTimeIndic)
         {
            adjustedSqlSbf.append(replacement);
            firstTimeIndic = false;
         }
         else
         {
            adjustedSqlSbf.append("," + replacement);
         }
      }

      // Add the rest of the query resource
      adjustedSqlSbf.append(") ").append(sqlEnding);

      String adjustedSql = adjustedSqlSbf.toString();

      // Add some trace statements
      trace.log(TraceLevel.DEBUG, "adjustInClause() results");
      trace.log(TraceLevel.DEBUG, "------------------------");
      trace.log(TraceLevel.DEBUG, "The original query resource is: " + originalSql);
      trace.log(TraceLevel.DEBUG, "The adjusted query resource is: " + adjustedSql);

      return adjustedSql;
   }
}
