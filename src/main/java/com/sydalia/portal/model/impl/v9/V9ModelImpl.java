package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.impl.ModelImpl;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.ClassPKContainer;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import org.apache.log4j.Logger;

/**
 * there could be just some common things written here to be shared between definitions of models of current portal version
 *
 */
public abstract class V9ModelImpl extends ModelImpl{

	private static final Logger m_logger = Logger.getLogger(V9ModelImpl.class.getName());

	/**
	 * Maps an old id through the given mapper, generating a new id when the old one is not mapped
	 * yet. A mapper that gives no value (null) yields 0. A failure is logged with the column name
	 * and passed on.
	 */
	protected long mapId(String columnName, ValueMapper mapper, Object oldValue, ValueGenerator generator)
		throws Exception
	{
		try {
			Object newValue = mapper.getNewValue(oldValue, generator);
			if (newValue == null) {
				return 0;
			}
			return ((Number)newValue).longValue();
		} catch (Exception e) {
			m_logger.error("Failed to create " + columnName + " value", e);
			throw e;
		}
	}

	/**
	 * Maps an old company id (for example "liferay.com") to the new long company id.
	 */
	protected long mapCompanyId(String oldCompanyId) throws Exception
	{
		return mapId("companyId", AvailableMappersUtil.getCompanyIdMapper(), oldCompanyId, new CounterKeyGenerator());
	}

	/**
	 * Maps an old parent id through the mapper of its own table; the old "no parent" values (null,
	 * empty, "-1" or "0") become 0, the new "no parent" value.
	 */
	protected long mapParentId(String columnName, ValueMapper mapper, String oldParentId) throws Exception
	{
		if (isDefaultParentId(oldParentId)) {
			return 0;
		}
		return mapId(columnName, mapper, oldParentId, new CounterKeyGenerator());
	}

	/**
	 * Returns the new classNameId of an old class name, or 0 when the row names no class.
	 */
	protected long mapClassNameId(String className) throws Exception
	{
		if ((className == null) || (className.trim().length() == 0)) {
			return 0;
		}
		return mapId("classNameId", AvailableMappersUtil.getClassNameIdMapper(), className, null);
	}

	/**
	 * Returns the new key of the row an old className/classPK pair points at, through the id
	 * mapper of that class; 0 when the row names no class.
	 */
	protected long mapClassPK(String className, String oldClassPK) throws Exception
	{
		if ((className == null) || (className.trim().length() == 0)) {
			return 0;
		}
		try {
			ClassPKContainer container = AvailableMappersUtil.getClassPKContainerMapper().getClassPKContainer(className);
			Object oldValue = oldClassPK;
			if (container.isLong()) {
				oldValue = Long.valueOf(oldClassPK);
			}
			return mapId("classPK", container.getValueMapper(), oldValue, container.getValueGenerator());
		} catch (Exception e) {
			m_logger.error("Failed to create classPK value for class " + className, e);
			throw e;
		}
	}

	/**
	 * True for the values the old version used for "no parent": null, empty, "-1" and "0".
	 */
	protected static boolean isDefaultParentId(String oldParentId)
	{
		return (oldParentId == null) || (oldParentId.trim().length() == 0) ||
			oldParentId.trim().equals("-1") || oldParentId.trim().equals("0");
	}

	/**
	 * Parses an old String number; null or text that is not a number gives defaultValue.
	 */
	protected static int toInt(String value, int defaultValue)
	{
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException nfe) {
			return defaultValue;
		}
	}
}
