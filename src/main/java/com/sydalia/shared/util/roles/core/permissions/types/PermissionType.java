/*
 * Models a permission type, built from a name or an XML definition, with PERMISSION_TYPE_ as its
 * UI resource prefix and a database row matched by its value.
 */
package com.sydalia.shared.util.roles.core.permissions.types;

import com.sydalia.infra.db.DbPermissionType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionAbstractComponent;

import org.jdom.Element;

public class PermissionType extends PermissionAbstractComponent
{
	public PermissionType(final String permissionType, final String permissionTypeUiResourceIdSuffix)
	{
		super(permissionType, permissionTypeUiResourceIdSuffix);
	}

	public PermissionType(final String permissionType)
	{
		super(permissionType);
	}

	public PermissionType(Element permissionTypeDefinition, final String filePath)
	{
		super(permissionTypeDefinition, filePath);
	}

	@Override
	protected String getUiResourcesPrefix()
	{
		return "PERMISSION_TYPE_";
	}

	@Override
	protected String loadToDb()
		throws PssInternalException
	{
		// A null lookup result means no row exists yet for this value, so one is inserted; the row
		// id is returned as decimal text.
		DbPermissionType dbPermissionType = DbPermissionType.loadByName(m_value, false);
		if (dbPermissionType == null)
		{
			dbPermissionType = new DbPermissionType(m_value);
			dbPermissionType.add();
		}

		return Integer.toString(dbPermissionType.getId());
	}

	public DbPermissionType getDbPermissionType()
		throws PssInternalException
	{
		// syncToDb runs first, because the lookup below uses m_dbId.
		syncToDb();

		return DbPermissionType.loadById(m_dbId, true);
	}

	@Override
	protected void copyAdditionalData(PermissionAbstractComponent component)
		throws PssInternalException
	{
		// currently no additional data to copy
	}
}
