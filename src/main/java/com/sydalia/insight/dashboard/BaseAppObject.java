/*
 * Represents a node in the application tree that keeps its children by id and derives its health
 * either from its own values or from its worst child. Adding a child also adds the child's values
 * to this node and to its direct parent only.
 */
package com.sydalia.insight.dashboard;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BaseAppObject extends BaseTpmObject {
    
    public enum GroupingType { URL, PAGE, TITLE };
    
    private Map<String, BaseTpmObject> children = new HashMap<String, BaseTpmObject>();

    private BaseAppObject parent;
    
    public BaseAppObject(String anId,  BaseAppObject parent, String aName) {
        // Without a parent, the parent id passed up is "".
        super(anId, parent == null ? "" : parent.getId(), aName);
        this.parent = parent;
    }
    
    @Override
    public double getHealthValue() {
        // NaN is returned when no calculation type is set, or when WORST has no children.
        double result = Double.NaN;
        
        if (getHealthCalculationType() == null) {
            return result;
        }
        switch (getHealthCalculationType()) {
        case PERCENTILE:
            result = super.getHealthValue();
            break;
        case WORST:
            int size = children.size();
            if (size > 0) {
                double[] healthValues = new double[size];
                int i = 0;
                for (BaseTpmObject tpmObject : children.values()) {
                    healthValues[i++] = tpmObject.getHealthValue();
                }
                // An ascending sort makes the first value the minimum, and Arrays.sort puts NaN
                // last, so a NaN child is ignored unless every child is NaN. Example: 0.9, 0.4 and
                // NaN give 0.4.
                Arrays.sort(healthValues);
                result = healthValues[0];
            }
            break;
        }
        return result;
    }
    
    public void addChild(BaseTpmObject aBaseTpmObject) {
        // A child whose id already exists replaces the earlier one, but addValues still runs for
        // it.
        children.put(aBaseTpmObject.getId(), aBaseTpmObject);
        addValues(aBaseTpmObject);
        if (parent != null) {
            // Only one level up is updated; a grandparent is not.
            parent.addValues(aBaseTpmObject);
        }
    }
    
    public Collection<BaseTpmObject> getChildren() {
        // Returns a live view of the children map.
        return children.values();
    }
    
    public BaseTpmObject getChild(String id) {
        return children.get(id);
    }
}
