/*
 * Streams grouping rows into a grouping table through a data-load request and offers static
 * helpers for the grouping queries. A PwWrapper is built for one field and load mode, and its
 * constructor creates the first LoadBuilder over a fresh in-memory stream. Each addRow call
 * appends one row and sends a full batch whenever the row count reaches a multiple of
 * GroupingSettings.batchSize. The caller must call toDB once after the last row so the remaining
 * rows are sent. The static methods send predefined or free queries and read the error code, error
 * message or row count from the returned XML.
 */
package com.sydalia.insight.grouping;

import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.streams.DynamicBufferOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

class PwWrapper {
	
	static final int COMPLETE_RELOAD = 1;
	static final int LOAD_PARTIAL = 2;
	private Logger logger;
	/**
	 * Supplies the target table, column names and the tech/rule settings that decide whether a
	 * third rule column is loaded.
	 */
	private Dictionary.Field field = null;

	private LoadBuilder loadBuilder=null;

	/**
	 * Buffer that the current loadBuilder writes into; newDimGrpLoadBuilder replaces it together
	 * with the builder, so toDB always reads the stream of the active builder.
	 */
	private DynamicBufferOutputStream outputStream=null;

	/**
	 * Rows added so far across all batches; it is never reset, so a complete reload deletes the
	 * table only when no row was ever added.
	 */
	private long count=0;

	private int loadMode;
	
	PwWrapper(Dictionary.Field field, int loadMode, Logger logger) throws IOException {
		this.field = field;
		this.logger = logger;
		this.loadMode=loadMode;

		loadBuilder=newDimGrpLoadBuilder(loadMode);
	}
	
	/**
	 * The values must follow the column order set in newDimGrpLoadBuilder, and the rule column is
	 * added under the same WW/grpRuleId condition in both places, so the two checks must stay in
	 * step.
	 */
	void addRow(String grpValId, String grp, String ruleId) throws GroupingException, IOException, LoaderException, CommunicationException, RetrieverException {
		List columnValues = new ArrayList();
		columnValues.add(grpValId);
		columnValues.add(grp);
		
		if (field.tech.equals("WW") && field.grpRuleId != null) {
			columnValues.add(ruleId);
		}

		logger.finest("-1", "Adding row to table: " + field.grpTable, null);
		loadBuilder.addRowToRowset(columnValues);

		// Example with batchSize 1000: the 1000th and the 2000th rows each trigger a send.
		// batchSize must not be zero, since the modulo would throw ArithmeticException.
		if ((++count) % GroupingSettings.batchSize == 0) {
			logger.finer("-1","Batch size reached (" + GroupingSettings.batchSize + "). sending to DB. Total rows Loaded so far: " +count, null);

			toDB();
			// Every later batch gets a builder in partial mode, so only the first batch is loaded
			// with the complete-reload rowset settings, even though loadMode keeps its original
			// value.
			loadBuilder = newDimGrpLoadBuilder(LOAD_PARTIAL);
		}
	}

	void toDB() throws GroupingException, IOException, LoaderException, CommunicationException, RetrieverException {
		int sqlCode = 0;
		String sqlErrMsg = "";

		// Need to delete the grp table so the data will be removed in case of zero groups for the file
		if (loadMode == COMPLETE_RELOAD && count == 0) {
			// The returned stream is not read; any failure surfaces as a RetrieverException or
			// CommunicationException before the load is sent.
			execSingleFreeQueryStream("del", "delete from " + field.grpTable, null);
		}

		// Send the data to the PW
		Document doc = null;
		
		logger.finer("-1","Send to PW", null);
		
		// Pushes the buffered rows into outputStream before its contents are read. When count is
		// an exact multiple of batchSize, this final call sends a rowset that holds no rows.
		loadBuilder.flushStream();

		try {
			ClientData data = new ClientData(outputStream.getResultInputStream());
			data = (new ClientRequestor("pw-data-load", "/product_n_code/PW/FP")).sendAndReceive(data);
			doc = data.getReturnedXml();
			
			XMLOutputter outputter=new XMLOutputter(Format.getPrettyFormat());
			logger.finer("-1",outputter.outputString(doc.getRootElement()),null);

			sqlCode = getQueryErrorCode(doc);
			sqlErrMsg = getQueryDbErrorMsg(doc);
		} catch (Exception e) {
			// Any failure while sending, reading the reply or parsing the error code is wrapped
			// into a GroupingException.
			throw new GroupingException("Grouping: Error loadiong to PW. ", e);
		}
		
		// Check for errors at the response
		if (sqlCode != 0) {
			throw new GroupingException("Grouping: Error loadiong to PW. Error code: " + sqlCode + ", SQL error msg: " + sqlErrMsg);
		}

	}

	private LoadBuilder newDimGrpLoadBuilder(int loadMode) throws IOException {
		LoadBuilder loadBuilder=null;
		outputStream=new DynamicBufferOutputStream();
		
		List columns=new ArrayList();
		columns.add(field.grpDimId);
		// The group column is grpGrpName when it is set, otherwise grpGid.
		columns.add(field.grpGrpName != null ? field.grpGrpName : field.grpGid);
		
		if (field.tech.equals("WW") && field.grpRuleId != null) {
			columns.add(field.grpRuleId);
		}		
		
		loadBuilder=new LoadBuilder(outputStream,"groupingDialog");
		//when we use loadBuilder in case of complete reload our rows can be deleted 
		if(loadMode==COMPLETE_RELOAD){
			loadBuilder.addRowset(field.grpTable,columns,true,false,true,false);
		}else{
			loadBuilder.addRowset(field.grpTable,columns,false,false,true,true);
		}
		
		return loadBuilder;
	}

	static Document execPredefinedQuery(String queryName, Hashtable parameters) throws RetrieverException, CommunicationException {
		QueriesBuilder qb = new QueriesBuilder("groupingDialog", true);
		qb.addPreDefinedRequest(queryName, queryName, null, null, "is_grouping_predefined_queries.xml", null, parameters, null);
		return qb.sendRequestToPW().getReturnedXml();
	}
	static InputStream execPredefinedQueryStream(String queryName) throws RetrieverException, CommunicationException {
		QueriesBuilder qb = new QueriesBuilder("groupingDialog", true,true, false);
		qb.addPreDefinedRequest(queryName, queryName, null, null, "is_grouping_predefined_queries.xml", null, null, null);
		return qb.sendRequestToPW().getReturnedInputStream();
	}
	
	static Document execSingleFreeQuery(String queryId, String queryStr, List bindvars) throws RetrieverException, CommunicationException {
		QueriesBuilder qb = new QueriesBuilder("groupingDialog", true,true, false);
		qb.addFreeQuery(queryId, queryStr, new MetaDataBuilder(-1, 0,20000), bindvars);
		return qb.sendRequestToPW().getReturnedXml();
	}
	
	static InputStream execSingleFreeQueryStream(String queryId, String queryStr, List bindvars)throws RetrieverException, CommunicationException {
		QueriesBuilder qb = new QueriesBuilder("groupingDialog", true,true, false);
		qb.addFreeQuery(queryId, queryStr, new MetaDataBuilder(-1, 0,20000), bindvars);
		return qb.sendRequestToPW().getReturnedInputStream();
	}
	
	static boolean tableExists(String tableName) throws RetrieverException, CommunicationException {
		Hashtable parameters = new Hashtable();
		parameters.put("table", tableName);
		Document doc = execPredefinedQuery("IS-table-exists", parameters);

		// True only when the query reports no error and the COUNT text of the first row is
		// something other than "0".
		if (getQueryErrorCode(doc) == 0 && !doc.getRootElement().getChild("rowset").getChild("row").getChildText("COUNT").equals("0")) {
			return true;
		}

		return false;
	}
	
	/**
	 * Looks for the error under the rowset when one exists, otherwise directly under the root. A
	 * missing error yields 0, and a code that is not numeric throws NumberFormatException.
	 */
	static int getQueryErrorCode(Document doc) {
		Element error = null;
		
		if (doc.getRootElement().getChild("rowset") != null) {
			error= doc.getRootElement().getChild("rowset").getChild("error");
		} else {
			error = doc.getRootElement().getChild("error");
		}
		
		return (error == null) ? 0 : Integer.parseInt(error.getChildText("code"));
	}

	static String getQueryDbErrorMsg(Document doc) {
		Element error = null;
		
		if (doc.getRootElement().getChild("rowset") != null) {
			error= doc.getRootElement().getChild("rowset").getChild("error");
		} else {
			error = doc.getRootElement().getChild("error");
		}
		
		// Returns an empty string when no error element is present, matching the 0 from
		// getQueryErrorCode.
		return (error == null) ? "" : error.getChildText("external-description"); 
	}
}
