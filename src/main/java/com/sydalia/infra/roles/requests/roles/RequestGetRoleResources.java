/*
 * Builds the paged resource grid for one role. Resources of the requested scope are first pruned
 * of hidden instances, and each is then flagged as selected or not in the role. EnhancedList
 * produces filter, sort and paging info, and each resource becomes a row whose columns depend on
 * its concrete class. The m_language field is set at the start of doWork and read by the column
 * helpers, so those helpers depend on doWork having set it first.
 */
package com.sydalia.infra.roles.requests.roles;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceFieldGetter;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.roles.Role;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * RequestGetRoleResources.
 * <br>Request type: "get-role-resources".
 * <br>"get-role-resources" - Get resources for role by its id.
 */
public class RequestGetRoleResources implements InterfaceRequestXml {
    /** UI language. */
    private UiLanguage m_language;
    
    /** Request Type. */
    public static final String REQUEST_TYPE = "get-role-resources";
        
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(Element, Element)
     */
    @Override
    public void doWork(final Element request, final Element response) throws Throwable {
        // Must come first, because the column helpers and the ResourceFieldGetter below read
        // m_language.
        m_language = new UiLanguage(request);
        
        final String scope = RequestsCommonData.getScope(request, true);
        final ResourceType resourceType = ResourcesFactory.produce(scope);
        // Stays empty when the id matches no role, so every resource is then flagged unselected.
        // Unlike the other role requests, no scope match is checked here.
        List<Resource<?>> resources = new LinkedList<Resource<?>>();
        final LinkedList<Resource<?>> filteredResources = getAllVisibleResources(resourceType.getResources());
        final int roleId = RequestsCommonData.getRoleId(request);
        final Role role = Roles.getInstance().getById(roleId);
        if (role != null) {
            resources = role.getResources();
        }    
        // The flag is stored on each resource object before the EnhancedList step and the row
        // loop, and the selected column reads it back at 435.
        for (Resource<?> resource : filteredResources) {
            resource.setSelectedInRole(resources.contains(resource));
        }
        // The returned element holds the filter, sort and paging info, and it is appended to the
        // rowset after all rows at 442.
        final Element rowSetInfo = new EnhancedList<Resource<?>>(filteredResources, new ResourceFieldGetter(m_language)).handleFilterSortAndPaging(request, true, true, true);

        final Element rowset = new Element("rowset");
        for (Resource<?> resource : filteredResources) {

            final Element row = new Element("row");
            final Element resourceIdElement = new Element("resource-id");
            resourceIdElement.addContent(resource.getKeyValue());
            row.addContent(resourceIdElement);

            // Only instance rows can be dropped, when addInstanceColumns reports the instance as
            // hidden. The other kinds always add their row.
            boolean addRow = true;
            // DbInstance, DbAppTier and DbEnvironment are matched by exact class, so a subclass of
            // one of them falls through. TechnologyCode is matched with instanceof.
            if (resource.getActualResource().getClass().equals(DbInstance.class)) {
                addRow = addInstanceColumns(resource.getActualResource(), row);
            } else if (resource.getActualResource().getClass().equals(DbAppTier.class)) {
                addApptierColumns(resource.getActualResource(), row); 
            } else if (resource.getActualResource().getClass().equals(DbEnvironment.class)) {
                addEnvironmentColumns(resource.getActualResource(), row); 
            } else if (resource.getActualResource() instanceof TechnologyCode) {
                addTechnologyColumns(resource.getActualResource(), row);                
            } else {
                // Any other kind of resource aborts the whole request with an InfraException
                // naming the class, and no rowset is added to the response.
                throw new InfraException(new Exception(), "Unexpected resource type - " + resource.getActualResource().getClass().toString());
            }
            
            final Element resourceSelectedElement = new Element("selected");
            resourceSelectedElement.addContent(Boolean.toString(resource.isSelectedInRole()));
            row.addContent(resourceSelectedElement);

            if (addRow) {
                rowset.addContent(row);
            }
        }
        rowset.addContent(rowSetInfo);
        
        response.addContent(rowset);
    }

    /**
     * Keeps every resource except DbInstance resources whose technology code isInstanceVisible
     * rejects. Order is preserved, and resources of other kinds are never removed.
     */
    private LinkedList<Resource<?>> getAllVisibleResources(final LinkedList<Resource<?>> resources) throws PssInternalException {
        final LinkedList<Resource<?>> allResources = new LinkedList<Resource<?>>();
        for (Resource<?> resource : resources) {
            if (resource.getActualResource().getClass().equals(DbInstance.class)) {
                final DbInstance instance  = (DbInstance) resource.getActualResource();
                if (!isInstanceVisible(instance)) {
                    continue;
                }
            }
            allResources.add(resource);
        }
        return allResources;
    }
    
    /**
     * Technology rows have only a name, which is taken from the code's localized resource text.
     */
    private void addTechnologyColumns(final Object actualResource, final Element row) throws PssInternalException {
        final TechnologyCode tech = (TechnologyCode) actualResource;
        final Element resourceNameElement = new Element("resource-name");
        resourceNameElement.addContent(tech.getResourceText(m_language));
        row.addContent(resourceNameElement);
    }

    /**
     * Environment rows carry the environment name and the alias of its proxy.
     */
    private void addEnvironmentColumns(final Object actualResource, final Element row) throws PssInternalException {
        final DbEnvironment env = (DbEnvironment) actualResource;
        final Element resourceNameElement = new Element("resource-name");
        resourceNameElement.addContent(env.getName());
        row.addContent(resourceNameElement);
        final Element resourceProxyNameElement = new Element("PROXY_FULL_NAME");
        resourceProxyNameElement.addContent(env.getProxy().getAlias());
        row.addContent(resourceProxyNameElement);
    }
    
    /**
     * App-tier rows carry the tier name, the alias of its proxy and the name of its environment.
     */
    private void addApptierColumns(final Object actualResource, final Element row) throws PssInternalException {
        final DbAppTier tier = (DbAppTier) actualResource;
        
        final Element resourceNameElement = new Element("resource-name");
        resourceNameElement.addContent(tier.getName());
        row.addContent(resourceNameElement);

        final Element resourceProxyNameElement = new Element("PROXY_FULL_NAME");
        resourceProxyNameElement.addContent(tier.getProxy().getAlias());
        row.addContent(resourceProxyNameElement);

        final Element resourceEnvNameElement = new Element("ENVIRONMENT_NAME");
        resourceEnvNameElement.addContent(tier.getEnvironment().getName());
        row.addContent(resourceEnvNameElement);
    }
    
    /**
     * Returns false and adds no columns for an instance that isInstanceVisible rejects, and the
     * caller then drops the row.
     */
    private boolean addInstanceColumns(final Object actualResource, final Element row) throws PssInternalException {  
        final DbInstance instance  = (DbInstance) actualResource;
        if (!isInstanceVisible(instance)) {
            return false;
        }
        final Element resourceNameElement = new Element("resource-name");
        resourceNameElement.addContent(instance.getName());
        row.addContent(resourceNameElement);
        
        final Element resourceServerNameElement = new Element("INSTANCE_SERVER");
        resourceServerNameElement.addContent(instance.getServer().getName());
        row.addContent(resourceServerNameElement);

        final Element resourceTechNameElement = new Element("INSTANCE_TECHNOLOGY_CODE");
        // Looks up the localized text under the key "tech_" followed by the instance's technology
        // code. For example, code X is looked up as "tech_X".
        resourceTechNameElement.addContent(new UiMessageConstants(m_language).getConstant("tech_" + instance.getTechnologyCode()));
        row.addContent(resourceTechNameElement);

        final Element resourceProxyNameElement = new Element("PROXY_FULL_NAME");
        resourceProxyNameElement.addContent(instance.getProxy().getAlias());
        row.addContent(resourceProxyNameElement);
        
        return true;
    }
    
    /**
     * Hides an instance whose technology code equals either of the two technology constants
     * checked below. Every other code is visible.
     */
    private boolean isInstanceVisible(final DbInstance instance) throws PssInternalException {
        if (instance.getTechnologyCode().equals(RegisteredProductInfrastructure.TECHNOLOGY_PEOPLESOFT)) { 
            return false;
        }
        if (instance.getTechnologyCode().equals(RegisteredProductInsight.TECHNOLOGY_VM)) { 
            return false;
        }
        return true;
    }

    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
