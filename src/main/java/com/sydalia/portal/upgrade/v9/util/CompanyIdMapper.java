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
 * Maps old company ids to new ones, using a fixed old-name-to-new-name table and the mx values
 * read from the company table.
 */
public class CompanyIdMapper extends MemoryValueMapper {
    private static final Logger m_logger = Logger.getLogger(CompanyIdMapper.class.getName());
	
    public CompanyIdMapper() {
        init();
    }
	
    public CompanyIdMapper(Set<Object> exceptions) {
        super(exceptions);
        init();
    }

    /**
     * The fixed name table is filled before the query, so it is populated even when the database
     * read fails and only the error is logged.
     */
    private void init() {
        initV22RoleMap();
		
        LiferayDBUtil dbUtil = null;
        try {
            dbUtil = new LiferayDBUtil();
            ResultSet rs = dbUtil.executeQuery(getSqlQuery());
            while (rs.next()) {
                // Keyed by mx; if two companies share an mx, the later row wins.
                _v9CompanyMap.put(rs.getString("mx"), new Long(rs.getLong("companyId")));
            }
        } catch (SQLException e) {
            m_logger.error("Error initialize CompanyIdMapper", e);
        } catch (NamingException e) {
            m_logger.error("Error initialize CompanyIdMapper", e);
        } finally {
            if (dbUtil != null) {
                dbUtil.closeConnection();
            }
        }
    }

    private void initV22RoleMap() {
        _v22CompanyMap.put("liferay.com", "sydalia.com");
    }

    private static final String SQL_STATEMENT = "SELECT companyId , mx FROM company";

    private String getSqlQuery() {
        return SQL_STATEMENT;
    }

    @Override
    public Object getNewValue(Object oldValue) throws Exception {
        // Looks the translated name up in the map loaded from the database, so this overload
        // returns the loaded companyId values.
        String name = _v22CompanyMap.get(oldValue);
        return _v9CompanyMap.get(name);
    }

    @Override
    public Object getNewValue(Object oldValue, ValueGenerator valueGenerator) throws Exception {
        String name = _v22CompanyMap.get(oldValue);
        Object newValue;
        // A known old name resolves through the loaded companyId map; if that has no entry, an id
        // generated earlier for the old value is reused, else the exception or generate path below.
        if (name != null)
            newValue = _v9CompanyMap.get(name);
        else
            newValue = _map.get(oldValue);
        if (newValue == null) newValue = _map.get(oldValue); // an id generated earlier for a known name
        if (newValue == null) {
            if (_exceptions.contains(oldValue)) {
                newValue = oldValue;
            } else {
                newValue = valueGenerator.generate();
                // Remembers the generated id so a repeated old value maps to the same new id.
                mapValue(oldValue, newValue);
            }
        }
        return newValue;
    }

    private Map<String,String> _v22CompanyMap = new HashMap<String,String>();
    private Map<String,Long> _v9CompanyMap = new HashMap<String,Long>();
}
