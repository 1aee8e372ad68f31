package com.sydalia.tpm.findings;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.findings.counters.DivisionAbsoluteCounter;
import com.sydalia.tpm.findings.counters.DualCounter;
import com.sydalia.tpm.findings.counters.DualDoubleCounter;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.RequestParser;
import com.sydalia.tpm.shared.ResponseUtil;

import java.sql.Timestamp;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Handles the findings requests by calling the findings engine method
 * for the actual evaluation of the request.
 */
public class FindingRequestsHandler {

  /**
   * Parses the findings request's parameters and according to them constructs
   * and calculates the findings results by calling the calculate method
   * which is located in the findings engine class.
   */
  public Element processRequest(Element request) throws PssInternalException {
    // Any failure, including bad numbers or timestamps, is logged and the method returns null
    // instead of a response element.
    try {
      // Read the request ID
      String requestId = request.getAttributeValue("id");
      Element paramsElement = request.getChild("parameters");

      // Build request parameters object
      Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
      Map<String, String> timeFrameParamsMap = RequestParser.parseTimeFrameParameters(paramsElement);

      String envId = requestParamsMap.get("ENV_ID");
      String applicationId = requestParamsMap.get("APPLICATION_ID");
      String transactionContext = requestParamsMap.get("TRANSACTION_CONTEXT");
      String productCode = requestParamsMap.get("PRODUCT_CODE");

      
      String instanceId = requestParamsMap.get("INSTANCE_ID");
      String apptierId = requestParamsMap.get("APPTIER_ID");
      String context = requestParamsMap.get("CONTEXT");
      String workspace = requestParamsMap.get("WORKSPACE");
      String userTimeout =  requestParamsMap.get("USER_TIMEOUT");
      
      // A missing or non-numeric timeout falls back to -1
      int intUserTimeout = -1;
      try{
        intUserTimeout = Integer.parseInt(userTimeout);
      }catch(Exception e){
      }
      
      // Absent ids default to 0, context and transaction context to -1, workspace to "activity"
      // and product code to "JE"; "from" and "to" must be in Timestamp.valueOf format, for example
      // "2020-01-01 00:00:00".
      FindingsRequestParameters requestParams =
        new FindingsRequestParameters(instanceId == null ? FindingsConsts.ALL_INSTANCES_ID : Long.parseLong(instanceId),
                                      context == null ? FindingsConsts.ROOT_CONTEXT : Long.parseLong(context),
                                      apptierId == null ? 0 : Long.parseLong(apptierId),
                                      intUserTimeout,
                                      getRealSummaryLevel(timeFrameParamsMap.get("summary-level")),
                                      Timestamp.valueOf(timeFrameParamsMap.get("from")),
                                      Timestamp.valueOf(timeFrameParamsMap.get("to")),
                                      workspace == null ? "activity" : workspace,
                                      envId == null ? 0 : Long.parseLong(envId),
                                      applicationId == null ? FindingsConsts.NO_APPLICATION_ID : Long.parseLong(applicationId),
                                      transactionContext == null ? FindingsConsts.NO_TRANSACTION_CONTEXT_ID : Long.parseLong(transactionContext),
                                      productCode == null ? "JE" : productCode);

      FpLogger.getLogger().fine("Parsed request parameters : " + requestParams);

      FindingsEngine findingEngine = new FindingsEngine();

      // Calculate Findings, build a findingsResponse object with the data
      // retrieved from the calculations
      FindingsResponseData findingResponse = findingEngine.calculate(requestParams);

      // Build findings xml
      return buildResponse(findingResponse, requestId);

    }
    catch (Throwable t) {
      FpLogger.getLogger().severe("7020002", "Failed to process findings request.", null, t);
    }
    return null;
  }

  /**
   * Constructs the XML's raw data retrieved by the queries executed by the findings engine.
   * Each finding result (which consists of a group of singular findings of the same type) that was returned by the findings engine is
   * represented in the findings XML response by group finding row. An error element built from the error code field is also added to the response. 
   * @param findingResponse This is the data retrieved from the findings engine.
   * @param requestId The Request ID.
   * @return The findings XML response that consists of the retrieved row data.
   */
  private Element buildResponse(FindingsResponseData findingResponse, String requestId) {
    // Create the rowset element
    Element responseRowset = new Element("rowset");
    responseRowset.setAttribute(new Attribute("id", requestId));

    // For each finding result create an XML row and add it to rowset
    int rowsCounter = 0;
    // A null result list still yields a rowset that holds only the error element.
    if (findingResponse.getFindingsResultList() != null) {
      for (FindingResult findingResult : findingResponse.getFindingsResultList()) {
      
        // The rownum attribute is zero-based and rises only for rows actually added.
        Element rowElement = new Element("row").setAttribute("rownum", rowsCounter + "");
        
        rowElement.addContent(new Element("SEVERITY").setText(String.valueOf(findingResult.getFindingSeverity())));
        rowElement.addContent(new Element("FINDING").setText(String.valueOf(findingResult.getFindingDef().getName())));
        rowElement.addContent(new Element("CONTEXT").setText(String.valueOf(findingResult.getMethodId())));
        rowElement.addContent(new Element("HASH_NAME").setText(String.valueOf(findingResult.getMethodHash())));
        rowElement.addContent(new Element("CONTEXT_NAME").setText(String.valueOf(findingResult.getMethodName())));
        // The tooltip deliberately repeats the method name shown in CONTEXT_NAME.
        rowElement.addContent(new Element("CONTEXT_TOOLTIP").setText(String.valueOf(findingResult.getMethodName())));  
        rowElement.addContent(new Element("RESOURCE_NUM").setText(String.valueOf(findingResult.getRealShortDescResId())));
        rowElement.addContent(new Element("NAME_LINK_RES_NUM").setText(String.valueOf(findingResult.getFindingDef().getNameLinkTargetResId())));
        rowElement.addContent(new Element("COUNT").setText(String.valueOf(findingResult.getFormattedInstancesCount())));
        rowElement.addContent(new Element("PRONOUN").setText(String.valueOf(findingResult.getDisplayTextPossesivePronoun())));      
        
        // DualDoubleCounter is tested first, so if it is also a DualCounter its own branch decides
        // the output.
        if (findingResult.getFindingCounter() instanceof DualDoubleCounter)
        {
          rowElement.addContent(new Element("FIRST_COUNTER_VAL").setText(String.valueOf(((DualDoubleCounter)findingResult.getFindingCounter()).getValue())));
          rowElement.addContent(new Element("SECOND_COUNTER_VAL").setText(String.valueOf(((DualDoubleCounter)findingResult.getFindingCounter()).getSecondValue())));
        }
        else if (findingResult.getFindingCounter() instanceof DualCounter)
        {
          rowElement.addContent(new Element("FIRST_COUNTER_VAL").setText(String.valueOf(((DualCounter)findingResult.getFindingCounter()).getValue())));
          rowElement.addContent(new Element("SECOND_COUNTER_VAL").setText(String.valueOf(((DualCounter)findingResult.getFindingCounter()).getSecondValue())));
        }
        else if (findingResult.getFindingCounter() instanceof  DivisionAbsoluteCounter)
        {
          DivisionAbsoluteCounter divAbsCounter = (DivisionAbsoluteCounter)findingResult.getFindingCounter();
          rowElement.addContent(new Element("FIRST_COUNTER_VAL").setText(String.valueOf(divAbsCounter.getDivisionNominator())));
          rowElement.addContent(new Element("SECOND_COUNTER_VAL").setText(String.valueOf(divAbsCounter.getDivisionDenominator())));
        }
        else
        {
          // Single-value counters emit only FIRST_COUNTER_VAL, and no SECOND_COUNTER_VAL element
          // is written.
          rowElement.addContent(new Element("FIRST_COUNTER_VAL").setText(String.valueOf(findingResult.getFindingCounter().getCounterDisplayValue())));
        }
        
        // TXT_PARAM is left out entirely when the value is null, rather than written as the text
        // "null".
        if (findingResult.getTxtParameter() != null)
        {
          rowElement.addContent(new Element("TXT_PARAM").setText(findingResult.getTxtParameter()));
        }

        // Add row to rowset
        responseRowset.addContent(rowElement);

        rowsCounter++;
      }
    }
    // Add the error element to the response
    responseRowset.addContent(ResponseUtil.createErrorElement(findingResponse.getErrorCode()));

    return responseRowset;
  }

  /**
   * Maps the summary levels U, V, X and Z to "S" and H, G and A to "T", and passes others through
   * unchanged; for example "V" becomes "S". A null level throws here.
   */
  private String getRealSummaryLevel(String summaryLevel){
    String retStr = summaryLevel;
    
    // The first comparison is called on summaryLevel itself, so a missing summary level throws a
    // NullPointerException.
    if (summaryLevel.equals("U") || summaryLevel.equals("V") || summaryLevel.equals("X") || summaryLevel.equals("Z"))
      retStr = "S";
    else if ("H".equals(summaryLevel) || "G".equals(summaryLevel) || "A".equals(summaryLevel))
      retStr = "T";

    return retStr;
  }
  
}
