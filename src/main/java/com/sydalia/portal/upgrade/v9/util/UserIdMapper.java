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

public class UserIdMapper extends MemoryValueMapper {
  private static final Logger m_logger = Logger.getLogger(UserIdMapper.class.getName());

  public UserIdMapper() {
    init();
  }

  public UserIdMapper(final Set<Object> exceptions) {
    super(exceptions);
    init();
  }

  /**
   * A database error is logged and swallowed, leaving the current user map empty or partly filled;
   * later lookups then return null and new ids get generated.
   */
  private void init() {
    initV22RoleMap();
    LiferayDBUtil dbUtil = null;
    try {
      dbUtil = new LiferayDBUtil();
      ResultSet rs = dbUtil.executeQuery(getSqlQuery());
      while (rs.next()) {
        // A repeated screen name keeps the last userId read.
        _v9UserMap.put(rs.getString("screenName"), new Long(rs.getLong("userId")));
      }
    } catch (SQLException e) {
      m_logger.error("Error initialize UserIdMapper", e);
      return;
    } catch (NamingException e) {
      m_logger.error("Error initialize UserIdMapper", e);
      return;
    } finally {
      if (dbUtil != null) {
        dbUtil.closeConnection();
      }
    }
  }

  /**
   * Fills the map of legacy user ids to user names.
   */
  private void initV22RoleMap() {
    _v22UserMap.put("admin", "admin");
  }

  private static final String SQL_STATEMENT = "SELECT userId , screenName FROM user_";

  private String getSqlQuery() {
    return SQL_STATEMENT;
  }

  @Override
  public Object getNewValue(final Object userId) throws Exception {
    // This form looks up the name in _map rather than in the current user map, so it returns null
    // unless mapValue stored an entry under that name.
    String name = _v22UserMap.get(userId);
    return _map.get(name);
  }

  @Override
  public Object getNewValue(final Object userId, final ValueGenerator generator) throws Exception {
    String name = _v22UserMap.get(userId);
    Object value;
    // A known legacy id maps by name to the current userId, for example "admin" to the admin's
    // userId in user_.
    if (name != null) {
      value = _v9UserMap.get(name);
    } else {
      value = _map.get(userId);
    }
    if (value == null) value = _map.get(userId); // an id generated earlier for a known name
    if (value == null) {
      if (_exceptions.contains(userId)) {
        // no mapping required
        value = userId;
      } else {
        // generate new value by generator
        Object newValue = generator.generate();
        // The generated value is recorded so the same old id maps to the same new value on later
        // calls.
        mapValue(userId, newValue);
        value = newValue;
      }
    }
    return value;
  }

  /**
   * Legacy user ids. The key in the map is the userId value and value is the user name.
   */
  private Map<String, String> _v22UserMap = new HashMap<String, String>();

  /**
   * Current user ids loaded from the user_ table. The key in the map is the screen name and value is the userId
   * value.
   */
  private Map<String, Long> _v9UserMap = new HashMap<String, Long>();

}
