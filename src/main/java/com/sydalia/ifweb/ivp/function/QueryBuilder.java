/*
 * Runs a configured free query against a connection pool through QueriesBuilder, and passes when
 * the response reports error code 0. Any exception while sending is logged with the query and
 * pool, and fails the check.
 */
package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Result;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class generates a RIS core query and check the returned Data Set<br>
 * 
 */
public class QueryBuilder extends AbstractFunction {

	protected String pool;
	protected String query;
	protected boolean single;

	@Override
	public void init(Conf configuration) throws Exception {
		super.init(configuration);
		pool = configuration.getString("connection-pool");
		single = configuration.getBoolean("single-connection");
		query = configuration.getString("query");
	}

	@Override
	public Result check() {
		Document dbResponse = null;

		QueriesBuilder queryBuilder = new QueriesBuilder(pool, single);
		queryBuilder.addFreeQuery("133", query, new MetaDataBuilder());
		try {
			dbResponse = queryBuilder.sendRequestToPW().getReturnedXml();
		} catch (Exception ex) {
			Logger.severe("6570009", query, pool, ex);
			return processResult(false);
		}

		return processResult(getQueryErrorCode(dbResponse) == 0);
	}

	/**
	 * Reads the text of the code element under the root's error element, so a code of 0 yields 0
	 * and passes, and any other number fails the check.
	 */
	public int getQueryErrorCode(Document dbResponse) {
		Element error = dbResponse.getRootElement().getChild("error");
		return Integer.parseInt(error.getChildText("code"));
	}
}
