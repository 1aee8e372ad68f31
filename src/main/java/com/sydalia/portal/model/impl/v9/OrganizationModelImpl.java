package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;

/**
 * Holds one Organization_ row after the upgrade. An old organization with a parent was a location;
 * it keeps its parent and gets the location type, the others the regular organization type.
 */
public class OrganizationModelImpl
	extends V9ModelImpl
{
	public final static String TABLE_NAME = "Organization_";
	/**
	 * Column names and java.sql.Types codes of the columns the insert statement fills.
	 */
	public final static Object[][] TABLE_COLUMNS = {
		{"organizationId",new Integer(Types.BIGINT)},
		{"companyId",new Integer(Types.BIGINT)},
		{"parentOrganizationId",new Integer(Types.BIGINT)},
		{"name",new Integer(Types.VARCHAR)},
		{"type_",new Integer(Types.VARCHAR)},
		{"recursable",new Integer(Types.BOOLEAN)},
		{"regionId",new Integer(Types.BIGINT)},
		{"countryId",new Integer(Types.BIGINT)},
		{"statusId",new Integer(Types.INTEGER)},
		{"comments",new Integer(Types.VARCHAR)}
	};

	public final static String TYPE_REGULAR_ORGANIZATION = "regular-organization";
	public final static String TYPE_LOCATION = "location";

	/**
	 * Status (full member) of an organization whose old status is not a number.
	 */
	public final static int DEFAULT_STATUS_ID = 12017;

	private long _organizationId;
	private long _companyId;
	private long _parentOrganizationId;
	private String _name;
	private String _type;
	private boolean _recursable;
	private long _regionId;
	private long _countryId;
	private int _statusId;
	private String _comments;

	public long getOrganizationId()
	{
		return _organizationId;
	}

	public void setOrganizationId(long organizationId)
	{
		_organizationId = organizationId;
	}

	public long getCompanyId()
	{
		return _companyId;
	}

	public void setCompanyId(long companyId)
	{
		_companyId = companyId;
	}

	public long getParentOrganizationId()
	{
		return _parentOrganizationId;
	}

	public void setParentOrganizationId(long parentOrganizationId)
	{
		_parentOrganizationId = parentOrganizationId;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getType()
	{
		return _type;
	}

	public void setType(String type)
	{
		_type = type;
	}

	public boolean getRecursable()
	{
		return _recursable;
	}

	public void setRecursable(boolean recursable)
	{
		_recursable = recursable;
	}

	public long getRegionId()
	{
		return _regionId;
	}

	public void setRegionId(long regionId)
	{
		_regionId = regionId;
	}

	public long getCountryId()
	{
		return _countryId;
	}

	public void setCountryId(long countryId)
	{
		_countryId = countryId;
	}

	public int getStatusId()
	{
		return _statusId;
	}

	public void setStatusId(int statusId)
	{
		_statusId = statusId;
	}

	public String getComments()
	{
		return _comments;
	}

	public void setComments(String comments)
	{
		_comments = comments;
	}

	public Long getPrimaryKeyObj()
	{
		return Long.valueOf(getOrganizationId());
	}

	/**
	 * Rows are equal when their primary keys are equal; null and objects of other types give false.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		OrganizationModelImpl other = null;
		try {
			other = (OrganizationModelImpl)obj;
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
		com.sydalia.portal.model.v22.OrganizationModel oldOrganization = (com.sydalia.portal.model.v22.OrganizationModel)other;
		setName(oldOrganization.getName());
		setRecursable(oldOrganization.isRecursable());
		setComments(oldOrganization.getComments());
	}

	@Override
	protected void copyChangedColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.v22.OrganizationModel oldOrganization = (com.sydalia.portal.model.v22.OrganizationModel)other;
		setOrganizationId(mapId("organizationId", AvailableMappersUtil.getOrganizationIdValueMapper(), oldOrganization.getOrganizationId(), new CounterKeyGenerator()));
		setCompanyId(mapCompanyId(oldOrganization.getCompanyId()));
		// Parents go through the organization id mapper too, so a parent gets the same new id as
		// its own row.
		setParentOrganizationId(mapParentId("parentOrganizationId", AvailableMappersUtil.getOrganizationIdValueMapper(), oldOrganization.getParentOrganizationId()));
		// Region and country are looked up by their codes; an unknown one becomes 0.
		setRegionId(mapId("regionId", AvailableMappersUtil.getRegionIdValueMapper(), oldOrganization.getRegionId(), null));
		setCountryId(mapId("countryId", AvailableMappersUtil.getCountryIdValueMapper(), oldOrganization.getCountryId(), null));
		setStatusId(toInt(oldOrganization.getStatusId(), DEFAULT_STATUS_ID));
	}

	@Override
	protected void initializeNewColumns(Model other) throws Exception
	{
		com.sydalia.portal.model.v22.OrganizationModel oldOrganization = (com.sydalia.portal.model.v22.OrganizationModel)other;
		if (isDefaultParentId(oldOrganization.getParentOrganizationId())) {
			setType(TYPE_REGULAR_ORGANIZATION);
		} else {
			setType(TYPE_LOCATION);
		}
	}

	@Override
	protected boolean validateCompatibility(Model other)
	{
		// Only a row of the 2.2 Organization_ table can be copied into this row.
		return (other instanceof com.sydalia.portal.model.v22.OrganizationModel);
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
