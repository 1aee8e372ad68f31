package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/////////////////////////////////////////////////////////////////////////
///	A class used to build request info from the recieved XMl (protocol)
/////////////////////////////////////////////////////////////////////////
public class RequestInfoGenerator
{
	/////////////////////////////////////////////////////////////////////////
	///	Builds a request info given the root element of the XML protocol.
	/////////////////////////////////////////////////////////////////////////
	public ReqInfo buildRequestInfo(Element ReqRoot) throws FocalPointException
	{
		QueryInfo Qinfo = null;
		ISLogger.writeLogStart();

		ReqInfo req = new ReqInfo();
		// parse the request general chunks
		Element currElement = ReqRoot.getChild("user");
		if (currElement != null)
		{
			// Throws NumberFormatException when the "user" element has no numeric "id"; this is
			// outside the per-query try, so the whole request fails.
			req.setReqId(Integer.parseInt(currElement.getAttributeValue("id")));
		}

		// get all of the queries
		Iterator QueriesItr = ReqRoot.getChildren("request").iterator();

		while (QueriesItr.hasNext())
		{
			// A query that fails before getQueryInfo returns gets a new QueryInfo below, not the previous query's.
			Qinfo = null;
			try
			{
				// A fresh key per query, so one query's category never carries over to the next.
				SkeletonKey CategoryKey = new SkeletonKey();

				currElement = (Element)QueriesItr.next();

				// get Category Key for the query
				CategoryKey.parseCategory(currElement.getChild("referral"));

				// get the query
				Qinfo = SkeletonsManager.getInstnace().getQueryInfo(CategoryKey, currElement);

				// merge request copy with the binded skeleton
				ResourceLogic currLogic = Qinfo.getLogic();
				// Must run before translateExplicitParameters, because the merge is what fills the
				// query's parameters from the "external" section.
				mergeRequestInfoWithI3Protocol(req, currElement, Qinfo, currLogic);

				// Translate the explicit parameters in the query.
				Qinfo.translateExplicitParameters(req);
			}
			catch(FocalPointException ex)
			{
				// If for some reason a query can not be initialized properly,
				// go to the next query/
				if(Qinfo == null)
					Qinfo = new QueryInfo(); // if we couldn't get a skeleton, we initialize it manually.
				// Gives the error response the id of the failed request element, even when Qinfo
				// is a reused or freshly created object.
				Qinfo.setId(currElement.getAttributeValue("id"));
				QueryResponseBuilder.generateErroneousQueryResponse(Qinfo,ex.getExternalErrorId());
			}
			catch(Exception ex)
			{
				// If for some reason a query can not be initialized properly,
				// go to the next query/
				if(Qinfo == null)
					Qinfo = new QueryInfo(); // if we couldn't get a skeleton, we initialize it manually.
				Qinfo.setId(currElement.getAttributeValue("id"));
				// Any non-FocalPointException error is reported under the fixed error id 25100,
				// not one taken from the exception.
				QueryResponseBuilder.generateErroneousQueryResponse(Qinfo,25100);
			}
			finally
			{
				// Runs on success and failure alike, so every "request" element adds exactly one
				// entry to req; a failed query adds an error response rather than being dropped.
				req.addQuery(Qinfo);
			}
		}

		ISLogger.writeLogEnd();

		// Returns an empty ReqInfo, not null, when the root has no "request" children.
		return req;
	}

	/////////////////////////////////////////////////////////////////////////
	///	Merging the info from a given protocol XML with a General request for.
	///	Changes the query in the given gerneral request according to the given XML Document.
	///
	///	RecievedXML - The element that contains the specific query to merge.
	///	Qinfo - Current Query coordinates. Required because the infomation is
	///			altered during the process so it's a parameter
	/////////////////////////////////////////////////////////////////////////
	private void mergeRequestInfoWithI3Protocol(ReqInfo req, Element RecievedXML, QueryInfo Qinfo, ResourceLogic Logic) throws FocalPointException
	{
		// Every exception in the merge, including null dereferences of missing elements, is
		// rethrown as FocalPointException 25130, which the caller turns into a per-query error
		// response.
		try
		{
			Iterator SingleQueriesiItr;
			SingleQueryInfo currQuery;
			Element currElement;
			Element Parameters;
			Iterator RecievedDataItr;
			boolean isValid = true;
			ArrayList condsList = new ArrayList();
			ArrayList NavigationList = new ArrayList(1);
			TimeFrameInfo TimeFrame = null;

			ISLogger.writeLogStart();

			Qinfo.setId(RecievedXML.getAttributeValue("id"));
			Qinfo.setDesc(RecievedXML.getAttributeValue("desc"));

			Parameters = RecievedXML.getChild("parameters");
			if(Parameters != null){
				// get the Conditions
				currElement = Parameters.getChild("context");
				if (currElement != null)
				{
					// Get all the conditions from the filter section, then from the navigation section
					currElement = currElement.getChild("filter");
					// Runs exactly twice: pass 0 reads "filter", and pass 1 reads "navigation",
					// which is fetched at the end of pass 0. Conditions from both sections go into
					// one condsList in that order.
					for(int i = 0; i < 2; i++)
					{
						if(currElement != null)
						{
							// get all condition groups and all stand alone conditions
							RecievedDataItr = currElement.getChildren("predicates").iterator();
							while(RecievedDataItr.hasNext()) // all grouped conditions
							{
								ConditionGroupInfo condGroup = new ConditionGroupInfo();
								// The 0 marks the group as top level, which
								// addCondAccordingToLogic uses to split AND groups into separate
								// conditions.
								condGroup.parseFromXML((Element)RecievedDataItr.next(), true, 0); // the 0 indicate this is the first level, created by the protocol.
								condsList.add(condGroup);
							}
							RecievedDataItr = currElement.getChildren("predicate").iterator();
							while(RecievedDataItr.hasNext()) // all stand alone conditions
							{
								ConditionInfo condInfo = new ConditionInfo();
								parseConditionFromProtocol((Element)RecievedDataItr.next(), condInfo);
								condsList.add(condInfo);
							}
						}
						// Re-reads "context" from RecievedXML; it is non-null here because the
						// outer check already passed.
						currElement = RecievedXML.getChild("parameters").getChild("context").getChild("navigation");
					}
				}
	
				// check if there a time frame group of fields
				currElement = Parameters.getChild("context");
				if (currElement != null)
					currElement = currElement.getChild("time-frame");
				// A "parameters" element without "context" has no time frame section.
				if (currElement != null) // there is a Timeframe section in the xml.
				{
					TimeFrame = new TimeFrameInfo();
					TimeFrame.parseFromProtocol(req, currElement, Qinfo.getLogic());
				}
	
				// Check if there are external parameters.
				currElement = Parameters.getChild("external");
				if (currElement != null)
				{
					currElement = currElement.getChild("parameters");
					if (currElement != null)
					{	// there are parameters in the request.
						req.parseRequestParameters(currElement);
					}
					// Runs whenever "external" exists, even with no inner "parameters", so Qinfo
					// gets whatever the request already holds.
					Qinfo.setParams(req.getParameters());
				}
			}

			// Requires "referral/entity"; if it is missing, the null dereference fails the query.
			String currEntity = RecievedXML.getChild("referral").getChild("entity").getText();
			Qinfo.setEntityValue(currEntity);

			// update the list of columns for each of the queries
			SingleQueriesiItr = Qinfo.getAllSingleQueries();
			while(SingleQueriesiItr.hasNext())
			{
				currQuery = (SingleQueryInfo)SingleQueriesiItr.next();

				// Example: entity "HOST" gives "HOST_ID" and "HOST_NAME" in place of the ENTITY_ID
				// and ENTITY_NAME placeholders.
				String currEntityId = new String(currEntity + "_ID");
				String currEntityName = new String(currEntity + "_NAME");
				currQuery.replaceLogicalName("ENTITY_ID", currEntityId);
				currQuery.replaceLogicalName("ENTITY_NAME", currEntityName);

				// mark all queried columns for selection
				RecievedDataItr = RecievedXML.getChild("columns").getChildren().iterator();
				while(RecievedDataItr.hasNext()) // all columns
					currQuery.markColForSelection(((Element)RecievedDataItr.next()).getAttributeValue("key"));

				// change the condition according to the gathered info and add them to the query
				RecievedDataItr = condsList.iterator();
				// The same condition objects are passed to every single query, so setSource on a
				// shared condition keeps the value set for the last query.
				while(RecievedDataItr.hasNext())
					addCondAccordingToLogic(Qinfo, currQuery, Qinfo.getLogic(), RecievedDataItr.next(), true);

				// add the Timeframe conditions
				if(TimeFrame != null)
				{
					// The datestamp flag is set only when the bound was actually placed in a where
					// or having clause.
					if(addCondAccordingToLogic(Qinfo, currQuery, Qinfo.getLogic(), TimeFrame.getStartDateCondition(), true))
						currQuery.setDatestampAdded();
					if(addCondAccordingToLogic(Qinfo, currQuery, Qinfo.getLogic(), TimeFrame.getEndDateCondition(), true))
						currQuery.setDatestampAdded();
				}

			}

			// set summary level if there is a TimeFrame.
			if(TimeFrame != null)
				Qinfo.setSummarylevel(TimeFrame.getSummeryLevel());

			// take care of order and topN
			if(Parameters != null){
				// get the columns to order by
				currElement = RecievedXML.getChild("parameters").getChild("display");
				if(currElement != null)
				{
					currElement = currElement.getChild("sort");
					if(currElement != null)
					{
						RecievedDataItr = currElement.getChildren().iterator();
						while(RecievedDataItr.hasNext())
						{
							OrderByColumnInfo OrderCol = new OrderByColumnInfo();
							OrderCol.parseFromXML((Element)RecievedDataItr.next());
							Qinfo.getSingleQueryGroup().addColToOrderBy(OrderCol);
						}
					}
				}	

				// get the max-rows to return
				currElement = RecievedXML.getChild("parameters").getChild("display");
				if(currElement != null)
				{
					currElement = currElement.getChild("max-rows");
					if(currElement != null && currElement.getText() != null && currElement.getText().length() > 0)
						Qinfo.getQueryFormatters().setTopN(Integer.parseInt(currElement.getText()));
					
					// data type 1: the holes are filled over the time frame range
					if(Qinfo.getQueryFormatters().ExecuteHolesFillerFormatter() && Qinfo.getQueryFormatters().getHolesFillerData().getDataType()
							== Constants.TIMESTAMP)
					{
						// Assumes a time frame was parsed; with holes filler data type 1 and no
						// "time-frame" section, TimeFrame is null and the query fails with 25130.
						Qinfo.getQueryFormatters().getHolesFillerData().setMinValue(TimeFrame.getStartDateCondition().getRightOperand().getLogName());
						Qinfo.getQueryFormatters().getHolesFillerData().setMaxValue(TimeFrame.getEndDateCondition().getRightOperand().getLogName());
						char[] arr = new char[1];
						// The summary level is a single char, and it becomes the one-character
						// step string.
						arr[0] = TimeFrame.getSummeryLevel();
						Qinfo.getQueryFormatters().getHolesFillerData().setStepValue(new String(arr));
					}
				}

			}
			
			ISLogger.writeLogEnd();
		}
		catch(Exception ex)
		{
			throw FocalPointException.createException(25130,ex);
		}
	}

	/////////////////////////////////////////////////////////////////////////
	/// Add the condition according to logic and the type of the condition.
	/////////////////////////////////////////////////////////////////////////
	private boolean addCondAccordingToLogic(QueryInfo Qinfo, SingleQueryInfo currQuery, ResourceLogic Logic, Object condObj, boolean topLevel)
	{
		boolean added = false;
		ISLogger.writeLogStart();
		// if there is no logic, always add to where (irrelevant if cond or subquery)
		if(Logic != null)
		{
			ResourceLogicItem logItem;
			if(condObj instanceof ConditionInfo) // the obj is a condition
			{
				ConditionInfo cond = (ConditionInfo)condObj;
				if(!cond.isIgnorable())
				{
					// check out and perform the logic
					logItem = Logic.getResourceLogicForCol(Qinfo, cond.getLeftOperand().getLogName(), currQuery.getName());
					// With no rule for this column and query, nothing is added and the method
					// returns false.
					if(logItem != null)
					{
						if(logItem.getClause() == ResourcesTags.RESLOGIC_WHERE_ID) // where
						{
							cond.getLeftOperand().setSource(logItem.getSource());
							currQuery.addCondToWhere(cond);
							added = true;
						}
						else if(logItem.getClause() == ResourcesTags.RESLOGIC_HAVING_ID) // having
						{
							cond.getLeftOperand().setSource(logItem.getSource());
							currQuery.addCondToHaving(cond);
							added = true;
						}
					}
				}
			}
			else // the obj is a condition group
			{
				ConditionGroupInfo condGroup = ((ConditionGroupInfo)condObj);
				// Only a protocol-built top-level AND group may be split, because ANDed conditions
				// can be placed in different clauses without changing the result. OR groups and
				// nested groups stay whole.
				if(topLevel && condGroup.getGroupRelation().equalsIgnoreCase("and"))
				{
					// if this is a top level group (is top level for I3 -  entire group was constructed by the protocol)
					// and it ans relation are "and" we can insert the conditions seperatly
					Iterator condIter = condGroup.getConditionsIterator(false);
					while(condIter.hasNext())
					{
						Object elem = condIter.next();
						if(elem instanceof ConditionGroupInfo)
							((ConditionGroupInfo)elem).buildAllConditionsList(null);
						addCondAccordingToLogic(Qinfo, currQuery, Logic, elem, false);
					}
					// The split group always reports true, even if none of its members were
					// placed.
					added = true;
				}
				else // add it as is
				{	
					logItem = Logic.getResourceLogicForComplexCond(Qinfo, condGroup, currQuery.getName());
					if(logItem != null){
						if(logItem.getClause() == ResourcesTags.RESLOGIC_WHERE_ID) // where
						{
							condGroup.setSource(logItem.getSource());
							currQuery.addCondToWhere(condGroup);
							added = true;
						}
						else if(logItem.getClause() == ResourcesTags.RESLOGIC_HAVING_ID) // having
						{
							condGroup.setSource(logItem.getSource());
							currQuery.addCondToHaving(condGroup);
							added = true;
						}
					}

				}
			}
		}
		else // if there is no logic, add to where
		{
			// append the where clause
			if(condObj instanceof ConditionInfo)
				currQuery.addCondToWhere((ConditionInfo)condObj);
			else
				currQuery.addCondToWhere((ConditionGroupInfo)condObj);
			// Without logic, everything goes to where and always counts as added.
			added = true;
		}
		ISLogger.writeLogEnd();
		return added;
	}

	/////////////////////////////////////////////////////////////////////////
	/// Parses and XML that contains condition (protocol version) and builds a condition accordingly
	///
	/// FilterXML - the xml to parse
	/// cond - the condition object that will be that will be changed according to XML
	// not that there is no validation for the incoming protocol.
	/////////////////////////////////////////////////////////////////////////
	public static void parseConditionFromProtocol(Element FilterXML, ConditionInfo cond) throws FocalPointException
	{
		ISLogger.writeLogStart();

		// get the key and op attributes
		Iterator condItr = FilterXML.getAttributes().iterator();
		while(condItr.hasNext())
		{
			Attribute attr = (Attribute)condItr.next();
			if(attr.getName().equalsIgnoreCase("key"))
			{
				OperandInfo op = new OperandInfo();
				op.setLogName(attr.getValue());
				op.setAlias(attr.getValue());
				cond.setLeftOperand(op);
			}
			if(attr.getName().equalsIgnoreCase("op"))
				cond.setOperation(attr.getValue());
		}
		
		//get the value and build the opeand for the equation
		List children = FilterXML.getChildren("value");
		String operandText = "";
		Iterator itr = children.iterator();
		boolean first = true;

		while(itr.hasNext())
		{
			if(first)
			{
				first = false;
				// Several "value" children are joined with commas; for example "a", "b" becomes
				// "a,b". With no values, the operand text is the empty string.
				operandText = operandText + ((Element)itr.next()).getText();
			}
			else
			{
				operandText = operandText + "," + ((Element)itr.next()).getText();
			}
		}

		OperandInfo op = new OperandInfo();
		op.setLogName(operandText);
		// The joined text is stored as a constant right operand, not a column name.
		op.setIsConstant(true);
		cond.setRightOperand(op);

		ISLogger.writeLogEnd();
	}

}
