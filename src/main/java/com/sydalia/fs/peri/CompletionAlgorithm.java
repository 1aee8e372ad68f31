package com.sydalia.fs.peri;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This class is used by the PerformanceRetriever to build and execute a 'completion algorithm'.
 * For every query in the query list, the client can set which fields in the record will be completed
 * and in what way (the different add* methods). For example, if query I returns fields 1..5
 * and query II returns fields 2..6 and the user wants to create a single result for I and II which
 * has data for fields 1..6, it can use addPrev(2, 1, 1, value). This will tell PerformanceRetriever that
 * each result row that is returned for II must be completed with field 1 that was previously returned
 * for I. The same applies when query I has more rows than query II. The last value will be used to
 * complete all the extra rows.
 */
class CompletionAlgorithm
{
   // Possible algorithms (can only be one per field)
   static final int CONSTANT = 0;
   static final int PREVIOUS = 1;
   static final int NEXT     = 2;

   // completionData contains the constant or 'last seen' value per query, per field. 
   // If that value should be used or not is stored in algIndicator.
   Object   [][] completionData;
   int      [][] algIndicator;
   
   /**
    * Constructor.
    * @param meta The meta-data for the queries
    * @param startIdx 1 for completing all the fields in the result-set, 2 for skipping the first column.
    * @exception SQLException
    */
   CompletionAlgorithm(ResultSetMetaData[] meta, int startIdx) throws SQLException
   {
      // One template row and one indicator row per query, indexed by query number minus one.
      completionData = new Object[meta.length][];
      algIndicator   = new int[meta.length][];
      
      for (int i = 0 ; i < meta.length ; i++)
      {
         // Create a data row with initial values -- different for each type.
         completionData[i] = new Object[meta[i].getColumnCount()-startIdx+1];
         algIndicator[i]   = new int[meta[i].getColumnCount()-startIdx+1];
         
         for (int j = 0 ; j < completionData[i].length ; j++)
         {
            // Result-set columns are 1-based, so entry j maps to column startIdx+j.
            int type = meta[i].getColumnType(startIdx+j);
            // Text columns default to "" and all other types to 0.0, so untouched fields complete
            // as empty or zero.
            if (type ==  Types.VARCHAR || type == Types.CHAR)
               completionData[i][j] = "";
            else
               completionData[i][j] = new Double(0);
            
            algIndicator[i][j] = CONSTANT;
         }
      }
   }
   
   /**
    * Add a constant value to be completed for [startField..endField] when it's missing in query
    * queryNum. These values will be used for all the rows.
    * @param queryNum The query that needs completion.
    * @param startField Leftmost field to complete.
    * @param endField Rightmost field to complete.
    * @param value Value for that field in queryNum.
    */
   void addConst(int queryNum, int startField, int endField, Object value)
   {
      // Fields are 1-based and inclusive: addConst(1, 2, 3, v) sets entries 1 and 2. The indicator
      // stays CONSTANT.
      for (int i = startField-1 ; i < endField ; i++)
         completionData[queryNum-1][i] = value;
   }

   /**
    * Set the completion data value for queryNum and [startField..endField]. Query numbers start from 1.
    * The value will be used for completion when needed in the meantime, when the next value in the same
    * result-set for (queryNum,startField,endField) is reached.
    * @param queryNum The query that needs completion.
    * @param startField Leftmost field to complete.
    * @param endField Rightmost field to complete.
    * @param value The value to copy into [startField..endField] columns if it's needed, for the next rows.
    */
   void addPrev(int queryNum, int startField, int endField, Object value)
   {
      for (int i = startField-1 ; i < endField ; i++)
      {
         // The value is the fallback used while no neighbouring row exists; the PREVIOUS flag
         // makes real previous rows win when present.
         completionData[queryNum-1][i] = value;
         algIndicator[queryNum-1][i] = PREVIOUS;
      }
   }

   /**
    * Same as addPrev(), only the next row's value is used for completion when it exists. 
    */
   void addNext(int queryNum, int startField, int endField, Object value)
   {
      for (int i = startField-1 ; i < endField ; i++)
      {
         completionData[queryNum-1][i] = value;
         algIndicator[queryNum-1][i] = NEXT;
      }
   }
   
   /**
    * Complete a missing value for a query and return a single row that contains a previous or next 
    * query value for the same column, or a constant value.
    * @param queryNum The result-set that needs completion.
    * @param prev The data from the previous execution.
    * @param next The data from the next execution.
    */
   OneRowData completeData(int queryNum, OneRowData prev, OneRowData next)
   {
      // queryNum is 1-based.
      Object[] template = completionData[queryNum-1];
      int[]    algInd   = algIndicator[queryNum-1];
      
      OneRowData dest = new OneRowData(template.length);
      
      for (int i = 0 ; i < template.length ; i++)
      {
         // PREVIOUS with no previous row, and NEXT with neither row, fall back to the stored
         // template value.
         if (algInd[i] == PREVIOUS && prev != null)
            dest.set(i, prev.get(i));
         else if (algInd[i] == NEXT && next != null)
            dest.set(i, next.get(i));
         
         // No next row: fall back to the previous one.
         else if (algInd[i] == NEXT && prev != null)
            dest.set(i, prev.get(i));
         
         else
            dest.set(i, template[i]);
      }
      
      return dest;
   }
}
