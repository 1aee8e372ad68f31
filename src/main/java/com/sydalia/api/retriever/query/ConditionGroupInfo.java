package com.sydalia.api.retriever.query;

import com.sydalia.api.retriever.FocalPoint.Dump;
import com.sydalia.api.retriever.FocalPoint.Dumpable;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.parsing.RequestInfoGenerator;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * A group of conditions joined by one relation; it may nest further groups and, at the top level,
 * also keeps a flat list of every leaf condition.
 */
public class ConditionGroupInfo implements Dumpable,InfoObject {

    /**
     * parseFromXML sets this to "single" when no "op" attribute is given.
     */
    private String m_groupRelation = "";

    private ArrayList<InfoObject> m_conditions;
    /**
     * This list is filled only on the top-level group, by parseFromXML or createCopy at level 0.
     * Nested groups leave it empty, so the vertical iterator and setSource do nothing on them.
     */
    private ArrayList<InfoObject> m_allConditions;

    /*********************************************************************
     * Get the list of conditions
     * <p>
     * If the vertical list is requested, the iterator runs over all the
     * simple conditions of the whole condition tree. Otherwise it runs
     * over the direct conditions and groups of this group.
     *********************************************************************/
    public Iterator<InfoObject> getConditionsIterator(boolean ofVerticalList) {
        if (ofVerticalList) {
            return m_allConditions.iterator();
        } else {
            return m_conditions.iterator();
        }

    }


    public String getGroupRelation() {
        return m_groupRelation;
    }

    public ConditionGroupInfo() {
        m_conditions = new ArrayList<InfoObject>();
        m_allConditions = new ArrayList<InfoObject>();
        
    }

    public InfoObject createCopy() {
        return createCopy(0);
    }

    /****************************************************************************
     * Copy ctor
     * <p>
     * Create a copy of this object (beside the all-conditions list which is
     * create only in the 'father').
     ****************************************************************************/
    private ConditionGroupInfo createCopy(int level) {
        ConditionGroupInfo cloned = new ConditionGroupInfo();
        cloned.m_groupRelation = m_groupRelation;
        copyConditionList(cloned.m_conditions, m_conditions, level);

        
        // The 'top' call need to build the all-conditions list...
        if (level == 0) {
            // Created a 'vertical' list also
            cloned.buildAllConditionsList(cloned.m_conditions);   
        }
        
        return cloned;
    }

    /****************************************************************************
     * Copy a list of  InfoObject (ConditionInfo or ConditionGroup) objects
     * 
     * @param clonedConditionsList Contain the 'cloned' list for return value
     * @param fromList Contain the 'original' list to copy from
     * @param level Nesting level of the group being copied
     ****************************************************************************/
    public void copyConditionList(ArrayList<InfoObject> clonedConditionsList, ArrayList<InfoObject> fromList, int level) {

        // Loop over all the condition list.
        
        for (int i=0; i< fromList.size(); i++) {
            Object condObj = fromList.get(i);
            if (condObj instanceof ConditionInfo) {
                // Create a copy of the condition
                clonedConditionsList.add(((ConditionInfo) condObj).createCopy());
            } else {
                // Create a copy of this group.
                clonedConditionsList.add(((ConditionGroupInfo) condObj).createCopy(level+1));
            }
        }
        
    }


    /**********************************************************************
     * (from-parse-predicates)
     **********************************************************************/
    public void parseFromXML(Element queryXML, boolean fromRequest, int level) throws FocalPointException {

        ConditionInfo condInfo;
        ConditionGroupInfo condGroup;
        Iterator<?> queryPredicateIterator, queryPredicatesIterator;

        m_groupRelation = queryXML.getAttributeValue("op");
        // A missing "op" attribute and any letter case of "single" are both normalized to the
        // lower-case "single".
        if (m_groupRelation == null || m_groupRelation.equalsIgnoreCase("single")) {
            m_groupRelation = "single";
        }
        // for each ConditionInfo
        queryPredicateIterator = queryXML.getChildren("predicate").iterator();
        while (queryPredicateIterator.hasNext()) {
            condInfo = new ConditionInfo();

            if (fromRequest)
                RequestInfoGenerator.parseConditionFromProtocol((Element) queryPredicateIterator.next(), condInfo);
            else
                condInfo.parseFromXML((Element) queryPredicateIterator.next());
            m_conditions.add(condInfo);
        }
        // for each ConditionGroupInfo
        queryPredicatesIterator = queryXML.getChildren("predicates").iterator();
        while (queryPredicatesIterator.hasNext()) {
            condGroup = new ConditionGroupInfo();
            condGroup.parseFromXML((Element) queryPredicatesIterator.next(), fromRequest, level+1);
            m_conditions.add(condGroup);
        }
        // This runs only after the whole subtree has been parsed, so the flat list holds every
        // leaf at every depth.
        if (level == 0) {
            buildAllConditionsList(m_conditions);
        }
    }


    /**************************************************************************
     * Extract the whole condition tree into a vertical list
     **************************************************************************/
    public void buildAllConditionsList(ArrayList<InfoObject> conditionsList) {

        ConditionGroupInfo condGroup;
        if (conditionsList == null) {
            conditionsList = m_conditions;
        }
        for (int i=0; i<conditionsList.size(); i++) {
            Object cond = conditionsList.get(i);
            if (cond instanceof ConditionInfo) {
                // This is simple condition - will continue the loop
                m_allConditions.add((ConditionInfo) cond);
            } else {
                // This is a group - will recursively call
                condGroup  = (ConditionGroupInfo) cond;
                buildAllConditionsList(condGroup.m_conditions);
            }
        }
    }
    
   
    /**********************************************************************
     * Set the source in all 'leaf conditions'
     **********************************************************************/
    public void setSource(String source) {
        // Only leaf conditions are changed, and each must have a left operand set, or this throws
        // a NullPointerException.
        for (int i=0; i<m_allConditions.size() ; i++) {
            ((ConditionInfo) m_allConditions.get(i)).getLeftOperand().setSource(source);
        }
    }

    public String dump(int indent) {
        String tmp = Dump.getIndentStr(indent);
        StringBuffer outSbf = new StringBuffer();

        outSbf.append(tmp).append("Complex Condition: (oper)=").append(Dump.str(m_groupRelation)).append("\n");

        Iterator<InfoObject> conditionsIterator = getConditionsIterator(false);
        while (conditionsIterator.hasNext()) {
            Object cond = conditionsIterator.next();

            if (cond instanceof ConditionInfo)
                outSbf.append(((ConditionInfo) cond).dump(indent+6));
            else
                outSbf.append(((ConditionGroupInfo) cond).dump(indent+6));

            outSbf.append("\n");
        }

        return outSbf.toString();
    }
   
}
