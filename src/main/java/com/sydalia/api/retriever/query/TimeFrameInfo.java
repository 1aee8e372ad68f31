package com.sydalia.api.retriever.query;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.resources.ResourceLogic;
import com.sydalia.api.retriever.utils.Utils;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class contains all the information related to the Timeframe part of
 * filter operation.
 * 
 * 
 */
public class TimeFrameInfo
{

	private char m_summaryLevel;

	/**
	 * Always two entries, indexed by FROM_CONDITION_INDEX and TO_CONDITION_INDEX. They start as
	 * empty conditions, so a missing bound leaves an unfilled ConditionInfo, not null.
	 */
	private ConditionInfo[] m_conditions;

	public static final String FROM_PARAMETER_NAME = "FROM-TIMEFRAME";
	public static final String TO_PARAMETER_NAME = "TO-TIMEFRAME";

	public static final int FROM_CONDITION_INDEX = 0;
	public static final int TO_CONDITION_INDEX = 1;

	/**
	 * The default constructor.
	 */
	public TimeFrameInfo()
	{
		super();
		m_conditions = new ConditionInfo[2];
		m_conditions[FROM_CONDITION_INDEX] = new ConditionInfo();
		m_conditions[TO_CONDITION_INDEX] = new ConditionInfo();
	}

	/**
	 * This method returns the summary level flag.
	 * 
	 * @return the summary level flag.
	 */
	public char getSummaryLevel()
	{
		return m_summaryLevel;
	}

	/**
	 * This method returns the conditions for the start date flag.
	 * 
	 * @return the conditions for the start date flag.
	 */
	public ConditionInfo getStartDateCondition()
	{
		return m_conditions[FROM_CONDITION_INDEX];
	}

	/**
	 * This method returns the conditions for the end date flag.
	 * 
	 * @return the conditions for the end date flag.
	 */
	public ConditionInfo getEndDateCondition()
	{
		return m_conditions[TO_CONDITION_INDEX];
	}

	/**
	 * This method creates the according operand string according to the tagName
	 * and the includeEquals attributes.
	 * 
	 * @param tagName
	 *            The name of the tagName, it should be either "from" or "to"
	 * @param includeEqualsAttr
	 *            the includeEquals attribute.
	 * @return the suitable operation for this condition.
	 */
	private String getTimeOperation(String tagName, Attribute includeEqualsAttr)
	{
		String operation;

		// Any tag name other than "from" is handled as the end bound.
		if (tagName.equalsIgnoreCase("from"))
			operation = ">";
		else
			operation = "<";

		// Only an explicit "false", in any case, keeps the strict comparison. A missing attribute,
		// an empty value or any other text gives ">=" for "from" or "<=" for "to".
		if (includeEqualsAttr != null && includeEqualsAttr.getValue().length() > 0
				&& includeEqualsAttr.getValue().equalsIgnoreCase("FALSE"))
		{
			return operation;
		} else
			operation += "=";

		return operation;
	}

	/**
	 * This method build the according condition according to the given
	 * information. The condition will be create over the given logical name,
	 * it will be checked with the value extracted from timeElement
	 * with the given operation. The condition will be added to the conditions
	 * array in position conditionIndex. The parameter will be add to req with the
	 * parameterName.
	 * 
	 * @param req
	 *            The request to which the parameter is added.
	 * @param timeElement
	 *            The element containing the value on which the condition should
	 *            be created.
	 * @param dateLogicalName
	 *            The logical name of the condition.
	 * @param conditionIndex
	 *            For 'to'- TO_CONDITION_INDEX , For 'from'- FROM_CONDITION_INDEX
	 * @param parameterName
	 *            The parameter id.
	 * @param operation
	 *            The operation of the condition.
	 */
	private void buildTimeCondition(ReqInfo req, Element timeElement, String dateLogicalName, int conditionIndex,
			String parameterName, String operation)
	{
		if (timeElement != null)
		{
			String strFrom = timeElement.getText();
			OperandInfo operand = new OperandInfo();
			operand.setLogName(dateLogicalName);
			m_conditions[conditionIndex].setLeftOperand(operand);
			m_conditions[conditionIndex].setOperation(operation);

			operand = new OperandInfo();
			// The value is adjusted once, and that one result is used both for the operand name
			// and for the request parameter, so the two always agree.
			strFrom = Utils.adjustDateValue(strFrom);
			operand.setLogName(strFrom);

			// The parameter is added to the request as soon as the bound is present; with no
			// element, neither a condition nor a parameter is created.
			req.addParameter(parameterName, Utils.dateToPres(strFrom), "d");
			operand.setIsConstant(true);
			m_conditions[conditionIndex].setRightOperand(operand);
		}

	}

	/**
	 * This method initializes the object (ie from, TimeFrameInfo...) with the
	 * information from the given element. It does not check if the element is in
	 * the right level (timeframe level) or that it really contains timeframe
	 * information. This class uses the ResourceLogic to initialize new
	 * ConditionInfo with the values specified in the given element.
	 * 
	 * @param timeFrameXML
	 *            The element containing the time frame information.
	 * @throws FocalPointException 
	 */
	public void parseFromProtocol(ReqInfo req, Element timeFrameXML, ResourceLogic logic) throws FocalPointException
	{
		// Parses the from start date.
		Element timeElement = timeFrameXML.getChild("from");
		// A missing "from" or "to" element still gets an operation computed, but
		// buildTimeCondition then ignores it.
		Attribute includeEqualsAttr = timeElement != null ? timeElement.getAttribute("include-equals") : null;
		String operation = getTimeOperation("from", includeEqualsAttr);
		buildTimeCondition(req, timeElement, logic.getFromDateLogicalName(), FROM_CONDITION_INDEX, FROM_PARAMETER_NAME, operation);

		// Parses the to end date.
		timeElement = timeFrameXML.getChild("to");
		includeEqualsAttr = timeElement != null ? timeElement.getAttribute("include-equals") : null;
		operation = getTimeOperation("to", includeEqualsAttr);
		buildTimeCondition(req, timeElement, logic.getToDateLogicalName(), TO_CONDITION_INDEX, TO_PARAMETER_NAME, operation);

		// Parse the summary-level
		timeElement = timeFrameXML.getChild("summary-level");
		if (timeElement != null)
			m_summaryLevel = timeElement.getText().charAt(0);
	}

}
