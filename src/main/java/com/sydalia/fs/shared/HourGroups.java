package com.sydalia.fs.shared;

import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The hour groups of the Performance Warehouse (PW_PWHG_HOUR_GROUPS: id, name, flag), by id.
 * Group 0 ("Disabled") is left out; reports show it as "All".
 */
public class HourGroups
{
    public static final String GET_HOUR_GROUPS = "select * from PW_PWHG_HOUR_GROUPS";

    /** the id of the disabled hour group */
    public static final int DISABLED_HOUR_GROUP = 0;

    private static HourGroups m_instance = null;

    private TreeMap<Integer, String> m_names = new TreeMap<Integer, String>();

    private HourGroups()
    {
        Connection con = null;
        Statement stmt = null;
        try
        {
            con = PWUtil.getPWConnection();
            stmt = con.createStatement();
            ResultSet rset = stmt.executeQuery(GET_HOUR_GROUPS);
            while (rset.next())
            {
                int id = rset.getInt(1);
                if (id != DISABLED_HOUR_GROUP)
                    m_names.put(new Integer(id), rset.getString(2));
            }
            rset.close();
        }
        catch (Exception e)
        {
            ForesightLogger.log(e, ForesightLogger.SEVERE, "-1", "Error while trying to load the hour groups.");
        }
        finally
        {
            try
            {
                if (stmt != null)
                    stmt.close();
                if (con != null)
                    PWUtil.freePWConnection(con);
            }
            catch (Exception e)
            {
                ForesightLogger.log(e, ForesightLogger.SEVERE, "2520013", "Error while trying to free connection.");
            }
        }
    }

    /**
     * @return the hour groups, loaded on the first call
     */
    public static synchronized HourGroups getInstance()
    {
        if (m_instance == null)
            m_instance = new HourGroups();
        return m_instance;
    }

    /**
     * @return the hour group ids in ascending order
     */
    public int[] getIds()
    {
        int[] ids = new int[m_names.size()];
        Iterator<Integer> it = m_names.keySet().iterator();
        for (int i = 0; it.hasNext(); i++)
            ids[i] = it.next().intValue();
        return ids;
    }

    /**
     * @return the name of the hour group, null for an unknown id
     */
    public String getNameById(int id)
    {
        return m_names.get(new Integer(id));
    }
}
