/*
 * Gathers one install recommendation, identified by technology, server and instance, together with
 * the reasons behind it and the source instances each reason cites, and turns it into display
 * parameters. A new object holds one Reason built from a single database row. Rows with the same
 * key are folded in through append, which merges reasons that share a resource id. Equality and
 * hashing both use getKey, so two rows for the same technology, server and instance count as one
 * recommendation. The proxy is taken from the first row's source instance.
 */
package com.sydalia.infra.applications.core.install;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.HashMap;

public class InstallRecommend implements InterfaceObjectWithParameters
{
    public static final String INSTANCE = "INSTANCE";
    public static final String SERVER = "SERVER";
    public static final String TECHNOLOGY = "TECHNOLOGY";
    public static final String TECHNOLOGY_NAME = "TECHNOLOGY_NAME";
    public static final String SOURCE_DESCRIPTION = "SOURCE_DESCRIPTION";
    
    /**
     * Taken from the source instance of the row that built this object; merged rows do not change
     * it.
     */
    private DbProxy m_proxy;
    private int m_recommedId;
    private TechnologyCode m_technology;
    private String m_instanceName;
    private String m_serverName;
    /**
     * Keyed by reason resource id, so rows with the same reason share one Reason entry, which
     * collects their source instances.
     */
    private HashMap<Integer,Reason> m_reasons = new HashMap<Integer,Reason>();

    /**
     * Exactly one Reason is created here. It must exist before the proxy is read, because the
     * proxy comes from its source instance.
     */
    public InstallRecommend(DbInstallRecommend dbInstallRecommend) throws PssInternalException
    {
        m_recommedId = dbInstallRecommend.getId();
        m_technology = dbInstallRecommend.getTechnology();
        m_serverName = dbInstallRecommend.getServerName();
        m_instanceName = dbInstallRecommend.getInstanceName();
        
        Reason reason = new Reason(dbInstallRecommend);
        m_proxy = reason.getSourceInstance().getProxy();
        addReason(reason);
    }

    @Override
    public Parameters getParameters(Object configuration) throws PssInternalException
    {
        // The configuration is cast without a check, so callers must pass a UiLanguage.
        UiLanguage language = (UiLanguage)configuration;
        Parameters parameters = new Parameters();
        
        parameters.setParameter("RECOMMED_ID",m_recommedId);
        parameters.setParameter(TECHNOLOGY, m_technology);
        parameters.setParameter(SERVER, m_serverName);
        parameters.setParameter(INSTANCE, m_instanceName);
        parameters.setParameter(TECHNOLOGY_NAME, m_technology.getResourceText(language));
        // SOURCE_DESCRIPTION holds the HTML rendering; the _TEXT entry holds plain text on one
        // line.
        parameters.setParameter(SOURCE_DESCRIPTION,getReason(language,true));
        parameters.setParameter("SOURCE_DESCRIPTION_TEXT",getReason(language,false));
        
        return parameters;
    }

    private String getReason(UiLanguage language, boolean isHtml) throws PssInternalException
    {
        // Puts the joined reason texts into a message that also names the instance, server and
        // technology.
        UiMessage reason = new UiMessage(17991,"source instance is...");
        reason.setParameter("instance-name", m_instanceName);
        reason.setParameter("instance-server-name", m_serverName);
        reason.setParameter("instance-technology", m_technology);
        reason.setParameter("reasons", getReasons(language, isHtml));
        
        String result = reason.getText(language, isHtml);
        // The plain form turns line breaks into spaces, so "a\nb" becomes "a b" and fits on one
        // line.
        if (!isHtml)
        {
            result = new EnhancedString(result).replaceAll("\n", " ");
        }
        return result;
    }

    private String getReasons(UiLanguage language, boolean isHtml) throws PssInternalException
    {
        EnhancedSet<String> texts = new EnhancedSet<String>();
        // Texts follow HashMap iteration order, not the order in which reasons were added.
        for(Reason reason : m_reasons.values())
        {
            texts.add(reason.getText(language,isHtml));
        }
        return texts.toNiceString(UiMessage.getSeparator(isHtml));
    }

    public String getDescription(UiLanguage language) throws PssInternalException
    {
        UiMessage message = new UiMessage(17996, "item description");
        message.setParameter("proxy",m_proxy.getAlias());
        message.setParameter("server",m_serverName);
        message.setParameter("instance",m_instanceName);
        message.setParameter("technology",m_technology.getResourceText(language));
        return message.getText(language, false);
    }
    
    @Override
    public String toString()
    {
        return getKey();
    }

    /**
     * Joins technology, server and instance with spaces; technology X, server "srv1" and instance
     * "db1" give "X srv1 db1". A null field appears as "null".
     */
    public String getKey()
    {
        return m_technology + " " + m_serverName + " " + m_instanceName;
    }

    @Override
    public boolean equals(Object object)
    {
        // The argument is cast to InstallRecommend before the typed overload compares keys.
        return equals((InstallRecommend)object);
    }

    public boolean equals(InstallRecommend other)
    {
        return toString().equals(other.toString());
    }

    @Override
    public int hashCode()
    {
        // Hashes the same key string that equals compares, which keeps the two consistent.
        return toString().hashCode();
    }

    public DbProxy getProxy()
    {
        return m_proxy;
    }

    public boolean isMatchBySourceApptier(DbAppTier dbAppTier) throws PssInternalException
    {
        // A null tier means no filter, so every recommendation matches.
        if (dbAppTier == null)
        {
            return true;
        }

        for (Reason reason : m_reasons.values())
        {
            if (reason.isMatchBySourceApptier(dbAppTier))
            {
                return true;
            }
        }

        return false;
    }

    public boolean isMatchByTechnology(TechnologyCode technologyCode)
    {
        if (m_technology.equals(technologyCode))
        {
            return true;
        }
        return false;
    }

    public void append(InstallRecommend newRecommend)
    {
        // Only the first reason is taken. The callers pass recommendations fresh from a single
        // row, which carry exactly one reason.
        Reason newReason = newRecommend.m_reasons.values().iterator().next();
        addReason(newReason);
    }

    private void addReason(Reason newReason)
    {
        // A reason whose resource id is already present adds its source instances to the existing
        // entry instead of being stored a second time.
        Reason existingReason = m_reasons.get(newReason.getResourceId());
        if (existingReason == null)
        {
            m_reasons.put(newReason.getResourceId(),newReason);
        }
        else
        {
            existingReason.append(newReason);
        }
    }

    public boolean hasPermission(UserPermissionsManager user) throws PssInternalException
    {
        // One reason whose source instances grant install administration is enough to allow the
        // whole recommendation.
        for (Reason reason : m_reasons.values())
        {
            if (reason.hasPermission(user))
            {
                return true;
            }
        }
        return false;
    }

}
