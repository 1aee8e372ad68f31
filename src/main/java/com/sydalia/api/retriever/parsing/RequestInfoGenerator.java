/*
 * Turns a parsed request XML tree into a ReqInfo that holds one QueryInfo per request child. For
 * each request, the referral element picks a query skeleton from the product's SkeletonsManager in
 * the shared ResourcesCache. The request's parameters, time frame, columns, sort and display
 * settings are then merged into that skeleton. Filter and navigation predicates and the time-frame
 * bounds become conditions, placed into each single query's WHERE, HAVING or ON clause as the
 * resource logic directs. A request whose skeleton lookup or merge throws still adds a query, with
 * an erroneous response generated for it.
 */
package com.sydalia.api.retriever.parsing;

import com.sydalia.api.retriever.FocalPoint.Dumpable;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.QueryResponseBuilder;
import com.sydalia.api.retriever.format.HolesFillerFormatInfo;
import com.sydalia.api.retriever.format.IFormatInfo;
import com.sydalia.api.retriever.format.QueryFormattersInfo;
import com.sydalia.api.retriever.format.TopNFormatInfo;
import com.sydalia.api.retriever.query.ConditionGroupInfo;
import com.sydalia.api.retriever.query.ConditionInfo;
import com.sydalia.api.retriever.query.OperandInfo;
import com.sydalia.api.retriever.query.OrderByColumnInfo;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.ReqInfo;
import com.sydalia.api.retriever.query.SingleQueryInfo;
import com.sydalia.api.retriever.query.TimeFrameInfo;
import com.sydalia.api.retriever.resources.ResourceLogic;
import com.sydalia.api.retriever.resources.ResourceLogicItem;
import com.sydalia.api.retriever.resources.ResourcesCache;
import com.sydalia.api.retriever.resources.SkeletonKey;
import com.sydalia.api.retriever.resources.SkeletonsManager;
import com.sydalia.api.retriever.utils.Utils;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A helper class for generating a request info after parsing the request xml.
 */
public class RequestInfoGenerator
{
  // Will hold a link to the shared resources cache.
  private ResourcesCache m_resourcesCache = ResourcesCache.getInstance();

  /**
   * Generates a request info out of a given request xml.
   */
  public ReqInfo buildRequestInfo(Element requestRootElement, String productId) throws FocalPointException
  {
    ReqInfo req = new ReqInfo();
    req.setProductId(productId);
    // The user element is optional; without it the request id is left unset.
    Element currElement = requestRootElement.getChild("user");
    if (currElement != null)
    {
      // This parse sits outside the per-request try, so a missing or non-numeric id makes
      // Integer.parseInt throw out of buildRequestInfo and no ReqInfo is returned.
      req.setReqId(Integer.parseInt(currElement.getAttributeValue("id")));
    }

    QueryInfo query = null;
    Iterator<?> queriesIterator = requestRootElement.getChildren("request").iterator();
    while (queriesIterator.hasNext())
    {
      // Reset on each pass so the catch blocks can tell whether a query object was already built
      // for this request or must be created.
      query = null;
      try
      {
        SkeletonKey categoryKey = new SkeletonKey();

        currElement = (Element)queriesIterator.next();
        // The referral element is parsed into the key used to pick the matching skeleton query.
        categoryKey.parseCategory(currElement.getChild("referral"));

        SkeletonsManager skeletonsManager = getSkeletonsManager(req.getProductId());
        // Builds the skeleton QueryInfo for this request's category, using the product's skeletons
        // manager.
        query = skeletonsManager.getQueryInfo(categoryKey, currElement, req.getProductId());
        mergeRequestInfoWithI3Protocol(req, currElement, query);
        query.translateExplicitParameters(req);
      }
      catch (FocalPointException fe)
      {
        // A failure before the skeleton lookup returns leaves query null, so an empty QueryInfo
        // for the product stands in for it.
        if (query == null)
        {
          query = new QueryInfo(req.getProductId());
        }
        // The request's id is copied so the erroneous response is tied to the request that failed.
        query.setId(currElement.getAttributeValue("id"));
        QueryResponseBuilder.generateErroneousQueryResponse(query);
      }
      catch (Exception e)
      {
        if (query == null)
        {
          query = new QueryInfo(req.getProductId());
        }
        query.setId(currElement.getAttributeValue("id"));
        QueryResponseBuilder.generateErroneousQueryResponse(query);
      }
      finally
      {
        // Runs on success and on a caught failure, so each request child adds exactly one query to
        // the ReqInfo, in document order.
        req.addQuery(query);
      }
    }
    return req;
  }

  /**
   * Gets a skeletons manager from the resources cache by product ID.
   *
   * @param productId
   *          The desired product ID.
   * @return The skeletons manager corresponding to the given product ID.
   * @throws FocalPointException
   */
  private SkeletonsManager getSkeletonsManager(String productId) throws FocalPointException
  {
    return m_resourcesCache.getSkeletonsManager(productId);
  }

  /**
   * Merges the request I3 protocol with the given query info object, extracting the relevant info
   * from the received request element.
   */
  private void mergeRequestInfoWithI3Protocol(ReqInfo req, Element receivedXmlElement, QueryInfo queryInfo)
      throws FocalPointException
  {
    try 
    {
      // Conditions are collected first and then applied to every single query of the skeleton in
      // one pass by the merge step.
      List<Dumpable> conditionsList = new ArrayList<Dumpable>();

      queryInfo.setId(receivedXmlElement.getAttributeValue("id"));
      queryInfo.setDesc(receivedXmlElement.getAttributeValue("desc"));
      Element parametersElement = receivedXmlElement.getChild("parameters");

      Element columnsElement = receivedXmlElement.getChild("columns");
      Element categoryElement = receivedXmlElement.getChild("referral");

      // Fills conditionsList from the context predicates and sets the query's parameters; the time
      // frame is read only after this.
      createConditionsForRequestParameters(req, parametersElement, queryInfo, conditionsList);

      TimeFrameInfo timeFrameInfo = getTimeframeInfo(req, parametersElement, queryInfo);
      mergeParametersConditionsInSingleQueries(parametersElement, categoryElement, columnsElement, 
                                               queryInfo, conditionsList, timeFrameInfo);
    }
    catch (Exception ex)
    {
      // Any failure during the merge, including number parsing, reaches the caller as a
      // FocalPointException with this fixed code, which buildRequestInfo handles.
      throw new FocalPointException(9020030, ex);
    }
  }

  /**
   * Collects filter and navigation predicates into conditionsList and builds the query's parameter
   * map from the request parameters plus the external parameters. Does nothing at all when there
   * is no parameters element.
   */
  private void createConditionsForRequestParameters(ReqInfo req, Element parametersElement,
                                                    QueryInfo queryInfo, List<Dumpable> conditionsList)
      throws FocalPointException
  {
    if (parametersElement != null)
    {
      Element currElement = parametersElement.getChild("context");
      if (currElement != null)
      {
        currElement = currElement.getChild("filter");
        // Two passes: the first reads context/filter, the second context/navigation. On each pass
        // predicate groups are added before single predicates.
        for (int i = 0; i < 2; i++)
        {
          if (currElement != null)
          {
            Iterator<?> recievedDataIterator = currElement.getChildren("predicates")
                .iterator();
            while (recievedDataIterator.hasNext())
            {
              ConditionGroupInfo condGroup = new ConditionGroupInfo();
              // Each predicates element becomes a ConditionGroupInfo, parsed with the same fixed
              // arguments every time.
              condGroup.parseFromXML((Element)recievedDataIterator.next(), true, 0);
              conditionsList.add(condGroup);
            }

            recievedDataIterator = currElement.getChildren("predicate").iterator();
            while (recievedDataIterator.hasNext())
            {
              ConditionInfo condInfo = new ConditionInfo();
              parseConditionFromProtocol((Element)recievedDataIterator.next(), condInfo);
              conditionsList.add(condInfo);
            }
          }

          // Sets up the element for the next pass; context is known to exist here, since the
          // enclosing check passed.
          currElement = parametersElement.getChild("context").getChild("navigation");
        }
      }

      // Works on a copy of the request parameters, so external values override same-named request
      // parameters for this query only.
      HashMap<String, String> params = new HashMap<String, String>(req.getParameters());
      currElement = parametersElement.getChild("external");
      if (currElement != null)
      {
        currElement = currElement.getChild("parameters");
        if (currElement != null)
        {
          for (Element param : XmlUtility.getChildren(currElement))
          {
            // Names are trimmed and upper-cased, so an element named region becomes the key
            // REGION.
            String name = param.getName().trim().toUpperCase();
            String val = param.getText();
            String attr = param.getAttributeValue("attr");
            // Only values marked with attr "d" (in any case) are run through the date adjustment;
            // others are stored as given.
            if (attr != null && attr.equalsIgnoreCase("d"))
            {
              val = Utils.adjustDateValue(val);
            }
            params.put(name, val);
          }
        }
      }

      // Set even when no external parameters exist, in which case the query gets a copy of the
      // request parameters.
      queryInfo.setParams(params);
    }
  }

  /**
   * Returns the time frame parsed from parameters/context/time-frame, or null when any of those
   * elements is missing.
   */
  private TimeFrameInfo getTimeframeInfo(ReqInfo req, Element parametersElement, QueryInfo queryInfo) throws FocalPointException
  {
    TimeFrameInfo timeFrameInfo = null;
    if (parametersElement != null)
    {
      Element contextElement = parametersElement.getChild("context");
      Element currElement = contextElement != null ? contextElement.getChild("time-frame") : null;
      if (currElement != null)
      {
        timeFrameInfo = new TimeFrameInfo();
        timeFrameInfo.parseFromProtocol(req, currElement, queryInfo.getLogic());
        // The summary level is recorded as a request parameter under the key as spelled here.
        req.addParameter("SUMMERY-LEVEL",
                         String.valueOf(timeFrameInfo.getSummaryLevel()), null);
      }
    }
    return timeFrameInfo;
  }

  /**
   * Applies the entity, selected columns, collected conditions and time-frame bounds to every
   * single query, then applies sort, max-rows and formatter settings from the display element to
   * the query as a whole.
   */
  private void mergeParametersConditionsInSingleQueries(Element parametersElement, Element categoryElement, Element columnsElement,
                                                        QueryInfo queryInfo, List<?> conditionsList,
                                                        TimeFrameInfo timeFrameInfo) throws FocalPointException
  {
    // The referral must hold an entity element; its text is used as a prefix for the entity's id
    // and name columns.
    String currEntity = categoryElement.getChild("entity").getText();
    queryInfo.setEntityValue(currEntity);

    Iterator<?> singleQueriesIterator = queryInfo.getAllSingleQueries();
    while (singleQueriesIterator.hasNext())
    {
      SingleQueryInfo currQuery = (SingleQueryInfo)singleQueriesIterator.next();

      // For entity STORE this yields STORE_ID and STORE_NAME, which replace the ENTITY_ID and
      // ENTITY_NAME logical names.
      String currEntityId = new StringBuffer(currEntity).append("_ID").toString();
      String currEntityName = new StringBuffer(currEntity).append("_NAME").toString();
      currQuery.replaceLogicalName("ENTITY_ID", currEntityId);
      currQuery.replaceLogicalName("ENTITY_NAME", currEntityName);

      // Each child of the columns element marks the column named by its key attribute for
      // selection in this single query.
      Iterator<?> recievedDataIterator = columnsElement.getChildren().iterator();
      while (recievedDataIterator.hasNext())
      {
        currQuery.markColForSelection(((Element)recievedDataIterator.next())
            .getAttributeValue("key"));
      }

      // The same condition objects are offered to every single query; the resource logic decides
      // per query name where, or whether, each one is placed.
      recievedDataIterator = conditionsList.iterator();
      while (recievedDataIterator.hasNext())
      {
        addCondAccordingToLogic(queryInfo, currQuery, queryInfo.getLogic(),
                                recievedDataIterator.next(), true);
      }

      // The datestamp flag is set when either the start or the end date condition was placed in
      // this single query.
      if (timeFrameInfo != null)
      {
        if (addCondAccordingToLogic(queryInfo, currQuery, queryInfo.getLogic(), 
                                    timeFrameInfo.getStartDateCondition(), true))
        {
          currQuery.setDatestampAdded();
        }
        if (addCondAccordingToLogic(queryInfo, currQuery, queryInfo.getLogic(), 
                                    timeFrameInfo.getEndDateCondition(), true))
        {
          currQuery.setDatestampAdded();
        }
      }
    }

    // The summary level is kept on the query only when a time frame was given.
    if (timeFrameInfo != null)
    {
      queryInfo.setSummarylevel(timeFrameInfo.getSummaryLevel());
    }

    if (parametersElement != null)
    {
      Element displayElement = parametersElement.getChild("display");

      Element currElement = displayElement;
      if (currElement != null)
      {
        currElement = currElement.getChild("sort");
        if (currElement != null)
        {
          // Each sort child adds an order-by column to the single query group and records its
          // logical name and order as query parameters.
          for (Element orderColElement : XmlUtility.getChildren(currElement))
          {
            OrderByColumnInfo orderCol = new OrderByColumnInfo();
            orderCol.parseFromXML(orderColElement);
            queryInfo.getSingleQueryGroup().addColToOrderBy(orderCol);
            queryInfo.addParam("ranked-by", orderCol.getLogName());
            queryInfo.addParam("RANKED_ORDER", orderCol.getOrderString());
          }
        }
      }

      currElement = displayElement;
      if (currElement != null)
      {
        currElement = currElement.getChild("max-rows");
        QueryFormattersInfo formattersInfo = queryInfo.getQueryFormatters(); 
        // An empty or missing max-rows text leaves the formatters unchanged; text that is not a
        // number makes Integer.parseInt throw, which the caller wraps.
        if (currElement != null && currElement.getText() != null && currElement.getText().length() > 0)
        {
          String topNText = currElement.getText();
          queryInfo.addParam("max-rows".toUpperCase(), topNText);
          int topN = Integer.parseInt(topNText);
          TopNFormatInfo topNFormatInfo = new TopNFormatInfo();
          topNFormatInfo.setTopN(topN);
          // Registered before the format-parameters pass below, so a topN element there can refine
          // this new entry.
          formattersInfo.addFormatterEntry("topN", topNFormatInfo);
        }

        // The holes formatter comes from the skeleton, not the request; only date-typed holes take
        // their range from the time frame.
        if (formattersInfo.containsFormatter("holes"))
        {
          HolesFillerFormatInfo holesFillerInfo = (HolesFillerFormatInfo)formattersInfo.getFormatInfo("holes");
          // data type 1 marks date values, whose range comes from the time frame
          if (holesFillerInfo.getDataType() == 1)
          {
            holesFillerInfo.setMinValue(timeFrameInfo.getStartDateCondition().getRightOperand().getLogName());
            holesFillerInfo.setMaxValue(timeFrameInfo.getEndDateCondition().getRightOperand().getLogName());
            
            // The summary level is passed as a string step, so level 3 becomes "3".
            String summaryLevelStr = "" + timeFrameInfo.getSummaryLevel();
            holesFillerInfo.setStepValue(summaryLevelStr);
          }
        }

        // Formatter settings apply only to formatters already registered on the query; each child
        // element is matched by its element name.
        currElement = displayElement.getChild("format-parameters");
        if (currElement != null)
        {
          List<Element> formatterNodesList = XmlUtility.getChildren(currElement);
          if (formatterNodesList != null)
          {
            Iterator<Element> formattersIterator = formatterNodesList.iterator();
            while (formattersIterator.hasNext())
            {
              Element currentFormatterNode = formattersIterator.next();
              String formatterType = currentFormatterNode.getName();
              if (formattersInfo.containsFormatter(formatterType))
              {
                IFormatInfo formatterInfo = formattersInfo.getFormatInfo(formatterType);
                if (formatterInfo != null)
                {
                  formatterInfo.parseFromXml(currentFormatterNode);
                }
              }
              else
              {
                // Unknown formatter names are logged and skipped rather than failing the request.
                Logger.warning("Formatter " + formatterType + " was not found.");
              }
            }
          }
        }

      }

    }
  }

  /**
   * This will add the given condition to the given query, to the WHERE clause, the HAVING clause
   * or the ON clause, depending on the logic that was specified in the logic file.
   */
  private boolean addCondAccordingToLogic(QueryInfo queryInfo, SingleQueryInfo currSingleQuery,
                                          ResourceLogic resourceLogic, Object condObj, boolean topLevel)
  {
    boolean added = false;
    // With no resource logic, every condition or group goes to WHERE and counts as added.
    if (resourceLogic != null)
    {
      if (condObj instanceof ConditionInfo)
      {
        ConditionInfo cond = (ConditionInfo)condObj;
        // Ignorable conditions are never placed and leave added false.
        if (!cond.isIgnorable())
        {
          List<?> logicItemsList = resourceLogic.getResourceLogicForCol(queryInfo, 
                                                                    cond.getLeftOperand().getLogName(),
                                                                    currSingleQuery.getName());

          // Each logic item found for the left operand's logical name and this single query can
          // place the condition, so one condition may land in several clauses.
          if (logicItemsList != null)
          {
            for (int i = 0; i < logicItemsList.size(); i++)
            {
              ResourceLogicItem logItem = (ResourceLogicItem)logicItemsList.get(i);
              if (logItem != null)
              {
                // Any positive clause sets the operand's source and counts the condition as added;
                // clause 0 leaves it unplaced.
                if (logItem.getClause() > 0)
                {
                  cond.getLeftOperand().setSource(logItem.getSource());
                  cond.getLeftOperand().setUseFullName(logItem.isUseFullName());
                  added = true;
                }

                // clause 1 = WHERE, 2 = HAVING, 3 = ON
                switch (logItem.getClause())
                {
                case 1:
                  currSingleQuery.addCondToWhere(cond);
                  break;
                case 2:
                  currSingleQuery.addCondToHaving(cond);
                  break;
                case 3:
                  // ON conditions also take the join's left and right sources from the logic item.
                  cond.setJoinLeftSource(logItem.getJoinLeftSource());
                  cond.setJoinRightSource(logItem.getJoinRightSource());
                  currSingleQuery.addCondToOnClause(cond);
                  break;
                default:
                  break;
                }
              }
            }
          }
        }
      }
      else
      {
        ConditionGroupInfo condGroup = (ConditionGroupInfo)condObj;

        // A top-level AND group is flattened: each member is placed on its own, and any nested
        // group first builds its conditions list and is then handled with topLevel false. Such a
        // group always reports added.
        if (topLevel && condGroup.getGroupRelation().equalsIgnoreCase("and"))
        {
          Iterator<?> condIter = condGroup.getConditionsIterator(false);
          while (condIter.hasNext())
          {
            Object elem = condIter.next();
            if (elem instanceof ConditionGroupInfo)
            {
              ((ConditionGroupInfo)elem).buildAllConditionsList(null);
            }
            addCondAccordingToLogic(queryInfo, currSingleQuery, resourceLogic, elem, false);
          }
          added = true;
        }
        else
        {
          // Non-AND groups, and groups met below the top level, are placed as one unit using the
          // complex-condition logic; only clauses 1 (WHERE) and 2 (HAVING) apply here.
          List<?> logicItemsList = resourceLogic.getResourceLogicForComplexCond(queryInfo, condGroup, currSingleQuery.getName());
          for (int i = 0; logicItemsList != null && i < logicItemsList.size(); i++)
          {
            ResourceLogicItem logItem = (ResourceLogicItem)logicItemsList.get(i);
            if (logItem != null)
            {
              if (logItem.getClause() == 1)
              {
                condGroup.setSource(logItem.getSource());
                currSingleQuery.addCondToWhere(condGroup);
                added = true;
              }
              else if (logItem.getClause() == 2)
              {
                condGroup.setSource(logItem.getSource());
                currSingleQuery.addCondToHaving(condGroup);
                added = true;
              }
            }
          }
        }
      }
    }
    else
    {
      // Anything that is not a ConditionInfo is cast to ConditionGroupInfo here.
      if (condObj instanceof ConditionInfo)
      {
        currSingleQuery.addCondToWhere((ConditionInfo)condObj);
      }
      else
      {
        currSingleQuery.addCondToWhere((ConditionGroupInfo)condObj);
      }
      added = true;
    }
    return added;
  }

  /**
   * This will parse a condition xml from the request xml and will fill the given ConditionInfo object
   * with the condition described in the protocol. this method will not add the
   * condition to any list.
   */
  public static void parseConditionFromProtocol(Element filterXMLElement, ConditionInfo cond)
      throws FocalPointException
  {
    // now building the condition attributes.
    Iterator<?> conditionsIterator = filterXMLElement.getAttributes().iterator();
    // Only the key and op attributes are read, matched without regard to case; key sets both the
    // left operand's logical name and its alias.
    while (conditionsIterator.hasNext())
    {
      Attribute attr = (Attribute)conditionsIterator.next();
      if (attr.getName().equalsIgnoreCase("key"))
      {
        OperandInfo op = new OperandInfo();
        op.setLogName(attr.getValue());
        op.setAlias(attr.getValue());
        cond.setLeftOperand(op);
      }
      if (attr.getName().equalsIgnoreCase("op"))
      {
        cond.setOperation(attr.getValue());
      }
    }
    // now building the condition values part of the condition equation.
    List<?> children = filterXMLElement.getChildren("value");
    // All value children are joined in order with commas, so values A and B give the text "A,B".
    String operandText = "";
    Iterator<?> itr = children.iterator();
    boolean first = true;
    while (itr.hasNext())
    {
      if (first)
      {
        first = false;
        Element currElement = (Element)itr.next();
        operandText += currElement.getText();
      }
      else
      {
        operandText = operandText + "," + ((Element)itr.next()).getText();
      }
    }

    OperandInfo op = new OperandInfo();
    op.setLogName(operandText);
    // The joined values form a single constant right operand.
    op.setIsConstant(true);
    cond.setRightOperand(op);
  }
}
