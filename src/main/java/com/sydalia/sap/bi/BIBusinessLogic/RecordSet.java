package com.sydalia.sap.bi.BIBusinessLogic;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * A fixed-size grid of values with a parallel grid of drill links and one header per column.
 */
public class RecordSet implements Iterable<String[]>{

   private int rowsNr;

   private int columnsNr;

   private Object[][] data;

   private String[][] drill;

   private String[][] outputData;

   public String[] headers;



   public static final int DESC = 1;
   public static final int ASC = 0;

   public RecordSet(int _rows, int _columns) {
      this.rowsNr = _rows;
      this.columnsNr = _columns;
      this.data = new Object[this.rowsNr][this.columnsNr];
      this.drill = new String[this.rowsNr][this.columnsNr];
      this.headers = new String[this.columnsNr];
   }

   /**
    * create a new recordset with more rows
    * @param newRows - number of rows added
    * @return the new recordset holding a copy of this one
    */
   public RecordSet addRows (int newRows){
      // Rows are copied into fresh arrays, but the value objects inside them are shared with this
      // set.
      RecordSet newRS = new RecordSet(this.rowsNr+newRows, this.columnsNr);
      //copy the headers
      System.arraycopy(this.headers, 0, newRS.headers, 0, this.columnsNr);
      //copy the old data
      for(int i = 0; i<this.rowsNr; i++){
         System.arraycopy(this.data[i], 0, newRS.getObjectsRow(i), 0, this.columnsNr);
         System.arraycopy(this.drill[i], 0, newRS.getDrill()[i], 0, this.columnsNr);
      }
      return newRS;
   }

   /**
    *
    * @param other: the records set to be inserted
    * @return the appended RecordSet == null if another columnsNr is not the same with columnsNr
    */
   public RecordSet appendNewRecordSet (RecordSet other){
      if(this.columnsNr != other.columnsNr){
         return null;
      }
      // The header copy below repeats the one done by addRows. The rows of other are placed after
      // the existing rows.
      RecordSet newRS = this.addRows(other.rowsNr);
      //copy the headers
      System.arraycopy(this.headers, 0, newRS.headers, 0, this.columnsNr);
      //copy the old data
      for(int i = 0; i<other.rowsNr; i++){
         System.arraycopy(other.data[i], 0, newRS.data[i+this.rowsNr], 0, this.columnsNr);
         System.arraycopy(other.drill[i], 0, newRS.drill[i+this.rowsNr], 0, this.columnsNr);
      }
      return newRS;
   }

   /**
    * Generate an XML with the data
    * @return Data in a string format.
    */
   public String toXmlString() {
      // Returns null if building the XML throws; the error is only printed.
      this.outputData = this.parseDataToString();
      try {
         // add the result
         Element rowsetsElm = new Element("rowsets");
         Element rowsetElm = new Element("rowset");
         // Every row set carries the id 501 and error code 0.
         rowsetElm.setAttribute("id", "501");
         Element rowElm = null;
         Element valueElm = null;
         int i = 0;
         for (; i < this.outputData.length; i++) {
            rowElm = new Element("row");
            rowElm.setAttribute("rownum", Integer.toString(i));
            rowElm.setAttribute("filled", "false");
            for (int j = 0; j < this.outputData[i].length; j++) {
               //skip columns without a header
               if (this.headers[j] != null && !this.headers[j].equals("")) {
                  // Header text is used as the element name, so it must be a valid XML name or
                  // JDOM throws and the method returns null.
                  valueElm = new Element(this.headers[j]);
                  //all values get type 12
                  valueElm.setAttribute("type", "12");
                  valueElm.setText(this.outputData[i][j]);
                  if (this.drill[i][j] != null) {
                     valueElm.setAttribute("href", this.drill[i][j]);
                  }
                  rowElm.addContent(valueElm);
               }
            }
            rowsetElm.addContent(rowElm);
         }

         // add the rowset-info
         Element tmpElm1 = new Element("rowset-info");
         Element tmpElm2 = new Element("affected-rows");
         tmpElm2.setText(Integer.toString(i));
         tmpElm1.addContent(tmpElm2);
         tmpElm2 = new Element("more-rows");
         tmpElm2.setText("false");
         tmpElm1.addContent(tmpElm2);
         rowsetElm.addContent(tmpElm1);

         // add the error
         tmpElm1 = new Element("error");
         tmpElm2 = new Element("code");
         tmpElm2.setText("0");
         tmpElm1.addContent(tmpElm2);
         rowsetElm.addContent(tmpElm1);

         rowsetsElm.addContent(rowsetElm);
         rowsetsElm.addContent(tmpElm1.detach());

         return new XMLOutputter().outputString(rowsetsElm);

      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * parse the data to string. It verify that the type of the value
    * @return the data as strings
    */
   public String[][] parseDataToString(){
      // Null values become empty strings; calendars become "yyyy-MM-dd HH:mm:ss.0", for example
      // 2010-03-07 09:05:02.0.
      this.outputData = new String[this.rowsNr][this.columnsNr];
      //construct string data
      for(int i = 0; i< this.rowsNr; i++){
         for(int j = 0; j<this.columnsNr; j++){
            if(this.data[i][j] == null){
               this.outputData[i][j] = "";
            } else if(this.data[i][j] instanceof String){
               this.outputData[i][j] = (String) this.data[i][j];
            } else if (this.data[i][j] instanceof GregorianCalendar) {
               StringBuilder sDate = new StringBuilder();
               DecimalFormat formatter = new DecimalFormat("00");
               GregorianCalendar date = (GregorianCalendar) this.data[i][j];
               sDate.append(date.get(Calendar.YEAR));
               sDate.append("-");
               // + 1 since january is 0
               sDate.append(formatter.format(date.get(Calendar.MONTH)+1));
               sDate.append("-");
               sDate.append(formatter.format(date.get(Calendar.DAY_OF_MONTH)));
               sDate.append(" ");
               sDate.append(formatter.format(Integer.parseInt(parseHour(date
                  .get(Calendar.HOUR_OF_DAY)))));
               sDate.append(":");
               sDate.append(formatter.format(Integer.parseInt(parseHour(date
                  .get(Calendar.MINUTE)))));
               sDate.append(":");
               sDate.append(formatter.format(Integer.parseInt(parseHour(date
                  .get(Calendar.SECOND)))));
               sDate.append(".");
               sDate.append("0");
               outputData[i][j] = sDate.toString();
            } else{
               this.outputData[i][j] = this.data[i][j].toString();
            }
         }
      }
      return this.outputData;
   }

   /**
    * Sorts this set by the induced column number. This is applied to an output
    * dataset that we want to cut. So, this removes any rows that are over the
    * limit.
    */
   public void sortByColumn(int n, int column, int direction) {
      // Keeps the first n rows after sorting; if n is at least the row count, all rows remain. The
      // sort column must hold values of one type.
      ArrayList<ComparableRow> dataList = new ArrayList<ComparableRow>(rowsNr);
      for (int i = 0; i < rowsNr; i++) {
         dataList.add(new ComparableRow(data[i], drill[i], data[i][column], direction));
      }
      Collections.sort(dataList);
      // The arrays are reallocated only when shrinking; otherwise the sorted rows are written back
      // into the same arrays.
      if (n < rowsNr) {
         rowsNr = n;
         this.data = new Object[rowsNr][columnsNr];
         this.drill = new String[rowsNr][columnsNr];
      }
      for (int i = 0; i < rowsNr; i++) {
         data[i] = dataList.get(i).mData;
         drill[i] = dataList.get(i).mDrill;
      }
      dataList.clear();
   }

   /**
    * Small help. If the given hour has less than 2 digits, it adds a 0 in front
    * of it.
    *
    * E.g. param: 16 -> "16" param: 3 -> "03"
    */
   private String parseHour(int hour) {
      String s = String.valueOf(hour);
      if (hour < 10) {
         return ("0" + s);
      } else {
         return (s);
      }

   }

   /**
    * Get data object at particular position. No cast to String is made.
    *
    * @param n
    *           row
    * @param m
    *           column
    * @return Object stored
    */
   public Object getObject(int n, int m) {
      return data[n][m];
   }

   /**
    * Set object for a position. It is stored as the input Object.
    *
    * @param n
    * @param m
    * @param o
    */
   public void setObject(int n, int m, Object o) {
      data[n][m] = o;
   }

   /**
    * Returns the data row at the given index.
    */
   public Object[] getObjectsRow(int j) {
      return data[j];
   }

   /**
    * Stores the drill link, as a String, for a particular position.
    *
    * @param row
    * @param col
    * @param drill
    */
   public void setDrill(int row, int col, String drill) {
      this.drill[row][col] = drill;
   }

   /**
    * Returns all drill links.
    */
   public String[][] getDrill() {
      return this.drill;
   }

   /**
    * Replaces the data row at the given index.
    *
    * @param rowNum
    * @param row
    */
   public void setRow(int rowNum, Object[] row) {
      this.data[rowNum] = row;
   }

   public int getRowsNr() {
      return rowsNr;
   }

   public int getColumnsNr() {
      return columnsNr;
   }

   /**
    * Just a class to help on the sorting I need. I will copy data from a table
    * structure to a list of these objects, put them in the list, and sort them
    * in the list. Then reset the table columns, by taking first n elements from
    * the list. This class is not visible to public...
    *
    */
   private static class ComparableRow implements Comparable<ComparableRow> {
      private Object mCompare; // comparison value
      private Object mData[]; // as Object
      private String mDrill[]; // as String
      private int mDirection; // ASC or DESC

      private ComparableRow(Object[] pdata, String[] pdrill, Object comp, int direction) {
         this.mCompare = comp;
         this.mData = pdata;
         this.mDrill = pdrill;
         this.mDirection = direction;
      }

      @Override
      public int compareTo(ComparableRow other) {
         // Numbers compare by double value and calendars by time; null values sort last. Other
         // types, and any direction other than ASC or DESC, compare as equal and keep their order,
         // because Collections.sort is stable.
         if (mCompare == null || other.mCompare == null)
            return (mCompare == null ? 1 : 0) - (other.mCompare == null ? 1 : 0);
         if (other.mCompare instanceof Number) {
            if (mDirection == DESC) // higher first
               if (((Number) mCompare).doubleValue() > (((Number) other.mCompare).doubleValue()))
                  return (-1);
               else if (((Number) mCompare).doubleValue() < (((Number) other.mCompare).doubleValue()))
                  return (1);
               else
                  return (0);
            else if (mDirection == ASC) // lower first
               if (((Number) mCompare).doubleValue() > (((Number) other.mCompare).doubleValue()))
                  return (1);
               else if (((Number) mCompare).doubleValue() < (((Number) other.mCompare).doubleValue()))
                  return (-1);
               else
                  return (0);
         } else if (other.mCompare instanceof Calendar) {
            if (mDirection == DESC) // latest first
               if (((Calendar) mCompare).after(((Calendar) other.mCompare)))
                  return (-1);
               else if (((Calendar) mCompare).before(((Calendar) other.mCompare)))
                  return (1);
               else
                  return (0);
            else if (mDirection == ASC) // old first
               if (((Calendar) mCompare).after(((Calendar) other.mCompare)))
                  return (1);
               else if (((Calendar) mCompare).before(((Calendar) other.mCompare)))
                  return (-1);
               else
                  return (0);
         }
         return (0);
      }
   }

   @Override
   public Iterator<String[]> iterator() {
      return new Iterator<String[]>() {

         int pos = 0;

         @Override
         public boolean hasNext() {
            return pos < rowsNr;
         }

         @Override
         public String[] next() {
            // The values are copied into a String array, so a non-String value throws
            // ArrayStoreException.
            Object[] row = data[pos++];
            String[] stringArray = new String[columnsNr];
            System.arraycopy(row, 0, stringArray, 0, columnsNr);
            return stringArray;
         }

         @Override
         public void remove() {
            throw new UnsupportedOperationException();
         }
      };
   }
}
