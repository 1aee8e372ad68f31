package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.data.utility.Utils;
import com.sydalia.portal.model.DataBase;
import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.Table;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CodeIdGenerator;
import com.sydalia.portal.upgrade.v9.util.CodeIdMapper;
import com.sydalia.portal.upgrade.v9.util.ResourceIdGenerator;

import java.sql.Types;

/**
 * Holds one Resource_ row after the upgrade. The old company, name and scope become a codeId of
 * the ResourceCode table, and the old primKey is mapped to the new key of what it names.
 */
public class ResourceModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "Resource_";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"resourceId",new Integer(Types.BIGINT)},
		{"codeId",new Integer(Types.BIGINT)},
		{"primKey",new Integer(Types.VARCHAR)}
	};

	private long _resourceId;
	private long _codeId;
	private String _primKey;

	/**
	 * Company, name and scope of the resource code, kept to add the code row in createDerivedRows.
	 */
	private long _codeCompanyId;
	private String _codeName;
	private int _codeScope;

	public long getResourceId()
	{
		return _resourceId;
	}

	public void setResourceId(long resourceId)
	{
		_resourceId = resourceId;
	}

	public long getCodeId()
	{
		return _codeId;
	}

	public void setCodeId(long codeId)
	{
		_codeId = codeId;
	}

	public String getPrimKey()
	{
		return _primKey;
	}

	public void setPrimKey(String primKey)
	{
		_primKey = primKey;
	}

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getResourceId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		ResourceModelImpl other = null;
		try {
			other = (ResourceModelImpl)obj;
		} catch (ClassCastException cce) {
			return false;
		}
		return getPrimaryKeyObj().equals(other.getPrimaryKeyObj());
	}

	public int hashCode()
	{
		return getPrimaryKeyObj().hashCode();
	}

	@Override
	protected void copyUnchangedColumns(Model other) throws Exception
	{
		//no unchanged columns in this table
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.v22.ResourceModel oldResource = (com.sydalia.portal.model.v22.ResourceModel)other;
		setResourceId(mapId("resourceId", AvailableMappersUtil.getResourceIdMapper(), oldResource.getResourceId(), new ResourceIdGenerator()));
		// The code key has the same form CodeIdMapper reads from the resourcecode table, e.g.
		// "{companyId=10, name=com.liferay.portal.model.Group, scope=4}".
		_codeCompanyId = mapCompanyId(oldResource.getCompanyId());
		_codeName = Utils.getNewValueForWarsNames(oldResource.getName());
		_codeScope = ((Integer)AvailableMappersUtil.getScopeMapper().getNewValue(oldResource.getScope())).intValue();
		String oldCodeId = "{companyId=" + _codeCompanyId + ", name=" + _codeName + ", scope=" + _codeScope + "}";
		setCodeId(mapId("codeId", AvailableMappersUtil.getCodeIdMapper(), oldCodeId, new CodeIdGenerator()));
		String primKey = (String)AvailableMappersUtil.getPrimKeyValueMapper().getNewValue(oldResource);
		setPrimKey((primKey == null) ? null : Utils.getNewValueForWarsNames(primKey));
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		//no new columns in this table
	}

	/**
	 * Adds the ResourceCode row for a code id that was generated during this upgrade, once per
	 * code id.
	 */
	@Override
	public void createDerivedRows(DataBase newDataBase, Model oldRow) throws Exception
	{
		CodeIdMapper codeIdMapper = AvailableMappersUtil.getCodeIdMapper();
		if (!codeIdMapper.isNewCodeId(Long.valueOf(getCodeId()))) {
			return;
		}
		Table<? extends Model> resourceCodeTable = newDataBase.getTable("resourcecode");
		if (resourceCodeTable.getRow(Long.valueOf(getCodeId())) != null) {
			return;
		}
		ResourceCodeModelImpl resourceCode = (ResourceCodeModelImpl)resourceCodeTable.createNewRow();
		resourceCode.setCodeId(getCodeId());
		resourceCode.setCompanyId(_codeCompanyId);
		resourceCode.setName(_codeName);
		resourceCode.setScope(_codeScope);
		resourceCodeTable.addRow(resourceCode);
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// Only a row of the 2.2 Resource_ table can be copied into this row.
		return (other instanceof com.sydalia.portal.model.v22.ResourceModel);
	}

	public Object[][] getTableColumns()
	{
		return TABLE_COLUMNS;
	}

	public String getTableName()
	{
		return TABLE_NAME;
	}
}
