/*
 * Fixed set of dashboard problem codes, each paired with a flag telling whether the code means the
 * item is healthy. DashboardItemBase.load reads that flag: an OK problem yields Status.OK, and any
 * other leaves the status to the item's criticality. The code string is handed to Code, and this
 * class sets the resource text prefix to "IN_DASHBOARD_".
 */
package com.sydalia.infra.dashboard.core;

import com.sydalia.shared.util.collection.Code;

public class DashboardProblem
        extends Code
{
    /**
     * Only LICENSE_OK, COMPONENT_OK, LICENSE_LIMIT_CPU_OK and LICENSE_LIMIT_OK are built with
     * true; every other constant here counts as a problem.
     */
    public static final DashboardProblem BA_STOPPED = new DashboardProblem ("DASHBOARD_BA_STOPPED", false);
    public static final DashboardProblem DEPENDS_BA_FAULT = new DashboardProblem ("DASHBOARD_DEPENDS_BA_FAULT", false);
    public static final DashboardProblem DEPENDS_BA_BROKEN = new DashboardProblem ("DASHBOARD_DEPENDS_BA_BROKEN", false);
    public static final DashboardProblem DEPENDS_BA_UNKNOWN = new DashboardProblem ("DASHBOARD_DEPENDS_BA_UNKNOWN", false);
    public static final DashboardProblem DEPENDS_BA_STOPPED = new DashboardProblem ("DASHBOARD_DEPENDS_BA_STOPPED", false);
    public static final DashboardProblem AGENT_FAULT = new DashboardProblem ("DASHBOARD_AGENT_FAULT", false);
    public static final DashboardProblem AGENT_BROKEN = new DashboardProblem ("DASHBOARD_AGENT_BROKEN", false);
    public static final DashboardProblem AGENT_UNKNOWN = new DashboardProblem ("DASHBOARD_AGENT_UNKNOWN", false);
    public static final DashboardProblem AGENT_STOPPED = new DashboardProblem ("DASHBOARD_AGENT_STOPPED", false);
    public static final DashboardProblem PW_FOCAL_STOPPED = new DashboardProblem ("DASHBOARD_PW_FOCAL_STOPPED", false);
    public static final DashboardProblem I3_FOCAL_STOPPED = new DashboardProblem ("DASHBOARD_I3_FOCAL_STOPPED", false);
    public static final DashboardProblem AGENT_BLOCKING_ACTION_ITEM = new DashboardProblem ("DASHBOARD_AGENT_BLOCKING_ACTION_ITEM", false);
    public static final DashboardProblem IVP_ERRORS = new DashboardProblem ("DASHBOARD_IVP_ERRORS", false);
    public static final DashboardProblem PROCESS_FAILED = new DashboardProblem ("DASHBOARD_PROCESS_FAILED", false);
    public static final DashboardProblem PROCESS_NO_LOAD = new DashboardProblem ("DASHBOARD_PROCESS_NO_LOAD", false);
    public static final DashboardProblem PROCESS_PW_DOWN = new DashboardProblem ("DASHBOARD_PROCESS_PW_DOWN", false);
    public static final DashboardProblem ACTION_ITEM_PENDING = new DashboardProblem ("DASHBOARD_ACTION_ITEM_PENDING", false);
    public static final DashboardProblem LICENSE_EXPIRED = new DashboardProblem ("DASHBOARD_LICENSE_EXPIRED", false);
    public static final DashboardProblem LICENSE_NOT_LICENSED = new DashboardProblem ("DASHBOARD_LICENSE_NOT_LICENSED", false);
    public static final DashboardProblem LICENSE_ABOUT_TO_EXPIRE = new DashboardProblem ("DASHBOARD_LICENSE_ABOUT_TO_EXPIRE", false);
    public static final DashboardProblem LICENSE_OK = new DashboardProblem ("DASHBOARD_LICENSE_OK", true);
    public static final DashboardProblem LICENSE_LIMIT_EXCEEDED = new DashboardProblem ("DASHBOARD_LICENSE_LIMIT_EXCEEDED", false);
    public static final DashboardProblem LICENSE_LIMIT_CPU_EXCEEDED = new DashboardProblem ("DASHBOARD_LICENSE_LIMIT_CPU_EXCEEDED", false);
    public static final DashboardProblem COMPONENT_OK = new DashboardProblem ("DASHBOARD_COMPONENT_OK", true);
    public static final DashboardProblem LICENSE_LIMIT_CPU_OK = new DashboardProblem ("DASHBOARD_LICENSE_LIMIT_CPU_OK", true);
    public static final DashboardProblem LICENSE_LIMIT_OK = new DashboardProblem ("DASHBOARD_LICENSE_LIMIT_OK", true);

    @Override
    protected String getResourceTextPrefix()
    {
        // Overrides Code's resource text prefix for all problem codes, including those made from
        // text at run time.
        return "IN_DASHBOARD_";
    }

    /**
     * The false initializer runs before either constructor body, so the value assigned in the
     * constructor is the one kept.
     */
    private boolean m_isOk = false;
    /**
     * Private, so an OK flag of true can come only from the constants declared in this class.
     */
    private DashboardProblem (String code, boolean isOk)
    {
        super (code);
        m_isOk = isOk;
    }
    /**
     * Builds a problem from text at run time; such a problem is never OK, so an item reporting it
     * takes its status from its criticality.
     */
    public DashboardProblem (String translatedText)
    {
        super (translatedText);
        m_isOk = false;
    }
    public boolean isProblemOk ()
    {
        return m_isOk;
    }
}
