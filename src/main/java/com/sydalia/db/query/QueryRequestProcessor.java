/*
 * Turns one parsed request into a predefined-query submission on a shared QueriesBuilder, then
 * reshapes the retriever's XML answer for that request. process() picks the query and connection
 * pool. It runs every clause processor in two phases, fills the shared variable table and bind
 * variables, and registers the request on the builder for its pool. After the queries run,
 * postProcess() finds this request's rowset by request id and decides whether there is data. It
 * trims or converts the rowset and runs the query's step hooks; postReply() and putXmlOutput()
 * then rely on the state it leaves.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.DictionaryItem;
import com.sydalia.db.shared.FPDictionary;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.db.shared.XMLUtils;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.HoleFillingData;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

import org.jdom.Attribute;
import org.jdom.Element;

final class QueryRequestProcessor {
	/**
	 * Keys the current time from I3Time and the per-request transaction id are stored under in the
	 * variable table just before the request is registered.
	 */
	public static String CURRENT_I3_TIME_BIND_VAR_NAME = "current-i3-time";
	public static String TRANSACTION_ID_BIND_VAR_NAME = "request-transaction-id";

	public static final String QUERY_TIMEOUT_PARAM = "pw-query-timeout";

	public static final String QUERY_TIMEOUT_PARAM_DEFAULT = "120";
	/**
	 * Cached timeout shared by every instance; -1 means not yet read from the global parameters.
	 */
	public static int queryTimeOutInSec = -1;

	public static final String QUERY_PARAMS_BUILDER = "pw-query-product-parameters-builder";

	private final RequestParser requestParser;

	private DBQueryReqHandler reqHandler;
	private final SourceProcessor sourceProcessor;

	private final GroupByProcessor groupByProcessor;

	private final OrderByProcessor orderByProcessor;

	private final WhereClauseProcessor whereClauseProcessor;

	private final HavingClauseProcessor havingClauseProcessor;

	private final ColumnsProcessor columnsProcessor;

	private final String myRequestId;

	private String dbmsType = "";

	private Element myRowsetElement = null;
	/**
	 * Stays the no-error element unless postProcess finds no rows; putXmlOutput writes it only in
	 * that case.
	 */
	private Element errorElement = XMLErrorElement.NO_ERROR.toElement();;

	/**
	 * Set by postProcess when the rowset, or the converted grid table, has no rows; putXmlOutput
	 * then writes only the error inside an empty rowset.
	 */
	private boolean noDataRetrieved = false;

	/**
	 * Variable table shared by the processors, the query builder and the step hooks. Being a
	 * Hashtable, it throws NullPointerException on any null key or value put into it.
	 */
	private Hashtable overides = new Hashtable();
	/**
	 * Built in process() and handed later to the pre-execute, post-execute and post-reply steps,
	 * so those need process() to have reached it.
	 */
	private MetaDataBuilder mtbd;

	private Logger log;
	private boolean isLogFine;

	public QueryRequestProcessor(DBQueryReqHandler reqHandler, RequestParser newRequestQuery) {
		this.requestParser = newRequestQuery;
		this.reqHandler = reqHandler;
		this.log = reqHandler.getLogger();
		this.isLogFine = log.isLoggerLevelEnabled(Level.FINE);

		this.sourceProcessor = new SourceProcessor(this);
		this.groupByProcessor = new GroupByProcessor();
		this.orderByProcessor = new OrderByProcessor();
		this.whereClauseProcessor = new WhereClauseProcessor();
		this.havingClauseProcessor = new HavingClauseProcessor();
		this.columnsProcessor = new ColumnsProcessor();

		myRequestId = newRequestQuery.getRequestId();
	}

	public RequestParser getRequestParser() {
		return this.requestParser;
	}

	public String getDBMSType() {
		return dbmsType;
	}

	public Logger getLog() {
		return log;
	}

	public boolean isNoDataRetrieved() {
		return noDataRetrieved;
	}

	/**
	 * Replaces any earlier value under the same name; a null value is rejected by the Hashtable.
	 */
	public void setQueryVariable(String name, Object value) {
		overides.put(name, value);
	}

	public Object getQueryVariable(String name) {
		return overides.get(name);
	}

	/**
	 * Concatenates onto the existing value's string form, e.g. "a" then "b" gives "ab"; a missing
	 * name just stores the value.
	 */
	public void appendToQueryVariable(String name, String value) {
		Object oldValue = overides.get(name);
		overides.put(name, (oldValue == null ? value : (oldValue + value)));
	}

	/**
	 * Only identifying the query and resolving the pool run before anything touches the shared
	 * map. A pre-execute failure throws after the request is already added to the builder and
	 * stored in allQueryBuilders.
	 */
	public QueriesBuilder process(HashMap allQueryBuilders, boolean runQueriesInSingleConnection) throws ConnectionPoolException, QueryNotFound {
		/* identify the predefined query this request corresponds to */
		if (!sourceProcessor.indentifyQuery(log)) {
			throw new QueryNotFound();
		}

		// The literal pool name "sid-host" is rewritten to the request's instance sid and host
		// joined by a dash, so each instance gets its own pool.
		String queryConnPool = sourceProcessor.getPreDefQueryConnPool();
		if (queryConnPool.equals("sid-host")) {
			queryConnPool = requestParser.getInstanceSid() + "-" + requestParser.getInstanceHost();
		}

		if (isLogFine)
			log.fine("queryConnPool=" + queryConnPool);

		ConnectionManager cm = ConnectionManager.getInstance();
		// The pool's DBMS type is stored before the processors run, since they can read it back
		// through getDBMSType().
		this.dbmsType = cm.getPoolType(queryConnPool);

		// Phase one: each processor builds its parameters. Phase two below completes them only
		// after all have built, so completion can see what every processor contributed.
		groupByProcessor.buildParameters(this);
		orderByProcessor.buildParameters(this);
		whereClauseProcessor.buildParameters(this);
		havingClauseProcessor.buildParameters(this);
		columnsProcessor.buildParameters(this);

		QueryParametersBuilder specialParametersBuilder = getSpecialParametersBuilder();

		if (specialParametersBuilder != null) { // we have
			// parameters
			// builder for specific
			// product
			specialParametersBuilder.buildParameters(this);
		}

		groupByProcessor.completeParametersSetting(this);
		orderByProcessor.completeParametersSetting(this);
		whereClauseProcessor.completeParametersSetting(this);
		havingClauseProcessor.completeParametersSetting(this);
		columnsProcessor.completeParametersSetting(this);

		if (specialParametersBuilder != null) { // we have
			// parameters
			// builder for specific
			// product
			specialParametersBuilder.completeParametersSetting(this);
		}

		// These standard variables are written after both processor phases, so they overwrite any
		// value a processor stored under the same name.
		overides.put(fromClauseVar, sourceProcessor.getTableName());
		overides.put(tbprefVar, sourceProcessor.getTablePrefix());
		overides.put(maxRowsVar, Integer.toString(requestParser.getDisplay().getMaxRows()));
		overides.put(currentEntityVar, requestParser.getContext().getCurrentEntity());
		overides.put(refEntityVar, requestParser.getReferral().getEntity());
		overides.put(navigationKeysListVar, requestParser.getContext().getNavKeysList());
		overides.put(navigationKeysStringVar, requestParser.getContext().getNavKeysString());
		overides.put(timeFrameSummaryLevelVar, requestParser.getContext().getTimeFrame().getSummaryLevel());
		overides.put(timeFrameHourSummaryLevelVar, requestParser.getContext().getTimeFrame().getHourSummaryLevel());
		overides.put(timeFrameTSliceSummaryLevelVar, requestParser.getContext().getTimeFrame().getSliceSummaryLevel());
		overides.put(timeFrameDaySummaryLevelVar, requestParser.getContext().getTimeFrame().getDaySummaryLevel());
		overides.put(fromTimeVar, PsDateFormat.formatGMT(requestParser.getContext().getTimeFrame().getFromTime()));
		overides.put(toTimeVar, PsDateFormat.formatGMT(requestParser.getContext().getTimeFrame().getToTime()));

		if (isLogFine)
			log.fine("overides=" + overides);

		mtbd = new MetaDataBuilder(requestParser.getDisplay().getMaxRows(), requestParser.getDisplay().getSkipRows(), getQueryTimeout(log));

		HashMap holesFillingTable = new HashMap();
		String requestHolesFillingMethod = requestParser.getReferral().getHolesFilling();
		// An empty holes-filling method from the referral is treated as "0", and the same rule
		// applies to each column below.
		if (requestHolesFillingMethod.equals("")) {
			requestHolesFillingMethod = "0";
		}
		// The default method is always present; columns are added only for overtime requests and
		// only when their method differs. For example, default "0" plus one column "1" gives two
		// entries.
		holesFillingTable.put("__DEFAULT__", requestHolesFillingMethod);

		if (requestParser.getReferral().getMethod().equals("overtime")) {
			FPDictionary pwDict = FPDictionary.getDictionary();
			for (int i = 0; i < requestParser.getColumnsList().size(); i++) {
				String colName = (String) requestParser.getColumnsList().get(i);
				// Every requested column name is expected to resolve to a dictionary item here.
				DictionaryItem colItem = pwDict.getItem(colName);
				String itemHolesFillingMethod = colItem.getHolesFilling();
				if (itemHolesFillingMethod.equals("")) {
					itemHolesFillingMethod = "0";
				}
				if (!itemHolesFillingMethod.equals(requestHolesFillingMethod)) {
					holesFillingTable.put(colName, itemHolesFillingMethod);
				}
			}
			if (isLogFine)
				log.fine("holesFillingTable = " + holesFillingTable);

			HoleFillingData hfd = new HoleFillingData(PsDateFormat.formatGMT(requestParser.getContext().getTimeFrame().getFromTime()), PsDateFormat.formatGMT(requestParser.getContext().getTimeFrame().getToTime()),
					requestParser.getContext().getTimeFrame().getSummaryLevel(), "timestamp", holesFillingTable);
			mtbd.setHoleFillingData(hfd);
		}

		if (isLogFine)
			log.fine("mtbd=" + XMLUtils.getFormattedElementString(mtbd.toElement()));
		String preDefinedQueryName = sourceProcessor.getPreDefQueryName();
		if (isLogFine)
			log.fine("preDefinedQueryName=" + preDefinedQueryName);

		FpQueryItem pwQuery = sourceProcessor.getPredefinedQuery();

		String xmlFileName = pwQuery.getQueryFile();

		ArrayList allBindVars = new ArrayList();

		// Each time range consumes two consecutive positional binds, from and to. For example, a
		// count of 2 gives positions 1 and 2 for the first range and 3 and 4 for the second, all
		// with the same times.
		for (int i = 0; i < pwQuery.queryCountTimeRange(); ++i) {
			BindVariable fromDateBindVar = new BindVariable((i * 2) + 1, PsDateFormat.formatGMT(requestParser.getContext().getTimeFrame().getFromTime()), "timestamp");
			BindVariable toDateBindVar = new BindVariable((i * 2) + 2, PsDateFormat.formatGMT(requestParser.getContext().getTimeFrame().getToTime()), "timestamp");

			allBindVars.add(fromDateBindVar);
			allBindVars.add(toDateBindVar);
		}

		if (isLogFine)
			log.fine("allBindVars=" + allBindVars);

		Random rnd = new Random();
		// Current milliseconds concatenated with a random number's absolute value, as decimal
		// text.
		String requestTransactionId = Long.toString(System.currentTimeMillis()) + Math.abs(rnd.nextLong());

		overides.put(QueryRequestProcessor.CURRENT_I3_TIME_BIND_VAR_NAME, Long.toString(I3Time.getTime()));
		overides.put(QueryRequestProcessor.TRANSACTION_ID_BIND_VAR_NAME, requestTransactionId);

		QueriesBuilder qb;

		// Requests whose queries use the same pool share one QueriesBuilder through this map, so
		// they run together; runQueriesInSingleConnection only applies when the builder is first
		// created.
		if (allQueryBuilders.containsKey(queryConnPool)) {
			qb = (QueriesBuilder) allQueryBuilders.get(queryConnPool);
			if (isLogFine)
				log.fine("Getting qb from hashmap");
		} else {
			if (isLogFine)
				log.fine("Creating new qb");
			qb = new QueriesBuilder(queryConnPool, runQueriesInSingleConnection, false, false);
		}

		qb.addPreDefinedRequest(requestParser.getRequestId(), preDefinedQueryName, null, null, xmlFileName, mtbd, overides, allBindVars);

		// Stored back even when it was already present, so a newly created builder becomes visible
		// to later requests.
		allQueryBuilders.put(queryConnPool, qb);

		if (pwQuery.getPreExecuteStep() != null) {
			QueryRequestStep queryPreExecute = pwQuery.getPreExecuteStep();

			// Unlike the post-execute and post-reply steps, a failing pre-execute step fails the
			// whole request.
			if (!queryPreExecute.execute(requestParser, mtbd, overides)) {
				throw new IllegalArgumentException("Execution of the pre execute step failed");
			}
		}
		return qb;
	}

	/**
	 * Needs process() to have run for the same request, since it uses the identified query and its
	 * builder data. It throws IllegalArgumentException when the rowset or its row count is
	 * missing.
	 */
	public void postProcess(Element pwRowsetsElement) {
		myRowsetElement = findRowsetElement(pwRowsetsElement);
		int numOfRows = getNumOfRows(myRowsetElement);

		Element atLeastOneRowElement = myRowsetElement.getChild("row");

		// No data is signalled both by a zero affected-rows count and by a rowset with no row
		// element, whichever comes first.
		if ((numOfRows == 0) || (atLeastOneRowElement == null)) {
			noDataRetrieved = true;
			if (isLogFine)
				log.fine("Shared Retriever returned no data found for request " + myRequestId);
			// The error code comes from the request context, offset by the handler's error code
			// offset.
			errorElement = new XMLErrorElement(requestParser.getContext().getNoDataErrorCode(reqHandler.getErrorCodeOffset()), "No data found").toElement();
		} else {

			if (requestParser.getReferral().getMethod().equals("details")) {

				// A details request must produce exactly one row; more than one is rejected with
				// an exception.
				if (numOfRows != 1) {
					throw new IllegalArgumentException("PwRequestProcessor:postProcess - details request got more than 1 row, numOfRows=" + numOfRows);
				}
				if (requestParser.getDisplay().getGridTab()) {
					if (isLogFine)
						log.fine("Converting 1 row to grid-table, myRowsetElement=" + XMLUtils.getFormattedElementString(myRowsetElement));

					FPDictionary pwDict = FPDictionary.getDictionary();
					String sortFieldName = requestParser.getDisplay().getGridTabSortName();
					// The sort field's dictionary data type is reduced to a single-character
					// literal that tells the converter how to compare values.
					char sortType = DictionaryItem.getDataTypeLiteral(pwDict.getItem(sortFieldName).getDataType());
					Element newRowsetElement = XMLUtils.convertSingleRowToTable(myRowsetElement, pwDict.getBreakdownConversionTable(), pwDict.getBreakdownRowNumTable(), pwDict.getBreakdownTable(), pwDict
							.getBreakdownDecodeTable(), sortFieldName, sortType, requestParser.getDisplay().getGridTabSortDesc(), requestParser.getDisplay().getMaxRows(),
							requestParser.getDisplay().getGridTabOmitZero(), log);
					// A converted table can come out empty even though the source row existed, so
					// the no-data check is repeated on it.
					if (newRowsetElement.getChildren("row").size() == 0) {
						noDataRetrieved = true;
						if (isLogFine)
							log.fine("No data for grid-tab found for request " + myRequestId);
						errorElement = new XMLErrorElement(requestParser.getContext().getNoDataErrorCode(reqHandler.getErrorCodeOffset()), "No data found").toElement();
					}
					// The original rowset is removed from the shared parent and the converted one
					// appended in its place, so the parent holds one rowset for this request id.
					myRowsetElement.detach();
					myRowsetElement = newRowsetElement;
					pwRowsetsElement.addContent(newRowsetElement);
				}
			}

			if (requestParser.getDisplay().getMaxTextLenColumns() > 0) { /*
																			 * we
																			 * need
																			 * to
																			 * cut
																			 * some
																			 * columns
																			 * (varchars)
																			 * to
																			 * display's
																			 * max
																			 * width
																			 */
				Iterator rowsItr = myRowsetElement.getChildren("row").iterator();
				while (rowsItr.hasNext()) {
					Element rowElement = (Element) rowsItr.next();

					// Each configured column is cut to its own maximum, e.g. "abcdefgh" with limit
					// 5 becomes "abcde". A missing column or a limit of 0 or less leaves the text
					// unchanged.
					for (int colIndex = 0; colIndex < requestParser.getDisplay().getMaxTextLenColumns(); colIndex++) {
						int maxTextLen = requestParser.getDisplay().getMaxTextLen(colIndex);
						Element columnToCutElement = rowElement.getChild(requestParser.getDisplay().getMaxTextLenColumn(colIndex));
						if ((columnToCutElement != null) && (maxTextLen > 0)) {
							String unCutText = columnToCutElement.getText();
							columnToCutElement.setText(unCutText.substring(0, (unCutText.length() < maxTextLen ? unCutText.length() : maxTextLen)));
						}
					}
				}
			}

			if (requestParser.getContext().getTreeContext() != null) { /*
																		 * tree
																		 * structure
																		 * is
																		 * required
																		 */
				new RequestTreeContextProcessor(reqHandler, requestParser).addTreeContext(myRowsetElement, numOfRows);
			}

			// The id is set again because the rowset may be the newly built grid table, which
			// would otherwise lack it.
			myRowsetElement.setAttribute("id", myRequestId); // set again
			// request id

			FpQueryItem pwQuery = sourceProcessor.getPredefinedQuery();
			if (pwQuery.getPostExecuteStep() != null) {
				QueryRequestStep queryPostExecuteStep = pwQuery.getPostExecuteStep();

				// A failing post-execute step is only logged at config level; the rows already
				// built are still returned.
				if (!queryPostExecuteStep.postExecute(requestParser, mtbd, overides, myRowsetElement)) {
					log.config("-1", "Execution of the post execute step " + queryPostExecuteStep.getClass().getName() + " failed ", null);
					// don't fail the request because of the retriever plugin
				}
			}
		}
	}

	/**
	 * Safe to call even if no predefined query was identified; the post-reply step then does not
	 * run.
	 */
	public void postReply() {
		FpQueryItem pwQuery = sourceProcessor.getPredefinedQuery();
		if (pwQuery == null) {
			return;
		}
		if (pwQuery.getPostReplyStep() != null) {
			QueryRequestStep queryPostReply = pwQuery.getPostReplyStep();

			if (!queryPostReply.execute(requestParser, mtbd, overides)) {
				log.config("-1", "Execution of the post reply step " + queryPostReply.getClass().getName() + " failed ", null);
				// don't fail the request because of the retriever plugin
			}
		}
	}

	/**
	 * Depends on postProcess having run: it either writes an empty rowset carrying this request's
	 * id and the no-data error, or the rowset element postProcess kept.
	 */
	public void putXmlOutput(PrintStream xmlOutputPrintStream) throws IOException {
		if (noDataRetrieved) {
			Attribute[] rowsetIdAttr = { new Attribute("id", myRequestId) };
			XMLUtils.outputXmlStreamStartElement(xmlOutputPrintStream, "rowset", rowsetIdAttr);
			XMLUtils.outputXmlStreamElement(xmlOutputPrintStream, errorElement);
			XMLUtils.outputXmlStreamEndElement(xmlOutputPrintStream, "rowset");
		} else {
			XMLUtils.outputXmlStreamElement(xmlOutputPrintStream, myRowsetElement);
		}
	}

	/**
	 * Scans every rowset without stopping, so if several carry this request's id, the last one
	 * wins.
	 */
	private Element findRowsetElement(Element pwRowsetsElement) {
		Element foundRowsetElement = null;
		Iterator rowsetItr = pwRowsetsElement.getChildren("rowset").iterator();
		while (rowsetItr.hasNext()) {
			Element rowsetElement = (Element) rowsetItr.next();
			String rowsetId = rowsetElement.getAttributeValue("id");
			if ((rowsetId != null) && (rowsetId.equals(myRequestId))) {
				foundRowsetElement = rowsetElement;
			}
		}
		if (foundRowsetElement == null) {
			throw new IllegalArgumentException("PwRequestProcessor:findRowsetElement - did not find <rowset> for myRequestId=" + myRequestId);
		}
		return foundRowsetElement;
	}

	private int getNumOfRows(Element rowsetElement) {
		Element rowsetInfoElement = rowsetElement.getChild("rowset-info");
		if (rowsetInfoElement == null) {
			throw new IllegalArgumentException("PwRequestProcessor:getNumOfRows - did not find <rowset-info> for myRequestId=" + myRequestId);
		}
		Element affectedRowsElement = rowsetInfoElement.getChild("affected-rows");
		if (affectedRowsElement == null) {
			throw new IllegalArgumentException("PwRequestProcessor:getNumOfRows - did not find <affected-rows> for myRequestId=" + myRequestId);
		}
		// The affected-rows text must be a decimal integer; anything else throws
		// NumberFormatException.
		return Integer.parseInt(affectedRowsElement.getText());
	}

	/**
	 * Reads the global parameter once and caches it in the shared static field. Negative or
	 * non-numeric values fall back to the 120-second default, while 0 is accepted as given.
	 */
	private static int getQueryTimeout(Logger log) {
		if (queryTimeOutInSec != -1) { /*
										 * already calculated
										 */
			return queryTimeOutInSec;
		}

		String timeoutStr = GlobalParamsMgr.getParams().getParam(QueryRequestProcessor.QUERY_TIMEOUT_PARAM, QueryRequestProcessor.QUERY_TIMEOUT_PARAM_DEFAULT);

		try {
			queryTimeOutInSec = Integer.parseInt(timeoutStr);
			if (queryTimeOutInSec < 0) {
				log.fine("Failed to retrieve definition of PW query timeout, negative value obtained, use default: " + QueryRequestProcessor.QUERY_TIMEOUT_PARAM_DEFAULT + " seconds");
				queryTimeOutInSec = Integer.parseInt(QueryRequestProcessor.QUERY_TIMEOUT_PARAM_DEFAULT);
			} else {
				log.fine("PW query timeout is set to: " + queryTimeOutInSec + ".");
			}
		} catch (Throwable t) {
			log.fine("Failed to retrieve definition of PW query timeout, use default: " + QueryRequestProcessor.QUERY_TIMEOUT_PARAM_DEFAULT + " seconds", t);
			queryTimeOutInSec = Integer.parseInt(QueryRequestProcessor.QUERY_TIMEOUT_PARAM_DEFAULT);
		}

		return queryTimeOutInSec;
	}

	private QueryParametersBuilder getSpecialParametersBuilder() {
		// The parameter names a class to load by reflection; with no parameter, no
		// product-specific builder is used.
		String parameterBuilderClass = GlobalParamsMgr.getParams().getParam(QUERY_PARAMS_BUILDER, null);
		if (parameterBuilderClass == null) {
			return null;
		}

		try {
			// Any failure, from a missing class to one that is not a QueryParametersBuilder, is
			// logged and returns null, so the request goes on without the extra builder.
			return (QueryParametersBuilder) Class.forName(parameterBuilderClass).newInstance();
		} catch (Throwable t) {
			log.config("-1", "Failed to instantiate QueryParametersBuilder subclass " + parameterBuilderClass, null, t);
			return null;
		}
	}

	private static final String fromClauseVar = "from-clause";
	private static final String tbprefVar = "tbpref";
	private static final String maxRowsVar = "max-rows";
	private static final String currentEntityVar = "current-entity";
	private static final String refEntityVar = "ref-entity";
	private static final String navigationKeysListVar = "navigation-keys-list";
	private static final String navigationKeysStringVar = "navigation-keys-string";
	private static final String timeFrameSummaryLevelVar = "time-frame-summary-level";
	private static final String timeFrameHourSummaryLevelVar = "time-frame-hour-summary-level";
	private static final String timeFrameTSliceSummaryLevelVar = "time-frame-tslice-summary-level";
	private static final String timeFrameDaySummaryLevelVar = "time-frame-day-summary-level";
	private static final String fromTimeVar = "from-time";
	private static final String toTimeVar = "to-time";

}
