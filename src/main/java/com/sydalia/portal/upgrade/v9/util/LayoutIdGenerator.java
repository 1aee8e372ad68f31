/*
 * Generates layout ids one above the largest layoutId in the layout table. The maximum is kept in
 * a static field, seeded on the first generate call by scanning every row, then raised by one per
 * call. Example: a highest stored layoutId of 42 makes the next ids 43, 44 and so on.
 */
package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.data.utility.LiferayDBUtil;
import com.sydalia.portal.upgrade.util.ValueGenerator;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class LayoutIdGenerator implements ValueGenerator {
    private static final Logger m_logger = Logger.getLogger(LayoutIdGenerator.class.getName());
    private static Long m_maxId = null;

    /**
     * Public and static, so calling it again rescans the table and resets the maximum, which drops
     * any ids handed out since the last scan.
     */
    public static void init() {
        // Set before the query; a failed query clears it again and the failure is thrown, with no
        // database (naming error) the maximum stays 0 and ids start from 1.
        m_maxId = new Long(0);
        LiferayDBUtil dbUtil = null;
        try {
            dbUtil = new LiferayDBUtil();
            ResultSet rs = dbUtil.executeQuery(SQL_STATEMENT);
            while (rs.next()) {
                long id = rs.getLong("layoutId");
                if (id > m_maxId)
                    m_maxId = new Long(id);
            }
        } catch (SQLException e) {
            m_logger.error(e);
            m_maxId = null;
            throw new RuntimeException("Could not read existing layout ids", e);
        } catch (NamingException e)  {
            m_logger.error(e);
        } finally {
            if (dbUtil != null) {
                dbUtil.closeConnection();
            }
        }
    }

    public Object generate() {
        return generateUserGroupId();
    }

    private synchronized Long generateUserGroupId() {
        if (m_maxId == null) {
            init();
        }

        // Ids are held only in memory and nothing is written back, so a new JVM seeds again from
        // the rows stored by then.
        m_maxId = new Long(m_maxId.longValue() + 1);

        return m_maxId;
    }

    private static final String SQL_STATEMENT = "SELECT layoutId FROM layout";
}
