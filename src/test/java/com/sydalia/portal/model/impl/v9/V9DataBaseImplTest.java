package com.sydalia.portal.model.impl.v9;

import static org.junit.Assert.*;

import com.sydalia.portal.data.utility.Utils;
import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.impl.v22.V22DataBaseImpl;
import com.sydalia.portal.upgrade.util.MemoryValueMapper;
import com.sydalia.portal.upgrade.v22.filters.AvailableFilterUtil;
import com.sydalia.portal.upgrade.v22.filters.RowFilter;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Portal database import: V22DataBaseImpl reads the exported 2.2 rows from the dbData files, and
 * V9DataBaseImpl turns them into 9.0 rows through the dbImport importers and the v9 models. The
 * class-name lookup (classname_ table) is given through AvailableMappersUtil; every other mapper
 * runs as in the program, with no database to read.
 */
public class V9DataBaseImplTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String ORG = "com.liferay.portal.model.Organization";
	private static final String LOCATION = "com.liferay.portal.model.Location";

	private static String catalinaHome;
	private static V22DataBaseImpl oldDb;
	private static V9DataBaseImpl newDb;

	@BeforeClass
	public static void importExportedRows() throws Exception {
		catalinaHome = System.getProperty("catalina.home");
		System.setProperty("catalina.home", tmp.getRoot().getAbsolutePath());
		File dir = new File(Utils.STR_ABS_PRECISE_IMPORT_TABLE_SQL_DIR_PATH);
		// The export folder is fixed when Utils loads; it must lie in this test's folder.
		Assume.assumeTrue(dir.getAbsolutePath().startsWith(tmp.getRoot().getAbsolutePath()));
		assertTrue(dir.mkdirs());

		if (AvailableFilterUtil.map != null) {
			for (RowFilter filter : AvailableFilterUtil.map.values()) {
				filter.getFilters().clear();
			}
		}
		MemoryValueMapper classNames = new MemoryValueMapper();
		String[] names = {"Group", "Layout", "Organization", "Role", "User", "UserGroup"};
		for (int i = 0; i < names.length; i++) {
			classNames.mapValue("com.liferay.portal.model." + names[i], Long.valueOf(9000 + i));
		}
		classNames.mapValue(LOCATION, Long.valueOf(9002));
		AvailableMappersUtil.setClassNameIdMapper(classNames);

		// organizationId, companyId, parentOrganizationId, name, recursable, regionId, countryId, statusId, comments
		write(dir, "organization_",
				row("10", "liferay.com", "-1", "Acme", "true", "NULL", "NULL", "1", "head office"),
				row("11", "liferay.com", "10", "Acme East", "false", "NULL", "NULL", "1", "branch"),
				row("12", "liferay.com", "-1", "Liferay, Inc.", "false", "NULL", "NULL", "1", "x"),
				row("13", "liferay.com"));
		// groupId, companyId, className, classPK, parentGroupId, name, description, type_, friendlyURL
		write(dir, "group_",
				row("20", "liferay.com", ORG, "10", "-1", "Acme", "d", "", "/acme"),
				row("21", "liferay.com", LOCATION, "11", "-1", "Acme East", "d", "", "/east"),
				row("30", "liferay.com", "", "", "-1", "Ops", "d", "COMMUNITY_OPEN", "/ops"));
		// resourceId, companyId, name, typeId, scope, primKey
		write(dir, "resource_", row("40", "liferay.com", "com.liferay.portal.model.Group", "t", "individual", "30"));
		// layoutId, ownerId, companyId, parentLayoutId, name, title, type_, typeSettings, hidden_,
		// friendlyURL, themeId, colorSchemeId, priority
		write(dir, "layout",
				row("1", "PUB.30", "liferay.com", "-1", "Home", "Home", "portlet",
						"layout-template-id=2_columns\ncolumn-1=200765112934_WAR_i3v8_Base_INSTANCE_a,58,", "false", "/home", "classic", "01", "0"),
				row("2", "PRI.30", "liferay.com", "1", "Sub", "Sub", "portlet", "column-1=9_WAR_web_transaction", "true", "/sub", "classic", "01", "1"),
				row("1", "PUB.99", "liferay.com", "-1", "Gone", "Gone", "portlet", "", "false", "/gone", "classic", "01", "0"));

		oldDb = new V22DataBaseImpl();
		oldDb.populateDataFromFile();
		newDb = new V9DataBaseImpl();
		newDb.importDataBase(oldDb);
	}

	@AfterClass
	public static void restoreCatalinaHome() {
		if (catalinaHome == null) {
			System.clearProperty("catalina.home");
		} else {
			System.setProperty("catalina.home", catalinaHome);
		}
	}

	private static String row(String... values) {
		// As ExportDBData writes it: values joined by the separator, with a trailing one.
		return String.join("!~space~!", values) + "!~space~!";
	}

	private static void write(File dir, String table, String... rows) throws Exception {
		try (FileWriter w = new FileWriter(new File(dir, table + ".sql"))) {
			for (String r : rows) {
				w.write("$BEGIN_INSERT$\n" + r + "\n$END_INSERT$\n");
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Model> Map<String, T> byName(String table) throws Exception {
		Map<String, T> rows = new HashMap<String, T>();
		for (Model m : newDb.getTable(table).getRows()) {
			rows.put((String) ((com.sydalia.portal.model.impl.ModelImpl) m).getColumnValue("name"), (T) m);
		}
		return rows;
	}

	@Test
	public void importTurnsExported22RowsInto90Rows() throws Exception {
		// The short organization row is dropped while reading; the others are read.
		assertEquals(3, oldDb.getTable("organization_").getRows().size());
		assertEquals(3, oldDb.getTable("layout").getRows().size());

		Map<String, OrganizationModelImpl> orgs = byName("organization_");
		assertEquals(new HashSet<String>(java.util.Arrays.asList("Acme", "Acme East")), orgs.keySet());
		assertEquals("head office", orgs.get("Acme").getComments());
		assertTrue(orgs.get("Acme").getRecursable());

		assertEquals(3, newDb.getTable("group_").getRows().size());
		Map<String, LayoutModelImpl> layouts = byName("layout");
		assertEquals(new HashSet<String>(java.util.Arrays.asList("Home", "Sub")), layouts.keySet());
		GroupModelImpl ops = this.<GroupModelImpl>byName("group_").get("Ops");
		assertEquals(1, ops.getType());
		assertEquals(ops.getGroupId(), layouts.get("Home").getGroupId());
		assertFalse(layouts.get("Home").getPrivateLayout());
		assertTrue(layouts.get("Sub").getPrivateLayout());
	}

	@Test
	public void idsAreMappedConsistentlyAcrossTables() throws Exception {
		Set<Long> companyIds = new HashSet<Long>();
		Set<Long> creators = new HashSet<Long>();
		Map<Long, GroupModelImpl> groupsByClassPK = new HashMap<Long, GroupModelImpl>();
		for (Model m : newDb.getTable("group_").getRows()) {
			GroupModelImpl g = (GroupModelImpl) m;
			companyIds.add(g.getCompanyId());
			creators.add(g.getCreatorUserId());
			groupsByClassPK.put(g.getClassPK(), g);
		}
		for (Model m : newDb.getTable("organization_").getRows()) {
			OrganizationModelImpl o = (OrganizationModelImpl) m;
			companyIds.add(o.getCompanyId());
			// The group of an organization points at, and is named after, the organization's new id.
			GroupModelImpl g = groupsByClassPK.get(o.getOrganizationId());
			assertNotNull(o.getName(), g);
			assertEquals(9002, g.getClassNameId());
			assertEquals(String.valueOf(o.getOrganizationId()), g.getName());
		}
		for (Model m : newDb.getTable("layout").getRows()) {
			companyIds.add(((LayoutModelImpl) m).getCompanyId());
		}
		// "liferay.com" and the "admin" creator map to one new id each, however often asked.
		assertEquals(companyIds.toString(), 1, companyIds.size());
		assertEquals(creators.toString(), 1, creators.size());

		// Each community or organization group gets its own resource, each with its own permission ids.
		Set<String> resourceKeys = new HashSet<String>();
		Set<Long> resourceIds = new HashSet<Long>();
		for (Model m : newDb.getTable("resource_").getRows()) {
			resourceKeys.add(((ResourceModelImpl) m).getPrimKey());
			resourceIds.add(((ResourceModelImpl) m).getResourceId());
		}
		Set<String> groupIds = new HashSet<String>();
		for (Model m : newDb.getTable("group_").getRows()) {
			groupIds.add(String.valueOf(((GroupModelImpl) m).getGroupId()));
		}
		assertEquals(groupIds, resourceKeys);
		Set<Long> permissionIds = new HashSet<Long>();
		int permissions = 0;
		for (Model m : newDb.getTable("permission_").getRows()) {
			PermissionModelImpl p = (PermissionModelImpl) m;
			assertTrue(resourceIds.contains(p.getResourceId()));
			permissionIds.add(p.getPermissionId());
			permissions++;
		}
		assertEquals(3 * PermissionModelImpl.GROUP_PERMISSION_ACTIONS.length, permissions);
		assertEquals(permissions, permissionIds.size());
	}

	@Test
	public void organizationWithParentBecomesLocationAndLiferayOrganizationIsLeftOut() throws Exception {
		Map<String, OrganizationModelImpl> orgs = byName("organization_");
		OrganizationModelImpl acme = orgs.get("Acme");
		OrganizationModelImpl east = orgs.get("Acme East");
		assertEquals(OrganizationModelImpl.TYPE_REGULAR_ORGANIZATION, acme.getType());
		assertEquals(0, acme.getParentOrganizationId());
		assertEquals(OrganizationModelImpl.TYPE_LOCATION, east.getType());
		assertEquals(acme.getOrganizationId(), east.getParentOrganizationId());
		assertFalse(orgs.containsKey("Liferay, Inc."));
	}

	@Test
	public void layoutKeepsItsIdsAndRenamesWarNamesInTypeSettings() throws Exception {
		Map<String, LayoutModelImpl> layouts = byName("layout");
		LayoutModelImpl home = layouts.get("Home");
		LayoutModelImpl sub = layouts.get("Sub");
		assertEquals("layout-template-id=2_columns\ncolumn-1=2007651129340_WAR_precise_Base_INSTANCE_a,58,", home.getTypeSettings());
		assertEquals("column-1=9_WAR_TPM_portlet_pack", sub.getTypeSettings());
		assertEquals(1, home.getLayoutId());
		assertEquals(0, home.getParentLayoutId());
		assertEquals(1, sub.getParentLayoutId());
		assertTrue(home.getPlid() != sub.getPlid());
		// The layout of a group that is not imported ("PUB.99") is left out.
		assertFalse(layouts.containsKey("Gone"));
	}

	@Test
	public void importFromAnotherVersionThanTwoTwoImportsNothing() {
		V9DataBaseImpl target = new V9DataBaseImpl();
		target.importDataBase(new V9DataBaseImpl());
		for (String table : target.getTablesMapping().keySet()) {
			assertTrue(table, target.getTable(table).getRows().isEmpty());
		}
	}
}
