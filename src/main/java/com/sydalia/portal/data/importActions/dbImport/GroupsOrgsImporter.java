/*
 * Keeps old group-organization link rows whose organization and group were both selected by
 * earlier importers. Rows are gathered in a private filter during executeImport. They are copied
 * into the filter looked up for Groups_Orgs only in addRowsToGlobalRowFilters, which
 * ModuleImporter calls only after a successful import.
 */
package com.sydalia.portal.data.importActions.dbImport;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.Table;
import com.sydalia.portal.model.impl.v22.GroupsOrgsModelImpl;
import com.sydalia.portal.model.impl.v22.V22DataBaseImpl;
import com.sydalia.portal.model.impl.v9.V9DataBaseImpl;
import com.sydalia.portal.upgrade.v22.filters.AvailableFilterUtil;
import com.sydalia.portal.upgrade.v22.filters.PrimKeyRowFilter;

import org.apache.log4j.Logger;

public class GroupsOrgsImporter extends ModuleImporter {

    private PrimKeyRowFilter m_localGroupsOrgsRowsFilter =
    new PrimKeyRowFilter();

    private static final Logger m_logger =
        Logger.getLogger(GroupsOrgsImporter.class.getName());
    
    public GroupsOrgsImporter(V22DataBaseImpl dataBase,V9DataBaseImpl dataBase2) {
        super(dataBase, dataBase2);
    }

    /**
     * Adds every entry collected locally to the Groups_Orgs filter's collection. This runs only
     * after importGroupsOrgsRows has finished without error.
     */
    protected void addRowsToGlobalRowFilters() {
        PrimKeyRowFilter groupsOrgsRowsFilter =
            (PrimKeyRowFilter)AvailableFilterUtil.getFilterByTableName("Groups_Orgs");
        groupsOrgsRowsFilter.getFilters().addAll(m_localGroupsOrgsRowsFilter.getFilters());
    }

    protected boolean executeImport() {
        try {
            importGroupsOrgs();
            return true;
        } catch (Exception e) {
            m_logger.error("Failed to import GroupsOrgs." , e);
            return false;
        } 
    }
    
    private void importGroupsOrgs() throws Exception{
        importGroupsOrgsRows();
        
    }
    
    private void importGroupsOrgsRows(){
        PrimKeyRowFilter orgRowsFilter =
            (PrimKeyRowFilter)AvailableFilterUtil.getFilterByTableName("Organization_");
        PrimKeyRowFilter groupRowsFilter =
            (PrimKeyRowFilter)AvailableFilterUtil.getFilterByTableName("Group_");
        Table<? extends Model> groupsOrgsTable =
            m_v22DataBase.getTable("groups_orgs");
        for (Model groupsOrgsRow : groupsOrgsTable.getRows()) {
            GroupsOrgsModelImpl oldGroupsOrgsModel = (GroupsOrgsModelImpl)groupsOrgsRow;
            String oldOrgId = oldGroupsOrgsModel.getOrganizationId();
            String oldGroupId = oldGroupsOrgsModel.getGroupId();
            // A link survives only if both its organization and its group are in their filters. If
            // either side was dropped, the link is dropped too.
            if (orgRowsFilter.containsPK(oldOrgId) && groupRowsFilter.containsPK(oldGroupId)){
                m_localGroupsOrgsRowsFilter.addRow(oldGroupsOrgsModel);
            }
        }
    }
    

}
