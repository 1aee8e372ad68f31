package com.sydalia.fs.shared;

import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * The environments and app tiers the reports run for (a report context is either an
 * environment id or an app tier id), as read from PS_INEN_ENVIRONMENT and PS_INAP_APP_TIER.
 */
public class Environments
{
    public static final String GET_ENVIRONMENTS =
        "select INEN_ID, INEN_NAME, INEN_DELETED from PS_INEN_ENVIRONMENT";

    public static final String GET_APPTIERS =
        "select INAP_ID, INAP_INEN_ID, INAP_NAME from PS_INAP_APP_TIER";

    private static Environments m_environments = null;

    /** environment id to name, for the environments not deleted */
    private HashMap<Integer, String> m_envNames = new HashMap<Integer, String>();
    /** environment id to name, for the deleted environments */
    private HashMap<Integer, String> m_delEnvNames = new HashMap<Integer, String>();
    /** app tier id to the id of its environment (deleted app tiers too, for their reports' cleanup) */
    private HashMap<Integer, Integer> m_apptierEnv = new HashMap<Integer, Integer>();
    /** app tier id to name */
    private HashMap<Integer, String> m_apptierNames = new HashMap<Integer, String>();

    private Environments()
    {
    }

    /**
     * @return the environments, loaded on the first call
     */
    public static synchronized Environments getEnvironments()
    {
        if (m_environments == null)
        {
            m_environments = new Environments();
            m_environments.init();
        }
        return m_environments;
    }

    /**
     * (re)loads the environments and app tiers
     */
    public synchronized void init()
    {
        HashMap<Integer, String> envNames = new HashMap<Integer, String>();
        HashMap<Integer, String> delEnvNames = new HashMap<Integer, String>();
        HashMap<Integer, Integer> apptierEnv = new HashMap<Integer, Integer>();
        HashMap<Integer, String> apptierNames = new HashMap<Integer, String>();
        Connection con = null;
        Statement stmt = null;
        try
        {
            con = PWUtil.getPWConnection();
            stmt = con.createStatement();
            ResultSet rset = stmt.executeQuery(GET_ENVIRONMENTS);
            while (rset.next())
            {
                Integer envId = new Integer(rset.getInt(1));
                if ("T".equals(rset.getString(3)))
                    delEnvNames.put(envId, rset.getString(2));
                else
                    envNames.put(envId, rset.getString(2));
            }
            rset.close();
            rset = stmt.executeQuery(GET_APPTIERS);
            while (rset.next())
            {
                Integer apptierId = new Integer(rset.getInt(1));
                apptierEnv.put(apptierId, new Integer(rset.getInt(2)));
                apptierNames.put(apptierId, rset.getString(3));
            }
            rset.close();
            m_envNames = envNames;
            m_delEnvNames = delEnvNames;
            m_apptierEnv = apptierEnv;
            m_apptierNames = apptierNames;
        }
        catch (Exception e)
        {
            ForesightLogger.log(e, ForesightLogger.SEVERE, "-1", "Error while trying to load the environments.");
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
     * @return the name of the environment, null when there is no such environment (or it is deleted)
     */
    public synchronized String getEnvironmentName(int envId)
    {
        return m_envNames.get(new Integer(envId));
    }

    /**
     * @return the name of the deleted environment, null when there is no such deleted environment
     */
    public synchronized String getDelEnvironmentName(int envId)
    {
        return m_delEnvNames.get(new Integer(envId));
    }

    /**
     * @return true when the context id is the id of an app tier (and not of an environment)
     */
    public synchronized boolean isApptierId(int ctxId)
    {
        return m_apptierEnv.containsKey(new Integer(ctxId));
    }

    /**
     * @return the environment of the app tier; an environment id is returned as is
     */
    public synchronized int getApptierEnvironment(int ctxId)
    {
        Integer envId = m_apptierEnv.get(new Integer(ctxId));
        return (envId == null) ? ctxId : envId.intValue();
    }

    /**
     * @return the name of the context: the app tier name for an app tier, else the environment name
     */
    public synchronized String getNameByID(int ctxId)
    {
        Integer id = new Integer(ctxId);
        if (m_apptierNames.containsKey(id))
            return m_apptierNames.get(id);
        String name = m_envNames.get(id);
        if (name == null)
            name = m_delEnvNames.get(id);
        return name;
    }

    /**
     * @return the full id of the context: "envId_apptierId" for an app tier, the environment id
     *         for an environment
     */
    public synchronized String getFullContexID(int ctxId)
    {
        if (isApptierId(ctxId))
            return getApptierEnvironment(ctxId) + "_" + ctxId;
        return String.valueOf(ctxId);
    }
}
