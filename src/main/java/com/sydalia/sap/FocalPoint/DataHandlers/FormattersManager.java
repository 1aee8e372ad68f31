/*
 * Runs the post-query formatters on each request query that is not already marked as an error. For
 * each query with formatter settings, it applies the filter, sort, holes-filler and top-N
 * formatters in that fixed order. All four work on the same result rowset element and change it in
 * place. A failure in one query marks only that query as erroneous and replaces its response, so
 * the other queries are still formatted.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class FormattersManager
{
	public static void executeFormatters ( ReqInfo Request ) throws FocalPointException
	{
		try {
			ISLogger.writeLogStart();
			Iterator iter = Request.GetAllQueries();
			while (iter.hasNext()){
				QueryInfo Query = (QueryInfo)iter.next();
				if ( Query.getIsError() == Boolean.FALSE )
				{
					try
					{
						QueryFormatters FormatersInfo = Query.getQueryFormatters();

						if (FormatersInfo != null)
						{
							Element RowSet = null;
							// Any failure while fetching the rowset, including the explicit null
							// check, surfaces as error 25255.
							try {
								RowSet = Query.getResultSet();
								if ( RowSet == null )
								{
									throw FocalPointException.createException ( 25255 );
								}
							} catch (Exception e) {
								throw FocalPointException.createException ( 25255 );
							}

							// Filtering runs first, so the later formatters see only the rows that
							// pass the conditions.
							if ( FormatersInfo.ExecuteFilterFormatter() )
							{
								boolean callFormatter = Boolean.FALSE;

								SingleQueryInfo FirstQuery = Query.getTopSingleQuery();
								if  (FirstQuery != null)
								{
								ArrayList WhereItems = FirstQuery.getWhereItems();
								if ( WhereItems.size() > 0)
								{
									HashMap SelectItems = FirstQuery.getSelectedItems();
									int [] DataTypes = new int[WhereItems.size()];
									for ( int i = 0; i < WhereItems.size(); i++)
									{
										Object condObj = WhereItems.get(i);

										// No data type unless the condition is handled by the formatters
										DataTypes[i] = -1;

										if (condObj instanceof ConditionInfo)
										{
											ConditionInfo cond = (ConditionInfo)condObj;
											if ( cond.getIgnoreByFormatters() == Boolean.FALSE )
											{
												String FieldName = cond.getLeftOperand().getLogName();
												DataTypes[i] = getFieldDataType ( SelectItems, FieldName );

												callFormatter = Boolean.TRUE;
											}
										}
									}

									// Set only if some where item is a ConditionInfo that the
									// formatters must evaluate.
									if ( callFormatter )
									{
										FilterFormatter.execute ( RowSet, WhereItems, DataTypes );
										List RowsList = RowSet.getChildren("row");
										// An empty filtered result is reported as code 110 in the
										// rowset's error element, which must already hold a code
										// child.
										if ( (RowsList == null) || (RowsList.size() == 0 ) )
										{
											Element error = RowSet.getChild("error");
											Element code = error.getChild("code");
											code.setText(String.valueOf(110));
										}
									}
								}
							}
							}

							// Sorting needs both the query group, for the order-by list, and the
							// top single query, for the column types.
							if ( FormatersInfo.ExecuteSortFormatter() )
							{
								SingleQueryGroup FirstQueryGroup = Query.getSingleQueryGroup();
								SingleQueryInfo FirstQuery = Query.getTopSingleQuery();
								if (FirstQueryGroup != null )
								{
									if  (FirstQuery != null)
									{
										ArrayList OrderByItems = FirstQueryGroup.getOrderByItemsList();
										if ( OrderByItems.size() > 0)
										{
											HashMap SelectItems = FirstQuery.getSelectedItems();

											int [] DataTypes = new int[OrderByItems.size()];
											for ( int i = 0; i < OrderByItems.size(); i++)
											{
												String FieldName = ((OrderByColumnInfo)OrderByItems.get(i)).getLogName();
												DataTypes[i] = getFieldDataType ( SelectItems, FieldName );
											}

											SortFormatter.execute ( RowSet, OrderByItems, DataTypes );
										}
									}
								}
							}

							// Hole filling runs after sorting because it walks the rows in order
							// and compares each one with the next expected value.
							if ( FormatersInfo.ExecuteHolesFillerFormatter() )
							{
								HolesFillerFormatter.execute ( RowSet, FormatersInfo.getHolesFillerData() );
							}

							if ( FormatersInfo.ExecuteTopNFormatter() )
							{
								TopNFormatter.execute ( RowSet, FormatersInfo.getTopN() );
							}
						}
					}
					catch (Exception e)
					{
						// A FocalPointException keeps its own id and anything else becomes 25250;
						// only this query is flagged and answered with an error response.
						Query.setIsError(Boolean.TRUE);
						FocalPointException fpe = ( e instanceof FocalPointException ) ? (FocalPointException)e : FocalPointException.createException ( 25250 );
						QueryResponseBuilder.generateErroneousQueryResponse ( Query, fpe.getExternalErrorId() );
						ISLogger.writeLogString ( Level.SEVERE , "Formatter error occured for query " + Query.getDesc() + "\n" +e.getMessage());
					}
				}
			}
			ISLogger.writeLogEnd();
		}
		catch (Exception e)
		{
			// Failures outside the per-query handling fail the whole request with 25250.
			throw FocalPointException.createException ( 25250 );
		}
	}

	/**
	 * Returns the select column's data type, or -1 when FieldName is null or not selected; e.g. an
	 * order-by column missing from SelectItems gets -1.
	 */
	static int getFieldDataType ( HashMap SelectItems, String FieldName )
	{
		int DataType = -1;
		if ( FieldName != null )
		{
			ColumnInfo Col = (ColumnInfo)SelectItems.get ( FieldName );
			if ( Col != null )
			{
				DataType = Col.getDataType();
			}
		}
		return DataType;
	}

}
