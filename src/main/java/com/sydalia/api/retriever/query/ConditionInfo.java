/*
 * Represents one query predicate: an operator with left and right operands, plus flags telling
 * formatters to skip it, marking it as tied to an outer join, or asking for parameter translation,
 * and the source names of both join sides. parseFromXML reads the op attribute, then the right and
 * left child elements, parses each into an OperandInfo through its own parser, and rejects the
 * element when a required operand is missing. isIgnorable, isPRES and requiresRightOperand
 * classify the condition from its operator and operand names, while createCopy and dump copy and
 * render it.
 */
package com.sydalia.api.retriever.query;

import com.sydalia.api.retriever.FocalPoint.Dump;
import com.sydalia.api.retriever.FocalPoint.Dumpable;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.execution.pw.PWExecutionUtils;
import com.sydalia.api.retriever.utils.Utils;
import com.sydalia.api.sharedutil.utilities.Logger;

import org.jdom.Element;

public class ConditionInfo implements Dumpable,InfoObject {

    /**
     * Holds the operator in the form returned by PWExecutionUtils.translateOperation whenever it
     * is set through setOperation or parseFromXML.
     */
    private String m_operation;

    private OperandInfo m_leftOperand;

    private OperandInfo m_rightOperand;

    /**
     * Both ignore flags start false and change only through their setters; neither parseFromXML
     * nor createCopy sets them.
     */
    private boolean m_ignoredByFormatters = false;
    private boolean m_ignore_because_PRES = false;

    /*******************************************************************
     * If set to 'true', this condition will 'marked' to translate the
     * parameters of a stored query.
     *******************************************************************/
    private boolean m_translateParams = false;

    /*******************************************************************
     * m_joinLeftSource - Source of the left side of a join condition.
     *******************************************************************/
    private String m_joinLeftSource;

    /*******************************************************************
     * m_joinRightSource - Source of the right side of a join condition.
     *******************************************************************/
    private String m_joinRightSource;

    public ConditionInfo() {
        // Equality is the default operator until setOperation or parseFromXML replaces it.
        m_operation = "=";
        m_ignoredByFormatters = false;
    }

    public InfoObject createCopy() {

        ConditionInfo cloned = new ConditionInfo();

        cloned.m_operation = m_operation;
        // Operands go through Utils.createCopySimple, while the operator, join sources and
        // translate flag are assigned directly.
        cloned.m_leftOperand = (OperandInfo) Utils.createCopySimple(m_leftOperand);
        cloned.m_rightOperand = (OperandInfo) Utils.createCopySimple(m_rightOperand);
        cloned.m_translateParams = m_translateParams;
        cloned.m_joinLeftSource = m_joinLeftSource;
        cloned.m_joinRightSource = m_joinRightSource;
        return cloned;
    }

    public OperandInfo getLeftOperand() {
        return m_leftOperand;
    }

    public OperandInfo getRightOperand() {
        return m_rightOperand;
    }

    public String getOperation() {
        return m_operation;
    }

    public boolean getIgnoreByFormatters() {
        return m_ignoredByFormatters;
    }

    public boolean translateParams() {
        return m_translateParams;
    }

    public boolean getIgnoreBecausePRES() {
        return m_ignore_because_PRES;
    }

    public String getJoinLeftSource() {
        return m_joinLeftSource;
    }

    public String getJoinRightSource() {
        return m_joinRightSource;
    }

    public void setIgnoreByFormatters(boolean ignore) {
        m_ignoredByFormatters = ignore;
    }

    public void setLeftOperand(OperandInfo Op) {
        m_leftOperand = Op;
    }

    public void setRightOperand(OperandInfo Op) {
        m_rightOperand = Op;
    }

    public void setIgnoreBecausePRES(boolean b_pres) {
        m_ignore_because_PRES = b_pres;
    }

    public void setJoinLeftSource(String source) {
        m_joinLeftSource = source;
    }

    public void setJoinRightSource(String source) {
        m_joinRightSource = source;
    }

    public void setOperation(String operation) {
        // Every operator, whether it comes from XML or from a caller, passes through
        // translateOperation, so isPRES and requiresRightOperand test the translated form.
        m_operation = PWExecutionUtils.translateOperation(operation);
    }

    /**********************************************************************
     * (from-parse-predicate)
     * 
     * @param conditionElement Element that contain all attribute
     * @throws FocalPointException -
     **********************************************************************/
    public void parseFromXML(Element conditionElement) throws FocalPointException {

        boolean isValid = true;
        Element operandElement;
        // The op attribute may be absent; whatever setOperation stores is checked for null below
        // before requiresRightOperand dereferences it.
        setOperation(conditionElement.getAttributeValue("op"));

        operandElement = conditionElement.getChild("right");
        if (operandElement != null) {
            m_rightOperand = new OperandInfo();
            m_rightOperand.parseFromXML(operandElement);
        } else {
            // Without a right element, the condition is valid only for an operator that needs no
            // value, namely is null or is not null in any case. The null check must come first,
            // because requiresRightOperand calls a method on m_operation.
            isValid = m_operation != null && !requiresRightOperand();
            if (isValid) {
                // A null test has no value: an empty right operand adds nothing after the operator.
                m_rightOperand = new OperandInfo();
                m_rightOperand.setLogName("");
            }
        }

        operandElement = conditionElement.getChild("left");
        // If the right side already failed, isValid stays false and the left element is not
        // parsed. A missing left element makes any condition invalid.
        if (isValid && operandElement != null) {
            m_leftOperand = new OperandInfo();
            m_leftOperand.parseFromXML(operandElement);
        } else {
            isValid = false;
        }
        // replace-params is read even when the condition is already invalid. Only a
        // case-insensitive true sets the flag, and this method never clears it.
        String val = conditionElement.getAttributeValue("replace-params");
        if (val != null && val.equalsIgnoreCase("true")) {
            m_translateParams = true;
        }

        // The element is logged and then the exception is thrown, so after a failure this object
        // may still hold a partly parsed right operand.
        if (!isValid) {
            String errorId = "9020021";
            Logger.severe(errorId, null, new Object[] { conditionElement });
            throw FocalPointException.createException(errorId);
        }
    }

    /**********************************************************************
     * Checks whether this condition can be ignored ("all" operand, or
     * WORK_TYPE compared with 26)
     **********************************************************************/
    public boolean isIgnorable() {
        boolean rc = false;
        // The result is false unless both operand logical names are non-null; the empty name given
        // to a missing right operand passes this test. Both operands must already be set.
        if (getLeftOperand().getLogName() != null && getRightOperand().getLogName() != null) {
            // Either side naming all, in any case, makes the condition ignorable.
            if (getLeftOperand().getLogName().equalsIgnoreCase("all") || getRightOperand().getLogName().equalsIgnoreCase("all")) {
                rc = true;
            }
            // The condition is also ignorable when one side is 26 and the other is WORK_TYPE, in
            // either order, e.g. left WORK_TYPE with right 26 gives true, but 26 on both sides
            // gives false.
            if ((getLeftOperand().getLogName().equalsIgnoreCase("26") || getRightOperand().getLogName().equalsIgnoreCase("26"))
                    && (getLeftOperand().getLogName().equalsIgnoreCase("WORK_TYPE") || getRightOperand().getLogName().equalsIgnoreCase("WORK_TYPE"))) {
                rc = true;
            }
        }
        return rc;
    }

    /**********************************************************************
     * PRES condition is a condition whose operation is a left or right
     * outer join
     **********************************************************************/
    public boolean isPRES() {

        // Returns true only when PWExecutionUtils classifies the operator as a left or a right
        // outer join.
        if (!PWExecutionUtils.isLeftOuterJoinOperation(m_operation) && !PWExecutionUtils.isRightOuterJoinOperation(m_operation))
            return false;
        return true;
    }

    /**********************************************************************
     * Determine if this condition has to have a right operand based on the
     * operator...
     **********************************************************************/
    public boolean requiresRightOperand() {
        // The "op == {is [not] null} is a tricky condition, that missing the
        // right condition by design. We need to handle it carefully...
        return !m_operation.equalsIgnoreCase("is null") && !m_operation.equalsIgnoreCase("is not null");
    }

    /**
     * Both operands are dumped unconditionally, so this needs them to be set, as a successful
     * parseFromXML ensures. Each operand is indented three more than the header line.
     */
    public String dump(int indent) {
        String tmp = Dump.getIndentStr(indent);
        StringBuffer outSbf = new StringBuffer();

        outSbf.append(tmp).append("Condition: (oper)=").append(Dump.str(m_operation)).append(", ");
        outSbf.append("(formatters-ignore)=").append(Dump.bool(m_ignoredByFormatters)).append("\n");

        outSbf.append(tmp).append("   Left:\n").append(m_leftOperand.dump(indent+3)).append("\n");
        outSbf.append(tmp).append("   Right:\n").append(m_rightOperand.dump(indent+3));
        return outSbf.toString();
    }
}
