/*
 * Describes a gather-table-statistics recommendation. Owner and table are taken unchanged from the
 * inherited first and second attributes, and the other display fields are empty.
 */
package com.sydalia.oracle.tuner.advisor;

public class GatherStatsAction extends AdvisorAction {
    public String get_commandForDisplay() {
        return "Gather Table Statistics";
    }

    public String get_indexColumns() {
        return "";
    }

    public String get_owner() {
        return m_attr1;
    }

    public String get_table() {
        return m_attr2;
    }

    public String get_object() {
        return "";
    }


    public GatherStatsAction() {
        super();
    }

    /**
     * For owner SCOTT and table EMP this returns exec dbms_stats.gather_table_stats(ownname =>
     * 'SCOTT', tabname=>'EMP'); with both values inserted as they are stored.
     */
    public String get_commandScript() {
        StringBuffer commandScript = new StringBuffer();
        commandScript.append("exec dbms_stats.gather_table_stats(ownname => '");
        commandScript.append(get_owner());
        commandScript.append("', tabname=>'");
        commandScript.append(get_table());
        commandScript.append("');");
        return commandScript.toString();
    }
}
