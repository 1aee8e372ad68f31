/*
 * Selects organizations from the v22 database, then their groups, layout sets and resources, and
 * records each selection in a local primary-key filter. It then writes new v9 resource, permission
 * and role-permission rows for them. importOrganizations runs the steps in a fixed order because
 * each step reads what an earlier one stored: group selection needs the organization filter,
 * layout sets need the group filter, and permission creation needs the resource filter and the
 * collected group rows. All permission rows made along the way go into one list, and the last step
 * links each of them to the Owner role.
 */
package com.sydalia.portal.data.importActions.dbImport;

import com.sydalia.portal.data.utility.Utils;
import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.Table;
import com.sydalia.portal.model.impl.v22.GroupModelImpl;
import com.sydalia.portal.model.impl.v22.LayoutSetModelImpl;
import com.sydalia.portal.model.impl.v22.OrganizationModelImpl;
import com.sydalia.portal.model.impl.v22.V22DataBaseImpl;
import com.sydalia.portal.model.impl.v9.PermissionModelImpl;
import com.sydalia.portal.model.impl.v9.ResourceModelImpl;
import com.sydalia.portal.model.impl.v9.V9DataBaseImpl;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v22.filters.AvailableFilterUtil;
import com.sydalia.portal.upgrade.v22.filters.PrimKeyRowFilter;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CodeIdGenerator;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;
import com.sydalia.portal.upgrade.v9.util.ResourceIdGenerator;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class OrganizationImporter extends ModuleImporter {

	private static final Logger m_logger = Logger.getLogger(OrganizationImporter.class.getName());

	/**
	 * Local filters hold the primary keys of the v22 rows this importer selects; they stay private
	 * until addRowsToGlobalRowFilters merges them into the shared filters.
	 */
	private PrimKeyRowFilter m_localGroupRowsFilter = null;
	private PrimKeyRowFilter m_localResourceRowsFilter = null;
	private PrimKeyRowFilter m_localOrganizationRowsFilter = new PrimKeyRowFilter();
	private PrimKeyRowFilter m_localLayoutSetRowsFilter = null;
	
	/**
	 * Every permission row created for organizations and groups, kept so the last step can give
	 * each one an Owner role link.
	 */
	private List<PermissionModelImpl> m_newPermissionRows = null;
	/**
	 * Groups of selected organizations, in table order; createResourceRowsForGroups makes one new
	 * resource per entry.
	 */
	private ArrayList<GroupModelImpl> m_oldOrgGroupRows = null;
	
	public OrganizationImporter(V22DataBaseImpl v22DataBase, V9DataBaseImpl v9DataBase) {
		super(v22DataBase, v9DataBase);
		m_localGroupRowsFilter = new PrimKeyRowFilter();
		m_localResourceRowsFilter = new PrimKeyRowFilter();
		m_localLayoutSetRowsFilter = new PrimKeyRowFilter();
		m_newPermissionRows = new ArrayList<PermissionModelImpl>();
		m_oldOrgGroupRows = new ArrayList<GroupModelImpl>();
	}

	@Override
	protected boolean executeImport() {

		// Any exception from a step is logged and turned into false; rows already added to the v9
		// tables before the failure are not removed here.
		try {
			importOrganizations();
			return true;
		} catch (Exception e) {
			m_logger.error("Failed to import organizations.", e);
		}

		return false;
	}

	private void importOrganizations() throws Exception {

		importOrganizationRows();

		importGroupRows();

		importLayoutSetRows();

		importResourceRows();

		// Runs after importResourceRows because it keeps only old resources already in the local
		// resource filter, and before createRolesPermissionsRows, which reads the permission list
		// this step fills.
		createPermissionRows();

		createRolesPermissionsRows();
	}

	@Override
	protected void addRowsToGlobalRowFilters() {
		// Each table's shared filter is looked up by name and cast to PrimKeyRowFilter; the local
		// entries are appended, so anything already in a shared filter is kept.
		PrimKeyRowFilter groupRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Group_");
		PrimKeyRowFilter resourceRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Resource_");
		PrimKeyRowFilter organizationRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Organization_");
		PrimKeyRowFilter layoutSetRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("LayoutSet");
		
		groupRowsFilter.getFilters().addAll(m_localGroupRowsFilter.getFilters());
		resourceRowsFilter.getFilters().addAll(m_localResourceRowsFilter.getFilters());
		organizationRowsFilter.getFilters().addAll(m_localOrganizationRowsFilter.getFilters());
		layoutSetRowsFilter.getFilters().addAll(m_localLayoutSetRowsFilter.getFilters());
	}

	private void importOrganizationRows() {

		Table<? extends Model> orgTable = m_v22DataBase.getTable("organization_");
		for (Model orgRow : orgTable.getRows()) {
			OrganizationModelImpl oldOrgModel = (OrganizationModelImpl) orgRow;

			String oldOrgName = oldOrgModel.getName();
			// Organizations whose name starts with this fixed prefix are skipped; every other
			// organization is selected.
			if (!oldOrgName.startsWith("Liferay")) {
				m_localOrganizationRowsFilter.addRow(oldOrgModel);
			}
		}
	}

	private void importGroupRows() {

		Table<? extends Model> groupTable = m_v22DataBase.getTable("group_");
		for (Model groupRow : groupTable.getRows()) {
			GroupModelImpl oldGroupModel = (GroupModelImpl) groupRow;
			// A group qualifies only if its class name is the Location or Organization model class
			// and its class primary key is a selected organization, so groups of skipped
			// organizations are left out.
			if (oldGroupModel.getClassName().equals("com.liferay.portal.model.Location") ||
					oldGroupModel.getClassName().equals("com.liferay.portal.model.Organization")) {
				if (m_localOrganizationRowsFilter.containsPK(oldGroupModel.getClassPK())) {
					m_localGroupRowsFilter.addRow(oldGroupModel);
					// The group is also kept in a list, apart from the filter, because resource
					// creation later needs the full group models in order.
					m_oldOrgGroupRows.add(oldGroupModel);
				}
			}
		}
	}

	private void importLayoutSetRows() {

		Table<? extends Model> layoutSetTable = m_v22DataBase.getTable("layoutset");
		for (Model layoutSetRow : layoutSetTable.getRows()) {
			LayoutSetModelImpl oldLayoutSetModel = (LayoutSetModelImpl) layoutSetRow;
			// A layout set is selected when its group id belongs to a group selected in the
			// previous step.
			if (m_localGroupRowsFilter.containsPK(oldLayoutSetModel.getGroupId())) {
				m_localLayoutSetRowsFilter.addRow(oldLayoutSetModel);
			}
		}
	}

	private void importResourceRows() throws Exception {
		
		// Organization resources are only filtered here, while group resources are created as new
		// v9 rows.
		importResourceRowsForOrgs();
		createResourceRowsForGroups();
	}

	private void createRolesPermissionsRows() throws Exception {
		// Links each collected permission to the Owner role; if no organizations were selected the
		// list is empty and no rows are written.
		RolesPermissionsCreator.createOwnerRoleForPermissions(m_v9DataBase, m_newPermissionRows);
	}

	private void createResourceRowsForGroups() throws Exception {
		// Here we prepare a resources row for every group that belongs
		// to an imported organization
		for (Object oldGroupModelObj : m_oldOrgGroupRows) {

			GroupModelImpl oldGroupModel = (GroupModelImpl)oldGroupModelObj;
			
			ValueMapper resourceIdValueMapper = AvailableMappersUtil.getResourceIdMapper();
			ValueGenerator resourceIdGenerator = new ResourceIdGenerator();
			String oldResourceId = null; // In this case we don't need it, the
											// resource id is generated
			Long newResourceId = (Long) resourceIdValueMapper.getNewValue(oldResourceId, resourceIdGenerator);

			ValueMapper companyIdValueMapper = AvailableMappersUtil.getCompanyIdMapper();
			ValueGenerator companyIdGenerator = new CounterKeyGenerator();
			String oldCompanyId = oldGroupModel.getCompanyId();
			// The old company id is turned into the v9 company id through the company id mapper,
			// with a CounterKeyGenerator passed as the generator.
			Long newCompanyId = (Long) companyIdValueMapper.getNewValue(oldCompanyId, companyIdGenerator);

			ValueMapper codeIdValueMapper = AvailableMappersUtil.getCodeIdMapper();
			ValueMapper scopeMapper = AvailableMappersUtil.getScopeMapper();
			Integer newscope = (Integer) scopeMapper.getNewValue("individual");

			ValueGenerator codeIdGenerator = new CodeIdGenerator();
			String name = "com.liferay.portal.model.Group";
			// The code id key joins the new company id, the converted model class name and the
			// individual scope; for new company id 10 and a mapped scope s it reads {companyId=10,
			// name=<converted name>, scope=s}, so every group of one company builds the same key.
			String oldCodeId = "{companyId=" + newCompanyId + ", name=" + Utils.getNewValueForWarsNames(name)
					+ ", scope=" + newscope + "}";
			Long newCodeId = (Long) codeIdValueMapper.getNewValue(oldCodeId, codeIdGenerator);

			ValueMapper groupIdMapper = AvailableMappersUtil.getGroupIdMapper();
			ValueGenerator groupIdGenerator = new CounterKeyGenerator();
			String oldGroupId = oldGroupModel.getGroupId();
			Long newGroupId = (Long) groupIdMapper.getNewValue(oldGroupId, groupIdGenerator);

			ResourceModelImpl newResourceModel = new ResourceModelImpl();
			newResourceModel.setResourceId(newResourceId);
			newResourceModel.setCodeId(newCodeId);
			// The resource's primary key is the new v9 group id written as a decimal string, e.g.
			// 42 becomes "42".
			newResourceModel.setPrimKey(String.valueOf(newGroupId));
			
			Table<? extends Model> newResourceTable = m_v9DataBase.getTable("resource_");
			newResourceTable.addRow(newResourceModel);

			// One permission row is written per group action for the new resource id and company
			// id, and each row is kept for the Owner role step.
			List<PermissionModelImpl> newPermissionRows = PermissionCreator.createPermissionRows(m_v9DataBase, newResourceId,
					newCompanyId, PermissionModelImpl.GROUP_PERMISSION_ACTIONS);
			m_newPermissionRows.addAll(newPermissionRows);
		}
	}

	private void importResourceRowsForOrgs() {
		
		Table<? extends Model> resourceTable = m_v22DataBase.getTable("resource_");
		for (Model resourceRow : resourceTable.getRows()) {
			com.sydalia.portal.model.impl.v22.ResourceModelImpl oldResourceModel = (com.sydalia.portal.model.impl.v22.ResourceModelImpl) resourceRow;
			if (oldResourceModel.getName().equals("com.liferay.portal.model.Location")
					|| oldResourceModel.getName().equals("com.liferay.portal.model.Organization")) {
				// An organization resource's primKey is checked against the selected organization
				// keys, so resources of skipped organizations get no permissions.
				if (m_localOrganizationRowsFilter.containsPK(oldResourceModel.getPrimKey())) {
					m_localResourceRowsFilter.addRow(oldResourceModel);
				}
			}
		}
	}

	private void createPermissionRows() throws Exception {
		//Here we use the old Resources rows to create the permissions rows
		Table<? extends Model> oldResourceTable = m_v22DataBase.getTable("resource_");
		for (Model resourceRow : oldResourceTable.getRows()) {
			com.sydalia.portal.model.impl.v22.ResourceModelImpl oldResourceModel = (com.sydalia.portal.model.impl.v22.ResourceModelImpl) resourceRow;
			// Walks the old resource table again and keeps only the rows that
			// importResourceRowsForOrgs put in the local filter, so this method must run after
			// that one.
			if (m_localResourceRowsFilter.contains(oldResourceModel)) {
				// Passes the old resource's own resource and company ids together with the
				// organization action list; the PermissionCreator overload that matches their
				// types decides how they become v9 ids.
				List<PermissionModelImpl> newPermissionsRows = PermissionCreator.createPermissionRows(m_v9DataBase, oldResourceModel.getResourceId(),
						oldResourceModel.getCompanyId(), PermissionModelImpl.ORG_PERMISSION_ACTIONS);
				m_newPermissionRows.addAll(newPermissionsRows);
			}
		}
	}
}
