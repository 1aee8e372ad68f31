/*
 * Represents a top-level group of applications with no parent, whose set of grouping types
 * collects its children's types plus any added directly.
 */
package com.sydalia.insight.dashboard;

import java.util.HashSet;
import java.util.Set;

public class ApplicationGroup extends BaseAppObject {
    
    private Set<GroupingType> groupingTypes = new HashSet<GroupingType>();
    
    public ApplicationGroup(String anId, String aName) {
        super(anId, null, aName);
    }
    
    public void addGroupingType(GroupingType aGroupingType) {
        groupingTypes.add(aGroupingType);
    }
    
    public Set<GroupingType> getGroupingTypes() {
        // Returns the live set, so callers see later additions.
        return groupingTypes;
    }
    
    @Override
    public void addChild(BaseTpmObject anAbstractTpmObject) {
        super.addChild(anAbstractTpmObject);
        // Each child must be an Application; its grouping type joins the set, and null is added if
        // the child has none.
        groupingTypes.add(((Application)anAbstractTpmObject).getGroupingType());
    }
    
    @Override
    public String toString() {
        return "ApplicationGroup: " + super.toString() + ", groupingTypes=" + groupingTypes;
    }
    
}
