/*
 * Represents a leaf application node that records its grouping type and its data source, each
 * given as text and turned into an enum constant.
 */
package com.sydalia.insight.dashboard;

public class Application extends BaseAppObject {
    
    public enum DataSource { WEB, SMARTLINK };
    
    private GroupingType groupingType;
    
    private DataSource dataSource;
    
    public Application(String anId, ApplicationGroup aParent, String aName) {
        super(anId, aParent, aName);
    }

    public GroupingType getGroupingType() {
        return groupingType;
    }

    public void setGroupingType(String aGroupingType) {
        // valueOf needs the exact constant name, such as "URL" or "PAGE"; other text throws
        // IllegalArgumentException, and null throws NullPointerException.
        this.groupingType = GroupingType.valueOf(aGroupingType);
    }
    
    public DataSource getDataSource() {
        return dataSource;
    }
    
    /**
     * The same rule applies here: only "WEB" or "SMARTLINK" is accepted.
     */
    public void setDataSource(String aDataSource) {
        this.dataSource = DataSource.valueOf(aDataSource);
    }
    
    @Override
    public String toString() {
        return "Application: " + super.toString() + ", groupingType=" + groupingType + ", dataSource=" + dataSource;
    }

}
