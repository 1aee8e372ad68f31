/*
 * Translates old group ids into groupId values from the group_ table, going from old id to a group
 * name and from the name to the loaded groupId. The name table is filled first, and it asks the
 * user id mapper for the new admin user id, whose text serves as the name for old id "1003". The
 * database rows then fill a name-to-groupId map. When a name or row is missing, the two-argument
 * lookup falls back to an id generated earlier, or generates and remembers a new one.
 */
package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.upgrade.util.MemoryValueMapper;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class GroupIdMapper extends MemoryValueMapper {
    private static final Logger m_logger = Logger.getLogger(GroupIdMapper.class.getName());
	
    public GroupIdMapper() {
        init();
    }
	
    public GroupIdMapper(Set<Object> exceptions) {
        super(exceptions);
        init();
    }

    private void init() {
        initV22RoleMap();
        LiferayDBUtil dbUtil = null;
        try {
            dbUtil = new LiferayDBUtil();
            ResultSet rs = dbUtil.executeQuery(getSqlQuery());
            while (rs.next()) {
                // A repeated group name keeps the groupId of the last row read.
                _v9GroupMap.put(rs.getString("name"), new Long(rs.getLong("groupId")));
            }
        } catch (SQLException e) {
            m_logger.error("Error initialize GroupIdMapper", e);
        } catch (NamingException e) {
            m_logger.error("Error initialize GroupIdMapper", e);
        } finally {
            if (dbUtil != null) {
                dbUtil.closeConnection();
            }
        }
    }

    private void initV22RoleMap() {
        _v22GroupMap.put("1", "Guest");
        try {
            ValueMapper userIdValueMapper = AvailableMappersUtil.getUserIdMapper();
            // A new CounterKeyGenerator draws from the shared static counter, so any id it
            // produces comes from the same sequence as other generated keys.
            Long adminUserId = (Long)userIdValueMapper.getNewValue("admin", new CounterKeyGenerator());
            _v22GroupMap.put("1003", adminUserId.toString());
        } catch (Exception e) {
            m_logger.warn("Failed to get UserId for admin when initializing GroupIdMapper.");
        }
    }

    private static final String SQL_STATEMENT = "SELECT groupId , name FROM group_";

    private String getSqlQuery() {
        return SQL_STATEMENT;
    }

    @Override
    public Object getNewValue(Object oldValue) throws Exception {
        String name = _v22GroupMap.get(oldValue);
        // Reads the database map with the name, so this overload returns the loaded groupId
        // values.
        return _v9GroupMap.get(name);
    }

    @Override
    public Object getNewValue(Object oldValue, ValueGenerator valueGenerator) throws Exception {
        String name = _v22GroupMap.get(oldValue);
        Object newValue;
        if (name != null)
            newValue = _v9GroupMap.get(name);
        else
            newValue = _map.get(oldValue);
        if (newValue == null) newValue = _map.get(oldValue); // an id generated earlier for a known name
        if (newValue == null) {
            // An old id in the exception set keeps its own value and is not stored, so it is
            // checked again on every call.
            if (_exceptions.contains(oldValue)) {
                newValue = oldValue;
            } else {
                newValue = valueGenerator.generate();
                mapValue(oldValue, newValue);
            }
        }
        return newValue;
    }

    private Map<String,String> _v22GroupMap = new HashMap<String,String>();
    private HashMap<String,Long> _v9GroupMap = new HashMap<String,Long>();
}
