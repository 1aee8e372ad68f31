/*
 * Writes availability status rows, one per installation id and process name, through predefined
 * queries on the "IS" data source. Callers either use the single-entry updateEntry, or create a
 * builder with newQueriesBuilder, add entries with the builder form of updateEntry, and run them
 * with runQueriesBuilder. Each added entry first runs its own count query to choose insert or
 * update.
 */
package com.sydalia.insight.availability;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;

/**
 * Manages the insight status table, which stores process availability status per iid and process name.
 *
 */
public class StatusTable
{	
	/**
	 * Puts one entry in its own new batch and runs it at once; synchronized on this StatusTable
	 * instance.
	 */
	public synchronized void updateEntry(String iid, String status, String timestamp, String processName) throws InsightException, XMLAnswerException, RetrieverException, PssInternalException
	{
		QueriesBuilder queriesBuilder = newQueriesBuilder();
		queriesBuilder = updateEntry(queriesBuilder, iid, status, timestamp, processName);
		runQueriesBuilder(queriesBuilder);
	}
	
	public QueriesBuilder newQueriesBuilder() throws InsightException
	{
		// Pool authentication happens before the builder is created, so every batch starts from an
		// authenticated pool.
		QueryUtil.authenticatePool();
		return new QueriesBuilder ("IS", true);
	}
	
	public synchronized  QueriesBuilder updateEntry(QueriesBuilder queriesBuilder, String iid, String status, String timestamp, String processName) throws InsightException, XMLAnswerException, PssInternalException
	{
		List bindvars;
		bindvars = new ArrayList();
		// The existence check runs now as a separate query, not as part of the batch being built.
		if (!entryExistsInTable(iid, processName))//entry does not exist in table
		{
			bindvars.add(new BindVariable(1,timestamp,"timestamp"));
			bindvars.add(new BindVariable(2,status,"integer"));
			bindvars.add(new BindVariable(3,iid,"integer"));
			bindvars.add(new BindVariable(4,processName,"string"));
			queriesBuilder.addPreDefinedRequest("IS-PAStatus-insert-entry","IS-PAStatus-insert-entry","ps_ispa_predefined_queries.xml",null,null,bindvars);
		}
		else
		{
			// Update binds differ from insert: process name comes before iid, and the timestamp is
			// bound twice, at positions 1 and 5, so positions must match the placeholders of the
			// named update query.
			bindvars.add(new BindVariable(1,timestamp,"timestamp"));
			bindvars.add(new BindVariable(2,status,"integer"));
			bindvars.add(new BindVariable(3,processName,"string"));
			bindvars.add(new BindVariable(4,iid,"integer"));
			bindvars.add(new BindVariable(5,timestamp,"timestamp"));
			queriesBuilder.addPreDefinedRequest("IS-PAStatus-update-entry","IS-PAStatus-update-entry","ps_ispa_predefined_queries.xml",null,null,bindvars);
		}
		return queriesBuilder;
	}
	
	public synchronized  void runQueriesBuilder(QueriesBuilder queriesBuilder) throws InsightException, XMLAnswerException, RetrieverException, PssInternalException
	{
		Document XMLResp;
		PsiLog.printXmlDoc(PsiConstants.PSI_SQL_DBG,queriesBuilder.toDocument(),true);
		XMLResp = queriesBuilder.runRequestInFocal();
		// checkNoErrorAllLevels throws when an error is reported at any level, so the response is
		// logged below only on success.
		XmlAnswer.checkNoErrorAllLevels(XMLResp.getRootElement());
		PsiLog.printXmlDoc(PsiConstants.PSI_SQL_DBG,XMLResp,true);
	}
	
	/**
	 * Returns true if the entry (iid-process_name) exists in the status table
	 * @param iid
	 * @param processNameValue
	 * @return
	 * @throws InsightException
	 * @throws XMLAnswerException
	 * @throws PssInternalException 
	 */
	private boolean entryExistsInTable(String iid, String processNameValue) throws InsightException, XMLAnswerException, PssInternalException
	{
		List bindvars;
		Document XMLResp;
		bindvars = new ArrayList();
		bindvars.add(new BindVariable(1,iid,"integer"));
		bindvars.add(new BindVariable(2,processNameValue,"string"));
		XMLResp = QueryUtil.execPredefinedQuery("IS-PAStatus-entry-exists","ps_ispa_predefined_queries.xml","IS",null,true,bindvars);
		XmlAnswer.checkNoErrorAllLevels(XMLResp.getRootElement());
		// Any COUNT other than "0" means the row exists; the answer must contain rowset, row and
		// COUNT elements.
		return !XMLResp.getRootElement().getChild("rowset").getChild("row").getChildText("COUNT").equals("0");
	}
}
