/*
 * Selects which old-schema community data to carry over and builds matching new-schema permission
 * and membership rows. executeImport runs three stages in a fixed order. First come groups that
 * have a group-type resource row, plus their layout sets. Next come layouts owned by those groups
 * and their resources, and last the portlet preferences and portlet resources on those layouts.
 * Each stage decides what to keep by testing the filters filled by the stage before it, so
 * reordering the calls would drop rows. Kept old rows go into the PrimKeyRowFilter fields, while
 * new permission, roles_permissions, users_groups and usergrouprole rows are written straight into
 * the v9 tables.
 */
package com.sydalia.portal.data.importActions.dbImport;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.Table;
import com.sydalia.portal.model.impl.v22.GroupModelImpl;
import com.sydalia.portal.model.impl.v22.LayoutModelImpl;
import com.sydalia.portal.model.impl.v22.LayoutSetModelImpl;
import com.sydalia.portal.model.impl.v22.PortletPreferencesModelImpl;
import com.sydalia.portal.model.impl.v22.ResourceModelImpl;
import com.sydalia.portal.model.impl.v22.V22DataBaseImpl;
import com.sydalia.portal.model.impl.v22.primaryKeys.LayoutPrimKey;
import com.sydalia.portal.model.impl.v9.PermissionModelImpl;
import com.sydalia.portal.model.impl.v9.RolesPermissionsModelImpl;
import com.sydalia.portal.model.impl.v9.UserGroupRoleModelImpl;
import com.sydalia.portal.model.impl.v9.UsersGroupsModelImpl;
import com.sydalia.portal.model.impl.v9.V9DataBaseImpl;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v22.filters.AvailableFilterUtil;
import com.sydalia.portal.upgrade.v22.filters.PrimKeyRowFilter;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;
import com.sydalia.portal.upgrade.v9.util.PermissionIdGenerator;
import com.sydalia.portal.upgrade.v9.util.ResourceIdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class CommunityImporter extends ModuleImporter {

    private static final Logger m_logger =
        Logger.getLogger(CommunityImporter.class.getName());

    /**
     * Filters are looked up by table name when the importer is built. Adding a row to one marks
     * that row as carried over, and the containsPK checks against these filters drive every later
     * stage.
     */
    private PrimKeyRowFilter m_groupRowsFilter =
        (PrimKeyRowFilter)AvailableFilterUtil.getFilterByTableName("Group_");
    private PrimKeyRowFilter m_resourceRowsFilter =
        (PrimKeyRowFilter)AvailableFilterUtil.getFilterByTableName("Resource_");
    private PrimKeyRowFilter m_layoutSetRowsFilter =
        (
        PrimKeyRowFilter)AvailableFilterUtil.getFilterByTableName("LayoutSet");
    private PrimKeyRowFilter m_layoutRowsFilter =
        (PrimKeyRowFilter)AvailableFilterUtil.getFilterByTableName("Layout");
    private PrimKeyRowFilter m_portletpreferencesRowsFilter =
    (PrimKeyRowFilter)AvailableFilterUtil.getFilterByTableName("PortletPreferences");
    
    

    public CommunityImporter(V22DataBaseImpl v22DataBase, V9DataBaseImpl v9DataBase) {
        super(v22DataBase, v9DataBase);
    }


    /**
     * Any exception from a stage is logged and reported as false, so ModuleImporter skips its
     * filter hook. Rows already added to filters or v9 tables before the failure are not removed
     * here.
     */
    protected boolean executeImport() {
        try {
            importCommunities();
            importCommunityPages();
            importPortlets();
            return true;
        } catch (Exception e) {
            m_logger.error("Failed to import communities." , e);
            return false;
        }
        
    }

    /**
     * Kept rows go straight into the filters looked up from AvailableFilterUtil, so there is
     * nothing left to copy at this point.
     */
    protected void addRowsToGlobalRowFilters() {
    }

    
    private void importPortlets() throws Exception{
        // Preferences are filtered first. Then the resource rows that belong to portlets on kept
        // layouts get their permissions.
        importPortletPreferencesRows();
        importResourceRowsForPortletPreferences();
    }
    
    private void importResourceRowsForPortletPreferences() throws Exception{
        Table<? extends Model> resourceTable = m_v22DataBase.getTable("resource_");
        for (Model resourceRow : resourceTable.getRows()) {
            ResourceModelImpl oldResourceModel = (ResourceModelImpl)resourceRow;
            LayoutPrimKey primkey = null;
            // Only primary keys with the PUB. or PRI. prefix and a _LAYOUT_ marker after position
            // 0 are parsed. Any other key leaves primkey null, and the row is skipped.
            if(oldResourceModel.getPrimKey().indexOf("_LAYOUT_")>0 && 
                (oldResourceModel.getPrimKey().startsWith("PUB.") || oldResourceModel.getPrimKey().startsWith("PRI."))){
                primkey = getLayoutPrimKey(oldResourceModel.getPrimKey());
            }
            if (primkey!=null && m_layoutRowsFilter.containsPK(primkey)){
                m_resourceRowsFilter.addRow(oldResourceModel);
                // Each kept portlet resource gets one permission row per portlet action, and roles
                // are then attached per action.
                List<PermissionModelImpl> permissionRows = createPermissionRows(oldResourceModel.getResourceId(),
                                                                                oldResourceModel.getCompanyId(),
                                                                                PermissionModelImpl.PORTLET_PERMISSION_ACTIONS);
                createRolesPermissionsRowsForPortlet(permissionRows);
            }
        }
    }
    
    private void importPortletPreferencesRows() {
        Table<? extends Model> portletpreferencesTable =
            m_v22DataBase.getTable("portletpreferences");
        for (Model portletpreferencesRow : portletpreferencesTable.getRows()) {
            PortletPreferencesModelImpl oldPortletpreferencesModel =
                (PortletPreferencesModelImpl)portletpreferencesRow;
            // A preference belongs to a layout identified by its layout id and owner id together.
            // It is kept only when that layout passed importLayoutRows.
            LayoutPrimKey primkey = new LayoutPrimKey(oldPortletpreferencesModel.getLayoutId(), oldPortletpreferencesModel.getOwnerId());
            if (m_layoutRowsFilter.containsPK(primkey)){
                m_portletpreferencesRowsFilter.addRow(oldPortletpreferencesModel);
            }
        }
    }

    private void importCommunityPages() throws Exception {
        importLayoutRows();
        importResourceRowsForLayouts();
    }

    /**
     * Unlike the portlet pass, the whole resource primary key is wrapped in a LayoutPrimKey. Only
     * resources whose key names a kept layout get layout permissions.
     */
    private void importResourceRowsForLayouts()throws Exception {
        Table<? extends Model> resourceTable = m_v22DataBase.getTable("resource_");
        for (Model resourceRow : resourceTable.getRows()) {
            ResourceModelImpl oldResourceModel = (ResourceModelImpl)resourceRow;
            LayoutPrimKey primkey = new LayoutPrimKey(oldResourceModel.getPrimKey());
            if (m_layoutRowsFilter.containsPK(primkey)){                
                m_resourceRowsFilter.addRow(oldResourceModel);
                List<PermissionModelImpl> permissionRows = createPermissionRows(oldResourceModel.getResourceId(),
                                                                                oldResourceModel.getCompanyId(),
                                                                                PermissionModelImpl.LAYOUT_PERMISSION_ACTIONS);
                createRolesPermissionsRowsForLayout(permissionRows);
            }
        }
    }

    private void importLayoutRows() {
        Table<? extends Model> layoutTable = m_v22DataBase.getTable("layout");
        for (Model layoutRow : layoutTable.getRows()) {
            LayoutModelImpl oldLayoutModel = (LayoutModelImpl)layoutRow;
            String oldOwnerId = oldLayoutModel.getOwnerId();
            // Owners without a PUB. or PRI. prefix are not group pages and are skipped.
            if (!oldOwnerId.startsWith("PUB.") &&
                !oldOwnerId.startsWith("PRI.")) {
                continue;
            }
            // Strips the four-character prefix, so "PRI.123" gives group id "123". That id must
            // already be in the group filter filled by importCommunities.
            String oldGroupId =
                oldOwnerId.substring(4, oldOwnerId.length());
            if (m_groupRowsFilter.containsPK(oldGroupId)) {
                m_layoutRowsFilter.addRow(oldLayoutModel);
            }
        }
    }

    /**
     * For every group, the whole resource table is scanned, and a matching resource makes the
     * group a community. Each match adds the group and its resource to the filters and creates one
     * permission per group action, all given the Owner role. It also links the mapped admin user
     * to the group with one users_groups row and one usergrouprole row carrying the Community
     * Member role.
     */
    private void importCommunities() throws Exception{
        Table<? extends Model> groupTable = m_v22DataBase.getTable("group_");
        for (Model groupRow : groupTable.getRows()) {
            GroupModelImpl oldGroupModel = (GroupModelImpl)groupRow;
            Table<? extends Model> resourceTable = m_v22DataBase.getTable("resource_");
            for (Model resourceRow : resourceTable.getRows()) {
                ResourceModelImpl oldResourceModel = (ResourceModelImpl)resourceRow;
                if (isCommunity(oldResourceModel, oldGroupModel)){
                    m_groupRowsFilter.addRow(oldGroupModel);
                    m_resourceRowsFilter.addRow(oldResourceModel);
                    List<PermissionModelImpl> permissionIds = createPermissionRows(oldResourceModel.getResourceId(),
                                                                                      oldGroupModel.getCompanyId(),
                                                                                      PermissionModelImpl.GROUP_PERMISSION_ACTIONS);
                    createRolesPermissionsRowsForGroup(permissionIds);
                    createUsersGroupsRowsForGroup(oldGroupModel);
                    createUserGroupRoleRowsForGroup(oldGroupModel);
                }
            }
        }
        // Layout sets are filtered after the loop because they are kept only for groups already in
        // the group filter.
        importLayoutSetRows();
    }
    
    private void importLayoutSetRows() {
        Table<? extends Model> layoutSetTable = m_v22DataBase.getTable("layoutset");
        for (Model layoutSetRow : layoutSetTable.getRows()) {
            LayoutSetModelImpl oldLayoutSetModel = (LayoutSetModelImpl)layoutSetRow;
            if (m_groupRowsFilter.containsPK(oldLayoutSetModel.getGroupId())){
                m_layoutSetRowsFilter.addRow(oldLayoutSetModel);
            }
        }
    }

    /**
     * Matches a resource whose name is the group model class name and whose primKey equals the
     * group's id string.
     */
    private boolean isCommunity(ResourceModelImpl oldResourceModel, GroupModelImpl oldGroupModel) {
       return (oldResourceModel.getName().equals("com.liferay.portal.model.Group") &&
               oldResourceModel.getPrimKey().equals(oldGroupModel.getGroupId())); 
    }
    
    /**
     * Maps the old resource and company ids to new Long ids through the mappers, then creates one
     * v9 permission row per action. Each row gets its own id from the permission id mapper and
     * shares the same resource and company ids. For example, three actions yield three rows in
     * permission_, all returned so callers can attach roles. An empty action array yields an empty
     * list.
     */
    private List<PermissionModelImpl> createPermissionRows(String oldResourceId, String oldCompanyId, String[] actions) throws Exception{
        Long newResourceId;
        Long newCompanyId;

        try{
            //create new resourceId
            ValueMapper resourceIdValueMapper = AvailableMappersUtil.getResourceIdMapper();
            ValueGenerator resourceIdGenerator = new ResourceIdGenerator();
            newResourceId = (Long)resourceIdValueMapper.getNewValue(oldResourceId, resourceIdGenerator);
            //create new companyId
            ValueMapper companyIdValueMapper = AvailableMappersUtil.getCompanyIdMapper();
            ValueGenerator companyIdGenerator = new CounterKeyGenerator();
            newCompanyId = (Long)companyIdValueMapper.getNewValue(oldCompanyId, companyIdGenerator);
            
        }catch (Exception e){
            throw e;
        }
        
        List<PermissionModelImpl> permissionIds = new ArrayList<PermissionModelImpl>();
        
        //populate permission table
        Table<? extends Model> permissionTable = m_v9DataBase.getTable("permission_");
        for (String actionId : actions){
            PermissionModelImpl newRow = (PermissionModelImpl)permissionTable.createNewRow();
            Long newPermissionId;            
            try {
                ValueMapper permissionIdValueMapper =
                    AvailableMappersUtil.getPermissionIdMapper();
                ValueGenerator permissionIdGenerator = new PermissionIdGenerator();
                String oldPermissionId = null;
                newPermissionId =
                        (Long)permissionIdValueMapper.getNewValue(oldPermissionId,
                                                                  permissionIdGenerator);
            } catch (Exception e) {
                m_logger.error("Failed to create permissiionId value", e);
                throw e;
            }
            newRow.setPermissionId(newPermissionId);
            newRow.setActionId(actionId);
            newRow.setResourceId(newResourceId);
            newRow.setCompanyId(newCompanyId);
            permissionTable.addRow(newRow);
            permissionIds.add(newRow);
        }
        return permissionIds;
    }
    
    /**
     * Adds one users_groups row joining the mapped id of the "admin" user to the new id of this
     * group. Any failure is logged and rethrown wrapped, which makes executeImport return false.
     */
    private void createUsersGroupsRowsForGroup(GroupModelImpl oldGroupModel) throws Exception{
        Table<? extends Model> usersGroupsTable =
            m_v9DataBase.getTable("users_groups");
        try {
            ValueMapper userIdValueMapper = AvailableMappersUtil.getUserIdMapper();
            Long adminUserId = (Long)userIdValueMapper.getNewValue(
                                                               "admin",
                                                               new CounterKeyGenerator());

            ValueMapper groupIdMapper = AvailableMappersUtil.getGroupIdMapper();
            ValueGenerator groupIdGenerator = new CounterKeyGenerator();
            String oldGroupId = oldGroupModel.getGroupId();
            Long newGroupId = (Long)groupIdMapper.getNewValue(oldGroupId, groupIdGenerator);
            
            UsersGroupsModelImpl row = (UsersGroupsModelImpl)usersGroupsTable.createNewRow();
            row.setUserId(adminUserId);
            row.setGroupId(newGroupId);
            usersGroupsTable.addRow(row);
        } catch (Exception e) {
            m_logger.error("Failed to create users_groups for community.");
            throw new Exception("Failed to create users_groups for community.", e);
        }
    }

    /**
     * Does the same user and group lookups as createUsersGroupsRowsForGroup, plus the mapped
     * "Community Member" role id, and stores them as one usergrouprole row.
     */
    private void createUserGroupRoleRowsForGroup(GroupModelImpl oldGroupModel) throws Exception{
        Table<? extends Model> userGroupRoleTable = m_v9DataBase.getTable("usergrouprole");
        try {
            ValueMapper userIdValueMapper = AvailableMappersUtil.getUserIdMapper();
            Long adminUserId = (Long)userIdValueMapper.getNewValue(
                                                               "admin",
                                                               new CounterKeyGenerator());
            
            ValueMapper groupIdMapper = AvailableMappersUtil.getGroupIdMapper();
            ValueGenerator groupIdGenerator = new CounterKeyGenerator();
            String oldGroupId = oldGroupModel.getGroupId();
            Long newGroupId = (Long)groupIdMapper.getNewValue(oldGroupId, groupIdGenerator);
            
            ValueMapper roleIdValueMapper = AvailableMappersUtil.getRoleIdMapper();
            ValueGenerator roleIdGenerator = new CounterKeyGenerator();
            Long communityMemberRoleId = (Long)roleIdValueMapper.getNewValue("Community Member", roleIdGenerator);
    
            UserGroupRoleModelImpl row = (UserGroupRoleModelImpl)userGroupRoleTable.createNewRow();
            row.setUserId(adminUserId);
            row.setGroupId(newGroupId);
            row.setRoleId(communityMemberRoleId);
            userGroupRoleTable.addRow(row);
        } catch (Exception e) {
            m_logger.error("Failed to create usergrouprole for community.");
            throw new Exception("Failed to create usergrouprole for community.", e);
        }
        
    }
    /**
     * Every permission in the list gets exactly one roles_permissions row with the Owner role id.
     * The role id is resolved once, before the loop.
     */
    private void createRolesPermissionsRowsForGroup(List<PermissionModelImpl> permissionRows) throws Exception {
        Table<? extends Model> rolesPermissionsTable = m_v9DataBase.getTable("roles_permissions");
        Long ownerRoleId;
        try{
            ValueMapper roleIdValueMapper = AvailableMappersUtil.getRoleIdMapper();
            ValueGenerator roleIdGenerator = new CounterKeyGenerator();
            ownerRoleId = (Long)roleIdValueMapper.getNewValue("Owner", roleIdGenerator);
        }catch (Exception e){
            m_logger.error("Failed to create roles_permissions for community.");
            throw new Exception("Failed to create roles_permissions for community.", e);
        }
        for (PermissionModelImpl permissionRow : permissionRows){
            RolesPermissionsModelImpl newRow =
                    (RolesPermissionsModelImpl)rolesPermissionsTable.createNewRow();
            newRow.setPermissionId(permissionRow.getPermissionId());
            newRow.setRoleId(ownerRoleId);
            rolesPermissionsTable.addRow(newRow);
        }
    }
    
    /**
     * Builds an action-to-roles table for layouts: VIEW for Owner, Community Member and Guest,
     * ADD_DISCUSSION for Owner and Community Member, and UPDATE for Owner only.
     * RolesPermissionsCreator receives this table together with the permission rows.
     */
    private void createRolesPermissionsRowsForLayout(List<PermissionModelImpl> permissionRows) throws Exception {
        HashMap<String, String[]> actionsRoles = new HashMap<String, String[]>();
        {
            String[] actionsRolesArray = {"Owner",
                "Community Member", "Guest"};
            actionsRoles.put("VIEW", actionsRolesArray);
        }
        {
            String[] actionsRolesArray = {"Owner",
                "Community Member"};
            actionsRoles.put("ADD_DISCUSSION", actionsRolesArray);
        }
        {
            String[] actionsRolesArray = {"Owner"};
            actionsRoles.put("UPDATE", actionsRolesArray);
        }
        RolesPermissionsCreator.createRolesPermissionsRows(m_v9DataBase, permissionRows, actionsRoles);
    }
    
    /**
     * Portlet version of the same table: VIEW for all three roles, and CONFIGURATION, PREFERENCES
     * and HELP for Owner only.
     */
    private void createRolesPermissionsRowsForPortlet(List<PermissionModelImpl> permissionRows) throws Exception {
        HashMap<String, String[]> actionsRoles = new HashMap<String, String[]>();
        {
            String[] actionsRolesArray = {"Owner",
                "Community Member", "Guest"};
            actionsRoles.put("VIEW", actionsRolesArray);
        }
        {
            String[] actionsRolesArray = {"Owner"};
            actionsRoles.put("CONFIGURATION", actionsRolesArray);
        }
        {
            String[] actionsRolesArray = {"Owner"};
            actionsRoles.put("PREFERENCES", actionsRolesArray);
        }
        {
            String[] actionsRolesArray = {"Owner"};
            actionsRoles.put("HELP", actionsRolesArray);
        }
        RolesPermissionsCreator.createRolesPermissionsRows(m_v9DataBase, permissionRows, actionsRoles);
    }    
    
    /**
     * Splits a portlet resource key into owner id and layout id, expecting a dot after the
     * four-character prefix and before the _LAYOUT_ marker. For example, "PUB.12.5_LAYOUT_x" gives
     * x = 6 and y = 8, so the owner is "PUB.12" and the layout id is "5".
     */
    private LayoutPrimKey getLayoutPrimKey( String oldPrimKey){
        int x=oldPrimKey.indexOf(".", 4);
        int y=oldPrimKey.indexOf("_LAYOUT_");
        String oldOwnerId=oldPrimKey.substring(0,x);
        String layoutId=oldPrimKey.substring(x+1,y);
        return new LayoutPrimKey(layoutId, oldOwnerId);
    }
}
