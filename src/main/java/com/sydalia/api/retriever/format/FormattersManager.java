package com.sydalia.api.retriever.format;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.QueryResponseBuilder;
import com.sydalia.api.retriever.manager.ManagerInterface;
import com.sydalia.api.retriever.query.ColumnInfo;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.ReqInfo;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;

/**
 * Runs the requested formatters on each query's result set once execution is done.
 */
public class FormattersManager implements ManagerInterface {
    /**
     * Execute all the formatters requested for the queries in the <code>ReqInfo</code> object. If an error occurred
     * then, an error is returned to the calling method.
     * 
     * @param request the ReqInfo object.
     * @throws FocalPointException if something goes wrong, with error #<code>9020150</code>.
     */
    @Override
	public void execute(ReqInfo request) throws FocalPointException {
        try {
            Iterator<?> queriesIterator = request.getAllQueriesIterator();

            // Apply formatters on all queries
            while (queriesIterator.hasNext()) {
                QueryInfo query = (QueryInfo) queriesIterator.next();

                // If the query is not erroneous in any way
                if (!query.getIsError()) {
                    try {
                        QueryFormattersInfo formattersInfo = query.getQueryFormatters();
                        if (formattersInfo != null) {
                            // Get the row set itself
                            Element rowSet = null;
                            try {
                                // Get the result of the query itself
                                rowSet = query.getResultSet();

                                if (rowSet == null) {
                                    // Thrown inside the try and caught just below, so both paths
                                    // give 9020155.
                                    throw FocalPointException.createException("9020155");
                                }
                            } catch (Exception e) {
                                throw FocalPointException.createException("9020155");
                            }

                            // Loop for checking the formatters that exist for
                            // the query
                            Map<String, IFormatInfo> formattersMap = formattersInfo.getQueryFormattersMap();
                            Iterator<Map.Entry<String, IFormatInfo>> it = formattersMap.entrySet().iterator();

                            while (it.hasNext()) {
                                Map.Entry<String, IFormatInfo> entry = it.next();

                                String formatterType = entry.getKey();

                                /*
                                 * Get the formatter for the product and for the formatter type (or check general API
                                 * formatter)
                                 */
                                IFormatter formatter = FormattersCache.getInstance().getFormatter(
                                        request.getProductId(), formatterType);

                                // Apply the formatter
                                formatter.execute(query, rowSet);
                            } // end while - on formatters map

                        }
                    } catch (Exception e) {
                        query.setIsError(true);
                        QueryResponseBuilder.generateErroneousQueryResponse(query);

                        Logger.severe("9020608", new Object[] {
                                Integer.toString(request.getReqId()), " Query: " + query.getDesc() },
                                new Object[] { e });
                    }
                }

            } // end while - on all queries
        } catch (Exception e) {
            // Only failures outside the per-query handling, such as iterating the request, reach
            // here.
            throw FocalPointException.createException("9020150");
        }
    }

    /**
     * Get the data type of the given field from the selected items of the query.
     * 
     * @param selectItems the selected items, keyed by field name.
     * @param fieldName the name of the field to get it's data type.
     * @return the data type the given field, or <code>-1</code> if the field is not found.
     */
    static int getFieldDataType(Map<?, ?> selectItems, String fieldName)
    {
        int dataType = -1;

        if (fieldName != null) {
            // Looks up by logical field name; a name absent from the selected items gives -1.
            ColumnInfo col = (ColumnInfo) selectItems.get(fieldName);

            if (col != null) {
                // We have found the displayed field in the query
                dataType = col.getDataType();
            } // end if - there is a field and it is in the query
        } // end if - we have a logical name

        return dataType;
    }
}
