package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * <p>Title: KeepSortFormater.java</p>
 * <p>Description: This response-formater makes sure that all the rows
 * in each category will appear together:
 * <ul>
 *    <li>The number of grouping columns is taken from the request query type.</li>
 *    <li>The leading grouping columns are used to create a key for each category.</li>
 *    <li>All the categories are kept in the received sort order.</li>
 *    <li>The only changes are to keep each category together.</li>
 * </ul>
 * </p>
 */

public class KeepSortFormater extends BasicResponseFormater {
   /**
    * Runs the base formatting first, then regroups rows so every category is contiguous, in the
    * order each category first appears.
    */
   public void format() throws InsightException {
      super.format();

      //check the request to find number of grouping columns:
      String queryType = context.guiQuery.getQueryType();
      // The group count is the digits from index 10 up to the next '-' in the query type; a
      // missing '-' or non-numeric text throws here.
      int numCols = Integer.parseInt( queryType.substring( 10, queryType.indexOf( '-', 10 ) ) );

      //create the new rows list
      List sortedRows = new ArrayList();

      //get PW rows and handle them one by one:
      List rows = context.pwResponse.getChildren( "row" );
      // Each pass takes the first remaining row as a category head and pulls all later rows with
      // the same key, so the work is quadratic in row count.
      while ( rows.size() > 0 ) {
         //create a unique special key for current row and add it to list
         Element rowElm = (Element)rows.get(0);
         rows.remove( 0 );
         sortedRows.add( rowElm );
         String rowKey = getRowKey( rowElm, numCols );

         //search for rows to separate out.
         Iterator rowsIt = rows.iterator();
         while ( rowsIt.hasNext() ) {
            rowElm = (Element)rowsIt.next();
            if ( !rowKey.equals( getRowKey( rowElm, numCols ) ) ) continue;
            //found a row to add:
            sortedRows.add( rowElm );
            // Removing through the iterator keeps the scan valid while the list shrinks.
            rowsIt.remove();
         }
         //no more rows for current category:
      }

      //replace the rows list in PW doc:
      context.pwResponse.removeChildren( "row" );
      // The collected rows replace the originals; the count is unchanged, only their order
      // differs.
      context.pwResponse.addContent( sortedRows );
   }

   /**
    * Keys join the first numCols child texts with a trailing '-'; values "a","b" give "a-b-".
    * Fewer children just shorten the key.
    */
   private String getRowKey( Element rowElm, int numCols ) {
      // This method uses the columns-count to find rows belonging to a
      //   category.  To prevent the possible issue of one of the columns being
      //   empty, the method will create a [-] delimited list.
      String rowKey = "";
      Iterator it = rowElm.getChildren().iterator();

      for (int i = 1 ; i <= numCols && it.hasNext() ; i++ )
         { rowKey += ((Element)it.next()).getText() + "-"; }

      return rowKey;
   }

}
