/*
 * Extends the base free-query handling so that, when FocalPoint reports execution-plan logging as
 * on, the plan of each added SQL string is fetched through ExecutionPlan and written at config
 * level to the "sap.sql" logger.
 */
package com.sydalia.sap.focalpoint.retriever.pwexecution;

import com.sydalia.api.retriever.RetrieverConfig;
import com.sydalia.api.retriever.execution.pw.PWExecuter;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.sap.focalpoint.FocalPoint;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class SAPPWExecuter extends PWExecuter {
	/**
	 * Static, yet reassigned by every constructor call, so all instances log through the last
	 * logger loaded.
	 */
	private static Logger logger = null;
	
	public SAPPWExecuter() {
		super();
		logger = LogService.loadLogger("sap.sql", null, "SP", "FP", null,
				"SP", false, "sap.sql");
	}

	//Logs the execution plan of the query when execution plan logging
	//is enabled.
	@Override
	public void addFreeQuery(QueriesBuilder queryBuilder,
			QueryInfo query, String sqlStr, MetaDataBuilder metaData,
			RetrieverConfig productRetrieverConfig) {
	
		super.addFreeQuery(queryBuilder, query, sqlStr, metaData,
				productRetrieverConfig);
		
		if( FocalPoint.getLogExecutionPlan()) {
			try {
				logger.config("-1", ExecutionPlan.format( sqlStr),
						null);
			} catch (Exception e) {
				logger.config("-1","could not get execution plan for sql.", new Object[]{e});
			}
		}
	}
}
