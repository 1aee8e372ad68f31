/*
 * A mutable tree node implementing ISurveyData that holds a fixed name, data type, enabled flag,
 * three cumulative counters and a last-changed-by string, and links to a parent and a list of
 * child nodes. The counters can be added to or zeroed, and clone copies the whole subtree below
 * the node. setParent both records the parent and appends this node to that parent's children, so
 * it is how the tree gets built.
 */
package com.sydalia.javaperf.ixp.service;

import com.sydalia.javaperf.ixp.interfaces.ISurveyData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SurveyDataStatic implements com.sydalia.javaperf.ixp.interfaces.ISurveyData {
    
    private ISurveyData parent;
    private List children = new ArrayList();
    private String dataType;
    private String instrumentationType;
    private String lcb;
    private String name;
    private boolean instrumentationEnabled;
    private long cic;
    private long crt;
    private long cwt;
    
    public void setInstrumentationType(String instrumentationType) {
        this.instrumentationType = instrumentationType;
    }
    
    /**
     * Assigns parent directly instead of calling setParent, so this node is not added to the
     * parent's children list; call setParent for that.
     */
    public SurveyDataStatic(ISurveyData parent,
                            String name,
                            boolean instrumentationEnabled,
                            String dataType,
                            long cic,
                            long crt,
                            long cwt,
                            String lcb) {
        this(name, instrumentationEnabled, dataType, cic, crt, cwt, lcb);
        this.parent = parent;
    }
    
    /**
     * instrumentationType is not set here and stays null until setInstrumentationType is called.
     */
    public SurveyDataStatic(String name,
                            boolean instrumentationEnabled,
                            String dataType,
                            long cic,
                            long crt,
                            long cwt,
                            String lcb) {
        this.cic = cic;
        this.crt = crt;
        this.cwt = cwt;
        this.dataType = dataType;
        this.name = name;
        this.instrumentationEnabled = instrumentationEnabled;
        this.lcb = lcb;
        
        
    }
    
    public int getCalleeSequence() {
        return 0;
    }
    
    public void setChildren(List children) {
        this.children = children;
    }
    
    /**
     * Rebuilds an empty list if setChildren(null) left children null, so callers can always add to
     * the result.
     */
    public List getChildren() {
        if (children == null) {
            children = new ArrayList();
        }
        return children;
    }
    
    public long getCumulativeInvocationCount() {
        return cic;
    }
    
    public long getCumulativeResponseTime() {
        return crt;
    }
    
    public long getCumulativeWorkTime() {
        return cwt;
    }

    public String getDataType() {
        return dataType;
    }

    public String getDisplayName() {
        return name;
    }

    public boolean isInstrumentationEnabled() {
        return instrumentationEnabled;
    }


    public boolean isSurveyEnabled() {
        return true;
    }
    
    public String getInstrumentationType() {
        return instrumentationType;
    }
    
    /**
     * Name, display name and unique id all return the same name field.
     */
    public String getInternalName() {
        return name;
    }
    
    public String getLastChangedBy() {
        return lcb;
    }
    
    /**
     * Integer division that truncates, e.g. crt 1000 over cic 3 gives 333; a zero invocation count
     * gives 0 and avoids division by zero.
     */
    public long getMeanResponseTime() {
        long retVal = 0L;
        if (getCumulativeInvocationCount() != 0) {
            retVal = getCumulativeResponseTime() / getCumulativeInvocationCount();
        }
        return retVal;
    }
    
    /**
     * Appends without checking, so calling this twice with the same parent lists this node twice
     * among that parent's children.
     */
    public void setParent(ISurveyData parent) {
        this.parent = parent;
        if (parent != null) {
            parent.getChildren().add(this);
        }
    }
    
    public boolean isMutable() {
        return true;
    }
    
    public ISurveyData getParent() {
        return parent;
    }
    
    public String getParentUniqueId() {
        if (parent != null) {
            return parent.getUniqueId();
        } else {
            return null;
        }
    }
    
    public String getUniqueId() {
        return name;
    }
    
    /**
     * Plain long addition with no bounds check, so a very large total wraps negative.
     */
    public void addToCumulativeInvocationCount(long count) {
        cic = cic + count;
    }
    
    public void addToCumulativeResponseTime(long responseTime) {
        crt = crt + responseTime;
    }
    
    public void addToCumulativeWorkTime(long workTime) {
        cwt = cwt + workTime;
    }
    
    /**
     * The clone keeps the same parent reference, but the two-parent constructor does not add it to
     * that parent's children.
     */
    public Object clone() {
        SurveyDataStatic clone = new SurveyDataStatic(parent, name, instrumentationEnabled, dataType, cic, crt, cwt, lcb);
        if (hasChildren()) {
            Iterator iChildren = getChildren().iterator();
            
            List newChildren = new ArrayList();
            
            while (iChildren.hasNext()) {
                ISurveyData child = (ISurveyData) iChildren.next();
                ISurveyData childClone = (ISurveyData) child.clone();
                // setParent also appends each child clone to the clone's own children list;
                // setChildren below replaces that list with newChildren, so each child appears
                // only once.
                childClone.setParent(clone);
                newChildren.add(childClone);
            }
            
            clone.setChildren(newChildren);
        }
        
        return clone;
    }

    public boolean hasChildren() {
        return (children != null && children.size() > 0);
    }
    
    public void resetCumulativeValues() {
        cic = 0;
        crt = 0L;
        cwt = 0L;
    }
}
