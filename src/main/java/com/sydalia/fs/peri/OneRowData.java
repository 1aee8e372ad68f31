package com.sydalia.fs.peri;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Abstracts a single result row from a query. Can be used for retrieving objects, initializing constant records,
 * and for completing partial missing records with constant values or values from the previous/next record.
 */
class OneRowData
{
   private Object[] data;
   private boolean  fromResultSet;
   
   OneRowData(int size)
   {
      data = new Object[size];
      fromResultSet = false;
   }
   
   boolean isFromResultSet()
   {
      return fromResultSet;
   }
   
  /**
    * Replace all objects in this.data, starting from result.get(resIdx) up to resIdx+data.length.
    */
   void set(int resIdx, ResultSet result, ResultSetMetaData meta) throws SQLException
   {
      int dataIdx = 0;
      // Reads data.length consecutive columns starting at resIdx, e.g. resIdx 2 and length 5 read
      // columns 2..6.
      while (dataIdx < data.length)
      {
         Object obj = PerformanceRetriever.getObject(result, resIdx, meta);
         // Longs are stored as Double so numeric fields match the Double defaults used for
         // completion.
         if (obj instanceof Long)
            data[dataIdx] = new Double(((Long)obj).doubleValue());
         else
            data[dataIdx] = obj;
         
         dataIdx++;
         resIdx++;
      }
      // Marks the row as real data, as opposed to one built by completion.
      fromResultSet = true;
   }
   
   /**
    * Constructor support for filling a single field in this.data, such as {'NA', 0d, 0d, 0d}.
    */
   void set(int indx, Object obj)
   {
      data[indx] = obj;
   }
   
   /**
    * For completing a value in another row with data from within this row.
    */
   Object get(int indx)
   {
      return data[indx];
   }
   
   /**
    * For copying the row, such as when empty values are not expected but if they are -- the previous row's
    * values are used instead.
    */
   Object[] get()
   {
      // Returns the internal array itself; changes through it change this row.
      return data;
   }
   
}
