/*
 * Supplies the values a ScheduledCacheFromNode subclass returns. A predefined "pw" request named
 * getNodesCombinationListList is read from in_alerts_proxy.xml. The target is table
 * MN_PUIC_INFORM_COMBINATIONS under the alerts focal product code. Its columns use the PUIC_
 * prefix, and the AddInformCombinations query is used.
 */
package com.sydalia.alerts.settings;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.dispatch.ScheduledCacheFromNode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.retriever.QueriesBuilder;

/**
 * Caches the inform node combinations retrieved from the node's PW database
 * into the alerts focal table MN_PUIC_INFORM_COMBINATIONS.
 */
public class ScheduleNodesCombinationFromProxy extends ScheduledCacheFromNode {
	// P3_DIAGRAM_IGNORE_START
	private static final String QUERY_FILE = "in_alerts_proxy.xml";

	@Override
	protected String getColumnPrefix() {
		return "PUIC_";
	}

	@Override
	protected QueriesBuilder getQuery(DbProxy proxy) {
		QueriesBuilder queries = new QueriesBuilder("pw", true);

		// The same name is passed twice: as the request name and as the query to load from
		// QUERY_FILE.
		queries.addPreDefinedRequest("getNodesCombinationListList", "getNodesCombinationListList", QUERY_FILE, null,
				null, null);
		return queries;
	}

	@Override
	protected String getTableName() {

		return "MN_PUIC_INFORM_COMBINATIONS";
	}

	@Override
	protected ProductCode getDestinationProductCode() {
		return RegisteredProductAlertsFocal.PRODUCT_CODE;
	}

	@Override
	protected String getQueryName() {
		return "AddInformCombinations";
	}

	@Override
	protected String getQueryFile() {
		// Because QUERY_FILE is shared, the read query and the write query come from the same
		// file.
		return QUERY_FILE;
	}

	// P3_DIAGRAM_IGNORE_FINISH
}
