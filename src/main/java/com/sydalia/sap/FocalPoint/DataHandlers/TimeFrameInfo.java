/*
 * Turns a request's time-frame element into two date conditions and a summary level. "from"
 * becomes the from-date column >= a constant, and "to" becomes the to-date column <= a constant,
 * with the logical column names taken from ResourceLogic. Each date given is also registered on
 * the request as a "d" parameter in presentation form.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;

import org.jdom.Element;

public class TimeFrameInfo {
    /**
     * Index 0 holds the start-date condition and index 1 the end-date condition. Both are created
     * in the constructor, so they are non-null even when the request has no from or to.
     */
    ConditionInfo[] m_Conditions;
    char m_SummeryLevel;

    public TimeFrameInfo() {
        m_Conditions = new ConditionInfo[2];
        m_Conditions[0] = new ConditionInfo();
        m_Conditions[1] = new ConditionInfo();
    }

    public char getSummeryLevel() {
        return m_SummeryLevel;
    }

    public ConditionInfo getStartDateCondition() {
        return m_Conditions[0];
    }

    public ConditionInfo getEndDateCondition() {
        return m_Conditions[1];
    }

    public void parseFromProtocol(ReqInfo req, Element TimeFrameXML,
        ResourceLogic Logic) throws FocalPointException {
        ISLogger.writeLogStart();

        Element time = TimeFrameXML.getChild("from");
        String strFrom;
        OperandInfo Op;

        // the "from" date in the request
        if (time != null) {
            strFrom = time.getText();
            Op = new OperandInfo();
            Op.setLogName(Logic.getFromDateLogicalName());
            m_Conditions[0].setLeftOperand(Op);
            m_Conditions[0].setOperation(">=");

            Op = new OperandInfo();
            // The adjusted value feeds both the constant operand and the request parameter, so
            // both carry the same date.
            strFrom = Utils.adjustDateValue(strFrom);
            Op.setLogName(strFrom);
            req.addParameter("FROM-TIMEFRAME", Utils.dateToPres(strFrom),
                "d");
            Op.setIsConstant(true);
            m_Conditions[0].setRightOperand(Op);
        }

        time = TimeFrameXML.getChild("to");

        // the "to" date in the request
        if (time != null) {
            strFrom = time.getText();
            Op = new OperandInfo();
            Op.setLogName(Logic.getToDateLogicalName());
            m_Conditions[1].setLeftOperand(Op);
            m_Conditions[1].setOperation("<=");

            Op = new OperandInfo();
            strFrom = Utils.adjustDateValue(strFrom);
            Op.setLogName(strFrom);
            req.addParameter("TO-TIMEFRAME", Utils.dateToPres(strFrom),
                "d");
            Op.setIsConstant(true);
            m_Conditions[1].setRightOperand(Op);
        }

        time = TimeFrameXML.getChild("summary-level");

        if (time != null) {
            // Only the first character is kept; without this element the level stays at the char
            // default of zero.
            m_SummeryLevel = time.getText().charAt(0);
        }

        ISLogger.writeLogEnd();
    }
}
