package com.sydalia.db.shared;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Arrays;

import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * A focal point's data request, as its request handlers parse it: the values of a filter predicate.
 */
public class RequestPredicateParserTest {

	private static Logger log;

	@BeforeClass
	public static void quietLoggers() {
		LogService.loggerMode = LogService.JUNIT_MODE;
		log = LogService.loadLoggerUniqueComponent("com.sydalia.db.shared", "OR", "FP", "OR");
	}

	@Test
	public void valuesWithAndWithoutSeqAreAllKeptInTheirOrder() throws Exception {
		String xml = "<root><request id=\"1\"><referral><sphere>ORACLE</sphere><entity>INSTANCE</entity><method>ACTIVITY</method>"
				+ "</referral><context><filter><predicates><predicate key=\"SID\" op=\"in\"><value>3</value><value seq=\"1\">4</value>"
				+ "<value seq=\"2\">5</value></predicate></predicates></filter><time-frame/><current-entity>INSTANCE</current-entity>"
				+ "</context><display/><columns><column key=\"SID\"/></columns></request></root>";
		RequestsParser requests = new RequestsParser(new SAXBuilder().build(new StringReader(xml)), log);

		ConditionEntity condition = (ConditionEntity) ((RequestParser) requests.getRequestsTable().get("1")).getContext()
				.getFilterCondsExpression().getConditionsList().get(0);
		assertEquals(Arrays.asList("3", "4", "5"), condition.getListValue());
	}
}
