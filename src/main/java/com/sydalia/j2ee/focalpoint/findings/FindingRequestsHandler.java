package com.sydalia.j2ee.focalpoint.findings;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.counters.DivisionAbsoluteCounter;
import com.sydalia.j2ee.focalpoint.findings.counters.DualDoubleCounter;
import com.sydalia.j2ee.focalpoint.utils.RequestParser;
import com.sydalia.j2ee.focalpoint.utils.ResponseUtil;
import com.sydalia.j2ee.focalpoint.utils.XMLTags;

import java.sql.Timestamp;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Handles the JE-FINDINGS requests: parses the request parameters, runs the findings engine
 * and builds the response rowset from its results.
 */
public class FindingRequestsHandler {

	/**
	 * Parses the findings request's parameters, calculates the findings with the findings engine
	 * and returns the results as a rowset element with the request's id.
	 * Failures are thrown to the caller.
	 */
	public Element processRequest(Element request) throws Exception {
		String requestId = request.getAttributeValue(XMLTags.ID);
		Element paramsElement = request.getChild(XMLTags.PARAMETERS);

		Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
		Map<String, String> timeFrameParamsMap = RequestParser.parseTimeFrameParameters(paramsElement);

		String instanceId = requestParamsMap.get(FindingsConsts.INSTANCE_ID);
		String apptierId = requestParamsMap.get(FindingsConsts.APPTIER_ID);
		String context = requestParamsMap.get(FindingsConsts.CONTEXT);
		String workspace = requestParamsMap.get(FindingsConsts.WORKSPACE_REQUEST_KEY);
		String userTimeout = requestParamsMap.get(FindingsConsts.USER_TIMEOUT);

		// A missing or non-numeric timeout means none was given
		int intUserTimeout = -1;
		try {
			intUserTimeout = Integer.parseInt(userTimeout);
		} catch (NumberFormatException e) {
		}

		// Absent instance and AppTier default to the all instances view, an absent context to the
		// root context and an absent workspace to the activity workspace
		FindingsRequestParameters requestParams = new FindingsRequestParameters(
				instanceId == null ? FindingsConsts.ALL_INSTANCES_ID : Long.parseLong(instanceId),
				context == null ? FindingsConsts.ROOT_CONTEXT : Long.parseLong(context),
				apptierId == null ? 0 : Long.parseLong(apptierId),
				intUserTimeout,
				getRealSummaryLevel(timeFrameParamsMap.get(XMLTags.TIME_FRAME_SUMMARY_LEVEL)),
				Timestamp.valueOf(timeFrameParamsMap.get(XMLTags.TIME_FRAME_FROM)),
				Timestamp.valueOf(timeFrameParamsMap.get(XMLTags.TIME_FRAME_TO)),
				workspace == null ? FindingsConsts.ACTIVITY_WORKSPACE : workspace);

		FpLogger.getLogger().fine("Parsed findings request parameters: " + requestParams);

		FindingsResponseData findingResponse = new FindingsEngine().calculate(requestParams);

		return buildResponse(findingResponse, requestId);
	}

	/**
	 * Builds a row for each finding result, followed by the error element of the response's
	 * error code.
	 */
	private Element buildResponse(FindingsResponseData findingResponse, String requestId) {
		Element responseRowset = new Element(XMLTags.ROWSET);
		responseRowset.setAttribute(new Attribute(XMLTags.ID, requestId));

		int rowsCounter = 0;
		if (findingResponse.getFindingsResultList() != null) {
			for (FindingResult findingResult : findingResponse.getFindingsResultList()) {
				Element rowElement = new Element(XMLTags.ROW).setAttribute(XMLTags.ROWNUM, String.valueOf(rowsCounter));

				addColumn(rowElement, FindingsConsts.SEVERITY, findingResult.getFindingSeverity());
				addColumn(rowElement, FindingsConsts.FINDING_NAME, findingResult.getFindingDef().getName());
				addColumn(rowElement, FindingsConsts.METHOD_ID, findingResult.getMethodId());
				addColumn(rowElement, FindingsConsts.METHOD_HASH, findingResult.getMethodHash());
				addColumn(rowElement, FindingsConsts.METHOD_NAME, findingResult.getMethodName());
				addColumn(rowElement, FindingsConsts.CONTEXT_TOOLTIP, findingResult.getMethodName());
				addColumn(rowElement, FindingsConsts.RESOURCE_NUM, findingResult.getRealShortDescResId());
				addColumn(rowElement, FindingsConsts.NAME_LINK_RES_NUM, findingResult.getFindingDef().getNameLinkTargetResId());
				addColumn(rowElement, FindingsConsts.COUNT, findingResult.getFormattedInstancesCount());
				addColumn(rowElement, FindingsConsts.POSSESIVE_PRONOUN, findingResult.getDisplayTextPossesivePronoun());

				// Two valued counters fill both counter columns, the others only the first one
				CounterInterface counter = findingResult.getFindingCounter();
				if (counter instanceof DualDoubleCounter) {
					addColumn(rowElement, FindingsConsts.FIRST_COUNTER_VAL, ((DualDoubleCounter) counter).getValue());
					addColumn(rowElement, FindingsConsts.SECOND_COUNTER_VAL, ((DualDoubleCounter) counter).getSecondValue());
				} else if (counter instanceof DivisionAbsoluteCounter) {
					addColumn(rowElement, FindingsConsts.FIRST_COUNTER_VAL, ((DivisionAbsoluteCounter) counter).getDivisionNominator());
					addColumn(rowElement, FindingsConsts.SECOND_COUNTER_VAL, ((DivisionAbsoluteCounter) counter).getDivisionDenominator());
				} else {
					addColumn(rowElement, FindingsConsts.FIRST_COUNTER_VAL, counter.getCounterDisplayValue());
				}

				if (findingResult.getTxtParameter() != null) {
					addColumn(rowElement, FindingsConsts.TXT_PARAM, findingResult.getTxtParameter());
				}

				responseRowset.addContent(rowElement);
				rowsCounter++;
			}
		}
		String errorCode = findingResponse.getErrorCode() == null ? XMLTags.NO_ERROR_CODE : findingResponse.getErrorCode();
		responseRowset.addContent(ResponseUtil.createErrorElement(errorCode));

		return responseRowset;
	}

	private void addColumn(Element rowElement, String columnName, Object value) {
		rowElement.addContent(new Element(columnName).setText(String.valueOf(value)));
	}

	/**
	 * Maps the summary levels U, V, X and Z to "S" and H, G and A to "T"; other levels are passed
	 * through unchanged.
	 */
	private String getRealSummaryLevel(String summaryLevel) {
		if ("U".equals(summaryLevel) || "V".equals(summaryLevel) || "X".equals(summaryLevel) || "Z".equals(summaryLevel)) {
			return "S";
		}
		if ("H".equals(summaryLevel) || "G".equals(summaryLevel) || "A".equals(summaryLevel)) {
			return "T";
		}
		return summaryLevel;
	}

}
