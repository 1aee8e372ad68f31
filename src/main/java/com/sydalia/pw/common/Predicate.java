/*
 * Bundles a first argument, an operator and a second argument into one filter condition,
 * optionally chained to the next with AND or OR, and serialises it as a predicate element. The
 * constructor and setNextCondition both validate the joiner before storing it, so an instance
 * never holds an unknown one.
 */
package com.sydalia.pw.common;

import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class Predicate {
    //
    // attributes
    //
    private FirstArgument m_fArg = null;
    private SecondArgument m_sArg = null;
    private String m_operator = null;
    private String m_nextCondition = null;

    //
    // constructor
    //
    public Predicate (FirstArgument fArg, String operator, SecondArgument sArg, String nextCondition)
    throws PssInternalException
    {
        // An operator is accepted only if DBUtilities.transformOperator maps it to a non-null
        // result; otherwise construction fails with PssInternalException.
        if (null == DBUtilities.transformOperator(operator))
            throw (new PssInternalException("ERROR operator " + operator + " is unknown"));
            
        // Null means this is the last condition; the check is case-sensitive, so "and" is
        // rejected.
        if ((null != nextCondition) &&
        	(!nextCondition.equals("AND")) &&
		    (!nextCondition.equals("OR")))
            throw (new PssInternalException("ERROR next Condition " + nextCondition + " is unknown"));
        this.m_fArg = fArg;
        this.m_operator  = operator;
        this.m_sArg = sArg;
        this.m_nextCondition = nextCondition;
    }


    //
    // public methods
    //
    public void setNextCondition(String nextCondition) throws PssInternalException {
        if ((null!= nextCondition) &&
                (!nextCondition.equals("AND")) &&
                (!nextCondition.equals("OR")))
            throw (new PssInternalException("ERROR next Condition " + nextCondition + " is unknown"));

        this.m_nextCondition = nextCondition;
    }

    /**
     * toElement: => Element.
     */
    public Element toElement() {
        Element e = new Element("predicate");
            e.addContent(m_fArg.toElement());
            e.addContent(new Element("operator").setText(this.m_operator));
            e.addContent(m_sArg.toElement());
            // The next-condition element is left out when no joiner is set, as for the final
            // predicate of a chain.
            if (null!=this.m_nextCondition)
	            e.addContent(new Element("next-condition").setText(this.m_nextCondition));
        return e;
    }

}
