package com.sydalia.oracle.pv;

import com.sydalia.db.shared.ConditionEntity;
import com.sydalia.db.shared.ConditionExpression;
import com.sydalia.db.shared.DictionaryItem;
import com.sydalia.db.shared.FPDictionary;
import com.sydalia.db.shared.PssInspectRunTimeErrorException;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.QueryPredicateType;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.oracle.shared.XmlErrorElement;
import com.sydalia.oracle.shared.XmlUtilities;
import com.sydalia.shared.util.logger.Level;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.jdom.Attribute;
import org.jdom.Element;

/** Class used locally to process Data Retriever requests
 */
final class DrRequestProcessor
{
   /**
    * Only these spheres and the methods below are passed on; anything else is rejected before the
    * retriever is started.
    */
   private static final String[] validSphere = new String[]{"collections", "current", "activity-zoom", "alerts-oracle-log", "sql-text", "bind-variables"};
   private static final String[] validMethods = new String[]{"list", "overtime", "details", "sum", "count", "bars"};
   /**
    * A set, so identical commands are sent once and their order is not kept.
    */
   private final HashSet dataRetCmds = new HashSet();
   private final Vector rowsVector = new Vector();
   private final FPDictionary pwDict;
   private final RequestParser requestParser;
   private final String myRequestId;
   private final ArrayList filterHavingConds = new ArrayList();
   private Element myRowsetElement = null;
   private boolean useRowsetElement = false;
   private Element errorElement = XmlErrorElement.getErrorElement(0, "No Error");
   private boolean errorDetected = false;
   /**
    * -1 means no maximum text length; it changes only when the request gives a positive value.
    */
   private int maxTextLen = -1;

   /**
    *  Constructor for the DrRequestProcessor object
    *
    * @param  newRequestQuery
    */
   public DrRequestProcessor(RequestParser newRequestQuery)
   {
      pwDict = FPDictionary.getDictionary("oracle", PssOracleFpLoggers.guiLogger);

      requestParser = newRequestQuery;
      myRequestId = newRequestQuery.getRequestId();
   }

   /**
    *  Determine if the type of the request is valid and save it
    */
   private void setSourceType()
   {
      final String sphere = requestParser.getReferral().getSphere();
      if (!Arrays.asList(validSphere).contains(sphere))
      {
         throw new PssInspectRunTimeException("DrRequestProcessor:setSourceType - Invalid sphere " + sphere);
      }

      dataRetCmds.add("source=" + sphere);
   }


   /**
    *  Determine if the method of the request is valid and save it
    */
   private void setMethod()
   {
      final String method = requestParser.getReferral().getMethod();
      if (!Arrays.asList(validMethods).contains(method))
      {
         throw new PssInspectRunTimeException("DrRequestProcessor:setMethod - Invalid method " + method);
      }

      dataRetCmds.add("method=" + method);
   }

   /**
    *  Save the target entity of the request as the group-by entity
    */
   private void setGroupBy()
   {
      final String targetEntity = requestParser.getReferral().getEntity();

      dataRetCmds.add("group-by=" + targetEntity);
   }

    /**
     *  Save the current entity that will be used by the getCurrent data-retriver method.
     */
   private void setCurrentEntity()
   {
      String currentEntity = requestParser.getContext().getCurrentEntity();
      dataRetCmds.add("current-entity=" + currentEntity);
   }


   /**
    *  Determine the date range
    */
   private void setDateRange()
   {
      // Times are sent in whole seconds; for example 1500 ms becomes 1, the fraction being
      // dropped.
      dataRetCmds.add("time-range-from=" + Long.toString(requestParser.getContext().getTimeFrame().getFromTime().getTime() / 1000));
      dataRetCmds.add("time-range-to=" + Long.toString(requestParser.getContext().getTimeFrame().getToTime().getTime() / 1000));
      dataRetCmds.add("summary-level=" + requestParser.getContext().getTimeFrame().getSummaryLevel());
   }

   /**
    * Create the list of getNavConditions() to pass to DataRetriver.
    */
   private void setContextNavConditions()
   {
      final ArrayList navCondsList = requestParser.getContext().getNavConditions();
      ConditionEntity navEntity;
      final ListIterator navItr = navCondsList.listIterator();

      while (navItr.hasNext())
      {
         navEntity = (ConditionEntity) navItr.next();

         // Only items flagged for the where clause are sent. Each condition line is
         // "NAME,predicate number,value" with the name upper-cased in ENGLISH locale so the result
         // does not depend on the default locale.
         if (pwDict.getItem(navEntity.getName()).isInWhereClause())
         {
            StringBuffer conditionLine = new StringBuffer();

            conditionLine.append(navEntity.getName().toUpperCase(Locale.ENGLISH));
            conditionLine.append(",");
            conditionLine.append(QueryPredicateType.getPredInt(navEntity.getOperator()));
            conditionLine.append(",");
            conditionLine.append(navEntity.getSingleValue());

            dataRetCmds.add("condition=" + conditionLine.toString());
         }
      }
   }

   /**
    * Create the list of getFilterCondsExpression() to pass to DataRetriever
    */
   private void setContextFilterConditions()
   {
      // If FilterConds is null (the user didn't add a condition) then just ignore
       final ConditionExpression filterCondsExpression = requestParser.getContext().getFilterCondsExpression();
       // A null expression means no filter, so nothing is sent and filterHavingConds stays empty.
       if (filterCondsExpression == null)
       {
          return;
       }
        final ArrayList CondsList = filterCondsExpression.getConditionsList();
         ConditionEntity filterEntity;
         ListIterator filterItr = CondsList.listIterator();

         while (filterItr.hasNext())
         {
            filterEntity = (ConditionEntity) filterItr.next();

            // If this item can be sent to DataRetriever - we send it
            if (pwDict.getItem(filterEntity.getName()).isSendItemToDr())
            {
               StringBuffer conditionLine = new StringBuffer();
               conditionLine.append(filterEntity.getName().toUpperCase(Locale.ENGLISH));
               conditionLine.append(",");
               conditionLine.append(QueryPredicateType.getPredInt(filterEntity.getOperator()));
               conditionLine.append(",");

               // If this is like/not like operation, check
               // that the pattern is a valid regular expression
               if ((filterEntity.getPredicate().getPred() == 8) ||
                       (filterEntity.getPredicate().getPred() == 9))
               {
                  // Replace sql-like pattern with regular expressin pattern.
                  final String rePattern = SharedUtilities.sqlLikeToRePattern(filterEntity.getSingleValue(), (filterEntity.getPredicate().getPred() == 8));

                  // Try to create regular expression object:
                  try
                  {
                     // The object is built only to make an invalid pattern fail here, before the
                     // retriever runs.
                     new RE(rePattern);
                  }
                  catch (final RESyntaxException rese)
                  {
                     throw new PssInspectRunTimeException("DrRequestProcessor:setContextFilterConditions - Invalid LIKE/NOT_LIKE Criteria " + filterEntity.getSingleValue(), rese);
                  }

                  conditionLine.append(filterEntity.getSingleValue());
               }
               // Otherwise the value is added as is
               else
               {
                  conditionLine.append(filterEntity.getSingleValue());
               }

               dataRetCmds.add("condition=" + conditionLine.toString());
            }

            // Add the condition into the list that will be passed
            // to Row for filtering in the "having" phase.
            filterHavingConds.add(filterEntity);
         }
      }


   /**
    * Set maximum length of string being processed.
    */
   private void setMaxTextLen()
   {
      // Zero or a negative value leaves maxTextLen at -1.
      if (requestParser.getDisplay().getMaxTextLen(0) > 0)
      {
         maxTextLen = requestParser.getDisplay().getMaxTextLen(0);
      }
   }

   /**
    *  Getter for requestParser
    *
    * @return    requestParser
    */
   public RequestParser getRequestParser()
   {
      return requestParser;
   }

   /**
    *  Return errorDetected
    *
    * @return    errorDetected
    */
   public boolean getErrorDetected()
   {
      return errorDetected;
   }

   /**
    *  Run the data retriever for the request and collect the returned rows
    */
   public void process()
   {
      myRowsetElement = new Element("rowset");

      // In case we use "this" navigation path that has no intance-name
      // condition. We need to reject
      final ConditionEntity instNameCond = new ConditionEntity("instance-name", "");
      // The instance-name navigation condition is required; without it the request is rejected
      // with error code 150.
      final int instCondIndex = requestParser.getContext().getNavConditions().indexOf(instNameCond);
      if (instCondIndex == -1)
      {
         throw new PssInspectRunTimeErrorException(InspectConstants.ERR_INSTANCE_MUST_BE_SELECTED, "DrRequestProcessor:process no intance-name condition in navigation path!");
      }
      final String instanceName = ((ConditionEntity) (requestParser.getContext().getNavConditions().get(instCondIndex))).getSingleValue();
      PssOracleFpLoggers.guiLogger.fine("instanceName=" + instanceName);
      // The name must look like "sid(host)": for "ORCL(db1)" the tokens are "ORCL" and "db1". Any
      // other shape, such as a missing host, gives a token count other than 2.
      final StringTokenizer instanceTokens = new StringTokenizer(instanceName, "()");
      if (instanceTokens.countTokens() != 2)
      {
         throw new PssInspectRunTimeException("DrRequestProcessor:process - Invalid instanceName " + instanceName);
      }
      final String sidName = instanceTokens.nextToken();
      final String hostName = instanceTokens.nextToken();

      // Collect the data retriever parameters into strings, added to dataRetCmds
      setSourceType();

      setMethod();

      setGroupBy();

      setCurrentEntity();

      setDateRange();

      setContextNavConditions();
      setContextFilterConditions();

      // If user has specified and
      // valid (>0) value for max-text-length
      // send it to the Data Retriever.
      setMaxTextLen();
      PssOracleFpLoggers.guiLogger.fine("host=" + hostName + " sid=" + sidName + " dataRetCmds=" + dataRetCmds);
      final InspectDataRetriever dataRet = new InspectDataRetriever(hostName, sidName, dataRetCmds);
      // Start the data-retriever process.
      dataRet.execute();

      // Now parses the header of data-retriever results.
      // Gets Name, Fields, Units, etc. for database tables.
      dataRet.getNextRecord();
      try
      {
         dataRet.checkErrorCode();
         PssOracleFpLoggers.mainLogger.fine("After first checkErrorCode");
         PssOracleFpLoggers.guiLogger.fine("getTableDefName=" + dataRet.getTableDefName());

         DataRetrieverRow.init();

         final ArrayList selectList = new ArrayList(requestParser.getColumnsList());
         PssOracleFpLoggers.guiLogger.fine("selectList=" + selectList);
         // The sort list and filterHavingConds are given to the base row, which every data row
         // below copies.
         final DataRetrieverRow baseDataRow = new DataRetrieverRow(dataRet.getTableDefArray(), selectList, requestParser.getDisplay().getSortList(), filterHavingConds, dataRet.getEncoding(), maxTextLen);

         // Content (rows) of the db data.

         // Start going through the data files, collecting rows.
         PssOracleFpLoggers.guiLogger.fine("Starting to read records...");
         int rowNum = 1;

         // Read the record by record and create a Row object
         while (!dataRet.isEndOfData())
         {
            // Get the next record.
            // Will return when end of record is detected
            dataRet.getNextRecord();
            if (dataRet.isEndRecord())
            {
               PssOracleFpLoggers.guiLogger.fine("End detected!");
               break;
            }
            // Each data record is checked as well, so an error mid-stream ends reading and drops
            // into the catch below.
            dataRet.checkErrorCode();
            PssOracleFpLoggers.guiLogger.fine("Reading rowNum=" + rowNum);

            // Create a new row
            final DataRetrieverRow newDataRow = new DataRetrieverRow(baseDataRow);
            // Get the fields in the record
            newDataRow.getNextRow(dataRet);

            // Add the row to the vector of rows
            rowsVector.add(newDataRow);
            // Increase the row counter.
            rowNum++;
         }
         dataRet.close();
      }
      catch (final PssInspectRunTimeErrorException irte)
      {
         // Only this exception type is turned into an error element; any other runtime exception
         // leaves process.
         SharedUtilities.reportUnexpectedException(PssOracleFpLoggers.mainLogger, irte);
         errorDetected = true;
         errorElement = XmlErrorElement.getErrorElement(irte);
         // and we will report the error in putXmlOutput.
      }
   }

   /**
    *  Post processing of the rows: filtering, sorting and grid-table conversion.
    */
   public void postProcess()
   {
      // If there is a error already - we don't need to post process.
      if (!errorDetected)
      {
         // Remove all the Rows that don't pass filter.
         for (int rowIndex = 0; (rowsVector.size() > 0) && (rowIndex < rowsVector.size()); rowIndex++)
         {
            final boolean rowPassedFilter = ((DataRetrieverRow) (rowsVector.get(rowIndex))).checkRowAgainstFilter();
            // If this row didn't pass the filter
            // we remove it and will check next element (that will be current now)
            // decreasing the index
            if (!rowPassedFilter)
            {
               PssOracleFpLoggers.guiLogger.fine("Deleting row that did not pass filter, rowIndex=" + rowIndex);
               rowsVector.remove(rowIndex);
               rowIndex--;
            }
         }
         final int numOfRows = rowsVector.size();
         if (numOfRows == 0)
         {
            // An empty result after filtering is reported as an error element carrying the
            // request's no-data code.
            errorDetected = true;
            PssOracleFpLoggers.guiLogger.fine("pss_data_retriever returned no data found for request " + myRequestId);
            errorElement = XmlErrorElement.getErrorElement(requestParser.getContext().getNoDataErrorCode(), "No Data Found");
         }
         else
         {      // Sort the rows.
            if (requestParser.getDisplay().getSortList().size() > 0)
            {
               // The order comes from the rows' own compareTo, which uses the sort list given to
               // the base row.
               Collections.sort(rowsVector);
            }
            if (requestParser.getReferral().getMethod().equals("sum") ||
                    requestParser.getReferral().getMethod().equals("details"))
            {
               // Sum and details requests must produce exactly one row; the check also fails when
               // more remain after filtering.
               if (numOfRows != 1)
               {
                  throw new PssInspectRunTimeException("DrRequestProcessor:postProcess - details request got more than 1 row, numOfRows=" + numOfRows);
               }
               if (requestParser.getDisplay().getGridTab())
               {
                  PssOracleFpLoggers.guiLogger.fine("Converting 1 row to grid-table, rowsVector=" + rowsVector);
                  final String sortFieldName = requestParser.getDisplay().getGridTabSortName();
                  final char sortType = DictionaryItem.getDataTypeLiteral(pwDict.getItem(sortFieldName).getDataType());
                  final DataRetrieverRow singleDataRow = (DataRetrieverRow) rowsVector.get(0);
                  final Element oneRowRowsetElement = new Element("rowset");
                  final Element oneRowElement = singleDataRow.convertToXml();
                  // detach() is required because oneRowElement already had a parent
                  oneRowElement.detach();
                  oneRowRowsetElement.addContent(oneRowElement);
                  myRowsetElement = XmlUtilities.convertSingleRowToTable(oneRowRowsetElement, pwDict.getBreakdownConversionTable(), pwDict.getBreakdownRowNumTable(), pwDict.getBreakdownTable(), pwDict.getBreakdownDecodeTable(), sortFieldName, sortType, requestParser.getDisplay().getGridTabSortDesc(), requestParser.getDisplay().getMaxRows(), requestParser.getDisplay().getGridTabOmitZero());
                  // The grid table can still end up empty after conversion, for example when zero
                  // values are omitted, and that is treated as no data.
                  if (myRowsetElement.getChildren("row").size() == 0)
                  {
                     errorDetected = true;
                     PssOracleFpLoggers.guiLogger.fine("No data for grid-tab found for request " + myRequestId);
                     errorElement = XmlErrorElement.getErrorElement(requestParser.getContext().getNoDataErrorCode(), "No Data Found");
                  }
                  else
                  {
                     // The converted rowset replaces the row list in putXmlOutput.
                     useRowsetElement = true;
                  }
               }
            }
         }
         // The id is set only when there is no error; the error path writes its own id attribute.
         myRowsetElement.setAttribute("id", myRequestId);
      }
   }

   /**
    * Put the xml representing the rows in the given output stream
    */
   public void putXmlOutput(final PrintStream xmlOutputPrintStream)
   {
      // If we had a error then we don't send rowset
      // with resultsVector, we send just the one error
      // entity under the rowset.
      if (errorDetected)
      {
         final Attribute[] rowsetIdAttr = new Attribute[]{new Attribute("id", myRequestId)};
         XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream, "rowset", rowsetIdAttr);
         // When an error occurred, only the error element is written inside the rowset.
         XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream, errorElement);
         XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream, "rowset");
      }
      else
      {
         // Take the rows text representation from the rowsVector and put it to the output stream
         final Attribute[] rowsetIdAttr = new Attribute[]{new Attribute("id", myRequestId)};

         if (useRowsetElement)
         {
            XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream, myRowsetElement);
            if (PssOracleFpLoggers.guiLogger.isLoggerLevelEnabled(Level.FINE))
            {
               PssOracleFpLoggers.guiLogger.fine("myRowsetElement=\n" + XmlUtilities.getFormattedElementString(myRowsetElement));
            }
         }
         else
         {
            XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream, "rowset", rowsetIdAttr);
            // Paging: with skip 10, max 20 and 25 rows, startRow is 11, endRow is 25 and 15 rows
            // (indexes 10..24) are written. If skip is at least the row count, numOfRows is zero
            // or negative and no row is written.
            final int startRow = requestParser.getDisplay().getSkipRows() + 1;
            final int endRow = Math.min(rowsVector.size(), requestParser.getDisplay().getMaxRows() + requestParser.getDisplay().getSkipRows());
            final int numOfRows = endRow - startRow + 1;
            DataRetrieverRow dataRow;
            for (int rowNum = 0; rowNum < numOfRows; rowNum++)
            {
               // Row numbers in this output start at 0 and count the rows written, not their
               // position in rowsVector.
               final Attribute[] rownumAttr = new Attribute[]{new Attribute("rownum", Integer.toString(rowNum))};
               XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream, "row", rownumAttr);
               dataRow = (DataRetrieverRow) rowsVector.get(rowNum + startRow - 1);
               dataRow.addXml(xmlOutputPrintStream);
               XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream, "row");
            }
            XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream, "rowset");
         }
      }
   }
}
