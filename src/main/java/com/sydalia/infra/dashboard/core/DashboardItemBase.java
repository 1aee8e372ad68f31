/*
 * Base for dashboard entries: a subclass supplies the category, criticality, problem and component
 * description, and this class combines them into a status and a parameter set for display. Callers
 * must run load before getParameters or the status and criticality getters, since status,
 * criticality and problem stay null until then. load consults IgnoredItems, so an ignored entry
 * shows criticality IGNORE and its ignore expiry.
 */
package com.sydalia.infra.dashboard.core;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.infra.sitemap.core.Criticality;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

public abstract class DashboardItemBase
        implements InterfaceObjectWithParameters
{
    public static final String ITEM_DESCRIPTION   = "ITEM_DESCRIPTION";
    public static final String IGNORE_EXPIRE      = "IGNORE_EXPIRE";
    public static final String CRITICALITY_ICON = "criticalityIcon";
    public static final String PROXY_ALIAS      = "nodeName";
    public static final String STATUS_VALUE       = "statusValue";
    public static final String DASHBOARD_KEY_SEP = "_";
    public static final String CRITICALITY      = "criticalityValue";
    public static final String DASHBOARD_KEY    = "dashboard-key";
    public static final String PROXY_ID          = "nodeID";

    private String        m_key;
    private String        m_category;
    private int           m_proxyId;
    private String        m_proxyName;
    private DashboardProblem m_problem;
    private UiLanguage    m_language;
    private DashboardDetailType m_detailType;
    private Status        m_status;
    private Criticality   m_criticality;
    private Long          m_ignoreExpire;

    protected abstract String            getItemDescription ()
            throws PssInternalException;
    protected abstract Criticality       loadCriticality ()
            throws PssInternalException;
    protected abstract DashboardProblem loadProblem ()
            throws PssInternalException;
    protected abstract String            loadCategory ()
            throws PssInternalException;

    public DashboardItemBase (UiLanguage language, String proxyName, int proxyId, DashboardDetailType detailType,
                                String keySuffix)
            throws PssInternalException
    {
        m_proxyId = proxyId;
        m_proxyName = proxyName;
        m_language = language;
        m_detailType = detailType;
        // The key is the runtime subclass's simple name, an underscore and the suffix, e.g.
        // subclass FooItem with suffix "42" gives "FooItem_42", so two items of one subclass share
        // a key only if their suffixes match.
        m_key = getClass ().getSimpleName () + DASHBOARD_KEY_SEP + keySuffix;
    }
    protected UiLanguage getLanguage ()
    {
        return m_language;
    }
    public void load (IgnoredItems ignored)
            throws PssInternalException
    {
        m_category = loadCategory ();
        m_criticality = loadCriticality ();
        
        // overwrite criticality if dashboard item is set to ignore
        String key = IgnoredItems.getKey (m_proxyId, m_key);
        if (ignored.isIgnored (key)) {
            m_ignoreExpire = ignored.getExpiration (key);
            m_criticality = Criticality.IGNORE;
        }
        m_problem = loadProblem ();
        // Status is derived after the ignore override, so a failing ignored item takes its status
        // from IGNORE, while a problem flagged OK yields Status.OK whatever the criticality.
        if (m_problem.isProblemOk ()) m_status = Status.OK;
        else                       m_status = m_criticality.getStatus ();
    }
    public String getKey ()
    {
        return m_key;
    }
    @Override
    public Parameters getParameters (Object configuration)
            throws PssInternalException
    {
        Parameters parameters = new Parameters ();
        parameters.setParameter (DASHBOARD_KEY, m_key);
        // The status contributes both its icon id and its code, and the criticality both its
        // localized text and its value.
        parameters.setParameter ("statusIcon", m_status.getIconId ());
        parameters.setParameter (DashboardItemBase.STATUS_VALUE, m_status.getCode ());
        parameters.setParameter (DashboardItemBase.CRITICALITY_ICON, m_criticality.getResourceText (m_language));
        parameters.setParameter (CRITICALITY, m_criticality.getValue ());
        parameters.setParameter (PROXY_ALIAS, m_proxyName);
        parameters.setParameter (PROXY_ID, m_proxyId);
        parameters.setParameter ("description", m_problem.getCode ());
        setParametersForIgnored (parameters);
        return parameters;
    }
    private void setParametersForIgnored (Parameters parameters)
            throws PssInternalException
    {
        // The localized description merges the category read in load with the subclass's component
        // description into one message.
        UiMessage message = new UiMessage (17993, "item description");
        message.setParameter ("category", m_category);
        message.setParameter ("component", getItemDescription ());
        String itemDescription = message.getText (m_language, false);
        parameters.setParameter (ITEM_DESCRIPTION, itemDescription);
        String expire = "";
        // The expiry is shown as a GMT date; an item that is not ignored, or is ignored with a
        // null expiry, gets an empty string.
        if (m_ignoreExpire != null) expire = PsDateFormat.formatGMT (m_ignoreExpire);
        parameters.setParameter (IGNORE_EXPIRE, expire);
    }
    public String getCategory ()
    {
        return m_category;
    }
    public DashboardDetailType getDetailType ()
    {
        return m_detailType;
    }
    public Status getStatus ()
    {
        return m_status;
    }
    public int getProxyId ()
    {
        return m_proxyId;
    }
    public Criticality getCriticality ()
    {
        return m_criticality;
    }
}
