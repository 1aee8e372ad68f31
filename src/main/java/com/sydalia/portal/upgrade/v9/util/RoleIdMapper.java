package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.upgrade.util.MemoryValueMapper;
import com.sydalia.portal.upgrade.util.ValueGenerator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Maps old role ids to current role ids through the role name. Ids 1 to 4 are matched by the
 * built-in role names; a String id is treated as a name itself.
 */
public class RoleIdMapper extends MemoryValueMapper {
	/**
	 * RoleIdMapper constructor.
	 */
	public RoleIdMapper() {
		super();
		this.init();
	}

	/**
	 * RoleIdMapper constructor.
	 * 
	 * @param exceptions
	 *            java.util.Set
	 */
	public RoleIdMapper(Set<Object> exceptions) {
		super(exceptions);
		this.init();
	}

	private void init() {
		this.initV22RoleMap();

		LiferayDBUtil dbUtil = null;
		try {
			dbUtil = new LiferayDBUtil();

			ResultSet rs = dbUtil.executeQuery(this.getSqlQuery());

			// Role names are used as keys, so duplicate names keep the last roleId read.
			while (rs.next())
				this._v9RoleMap.put(rs.getString("name"), new Long(
						rs.getLong("roleId")));

		} catch (SQLException e) {
			RoleIdMapper.m_logger.error("Error initialize RoleIdMapper", e);
		} catch (NamingException e) {
			RoleIdMapper.m_logger.error("Error initialize RoleIdMapper", e);
		} finally {
			if (dbUtil != null)
				dbUtil.closeConnection();
		}
	}

	private void initV22RoleMap() {
		this._v22RoleMap.put("1", "Administrator");
		this._v22RoleMap.put("2", "Guest");
		this._v22RoleMap.put("3", "Power User");
		this._v22RoleMap.put("4", "User");
	}

	private String getSqlQuery() {
		return SQL_STATEMENT;
	}

	@Override
	public Object getNewValue(Object roleId) throws Exception {
		String name = this._v22RoleMap.get(roleId);
		return this._v9RoleMap.get(name);
	}

	/**
	 * Look in map for the old value; if not found, generate a new value. For a
	 * given old value, if it is already mapped, the same new value is always
	 * returned.
	 * 
	 * @param roleId
	 *            Object
	 * @param generator
	 *            ValueGenerator
	 */
	@Override
	public Object getNewValue(Object roleId, ValueGenerator generator)
			throws Exception {
		String name = this._v22RoleMap.get(roleId);

		Object value;

		// Any id not resolved by name falls back to values generated earlier in _map.
		if (name != null) {
			value = this._v9RoleMap.get(name);
		} else if (roleId instanceof String) {
			value = this._v9RoleMap.get(roleId);
		} else {
			value = this._map.get(roleId);
		}
		if (value == null) value = this._map.get(roleId); // an id generated earlier for a known name

		// Ids in the exceptions set map to themselves. Anything else gets a new generated value,
		// which is stored under the old id in _map.
		if (value == null) {
			// Return the same old value if it is an exception

			if (this._exceptions.contains(roleId)) {
				value = roleId;
			} else {
				// Generate new value and add to map
				Object newValue = generator.generate();
				this.mapValue(roleId, newValue);

				value = newValue;
			}
		}

		return value;
	}

	private static final String SQL_STATEMENT = "SELECT roleId , name FROM role_";

	private static final Logger m_logger = Logger
			.getLogger(RoleIdMapper.class.getName());

	private Map<String, String> _v22RoleMap = new HashMap<String, String>();
	private Map<String, Long> _v9RoleMap = new HashMap<String, Long>();
}
