package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.upgrade.util.MemoryValueMapper;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Maps old admin layout keys, written as "{layoutId=..., ownerId=...}" strings, to the plids of
 * the admin group's layouts in the current layout table.
 */
public class LayoutPlidMapper extends MemoryValueMapper {
	/**
	 * LayoutPlidMapper constructor.
	 */
	public LayoutPlidMapper() {
		super();
		this.init();
	}

	/**
	 * LayoutPlidMapper constructor.
	 * 
	 * @param exceptions
	 *            java.util.Set
	 */
	public LayoutPlidMapper(Set<Object> exceptions) {
		super(exceptions);
		this.init();
	}

	private void init() {
		this.initV9groupMap();
		// Null when initV9groupMap failed; then no admin rows match and the plid map stays empty.
		Long adminGroupId = this._v9GroupMap.get("1003");
		LiferayDBUtil dbUtil = null;
		try {
			dbUtil = new LiferayDBUtil();

			ResultSet rs = dbUtil.executeQuery(this.getSqlQuery());

			while (rs.next()) {
				Long groupId = rs.getLong("groupId");
				Long plid = rs.getLong("plid");
				// Only the admin group's rows are kept. If it has several layouts of one kind, the
				// last row read wins for that key.
				if (groupId != null && adminGroupId != null
						&& groupId.longValue() == adminGroupId.longValue()) {
					// Private and public layouts get separate keys, both with layoutId 1.
					if (rs.getBoolean("privateLayout")) {
						String oldPlidValue = "{layoutId=1, ownerId=PRI.1003}";
						this._v9PlidMap.put(oldPlidValue, plid);
					} else {
						String oldPlidValue = "{layoutId=1, ownerId=PUB.1003}";
						this._v9PlidMap.put(oldPlidValue, plid);
					}
				}
			}

		} catch (SQLException e) {
			LayoutPlidMapper.m_logger.error("Error initialize PlidMapper", e);
		} catch (NamingException e) {
			LayoutPlidMapper.m_logger.error("Error initialize PlidMapper", e);
		} finally {
			if (dbUtil != null)
				dbUtil.closeConnection();
		}
	}

	private void initV9groupMap() {
		// Admin group
		try {
			ValueMapper groupIdValueMapper = AvailableMappersUtil
					.getGroupIdMapper();
			Long adminGroupId = (Long) groupIdValueMapper.getNewValue("1003",
					new CounterKeyGenerator());
			this._v9GroupMap.put("1003", adminGroupId);
		} catch (Exception e) {
			LayoutPlidMapper.m_logger
					.warn("Failed to get GroupId for admin when initializing PlidIdMapper.");
		}
	}

	private String getSqlQuery() {
		return SQL_STATEMENT;
	}

	@Override
	public Object getNewValue(Object layoutId) throws Exception {
		// Returns the plid for known admin keys; other keys are looked up in _map. That map is
		// only filled by mapValue, so keys never generated through the other overload give null.
		Long plid = this._v9PlidMap.get(layoutId);
		return plid != null ? plid : this._map.get(layoutId);
	}

	/**
	 * Look in map for the old value; if not found, generate a new value. For a
	 * given old value, if it is already mapped, the same new value is always
	 * returned.
	 * 
	 * @param layoutId
	 *            Object
	 * @param generator
	 *            ValueGenerator
	 */
	@Override
	public Object getNewValue(Object layoutId, ValueGenerator generator)
			throws Exception {
		// Known admin keys return their plid. Any other key gets a generated value, which is
		// stored through mapValue rather than in _v9PlidMap, and later calls with the same key
		// find it there.
		Object value = this._v9PlidMap.get(layoutId);
		if (value == null) {
			value = this._map.get(layoutId);
		}

		if (value == null) {
			// Return the same old value if it is an exception

			if (this._exceptions.contains(layoutId)) {
				value = layoutId;
			} else {
				// Generate new value and add to map
				Object newValue = generator.generate();
				this.mapValue(layoutId, newValue);

				value = newValue;
			}
		}

		return value;
	}

	private static final String SQL_STATEMENT = "SELECT plid , groupId , privateLayout FROM layout";

	private static final Logger m_logger = Logger
			.getLogger(LayoutPlidMapper.class.getName());

	private HashMap<String, Long> _v9GroupMap = new HashMap<String, Long>();
	private HashMap<String, Long> _v9PlidMap = new HashMap<String, Long>();
}
