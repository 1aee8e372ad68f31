/*
 * Runs one configured free-text query through the query builder and appends the subclass's
 * rendering of the returned XML to the shared status file.
 */
package com.sydalia.ifweb.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.TaskParameters;

import org.jdom.Document;

public abstract class AbstractQueryOutputVerifier extends FileOutputVerifier {

	protected String pool;
	protected String pwQuery;
	
	
	public void init(Conf configuration) throws Exception {
		super.init(configuration);
		
		pool = configuration.getString("connection-pool");
		// The query text defaults to empty and is upper-cased whole, so any literals inside it are
		// upper-cased too.
		pwQuery = configuration.getString("pw-query-txt","").toUpperCase();
		}
	
	/**
	 * Always returns true: a failed retrieval only means nothing is written, so this check never
	 * fails its rule.
	 */
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters) {

		QueriesBuilder qb = new QueriesBuilder(pool,true);
		Document dbResponse = null;
		
		try {
		     qb.addFreeQuery("133", pwQuery, new MetaDataBuilder());
		     dbResponse = qb.sendRequestToPW().getReturnedXml();
			} catch (RetrieverException ex) {				
			} 
		   catch (CommunicationException ex) {

			}
		
		// dbResponse stays null when either retrieval exception was caught.
		if(dbResponse!=null)
			writeMsg(getResultStr(dbResponse));
		
		return true;
	}
	
	protected abstract String getResultStr(Document doc) ;
	
}
